/*
 * Builds one row of a flight-order itinerary for a single flight leg. It inflates the cell layout,
 * then fills in the times, the airports with their terminals, the airline plus flight number and
 * the month-day dates from the segment, and marks day offsets. All of this runs once from the
 * constructor, so the row shows the segment and previous segment passed at creation and has no
 * setters afterwards. The previous segment, when present, drives the transfer block (stay duration
 * and transfer city) and the departure "+N" badge. That badge is measured from the previous leg's
 * arrival day, not from this leg's own departure.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.DataType.TravelSegment;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;

import java.text.ParseException;
import java.util.Date;

public class OrderSegmentSubView extends LinearLayout{
	TextView stayTime;
	TextView fromTime, toTime;
	TextView fromPlusDay, toPlusDay;
	TextView fromAirport, toAirport;
	TextView airline;
	TextView fromDate, toDate;
	TextView transCity;
	View transLayout;
	public OrderSegmentSubView(Context context, TravelSegment segment, TravelSegment preSegment) {
		super(context);
		initView(segment, preSegment);
	}

	private void initView(TravelSegment segment, TravelSegment preSegment){
		setOrientation(VERTICAL);
		importSubView(segment, preSegment);
	}
	
	private void importSubView(TravelSegment segment, TravelSegment preSegment){
		// Fields can only be looked up after inflate attaches the layout to this view, because
		// findViewById searches this view's children.
		LayoutInflater.from(getContext()).inflate(R.layout.view_order_segment_cell, this);
		stayTime = (TextView) findViewById(R.id.OrderSegmentCellFTStayTime);
		fromTime = (TextView) findViewById(R.id.OrderSegmentCellFTFromTime);
		toTime = (TextView) findViewById(R.id.OrderSegmentCellFTToTime);
		fromPlusDay = (TextView) findViewById(R.id.OrderSegmentCellFTFromPlusDay);
		toPlusDay = (TextView) findViewById(R.id.OrderSegmentCellFTToPlusDay);
		fromAirport = (TextView) findViewById(R.id.OrderSegmentCellFTFromAirport);
		toAirport = (TextView) findViewById(R.id.OrderSegmentCellFTToAirport);
		airline = (TextView) findViewById(R.id.OrderSegmentCellFTAirline);
		fromDate=(TextView) findViewById(R.id.OrderSegmentCellFromDate);
		toDate=(TextView) findViewById(R.id.OrderSegmentCellToDate);
		
		// The arrival badge compares this leg's own departure and arrival days, while the
		// departure badge compares against the previous leg's arrival.
		setArrivePlusVisibility(toPlusDay, segment);
		setDepartPlusVisiblity(fromPlusDay, segment, preSegment);
		
		fromTime.setText(segment.takeOffTime);
		toTime.setText(segment.landingTime);
		
		// An absent terminal arrives as the literal text "null", which is dropped rather than
		// shown; a real terminal is appended directly after the airport name with no separator.
		fromAirport.setText(segment.departPointName+(segment.departTerminal.equals("null")?"":(segment.departTerminal)));
		toAirport.setText(segment.arrivePointName+(segment.arriveTerminal.equals("null")?"":(segment.arriveTerminal)));
		
		airline.setText(segment.airlineName+segment.flightNo);
		
		// A parse failure is only logged, so the date labels keep their layout text; if only the
		// arrival fails, the departure date is already set.
		try {
			fromDate.setText(Constance.SDF_MM_DD.format(Constance.sdf.parse(segment.departtime)));
			toDate.setText(Constance.SDF_MM_DD.format(Constance.sdf.parse(segment.arrivetime)));
		} catch (ParseException e) {
			e.printStackTrace();;
		}
		
		transCity = (TextView) findViewById(R.id.OrderSegmentCellTransCity);
		transLayout = findViewById(R.id.OrderSegmentCellTransLayout);
		// With a previous leg, the stay is the gap between that leg's arrival and this departure,
		// and its arrival city is labelled as the transfer point; a first leg hides the whole
		// transfer block and its labels.
		if(segment != null){
			if(preSegment != null){
				transLayout.setVisibility(View.VISIBLE);
				stayTime.setText("停留："+"约"+TravelSegment.getUseTime(preSegment.arrivetime, segment.departtime,""));
				transCity.setText(preSegment.arriveCityName+"中转");
			}else {
				transLayout.setVisibility(View.GONE);
				stayTime.setVisibility(View.GONE);
				transCity.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Shows "+N" beside departure when this leg leaves on a later calendar day than the previous
	 * leg landed. It stays hidden for the first leg, for legs whose segmentType is "T" in any
	 * letter case, and when parsing fails.
	 */
	private void setDepartPlusVisiblity(TextView depart, TravelSegment segment, TravelSegment preSegment){
		if(depart != null){
			if(segment == null){
				depart.setVisibility(View.INVISIBLE);
			}else if (preSegment == null) {
				depart.setVisibility(View.INVISIBLE);
			}else if ("T".equalsIgnoreCase(segment.segmentType)) {
				depart.setVisibility(View.INVISIBLE);
			}else {
				try {
					Date preDa = Constance.sdf.parse(preSegment.arrivetime);
					Date toDate = Constance.sdf.parse(segment.departtime);
					
					String preDaStr = Constance.SDF_YYMMDD.format(preDa);
					String toDateStr = Constance.SDF_YYMMDD.format(toDate);
					
					// Days are compared by their SDF_YYMMDD text. Only when the texts differ are
					// both dates truncated to midnight, so the millisecond difference divided by
					// 1000*3600*24 gives whole days: landing 22:00 and departing 07:00 the next
					// day yields +1.
					if(!preDaStr.equals(toDateStr)){
						preDa.setHours(0);
						preDa.setMinutes(0);
						preDa.setSeconds(0);
						toDate.setHours(0);
						toDate.setMinutes(0);
						toDate.setSeconds(0);
						depart.setVisibility(View.VISIBLE);
						depart.setText("+"+Integer.toString((int)((toDate.getTime()-preDa.getTime())/1000/3600/24)));
					}else {
						depart.setVisibility(View.INVISIBLE);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					depart.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	/**
	 * Uses the same day-offset computation as the departure badge, but between this leg's own
	 * departure and arrival, so a flight leaving 23:30 and landing 01:10 shows +1 beside the
	 * arrival time.
	 */
	private void setArrivePlusVisibility(TextView plus, TravelSegment segment){
		if(plus != null){
			if(segment == null){
				plus.setVisibility(View.INVISIBLE);
			}else {
				try {
					Date fromDate = Constance.sdf.parse(segment.departtime);
					Date toDate = Constance.sdf.parse(segment.arrivetime);
					
					String fromDateStr = Constance.SDF_YYMMDD.format(fromDate);
					String toDateStr = Constance.SDF_YYMMDD.format(toDate);
					
					if(!fromDateStr.equals(toDateStr)){
						fromDate.setHours(0);
						fromDate.setMinutes(0);
						fromDate.setSeconds(0);
						toDate.setHours(0);
						toDate.setMinutes(0);
						toDate.setSeconds(0);
						plus.setVisibility(View.VISIBLE);
						plus.setText("+"+Integer.toString((int)((toDate.getTime()-fromDate.getTime())/1000/3600/24)));
					}else {
						plus.setVisibility(View.INVISIBLE);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					plus.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
