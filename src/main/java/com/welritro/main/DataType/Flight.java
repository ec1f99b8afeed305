/*
 * Holds one flight leg as delivered in JSON and converts it into the TravelSegment form that
 * orders use. parse copies each key with optString or optInt, so missing keys become "" or 0.
 * parseTravelSegment maps the fields across and builds full departure and arrival timestamps from
 * the departure date, the day offset and the clock times.
 */
package com.welritro.main.DataType;

import com.welritro.main.Util.Constance;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

public class Flight {
	public String fuid;
	public String airlinelogo;
	public String airlinecode;
	public String acitycode;
	public String dairportname;
	public String acityname;
	public String flightno;
	public String aairportname;
	public String aterminal;
	public String airlinename;
	public int segmentno;
	public String dtime;
	public String dairportcode;
	public String dcityname;
	public String dcitycode;
	public int istransfer;
	public String ddate;
	public int diffday;
	public String dterminal;
	public String atime;
	public String aairportcode;

	/**
	 * json must not be null, because the opt calls run without a null check.
	 */
	public static Flight parse(JSONObject json) {
		Flight flight = new Flight();
		flight.segmentno = json.optInt("segmentno");
		flight.airlinecode = json.optString("airlinecode");
		flight.airlinename = json.optString("airlinename");
		flight.ddate = json.optString("ddate");
		flight.dcitycode = json.optString("dcitycode");
		flight.acitycode = json.optString("acitycode");
		flight.dairportcode = json.optString("dairportcode");
		flight.aairportcode = json.optString("aairportcode");
		flight.dairportname = json.optString("dairportname");
		flight.aairportname = json.optString("aairportname");
		flight.dterminal = json.optString("dterminal");
		flight.aterminal = json.optString("aterminal");
		flight.flightno = json.optString("flightno");
		flight.dtime = json.optString("dtime");
		flight.atime = json.optString("atime");
		flight.dcityname = json.optString("dcityname");
		flight.acityname = json.optString("acityname");
		flight.diffday = json.optInt("diffday");
		flight.airlinelogo = json.optString("airlinelogo");
		flight.fuid = json.optString("fuid");
		flight.istransfer = json.optInt("istransfer");
		return flight;
	}

	public TravelSegment parseTravelSegment() {
		TravelSegment travelSegment = new TravelSegment();
		// segmentno is 0 when the key was missing, which gives "0".
		travelSegment.segmentNo = Integer.toString(segmentno);
		travelSegment.airline = airlinecode;
		travelSegment.airlineName = airlinename;
		travelSegment.arriveCityName = acityname;
		travelSegment.arriveCity = acitycode;
		travelSegment.arrivePoint = aairportcode;
		travelSegment.arrivePointName = aairportname;
		travelSegment.departCityName = dcityname;
		travelSegment.departCity = dcitycode;
		travelSegment.departPoint = dairportcode;
		travelSegment.departPointName = dairportname;
		// istransfer 0 marks a straight segment "S", and any other value, including a negative
		// one, gives "T". Order.parse later copies this type into the previous segment's
		// arriveType.
		travelSegment.segmentType = istransfer == 0 ? "S" : "T";
		// arriveType is left empty here because it depends on the next flight, and Order.parse
		// fills it in.
		travelSegment.arriveType = "";
		travelSegment.flightNo = flightno;
		travelSegment.departtime = getTime(ddate, 0, dtime);
		// Arrival uses the departure date shifted by diffday, so an overnight flight with diffday
		// 1 lands on the next calendar day.
		travelSegment.arrivetime = getTime(ddate, diffday, atime);
		travelSegment.airlineLogo = airlinelogo;
		travelSegment.transType = "F";
		travelSegment.takeOffTime = dtime;
		travelSegment.landingTime = atime;
		travelSegment.departTerminal = dterminal;
		travelSegment.arriveTerminal = aterminal;
		return travelSegment;
	}

	/**
	 * Returns the date shifted by addDay, then a space, the given clock time and ":00". For
	 * example, an addHour of "08:30" makes the result end in "08:30:00".
	 */
	private String getTime(String originalDateTime, int addDay, String addHour) {
		// date starts as the raw input, so if parsing fails the result still carries the unshifted
		// date and addDay has no effect.
		String date = originalDateTime;
		try {
			Date time = Constance.SDF_yy_mm_dd.parse(originalDateTime);
			// Date normalises an overflowing day, so the last day of a month plus one rolls over
			// to the first day of the next month.
			time.setDate(time.getDate() + addDay);
			date = Constance.SDF_yy_mm_dd.format(time);
		} catch (ParseException e) {

		}

		return date + " " + addHour + ":00";
	}
}
