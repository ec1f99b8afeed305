/*
 * Builds a zone tree from JSON, parsing each "subzones" entry recursively into a child Zone. A
 * null object leaves every field at its default, and subZoneList stays null when subzones is
 * absent.
 */
package com.welritro.main.DataType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 区域信息，可包含下级区域
 */
public class Zone {
	public String zoneCode;
	public String zoneName;
	public String isDepartZone;
	public String followsCount;
	public boolean isfollowed;
	public String isdepart;
	public Zone[] subZoneList;

	public Zone(JSONObject zone) {
		if (zone != null) {
			zoneCode = zone.optString("zonecode");
			zoneName = zone.optString("zonename");
			isDepartZone = zone.optString("isdepartzone");
			followsCount = zone.optString("followscount");
			isfollowed = zone.optBoolean("isfollowed");
			isdepart = zone.optString("isdepart");
			JSONArray subzoneArr = zone.optJSONArray("subzones");
			if (subzoneArr != null) {
				subZoneList = new Zone[subzoneArr.length()];
				for (int i = 0; i < subzoneArr.length(); i++) {
					// A non-object entry becomes a Zone with default fields.
					subZoneList[i] = new Zone(subzoneArr.optJSONObject(i));
				}
			}
		}
	}

}
