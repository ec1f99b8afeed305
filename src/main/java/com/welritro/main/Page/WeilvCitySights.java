/*
 * Loads the sights linked to one wleid during construction; connect fills retCode and one Sight
 * per element of "message". Failures are caught and printed rather than thrown, so the object
 * still builds, with sights left null if the request throws.
 */
package com.welritro.main.Page;

import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeilvCitySights {
	public String wleid;
	public int retCode;
	public Sight[] sights;
	
	public WeilvCitySights(String wleid){
		this.wleid = wleid;
		connect();
	}
	
	
	private void connect(){
		try {
			WeilverRequest request = new WeilverRequest("/pages/routing/weilvcitysights.php", new String[]{"wleid"}, new String[]{wleid}, WeilverRequest.TYPE_WEILV_REQUEST);
			JSONObject json =request.getJson();
			this.retCode = json.optInt("retcode");
			JSONArray jsonArray = json.optJSONArray("message");
			// A missing array gives a zero-length sights, which sets "no sights" apart from a
			// failed request.
			if(jsonArray!=null){
				sights = new Sight[jsonArray.length()];
				for(int i = 0;i<sights.length;i++){
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					sights[i] = new Sight(jsonObject);
				}
			}else{
				sights= new Sight[0];
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A non-static inner class, so each Sight holds a reference to its WeilvCitySights; keys
	 * missing from the JSON become empty strings.
	 */
	public class Sight{
		public String name;
		public String image_s;
		public String image_l;
		public String cityCode;
		public Sight(JSONObject jsonObject){
			this.name = jsonObject.optString("name");
			this.image_s = jsonObject.optString("image_s");
			this.image_l = jsonObject.optString("image_l");
			this.cityCode = jsonObject.optString("citycode");
		}
	}
}
