package com.welritro.main.Widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.DataType.TravelSegment;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;

import java.text.SimpleDateFormat;

/**
 * One numbered row of the itinerary. The first segment added gives the date, departure and first
 * airline; each later ("T") segment is a connection in the previous arrival city and shows as the
 * second airline. The last segment added gives the arrival.
 */
public class SegmentView extends LinearLayout {

	TextView no, date, dAirport, dTime, aAirport, aTime, plusDay, airline1, airline2, transitCity;
	WeilverAsyncImageView airlogo1, airlogo2;
	ImageView line;
	View transitType;

	TravelSegment first, last;

	public SegmentView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_segment, this);
		no = (TextView) findViewById(R.id.SegmentViewNo);
		date = (TextView) findViewById(R.id.SegmentViewDate);
		dAirport = (TextView) findViewById(R.id.SegmentViewDAirport);
		dTime = (TextView) findViewById(R.id.SegmentViewDTime);
		aAirport = (TextView) findViewById(R.id.SegmentViewAAirport);
		aTime = (TextView) findViewById(R.id.SegmentViewATime);
		plusDay = (TextView) findViewById(R.id.SegmentViewPlusDay);
		airline1 = (TextView) findViewById(R.id.SegmentViewAirline1);
		airline2 = (TextView) findViewById(R.id.SegmentViewAirline2);
		airlogo1 = (WeilverAsyncImageView) findViewById(R.id.SegmentViewAirlogo1);
		airlogo2 = (WeilverAsyncImageView) findViewById(R.id.SegmentViewAirlogo2);
		line = (ImageView) findViewById(R.id.SegmentViewLine);
		transitCity = (TextView) findViewById(R.id.SegmentViewTransitCity);
		transitType = findViewById(R.id.SegmentViewTransitType);
		line.setImageResource(R.drawable.line_dire);
	}

	public void setNo(int n) {
		no.setText(Integer.toString(n));
	}

	public void addTravelSegment(TravelSegment ts) {
		if (first == null) {
			first = ts;
			date.setText(format(Constance.SDF_MM_DD, ts.departtime));
			dTime.setText(format(Constance.SDF_hh_mm, ts.departtime));
			dAirport.setText(ts.departPointName);
			airline1.setText(ts.airlineName + ts.flightNo);
			airlogo1.setImage(ts.airlineLogo);
		} else {
			airline2.setText(ts.airlineName + ts.flightNo);
			airlogo2.setImage(ts.airlineLogo);
			transitCity.setText(last.arriveCityName);
			line.setImageResource(R.drawable.line_trans);
			airline2.setVisibility(View.VISIBLE);
			airlogo2.setVisibility(View.VISIBLE);
			transitCity.setVisibility(View.VISIBLE);
			transitType.setVisibility(View.VISIBLE);
		}
		last = ts;
		aTime.setText(format(Constance.SDF_hh_mm, ts.arrivetime));
		aAirport.setText(ts.arrivePointName);
		// Arriving on another calendar day than the row departs shows the plus-day mark.
		plusDay.setVisibility(format(Constance.SDF_yy_mm_dd, first.departtime).equals(
				format(Constance.SDF_yy_mm_dd, ts.arrivetime)) ? View.GONE : View.VISIBLE);
	}

	/**
	 * A time that fails to parse gives "".
	 */
	private static String format(SimpleDateFormat f, String time) {
		try {
			return f.format(Constance.sdf.parse(time));
		} catch (Exception e) {
			return "";
		}
	}
}
