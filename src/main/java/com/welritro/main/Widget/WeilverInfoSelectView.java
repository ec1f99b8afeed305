/*
 * Holds a fixed row of six date items found in the inflated layout. setRelated fills them in order
 * from a relation array, passes null to unused slots so they hide, and hides the whole row when
 * the array is null or empty. setCurWleid is meant to be called after setRelated: it highlights
 * the item whose wleid matches and unselects the rest.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welritro.main.DataType.Relation;
import com.welritro.main.R;

public class WeilverInfoSelectView extends LinearLayout{
	/**
	 * Always six entries, one per item id in the layout, filled in initView.
	 */
	WeilverInfoSelectItemView[] itemList;
	public WeilverInfoSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public WeilverInfoSelectView(Context context) {
		super(context);
		initView();
	}
	public WeilverInfoSelectView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.view_weilver_info_select,this);
		// 初始化6个item
		itemList = new WeilverInfoSelectItemView[6];
		itemList[0] = (WeilverInfoSelectItemView)findViewById(R.id.WeilverInfoSelectViewItem1st);
		itemList[1] = (WeilverInfoSelectItemView)findViewById(R.id.WeilverInfoSelectViewItem2nd);
		itemList[2] = (WeilverInfoSelectItemView)findViewById(R.id.WeilverInfoSelectViewItem3rd);
		itemList[3] = (WeilverInfoSelectItemView)findViewById(R.id.WeilverInfoSelectViewItem4th);
		itemList[4] = (WeilverInfoSelectItemView)findViewById(R.id.WeilverInfoSelectViewItem5th);
		itemList[5] = (WeilverInfoSelectItemView)findViewById(R.id.WeilverInfoSelectViewItem6th);
	}
	public void setRelated(Relation[] relationArray){
		if(relationArray!=null&&relationArray.length!=0){
			this.setVisibility(View.VISIBLE);
			// Relations beyond the sixth are ignored; with four relations, items 0 to 3 are filled
			// and items 4 and 5 are hidden.
			for(int i=0;i<6;i++){
				if(i<relationArray.length)
					itemList[i].setRelation(relationArray[i]);
				else
					itemList[i].setRelation(null);
			}
		}else{
			this.setVisibility(View.GONE);
		}
	}
	public void setCurWleid(String wleid){
		for(int i=0;i<itemList.length;i++){
			// wleid must be non-null; empty slots return null from getWleid and so are always
			// unselected.
			if(wleid.equals(itemList[i].getWleid())){
				itemList[i].setItemSelected(true);
			}else{
				itemList[i].setItemSelected(false);
			}
		}
	}
}
