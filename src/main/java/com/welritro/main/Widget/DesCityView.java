/*
 * Shows a destination city name that stays hidden until setCity receives a non-null Destination.
 * Tapping the name passes its current text to the hosting WeilverInfoActivity through
 * onCityClicked.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.Activity.WeilverInfoActivity;
import com.welritro.main.DataType.Destination;
import com.welritro.main.R;

public class DesCityView extends LinearLayout implements View.OnClickListener {

	TextView cityName;
	
	public DesCityView(Context context) {
		super(context);
		initView();
	}
	
	public DesCityView(Context context,AttributeSet as) {
		super(context,as);
		initView();
	}
	
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.view_des_city, this);
		setVisibility(GONE);
		cityName=(TextView) findViewById(R.id.DesCityViewName);
	}
	
	public void setCity(Destination city){
		// A null city leaves the view as it was, hidden if it was never set.
		if(city!=null){
			cityName.setText(city.cityName);
			cityName.setOnClickListener(this);
			setVisibility(VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		openCityInfo();
	}
	
	/**
	 * The context is cast to WeilverInfoActivity. In any other host, the cast error, like any
	 * exception from onCityClicked, is swallowed and the tap does nothing.
	 */
	public void openCityInfo(){
		try{
		((WeilverInfoActivity)getContext()).onCityClicked(cityName.getText().toString());
		}catch (Exception e) {
		}
	}
}
