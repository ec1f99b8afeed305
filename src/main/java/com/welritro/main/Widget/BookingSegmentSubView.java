/*
 * Renders one travel segment as a vertical cell whose layout is picked from two fields of the
 * segment, segmentType and arriveType, each compared with "T". initView routes to one of four
 * import methods. Each one inflates its own layout into this view, binds the same fields, and
 * fills in times, airports, flight number and airline logo. Only the two segmentType "T" variants
 * use the previous segment, for the stay-time label and for the day offset between the previous
 * landing and this takeoff; the other two always hide that offset. Two helpers turn calendar-date
 * differences into "+N" labels.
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

public class BookingSegmentSubView extends LinearLayout
{
	TextView fromTime;
	TextView toTime;
	TextView fromPlusDay;
	TextView toPlusDay;
	TextView fromAirport;
	TextView toAirport;
	TextView airline;
	TextView stayTime;
	WeilverAsyncImageView image;	//航空公司LOGO
	
	public BookingSegmentSubView(Context context,TravelSegment seg,TravelSegment segPre) 
	{
		super(context);
		initView(seg,segPre);
	}
	
	/**
	 * Example: segmentType "T" with arriveType "T" goes to importDT, segmentType "T" alone to
	 * importFT, arriveType "T" alone to importST, and neither to importNT. Comparing from the
	 * literal makes a null type count as not "T".
	 */
	private void initView(TravelSegment seg,TravelSegment segPre)
	{
		setOrientation(LinearLayout.VERTICAL);
		boolean f = false;//起点
		boolean s = false;//终点
		if("T".equals(seg.arriveType))
			s = true;
		if("T".equals(seg.segmentType))
			f = true;
		if(f)
			if(s)
				importDT(seg,segPre);
			else
				importFT(seg,segPre);
		else
			if(s)
				importST(seg);
			else
				importNT(seg);
	}
	
	/**
	 * Inflating with this as root attaches the layout, so the findViewById calls below search the
	 * new children.
	 */
	private void importFT(TravelSegment seg,TravelSegment segPre)
	{
		LayoutInflater.from(getContext()).inflate(R.layout.view_booking_segment_cell_ft, this);
		stayTime = (TextView)findViewById(R.id.BookingSegmentCellFTStayTime);
		fromTime = (TextView)findViewById(R.id.BookingSegmentCellFTFromTime);
		toTime = (TextView)findViewById(R.id.BookingSegmentCellFTToTime);
		fromPlusDay = (TextView)findViewById(R.id.BookingSegmentCellFTFromPlusDay);
		toPlusDay = (TextView)findViewById(R.id.BookingSegmentCellFTToPlusDay);
		fromAirport = (TextView)findViewById(R.id.BookingSegmentCellFTFromAirport);
		toAirport = (TextView)findViewById(R.id.BookingSegmentCellFTToAirport);
		airline = (TextView)findViewById(R.id.BookingSegmentCellFTAirline);
		image = (WeilverAsyncImageView)findViewById(R.id.BookingSegmentCellFTAirlineImage);
		
		image.setImage(seg.airlineLogo);
		
		// The arrival offset compares this segment's own departure and arrival. The departure
		// offset compares the previous segment's arrival with this departure.
		setArrivePlusVisibility(toPlusDay, seg);
		setDepartPlusVisiblity(fromPlusDay, seg, segPre);
		fromTime.setText(seg.takeOffTime);
		toTime.setText(seg.landingTime);
		// A terminal whose text is "null" is dropped. Otherwise the point name and terminal are
		// joined with no space, e.g. a name followed directly by T2.
		fromAirport.setText(seg.departPointName + (seg.departTerminal.equals("null")?"":seg.departTerminal));
		toAirport.setText(seg.arrivePointName + (seg.arriveTerminal.equals("null")?"":seg.arriveTerminal));
		airline.setText(seg.flightNo);
		// stayTime is filled from getStayTime only when a previous segment was passed; otherwise
		// it is removed with GONE, taking no space.
		if(seg != null)
		{
			if(segPre != null)
			{
				stayTime.setText(seg.getStayTime(segPre));
				stayTime.setVisibility(View.VISIBLE);
			}
			else stayTime.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same binding as importFT against the ST layout, which has no stay-time view; passing null as
	 * the previous segment always hides the departure offset.
	 */
	private void importST(TravelSegment seg)
	{
		LayoutInflater.from(getContext()).inflate(R.layout.view_booking_segment_cell_st, this);
		fromTime = (TextView)findViewById(R.id.BookingSegmentCellSTFromTime);
		toTime = (TextView)findViewById(R.id.BookingSegmentCellSTToTime);
		fromPlusDay = (TextView)findViewById(R.id.BookingSegmentCellSTFromPlusDay);
		toPlusDay = (TextView)findViewById(R.id.BookingSegmentCellSTToPlusDay);
		fromAirport = (TextView)findViewById(R.id.BookingSegmentCellSTFromAirport);
		toAirport = (TextView)findViewById(R.id.BookingSegmentCellSTToAirport);
		airline = (TextView)findViewById(R.id.BookingSegmentCellSTAirline);
		image = (WeilverAsyncImageView)findViewById(R.id.BookingSegmentCellSTAirlineImage);
			
		image.setImage(seg.airlineLogo);
		
		setArrivePlusVisibility(toPlusDay, seg);
		setDepartPlusVisiblity(fromPlusDay, seg, null);
		fromTime.setText(seg.takeOffTime);
		toTime.setText(seg.landingTime);
		fromAirport.setText(seg.departPointName + (seg.departTerminal.equals("null")?"":seg.departTerminal));
		toAirport.setText(seg.arrivePointName + (seg.arriveTerminal.equals("null")?"":seg.arriveTerminal));
		airline.setText(seg.flightNo);

	}
	
	/**
	 * Same steps as importST, bound to the NT layout's ids.
	 */
	private void importNT(TravelSegment seg)
	{
		LayoutInflater.from(getContext()).inflate(R.layout.view_booking_segment_cell_nt, this);
		fromTime = (TextView)findViewById(R.id.BookingSegmentCellNTFromTime);
		toTime = (TextView)findViewById(R.id.BookingSegmentCellNTToTime);
		fromPlusDay = (TextView)findViewById(R.id.BookingSegmentCellNTFromPlusDay);
		toPlusDay = (TextView)findViewById(R.id.BookingSegmentCellNTToPlusDay);
		fromAirport = (TextView)findViewById(R.id.BookingSegmentCellNTFromAirport);
		toAirport = (TextView)findViewById(R.id.BookingSegmentCellNTToAirport);
		airline = (TextView)findViewById(R.id.BookingSegmentCellNTAirline);
		image = (WeilverAsyncImageView)findViewById(R.id.BookingSegmentCellNTAirlineImage);
		
		image.setImage(seg.airlineLogo);
		
		setArrivePlusVisibility(toPlusDay, seg);
		setDepartPlusVisiblity(fromPlusDay, seg, null);
		fromTime.setText(seg.takeOffTime);
		toTime.setText(seg.landingTime);
		fromAirport.setText(seg.departPointName + (seg.departTerminal.equals("null")?"":seg.departTerminal));
		toAirport.setText(seg.arrivePointName + (seg.arriveTerminal.equals("null")?"":seg.arriveTerminal));
		airline.setText(seg.flightNo);

	}
	
	/**
	 * Like importFT but on view_booking_segment_cell and its own stay-time view.
	 */
	private void importDT(TravelSegment seg,TravelSegment segPre)
	{
		LayoutInflater.from(getContext()).inflate(R.layout.view_booking_segment_cell, this);
		stayTime = (TextView)findViewById(R.id.BookingSegmentCellStayTime);
		fromTime = (TextView)findViewById(R.id.BookingSegmentCellFromTime);
		toTime = (TextView)findViewById(R.id.BookingSegmentCellToTime);
		fromPlusDay = (TextView)findViewById(R.id.BookingSegmentCellFromPlusDay);
		toPlusDay = (TextView)findViewById(R.id.BookingSegmentCellToPlusDay);
		
		fromAirport = (TextView)findViewById(R.id.BookingSegmentCellFromAirport);
		toAirport = (TextView)findViewById(R.id.BookingSegmentCellToAirport);
		airline = (TextView)findViewById(R.id.BookingSegmentCellAirline);
		image = (WeilverAsyncImageView)findViewById(R.id.BookingSegmentCellAirlineImage);
		
		image.setImage(seg.airlineLogo);
		
		setArrivePlusVisibility(toPlusDay, seg);
		setDepartPlusVisiblity(fromPlusDay, seg, segPre);
		fromTime.setText(seg.takeOffTime);
		toTime.setText(seg.landingTime);
		fromAirport.setText(seg.departPointName + (seg.departTerminal.equals("null")?"":seg.departTerminal));
		toAirport.setText(seg.arrivePointName + (seg.arriveTerminal.equals("null")?"":seg.arriveTerminal));
		airline.setText(seg.flightNo);
		if(seg != null)
		{
			if(segPre != null)
			{
				stayTime.setText(seg.getStayTime(segPre));
				stayTime.setVisibility(View.VISIBLE);
			}
			else stayTime.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows "+N" when the previous arrival and this departure fall on different dates by
	 * SDF_YYMMDD. A null segment on either side, or a parse failure, hides the label with
	 * INVISIBLE, which keeps its space.
	 */
	private void setDepartPlusVisiblity(TextView plus,TravelSegment segNext,TravelSegment segBefore)
	{
        if(plus!=null)
        {
        	if(segNext == null)
        	{
        		plus.setVisibility(View.INVISIBLE);
        		return;
        	}
            //比较上一段降落与本段起飞的日期差距
        	if(segBefore == null) 
        	{
        		plus.setVisibility(View.INVISIBLE);
        		return;
        	}
        	
            String before = segBefore.arrivetime;
            String after = segNext.departtime;
            try {
                Date now = Constance.sdf.parse(before);//降落
                Date next = Constance.sdf.parse(after);//起飞
                String s1 = Constance.SDF_YYMMDD.format(now);
                String s2 = Constance.SDF_YYMMDD.format(next);
                if(!s1.equals(s2))
                {//乘机日期不一致
                	// The deprecated Date setters, which work in local time, set both times to
                	// 00:00:00 of their day, so the integer division counts whole days. Example:
                	// landing 23:30 day 1 and takeoff 01:10 day 2 differ by 86,400,000 ms, which
                	// gives "+1".
                	now.setHours(0);
                	now.setMinutes(0);
                	now.setSeconds(0);
                	next.setHours(0);
                	next.setMinutes(0);
                	next.setSeconds(0);
                    plus.setVisibility(View.VISIBLE);
                    plus.setText("+" + Integer.toString((int) ((next.getTime() - now.getTime()) / 1000 / 3600 / 24)));
                }
                else//起飞降落相同
                    plus.setVisibility(View.INVISIBLE);
            } catch (ParseException e) {
                e.printStackTrace();
                plus.setVisibility(View.INVISIBLE);
            }
        }
    }
	
	/**
	 * Same rule within one segment: departing day 1 22:00 and arriving day 3 06:00 leaves a 2-day
	 * gap after zeroing, which shows "+2".
	 */
	private void setArrivePlusVisibility(TextView plus,TravelSegment segment)
    {
        if(plus!=null)
        {
        	if(segment == null)
        	{
        		plus.setVisibility(View.INVISIBLE);
        		return;
        	}
            //比较起飞与降落的差距
            String before = segment.departtime;
            String after = segment.arrivetime;
            try {
                Date now = Constance.sdf.parse(before);
                Date next = Constance.sdf.parse(after);
                String s1 = Constance.SDF_YYMMDD.format(now);
                String s2 = Constance.SDF_YYMMDD.format(next);
                // Only calendar dates matter, so a 9-hour overnight leg still shows +1, while a
                // same-date leg hides the label.
                if(!s1.equals(s2))
                {
                	now.setHours(0);
                	now.setMinutes(0);
                	now.setSeconds(0);
                	next.setHours(0);
                	next.setMinutes(0);
                	next.setSeconds(0);
                	
                    plus.setVisibility(View.VISIBLE);
                    plus.setText("+" + Integer.toString((int) ((next.getTime() - now.getTime()) / 1000 / 3600 / 24)));
                }
                else
                    plus.setVisibility(View.INVISIBLE);
            } catch (ParseException e) {
                e.printStackTrace();
                plus.setVisibility(View.INVISIBLE);
            }
        }
    }
	
}
