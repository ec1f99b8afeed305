/*
 * Panel with four expandable sections: price, back, buy and destinations. Each has a header, an
 * arrow and a detail view, and every detail view starts hidden. A tap on a header toggles its
 * detail between VISIBLE and GONE and rotates its arrow a quarter turn. The open or closed state
 * is the detail view's visibility itself; no separate flag is kept. setDesination fills the
 * destination detail with one DesCityView per Destination.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welritro.main.DataType.Destination;
import com.welritro.main.R;

public class WeilverInfoOtherInfomationView extends LinearLayout implements View.OnClickListener{
	
	private View priceBtn;
	private View backBtn;
	private View buyBtn;
	private View desBtn;
	private ImageView priceArrow;
	private ImageView backArrow;
	private ImageView buyArrow;
	private ImageView desArrow;
	private View priceDetail;
	private View backDetail;
	private View buyDetail;
	private LinearLayout desDetail;
	
	/**
	 * This is the only constructor, so the view can only be created from a layout with attributes.
	 */
	public WeilverInfoOtherInfomationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.view_weilver_info_other_info, this);
		priceBtn = findViewById(R.id.WeilverInfoOtherInfoPriceBtn);
		backBtn = findViewById(R.id.WeilverInfoOtherInfoBackBtn);
		buyBtn = findViewById(R.id.WeilverInfoOtherInfoBuyBtn);
		desBtn = findViewById(R.id.WeilverInfoOtherInfoDesBtn);
		
		priceArrow = (ImageView)findViewById(R.id.WeilverInfoOtherInfoPriceArrow);
		backArrow = (ImageView)findViewById(R.id.WeilverInfoOtherInfoBackArrow);
		buyArrow = (ImageView)findViewById(R.id.WeilverInfoOtherInfoBuyArrow);
		desArrow = (ImageView)findViewById(R.id.WeilverInfoOtherInfoDesArrow);
		
		priceDetail = findViewById(R.id.WeilverInfoOtherInfoPriceDetail);
		priceDetail.setVisibility(View.GONE);
		backDetail = findViewById(R.id.WeilverInfoOtherInfoBackDetail);
		backDetail.setVisibility(View.GONE);
		buyDetail = findViewById(R.id.WeilverInfoOtherInfoBuyDetail);
		buyDetail.setVisibility(View.GONE);
		desDetail = (LinearLayout)findViewById(R.id.WeilverInfoOtherInfoDesDetail);
		desDetail.setVisibility(View.GONE);
		
		priceBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		buyBtn.setOnClickListener(this);
		desBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The clicked view is matched by reference against the four stored headers; any other view
		// is ignored.
		if(priceBtn==view){
			changePriceInfo();
		}else if(backBtn == view){
			changeBackInfo();
		}else if(buyBtn == view){
			changeBuyInfo();
		}else if(desBtn == view){
			changeDesInfo();
		}
	}
	
	private void changePriceInfo(){
		// Only VISIBLE counts as open, so an INVISIBLE detail would be treated as closed and
		// opened on the next tap.
		if(priceDetail.getVisibility() == View.VISIBLE){
			showDetail(false,priceDetail,priceArrow);
		}else{
			showDetail(true,priceDetail,priceArrow);
		}
	}
	
	/**
	 * The null checks let a section toggle even when its detail or arrow view is missing.
	 */
	private void showDetail(boolean show,View contentView,View arrowView){
		if(show){
			if(contentView != null)
				contentView.setVisibility(View.VISIBLE);
			if(arrowView !=null)
				arrowView.startAnimation(getOpenAnimation());
		}else{
			if(contentView != null)
				contentView.setVisibility(View.GONE);
			if(arrowView !=null)
				arrowView.startAnimation(getCloseAnimation());
		}
	}
	
	/**
	 * The arrow rotates from -90 back to 0 degrees around its centre in 200 ms. setFillAfter keeps
	 * the end angle, because an animation does not change the view's real rotation and the arrow
	 * would otherwise snap back.
	 */
	private Animation getCloseAnimation(){
		RotateAnimation a = new RotateAnimation(-90, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(200);
		a.setFillAfter(true);
		return a;
	}
	/**
	 * This is the mirror of the close animation, 0 to -90 degrees. Each one starts where the other
	 * ends, so repeated toggles never jump.
	 */
	private Animation getOpenAnimation(){
		RotateAnimation a = new RotateAnimation(0, -90, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(200);
		a.setFillAfter(true);
		return a;
	}
	
	private void changeBackInfo(){
		if(backDetail.getVisibility() == View.VISIBLE){
			showDetail(false,backDetail,backArrow);
		}else{
			showDetail(true,backDetail,backArrow);
		}
	}
	private void changeBuyInfo(){
		if(buyDetail.getVisibility() == View.VISIBLE){
			showDetail(false,buyDetail,buyArrow);
		}else{
			showDetail(true,buyDetail,buyArrow);
		}
	}
	private void changeDesInfo(){
		if(desDetail.getVisibility() == View.VISIBLE){
			showDetail(false,desDetail,desArrow);
		}else{
			showDetail(true,desDetail,desArrow);
		}
	}
	
	public void setDesination(Destination[] des){
		// Old cities are removed first, so repeated calls replace the list rather than add to it.
		// A null or empty array leaves the section empty, and the section's visibility is not
		// changed.
		desDetail.removeAllViews();
		if(des != null && des.length > 0){
			for(int i=0;i<des.length;i++){
				DesCityView city = new DesCityView(getContext());
				city.setCity(des[i]);
				desDetail.addView(city);
			}
		}
	}
}
