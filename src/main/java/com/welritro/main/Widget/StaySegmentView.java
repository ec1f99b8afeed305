/*
 * Shows one stay in an itinerary: the city reached by one travel segment and, when it differs, the
 * city the next segment leaves from. Each city gets its country, a strip of sight thumbnails, and
 * buttons for a city guide and for hotel booking. The constructor inflates the layout and wires
 * the buttons. setStayCity must then be called to store the two segments and the hotel list that
 * onClick later reads, and to fill in the labels, the day range and the images. Country names come
 * from DatabaseManager, and taps open CityInfoActivity, WebActivity or ImageViewActivity.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.Activity.CityInfoActivity;
import com.welritro.main.Activity.ImageViewActivity;
import com.welritro.main.Activity.WebActivity;
import com.welritro.main.DataType.Sight;
import com.welritro.main.DataType.TravelSegment;
import com.welritro.main.DataType.Weilver;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverStatistics;

import java.util.Date;
import java.util.LinkedList;

public class StaySegmentView extends LinearLayout implements View.OnClickListener {
	View firstCity, secondCity;
	TextView days, firstCityName, secondCityName;
	TextView secondCountryName, firstCountryName;
	View firstCityButton, firstCityBookButton, secondCityButton, secondCityBookButton;
	HorizontalScrollView firstImageScrollView, secondImageScrollView;
	LinearLayout firstImageLayout, secondImageLayout;
	/**
	 * ts1 is the segment that arrives at the stay and ts2 the one that leaves it; both are null
	 * until setStayCity runs, and onClick checks for that before acting.
	 */
	TravelSegment ts1, ts2;
	/**
	 * onClick searches this list by city code, and the first entry whose code matches supplies the
	 * booking URL.
	 */
	Weilver.HotelBooking[] hotelBookingList;

	public StaySegmentView(Context context) {
		super(context);
		init();
		// init must run first, because setListener uses the buttons that init looks up.
		setListener();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_stay_segment,
				this);
		firstCity = findViewById(R.id.StaySegmentViewFirstCity);
		secondCity = findViewById(R.id.StaySegmentViewSecondCity);
		days = (TextView) findViewById(R.id.StaySegmentViewDays);
		firstCityName = (TextView) findViewById(R.id.StaySegmentViewFirstCityName);
		secondCityName = (TextView) findViewById(R.id.StaySegmentViewSecondCityName);
		
		firstCountryName = (TextView) findViewById(R.id.StaySegmentViewFirstCountryName);
		secondCountryName = (TextView) findViewById(R.id.StaySegmentViewSecondCountryName);
		
		firstCityButton = findViewById(R.id.StaySegmentViewFirstCityButton);
		firstCityBookButton = findViewById(R.id.StaySegmentViewFirstCityBook);
		secondCityButton = findViewById(R.id.StaySegmentViewSecondCityButton);
		secondCityBookButton = findViewById(R.id.StaySegmentViewSecondCityBook);
		
		firstImageScrollView = (HorizontalScrollView)findViewById(R.id.StaySegmentViewFirstCityImageScrollView);
		firstImageLayout = (LinearLayout)findViewById(R.id.StaySegmentViewFirstCityImageLayout);
		secondImageScrollView = (HorizontalScrollView)findViewById(R.id.StaySegmentViewSecondCityImageScrollView);
		secondImageLayout = (LinearLayout)findViewById(R.id.StaySegmentViewSecondCityImageLayout);
	}

	private void setListener() {
		firstCityButton.setOnClickListener(this);
		firstCityBookButton.setOnClickListener(this);
		secondCityButton.setOnClickListener(this);
		secondCityBookButton.setOnClickListener(this);
	}

	public void setStayCity(TravelSegment ts1, TravelSegment ts2, 
			                TravelSegment firstSegment, int startDay, 
			                Weilver.HotelBooking[] hotelBookingList, Sight[] sightList) {
		this.ts1 = ts1;
		this.ts2 = ts2;
		this.hotelBookingList  = hotelBookingList;
		firstCityName.setText(ts1.arriveCityName);
		// Names of five or more characters are drawn at 15sp so they fit the block.
		if(ts1.arriveCityName.length() >= 5){
			firstCityName.setTextSize(15);
		}
		setCountryText(firstCountryName,ts1.arriveCity);
		setCityImages(firstImageScrollView,firstImageLayout,ts1.arriveCity,sightList);
		// The day label counts from the start of the whole trip, so it needs the first segment's
		// departure as well as this stay's arrival and departure times.
		days.setText(getDays(firstSegment.departtime, ts1.departtime,
				ts1.arrivetime, ts2.departtime, startDay));
		// If the traveller leaves from the city they arrived in, only one city block is shown;
		// otherwise the second block describes ts2's departure city.
		if (ts1.arriveCity.equals(ts2.departCity)) {
			secondCity.setVisibility(View.GONE);
		} else {
			setCountryText(secondCountryName,ts2.departCity);
			secondCityName.setText(ts2.departCityName);
			if(ts2.departCityName.length() >= 5){
				secondCityName.setTextSize(15);
			}
			setCityImages(secondImageScrollView,secondImageLayout,ts2.departCity,sightList);
		}
	}
	
	/**
	 * Looks up the country by city code and hides the label, keeping its space, when no country is
	 * found.
	 */
	private void setCountryText(TextView tv,String cityCode){
		if(tv == null || cityCode == null){
			tv.setVisibility(View.INVISIBLE);
			return;
		}
		String country = DatabaseManager.getDatabaseManager(getContext()).getCountryNameByCitycode(cityCode);
		if(country != null){
			tv.setText(country);
		}else{
		    tv.setVisibility(View.INVISIBLE);
		}
	}
	
	
	@SuppressWarnings("deprecation")
	private void setCityImages(HorizontalScrollView scrollView,LinearLayout layout,String cityCode,Sight[] sightList){
		// Returns without adding images when any argument is null, so the strip keeps whatever
		// visibility the layout gave it.
		if(scrollView == null || layout == null || cityCode == null || sightList == null){
			return;
		}
		// Only sights whose cityCode equals the given code are shown.
		LinkedList<Sight> sightsList = new LinkedList<Sight>();
		for(int i = 0; i < sightList.length; i++){
			if(cityCode.equals(sightList[i].cityCode)){
				sightsList.add(sightList[i]);
			}
		}
		// links holds every matching thumbnail URL, so the viewer opened by a tap can page through
		// all sights of this city and not just the tapped one.
		final String[] links =  new String[sightsList.size()];
		for(int i = 0; i < sightsList.size(); i++){
			links[i] = sightsList.get(i).image_s;
		}
		for(int i = 0; i < sightsList.size(); i++){

			// Scale factor against a 320-pixel base width, using integer division: on a
			// 720-pixel-wide screen s is 2, giving 320x188 thumbnails with 10-pixel margins.
			int s = getContext().getResources().getDisplayMetrics().widthPixels/320;
			// The strip becomes visible only when at least one sight matches the city.
			scrollView.setVisibility(View.VISIBLE);
		    ProgressAsyncImageView iv = new ProgressAsyncImageView(getContext());
		    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(160*s,94*s);
		    lp.setMargins(5*s, 5*s, 5*s, 5*s);
		    iv.setLayoutParams(lp);
		    iv.getWeilverAsyncImageView().setScaleType(ImageView.ScaleType.FIT_XY);
		    iv.setImage(sightsList.get(i).image_s);
		    // The tag keeps the thumbnail's index, so the listener can tell the viewer which image
		    // to show first.
		    iv.setTag(i);
		    iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View clickedView) {
					Intent intent = new Intent(getContext(), ImageViewActivity.class);
					intent.putExtra("images", links);
					intent.putExtra("selectedImage", (Integer)clickedView.getTag());
					intent.putExtra("names", new String[]{""});
					getContext().startActivity(intent);
				}
			});
		    layout.addView(iv);
		}
	}
	
	

	/**
	 * Builds the "Day ..." label from four timestamps. Each is cut to midnight, and whole-day
	 * differences decide whether the stay covers one day, two days or a range.
	 */
	private String getDays(String firstTravelDayTime,
			String firstDayDepartTime, String firstDayTime,
			String lastDayTime, int startDay) {
		String s = "";
		try {
			// Each time is parsed with Constance.sdf and set to 00:00:00 local time, so the
			// differences below count calendar days rather than elapsed hours.
			Date firstDate = Constance.sdf.parse(firstTravelDayTime);
			firstDate.setHours(0);
			firstDate.setMinutes(0);
			firstDate.setSeconds(0);
			Date tempDate = Constance.sdf.parse(firstDayDepartTime);
			tempDate.setHours(0);
			tempDate.setMinutes(0);
			tempDate.setSeconds(0);
			
			Date date1 = Constance.sdf.parse(firstDayTime);
			date1.setHours(0);
			date1.setMinutes(0);
			date1.setSeconds(0);
			
			Date date2 = Constance.sdf.parse(lastDayTime);
			date2.setHours(0);
			date2.setMinutes(0);
			date2.setSeconds(0);
			
			// Example: the trip starts on day 0, ts1 leaves on day 0 and arrives on day 1, so temp
			// is 1 and day1 is 1+1-1 = 1. If ts2 leaves on day 3, day2 is 4.
			int temp = (int) ((date1.getTime() - tempDate.getTime()) / (1000 * 3600 * 24));
			int day1 = (int) ((date1.getTime() - firstDate.getTime()) / (1000 * 3600 * 24));
			day1 = day1 + 1 - temp ;
			int day2 = (int) ((date2.getTime() - firstDate.getTime()) / (1000 * 3600 * 24));
			day2 = day2 + 1; 

			// In the example above, day2 - day1 is 3, giving "Day startDay,startDay+1". If ts2
			// left on day 5, the difference would be 5, giving "Day startDay-5". A difference
			// under 3 gives a single day.
			if (day2 - day1 == 3) {
				s = "Day " + startDay + "," + (startDay + 1);
			} else if (day2 - day1 > 3) {
				s = "Day " + startDay + "-" + (day2 - 1);
			} else if (day2 - day1 < 3) {
				s = "Day " + startDay;
			}

		} catch (Exception e) {
			// When parsing fails, the exception text becomes the label and no exception is thrown.
			s = e.toString();
		}
		return s;
	}

	/**
	 * Acts on which of the four buttons was tapped. Guide buttons log statistics events and open
	 * CityInfoActivity with the city code; book buttons open the matching hotel URL in
	 * WebActivity.
	 */
	@Override
	public void onClick(View clickedView) {

		if(clickedView==firstCityButton){
			if(ts1!=null){
				WeilverStatistics.onEvent(getContext(), "citystrategy",ts1.arriveCityName);
				WeilverStatistics.onEvent(getContext(), "查看攻略");
				Intent intent=new Intent(getContext(),CityInfoActivity.class);
				intent.putExtra("code",ts1.arriveCity);
				getContext().startActivity(intent);
			}
		}else if(clickedView==firstCityBookButton){
			if(ts1!=null&&hotelBookingList!=null){
				for(int i=0;i<hotelBookingList.length;i++){
					// Only the first booking for the city is used, and with no match the tap does
					// nothing.
					if(hotelBookingList[i].cityCode.equals(ts1.arriveCity)){
						WeilverStatistics.onEvent(getContext(), "查看酒店");
						WeilverStatistics.onEvent(getContext(), "cityhotel",ts1.arriveCityName);
						Intent intent=new Intent(getContext(),WebActivity.class);
						intent.putExtra("url", hotelBookingList[i].url);
						intent.putExtra("name", ts1.arriveCityName+"酒店预订");
						getContext().startActivity(intent);
						break;
					}
				}		
			}
		}else if(clickedView==secondCityButton){
			if(ts2!=null){
				WeilverStatistics.onEvent(getContext(), "查看攻略");
				WeilverStatistics.onEvent(getContext(), "citystrategy",ts2.departCityName);
				Intent intent=new Intent(getContext(),CityInfoActivity.class);
				// The second block describes ts2's departure city, so its code and name come from
				// ts2.departCity.
				intent.putExtra("code",ts2.departCity);
				getContext().startActivity(intent);
			}
		}else if(clickedView==secondCityBookButton){
			if(ts2!=null&&hotelBookingList!=null){
				for(int i=0;i<hotelBookingList.length;i++){
					if(hotelBookingList[i].cityCode.equals(ts2.departCity)){
						WeilverStatistics.onEvent(getContext(), "查看酒店");
						WeilverStatistics.onEvent(getContext(), "cityhotel",ts2.departCityName);
						Intent intent=new Intent(getContext(),WebActivity.class);
						intent.putExtra("url", hotelBookingList[i].url);
						intent.putExtra("name", ts2.departCityName+"酒店预订");
						getContext().startActivity(intent);
						break;
					}
				}		
			}
		}
	}
}
