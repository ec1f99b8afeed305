/*
 * Models one leg of a trip parsed from JSON, including its stop list, and computes times between
 * legs. getStayTime and getStayMin measure the layover from a previous segment's arrivetime to
 * this segment's departtime, parsed with Constance.sdf. The static getUseTime formats the span
 * between two time strings. The instance getUseTime adds this leg's flight_mins to a previous
 * leg's minutes and layover. Units are Chinese when lang equals CN in any letter case, otherwise h
 * and m.
 */
package com.welritro.main.DataType;

import com.welritro.main.Util.Constance;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelSegment {
	public String segmentNo;
	public String airline;
	public String airlineName;
	public String arriveCityName;
	public String arriveCity;
	public String arriveCountry;
	public String arriveCityTimeZone;
	public String arrivePoint;
	public String departCityName;
	public String departCity;
	public String departCountry;
	public String departCityTimeZone;
	public String departPoint;
	public int puid;
	public String segmentType;
	public String arriveType;
	public String flightNo;
	public String airlineLogo;
	public String transType;
	public String aTime;
	public String dTime;
	public String takeOffTime;
	public String landingTime;
	public String diffDay;
	public String departtime;
	public String arrivetime;
	public String transportation;
	public String transLogo;
	public String transName;
	public String arrivePointName;
	public String departPointName;
	public String arriveTerminal;
	public String departTerminal;
	
	/**
	 * Read with optInt, so a missing key gives 0, which getUseTime treats as no flight time.
	 */
	public int flight_mins; //本段用时
	
	/**
	 * Never null after the JSON constructor runs with a non-null object, because an absent
	 * stoplist yields an empty array.
	 */
	public Stop[] stopList;

	public TravelSegment(){
	}
	
	public TravelSegment(JSONObject jo) {
		if (jo != null) {
			segmentNo = jo.optString("segmentno");
			airline = jo.optString("airline");
			airlineName = jo.optString("airlinename");
			arriveCityName = jo.optString("arrivecityname");
			arriveCity = jo.optString("arrivecity");
			arriveCountry = jo.optString("arrivecountry");
			arriveCityTimeZone = jo.optString("arrivecitytimezone");
			arrivePoint = jo.optString("arrivepoint");
			departCityName = jo.optString("departcityname");
			departCity = jo.optString("departcity");
			departCountry = jo.optString("departcountry");
			departCityTimeZone = jo.optString("departcitytimezone");
			departPoint = jo.optString("departpoint");
			puid = jo.optInt("puid");
			segmentType = jo.optString("segmenttype");
			arriveType = jo.optString("arrivetype");
			flightNo = jo.optString("flightno");
			airlineLogo = jo.optString("airlinelogo");
			transType = jo.optString("transtype");
			aTime = jo.optString("atime");
			dTime = jo.optString("dtime");
			takeOffTime = jo.optString("takeoff_time");
			landingTime = jo.optString("landing_time");
			diffDay = jo.optString("diffday");
			arrivetime = jo.optString("arrivetime");
			departtime = jo.optString("departtime");
			transportation = jo.optString("transportation");
			transLogo = jo.optString("translogo");
			transName = jo.optString("transname");
			
			arrivePointName = jo.optString("arrivepointname");
			departPointName = jo.optString("departpointname");
			
			arriveTerminal = jo.optString("arriveterminal");
			departTerminal = jo.optString("departterminal");
			flight_mins = jo.optInt("flight_mins");
			
			JSONArray ja = jo.optJSONArray("stoplist");
			if(ja!= null){
				stopList = new Stop[ja.length()];
				for(int i = 0; i < stopList.length; i++){
					// Each element goes to Stop.parse, and an element that is not an object
					// arrives there as null.
					JSONObject jo1 = ja.optJSONObject(i);
					stopList[i] = Stop.parse(jo1);
				}
			}else{
				stopList = new Stop[0];
			}
		}
	}

	@Override
	public String toString() {
		return "segmentNo:" + segmentNo + ", airline:" + airline
				+ ", airlineName:" + airlineName + ", arriveCityName:"
				+ arriveCityName + ", arriveCity:" + arriveCity
				+ ", arriveCountry:" + arriveCountry + ", arriveCityTimeZone:"
				+ arriveCityTimeZone + ", arrivePoint:" + arrivePoint
				+ ", departCityName:" + departCityName + ", departCity:"
				+ departCity + ", departCountry:" + departCountry
				+ ", departCityTimeZone:" + departCityTimeZone
				+ ", departPoint:" + departPoint + ", puid:" + puid
				+ ", segmentType:" + segmentType + ", arriveType:" + arriveType
				+ ", flightNo:" + flightNo + ", airlineLogo:" + airlineLogo
				+ ", transType:" + transType + ", aTime:" + aTime + ", dTime:"
				+ dTime + ", takeOffTime:" + takeOffTime + ", landingTime:"
				+ landingTime + ", diffDay:" + diffDay + ", departtime:"
				+ departtime + ", arrivetime:" + arrivetime
				+ ", transportation:" + transportation + ", transLogo:"
				+ transLogo + ", transName:" + transName;
	}

	/**
	 * Returns the layover in hours and minutes. For example, arrival 10:00 and departure 12:30
	 * give 150 minutes, which becomes 2 hours and 30 minutes in Chinese units. The result is empty
	 * for a null lastSegment, a parse failure, a departure not after arrival, or a gap under one
	 * minute.
	 */
	public CharSequence getStayTime(TravelSegment lastSegment) {
		try {
			if (lastSegment != null) {
				long arrive = Constance.sdf.parse(lastSegment.arrivetime)
						.getTime();
				long depart = Constance.sdf.parse(departtime).getTime();

				if (depart > arrive) {
					long hour = (depart - arrive) / 1000 / 60 / 60;
					// Whole hours are subtracted in milliseconds, so minute holds only the
					// remainder, from 0 to 59.
					long minute = (depart - arrive - hour * 60 * 60 * 1000) / 1000 / 60;
					if (hour > 0 || minute > 0) {
						// A zero part is dropped, so exactly 2 hours prints only the hour part.
						return (hour > 0 ? hour + "小时" : "")
								+ (minute > 0 ? minute + "分" : "");
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Returns the layover in whole truncated minutes, e.g. 150 for the case above. It returns 0
	 * for a null segment, a parse failure or a gap that is not positive.
	 */
	public int getStayMin(TravelSegment lastSegment){
		try {
			if (lastSegment != null) {
				long arrive = Constance.sdf.parse(lastSegment.arrivetime)
						.getTime();
				long depart = Constance.sdf.parse(departtime).getTime();

				if (depart > arrive) {
					long minute = (depart - arrive) / 1000 / 60;
					return (int) minute;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Formats the span from d to a. For example, d 08:00 and a 09:05 with a lang other than CN
	 * give 1h5m. The result is empty for null input, a parse failure or a span that is not
	 * positive.
	 */
	public static CharSequence getUseTime(String d, String a, String lang) {
		if(d == null || a == null){
			return "";
		}

		String sHour = "CN".equalsIgnoreCase(lang) ? "小时" : "h";
		String sMin = "CN".equalsIgnoreCase(lang) ? "分" : "m";
		
		try {
			long dep = Constance.sdf.parse(d).getTime();
			long arr = Constance.sdf.parse(a).getTime();

			if (arr > dep) {
				long hour = (arr - dep) / 1000 / 60 / 60;
				long minute = (arr - dep - hour * 60 * 60 * 1000) / 1000 / 60;
				if (hour > 0 || minute > 0) {
					return (hour > 0 ? hour + sHour : "")
							+ (minute > 0 ? minute + sMin : "");
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * The total is this leg's flight_mins plus, for a different prev, prev's flight_mins and the
	 * layover from getStayMin. For example, 60 + 90 + 45 = 195 minutes prints as 3h15m. A total of
	 * 0 or less prints zero minutes.
	 */
	public String getUseTime(TravelSegment prev, String lang){
		String sHour = "CN".equalsIgnoreCase(lang) ? "小时" : "h";
		String sMin = "CN".equalsIgnoreCase(lang) ? "分" : "m";
		
		int totalMin = flight_mins;
		// Passing this or null counts only this leg, so a segment is never added twice.
		if(prev!=this && prev!=null){
			totalMin += prev.flight_mins;
			totalMin += getStayMin(prev);
		}
		
		if (totalMin > 0) {
			int hour = totalMin / 60;
			int min = totalMin - hour * 60;
			return (hour > 0 ? hour + sHour : "")
					+ (min > 0 ? min + sMin : "");
		}
		
		return 0 + sMin;
	}
}
