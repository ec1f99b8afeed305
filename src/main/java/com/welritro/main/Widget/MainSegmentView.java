/*
 * Shows a numbered list of trip segments and stays hidden while there are none. Each segment whose
 * type is not "T" (ignoring case) starts a new SegmentView, numbered from 1, and each "T" segment
 * that follows is added to the current group.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welritro.main.DataType.TravelSegment;
import com.welritro.main.R;

/**
 * 文件名称：MainSegmentView.java<br>
 * 内容摘要：旅程视类<br>
 */
public class MainSegmentView extends LinearLayout{
	
	TravelSegment[] segmentArray;
	LinearLayout segmentList;

	public MainSegmentView(Context context) {
		super(context);
		initView();
	}

	public MainSegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	  /*
     * 描述：  初始化视图
     */
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_main_segment, this);
		segmentList = (LinearLayout) findViewById(R.id.MainSegmentViewList);
		
		// Hidden until setSegmentList receives at least one segment.
		setVisibility(View.GONE);
	}
	/*
     * 描述：  添加数据
     */
	public void setSegmentList(TravelSegment[] segmentList) {
		this.segmentArray = segmentList;
		
		// Null or empty input hides the view but leaves earlier rows in the list, because
		// removeAllViews is not reached.
		if (segmentArray==null||segmentArray.length<=0) {
			setVisibility(View.GONE);
			return;
		}
		
		this.segmentList.removeAllViews();
		
		SegmentView sv = null;
		
		int no = 1;
		
		for (int i = 0; i < segmentList.length; i++) {
			// Example: types A, t, B give two rows; row 1 holds A and t, row 2 holds B. A leading
			// "T" segment is dropped because sv is still null.
			if(!"T".equalsIgnoreCase(segmentList[i].segmentType)){
				sv = new SegmentView(getContext());
				sv.setNo(no++);
				this.segmentList.addView(sv);
			}
			if(sv!=null){
				sv.addTravelSegment(segmentList[i]);
			}
		}
		
		setVisibility(View.VISIBLE);
	}
	
	
}
