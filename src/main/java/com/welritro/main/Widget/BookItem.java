/*
 * Builds one booking row for a single price option of a Weilver trip. The constructor inflates the
 * row layout and binds its views, then getInfomation fills in the price, the channel and the
 * booking link and rebuilds the list of segments. The price option lists its segments by 1-based
 * number; these are looked up in the trip's segment array and merged into display rows. A segment
 * that departs within a day of the row's first arrival becomes that row's second leg. Tapping the
 * row opens WebActivity on a link built from the trip id and puid, and logs a statistics event.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.Activity.WebActivity;
import com.welritro.main.DataType.PriceUnit;
import com.welritro.main.DataType.TravelSegment;
import com.welritro.main.DataType.Weilver;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverStatistics;

import java.text.ParseException;

public class BookItem extends LinearLayout
{
	boolean log = false;
	TextView price;
	TextView text;
	TextView hastax;
	PriceUnit priceUnit;
	View button;
	String sPrice;
	String sText;
	String sHastax;
	String puid;
	/**
	 * Booking link opened on tap; it is only set when getInfomation finds both the trip and the
	 * price option, and stays null otherwise.
	 */
	String sUrl;
	String sChannel;
	Weilver weilver;
	int item;
	
	TextView air11;
	TextView air12;
	TextView air21;
	TextView air22;
	TextView city11;
	TextView city12;
	TextView city21;
	TextView city22;
	AsyncLoadImageView icon11;
	AsyncLoadImageView icon12;
	AsyncLoadImageView icon21;
	AsyncLoadImageView icon22;
	ImageView plane1;
	ImageView plane2;
	String sAir11;
	String sAir12;
	String sAir21;
	String sAir22;
	String sCity11;
	String sCity12;
	String sCity21;
	String sCity22;
	String sIcon11;
	String sIcon12;
	String sIcon21;
	String sIcon22;
	String sTime1;
	String sTime11;
	String sTime12;
	String sTime2;
	String sTime21;
	String sTime22;
	TextView time1;
	TextView time11;
	TextView time12;
	TextView time2;
	TextView time21;
	TextView time22;
	String traffic;
	
	/**
	 * Must run before getInfomation, because that method writes into these views and clears
	 * layout.
	 */
	private void findView()
	{
		price = (TextView)findViewById(R.id.BookItem2Price);
		text = (TextView)findViewById(R.id.BookItem2Text);
		hastax = (TextView)findViewById(R.id.BookItem2Hastax);
		button = findViewById(R.id.BookIte2Button);
		layout = (LinearLayout)findViewById(R.id.BookItemLinearLayout);
	}
	
	/**
	 * Shrinks the text to fit its slot: 4 characters use size 13, 5 use 11, and 6 or more use 9,
	 * while shorter names keep the layout's size. A null name hides the view but keeps its space.
	 */
	private void setCity(TextView city,String cityName)
	{
		city.setText(cityName);
		if(cityName != null)
		{
			if(cityName.length() == 4) city.setTextSize(13);
			else if(cityName.length() == 5) city.setTextSize(11);
			else if(cityName.length() > 5) city.setTextSize(9);
		}
		else city.setVisibility(View.INVISIBLE);
	}
	
	private void getInfomation()
	{
		if(weilver != null && priceUnit != null)
		{
			price.setText(priceUnit.lastestCnyPrice + "");
			text.setText("前往 " + priceUnit.channel.name); 
			sHastax = "含税"; 
			puid = priceUnit.puid;
			sUrl = "http://t.travel.example/transfer.html?id=" + weilver.wleid + "&puid=" + priceUnit.puid ; 
			sChannel = priceUnit.channel.name;
			
			TravelSegment segment1 = null;
			TravelSegment segment2 = null;
			
			// segment1 opens a row, and each later segment is tested against segment1's arrival,
			// not against segment2. So with A, B and C, where B and C both leave within a day of A
			// landing, C replaces B as the second leg. Example: A lands day 1 10:00 and B leaves
			// day 1 14:00, giving row A–B; C leaves day 4, so A–B is added and C opens the next
			// row.
			int i=0;
			int count = 1;
			// Drops rows from any earlier run so they are not kept alongside the new ones.
			layout.removeAllViews();
			while(i<priceUnit.travelSegmentList.length)
			{
				if(segment1 == null) segment1 = getTravelSegment(i);
				else
				if(isTransit(segment1,getTravelSegment(i)))
				{
					// count starts at 1 and the post-increment compares before it increases, so
					// only the first transit in the list sets isTransmit1 and every later one sets
					// isTransmit2.
					if(count++ == 1) isTransmit1 = true;
					else isTransmit2 = true;
					segment2 = getTravelSegment(i);
				}
				else 
				{			
					addSegment(segment1,segment2);
					segment1 = getTravelSegment(i);
					segment2 = null;
				}
				i++;
			}
			// Adds the last open row, which the loop never adds itself; addSegment ignores a null
			// segment1, so an empty list adds no row.
			addSegment(segment1,segment2);
		}
	}
	
	//添加一段
	private void addSegment(TravelSegment segment1,TravelSegment segment2)
	{
		// Left side always shows segment1's departure. The right side shows segment2's arrival
		// when a transit was merged, else segment1's own arrival.
		if(segment1 == null) return;
		View view = (View)(LayoutInflater.from(getContext()).inflate(R.layout.book_segment_item, null));
		TextView line = (TextView)view.findViewById(R.id.bookSegmentTime);
		TextView airName1 = (TextView)view.findViewById(R.id.bookSegmentAir1);
		TextView airName2 = (TextView)view.findViewById(R.id.bookSegmentAir2);
		TextView cityName1 = (TextView)view.findViewById(R.id.bookSegmentCity1);
		TextView cityName2 = (TextView)view.findViewById(R.id.bookSegmentCity2);
		TextView time1 = (TextView)view.findViewById(R.id.bookSegmentTime1);
		TextView time2 = (TextView)view.findViewById(R.id.bookSegmentTime2);

		AsyncLoadImageView icon1 = (AsyncLoadImageView)view.findViewById(R.id.bookSegmentIcon1);
		AsyncLoadImageView icon2 = (AsyncLoadImageView)view.findViewById(R.id.bookSegmentIcon2);	
		
		ImageView icon = (ImageView)view.findViewById(R.id.bookSegmentTran);
		
		ImageView temp = (ImageView)view.findViewById(R.id.bookSegmentLine);
		// The divider is hidden only on the first row in layout, so it appears only between rows.
		if(layout.getChildCount() == 0)
			temp.setVisibility(View.GONE);
		else
			temp.setVisibility(View.VISIBLE);
		
		try {
			// Row header is segment1's departure date; a parse failure leaves it unset and only
			// prints the stack trace.
			line.setText(Constance.SDF_YYMMDD.format(Constance.sdf.parse(segment1.departtime)));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		if(segment1.transportation.equals("FLIGHT")) //航班
		{
			airName1.setText(segment1.flightNo);
			icon1.setImage(segment1.airlineLogo);
		}
		else			//非航班
		{
			icon1.setImage(segment1.transLogo);
			airName1.setText(segment1.transName);
		}
		setCity(cityName1,segment1.departCityName);
		try {
			time1.setText(Constance.SDF_hh_mm.format(Constance.sdf.parse(segment1.departtime)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		// Mode icon comes from segment1: ship, bus or train, and the plane for FLIGHT or any other
		// value; a merged row replaces it below with plane_t.
		if(segment1.transportation.equals("SHIP")) icon.setImageResource(ship);
		else
		if(segment1.transportation.equals("BUS")) icon.setImageResource(bus);
		else
		if(segment1.transportation.equals("TRAIN")) icon.setImageResource(train);
		else icon.setImageResource(plane);
		if(segment2 != null)
		{
			if(segment2.transportation.equals("FLIGHT")) //航班
			{
				airName2.setText(segment2.flightNo);
				icon2.setImage(segment2.airlineLogo);
			}
			else			//非航班
			{
				icon2.setImage(segment2.transLogo);
				airName2.setText(segment2.transName);
			}	
			setCity(cityName2,segment2.arriveCityName);
			try {
				time2.setText(Constance.SDF_hh_mm.format(Constance.sdf.parse(segment2.arrivetime)) + segment2.diffDay);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			icon.setImageResource(plane_t);
			if(segment2.transportation.equals("FLIGHT")) icon2.setImage(segment2.airlineLogo);
		}
	
		else 
		{
			// Without a second leg, the right-hand carrier name and logo are hidden but keep their
			// space.
			airName2.setVisibility(View.INVISIBLE);
			icon2.setVisibility(View.INVISIBLE);
			
			setCity(cityName2,segment1.arriveCityName);
			try {
				time2.setText(Constance.SDF_hh_mm.format(Constance.sdf.parse(segment1.arrivetime)) + segment1.diffDay);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		layout.addView(view);
	}
	
	/**
	 * Maps the i-th entry of the price option's list to the trip segment it names; segmentNo is
	 * 1-based, so "1" gives index 0. A number outside the trip array, or a missing trip list,
	 * yields null.
	 */
	private TravelSegment getTravelSegment(int i)
	{
		if(weilver != null && weilver.travelSegmentList != null)
		{
			int index = Integer.parseInt(priceUnit.travelSegmentList[i].segmentNo) - 1;
			if(index >= 0 && index<weilver.travelSegmentList.length)
				return weilver.travelSegmentList[index];
		}
		return null;
	}
	
	// a connection within one day of the previous arrival counts as a transit
	private boolean isTransit(TravelSegment t1,TravelSegment t2)
	{
    	// Uses the absolute gap, so a departure up to a day before the arrival also counts;
    	// 1000*60*60*24 is 86,400,000 ms, within int range. Unparseable times give false.
    	try 
    	{
    			long d1 = Constance.sdf.parse(t1.arrivetime).getTime();
    			long d2 = Constance.sdf.parse(t2.departtime).getTime();
    			if(Math.abs(d2 - d1)<=1000*60*60*24)
    				return true;
			} 
    	catch(ParseException e)
    	{
				e.printStackTrace();
		}
    	return false;
	}
	
	/**
	 * Drawable ids for the mode icon in addSegment; plane_t marks a row with a merged second leg.
	 */
	int plane = R.drawable.plane_b;
	int plane_t = R.drawable.plane_b_t;
	int ship = R.drawable.ship_b;
	int train = R.drawable.train_b;
	int bus = R.drawable.bus_b;
	
	/**
	 * Container for segment rows; getInfomation clears and refills it.
	 */
	LinearLayout layout;
	boolean isTransmit1 = false;
	boolean isTransmit2 = false;
	int type = 0;
	int num = 0;
	
	/**
	 * Takes the price option at index i of the trip's list, so i must be a valid index; the index
	 * is kept for refresh.
	 */
	public BookItem(Context context,Weilver wle,int i) 
	{
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_bookitem_2, this);
		weilver = wle;
		item = i;
		priceUnit = weilver.priceUnitList[i];
		findView();
		getInfomation();
		setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(getContext(),WebActivity.class);
				intent.putExtra("url",sUrl);
				intent.putExtra("name","预订");
				// The event label joins route, puid and channel name with no separator.
				WeilverStatistics.onEvent(getContext(), "wapbook", weilver.getRoute() + puid + sChannel);
				getContext().startActivity(intent);
			}
		});
	}
	
	public void refresh()
	{
		// Re-reads the option at the stored index, so a replaced or updated price shows. Channel,
		// link and segment rows stay as first built.
		price.setText(weilver.priceUnitList[item].lastestCnyPrice + "");
	}
	
}
