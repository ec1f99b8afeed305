// Stand-in for one Baidu location fix: the city it lies in (see LocationClient). The app reads
// nothing else of a fix.
package com.baidu.location;

public class BDLocation {

	private String city, cityCode;

	public BDLocation(String city, String cityCode) {
		this.city = city;
		this.cityCode = cityCode;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}
}
