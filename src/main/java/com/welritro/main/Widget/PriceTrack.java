/*
 * Draws a price line chart of up to 36 samples, with vertical day lines, two price labels on the
 * left and a cursor that can be dragged. setData fills the price and time arrays and the price
 * bounds, then selects the last sample. Each onDraw recomputes the plot rectangle from the
 * measured size and the screen width, then runs drawFrame, drawPrice and drawLine in that order.
 * drawPrice fills the points array and places line, and drawLine then uses both. Touch moves line,
 * and searchNearestPoint snaps it to the nearest sample before the tooltip is drawn.
 */
package com.welritro.main.Widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.welritro.main.DataType.Price;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

@SuppressLint("SimpleDateFormat")
public class PriceTrack extends View{

	/**
	 * These three sizes are base values that onDraw multiplies by ratio. topHeight leaves room
	 * above the plot for the tooltip, and bottomHeight leaves room below it for the day labels.
	 */
	private static final float textSize = 12.0f;
	private static final int topHeight = 22;
	private static final int bottomHeight = 20;
	
	private int width;
	private int height;
	/**
	 * Each row holds one segment as x1, y1, x2, y2. drawFrame rebuilds the rows on every draw: row
	 * 0 is the baseline and the rows after it are vertical lines.
	 */
	private float[][] frame = new float[][]{{0,0,0,0},{0,0,0,0},{0,0,0,0},{0,0,0,0},{0,0,0,0},{0,0,0,0},{0,0,0,0},{0,0,0,0}};
	private float[] price = new float[]{1450,2450,211,3880,4800,4667,3800,3800,3800,3800,1450,2450,211,3880,4800,4667,3800,3800,3800,3800,1450,2450,211,3880,4800,4667,3800,3800,3800,3800,1450,2450,211,3880,4800,4667};
	private int leftWidth;
	private boolean touched = false;
	private int startX;
	private int startY;
	private int maxX;
	private int maxY;
	/**
	 * The cursor's x position. A value outside startX..maxX, such as the -1 set by a touch, hides
	 * the cursor.
	 */
	private float line;
	private int selectedPoint = -1;
	/**
	 * The x of the last drawn sample, which is the right limit for touches.
	 */
	private float lastSelectPointX;
	/**
	 * The x of each sample slot. Slot 0 is startX, and slots that drawPrice did not reach keep 0.
	 */
	private float[] points;
	
	/**
	 * y0 becomes the bottom of the scale and y2 the top. y1 is only printed as the middle label.
	 */
	private int y0;
	private int y1;
	private int y2;
	private int minPrice;
	private int maxPrice;
	
	private Paint grayPaint;
	private Paint pricePaint;
	private Paint textPaint;
	private Paint linePaint;
	private Paint whitePaint;
	private Paint strokePaint;
	
	private static final SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat sTime = new SimpleDateFormat("HH:mm");
	private static final SimpleDateFormat sDay = new SimpleDateFormat("MM-dd");
	
	private Date[] time;
	
	/**
	 * Stays false until setData succeeds; until then onDraw only fills the view with white.
	 */
	public boolean getData = false;

	public PriceTrack(Context context) {
		super(context);
		init();
	}

	public PriceTrack(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PriceTrack(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init(){
		this.setMinimumHeight(42);
		grayPaint = new Paint();
		grayPaint.setColor(this.getContext().getResources().getColor(R.color.TextGray));
		grayPaint.setStrokeWidth(1);
		grayPaint.setAntiAlias(true);
		
		pricePaint = new Paint();
		pricePaint = new Paint();
		pricePaint.setColor(getContext().getResources().getColor(R.color.TextDarkGray));
		pricePaint.setStrokeWidth(2);
		pricePaint.setAntiAlias(true);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(getContext().getResources().getColor(R.color.TextDarkGray));
		textPaint.setAntiAlias(true);
		
		linePaint = new Paint();
		linePaint.setColor(getContext().getResources().getColor(R.color.TextOrange));
		linePaint.setStrokeWidth(2);
		linePaint.setAntiAlias(true);
		
		strokePaint = new Paint();
		strokePaint.setColor(getContext().getResources().getColor(R.color.TextOrange));
		strokePaint.setStrokeWidth(2);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		
		points = new float[36];
		
		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		whitePaint.setStrokeWidth(2);
		whitePaint.setStyle(Paint.Style.FILL);
		whitePaint.setAntiAlias(true);
	}
	
	private float ratio;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		width = this.getMeasuredWidth();
		height = this.getMeasuredHeight();
		// Scale against a 320-pixel-wide screen, so a 1080-pixel screen gives 3.375.
		ratio = getContext().getResources().getDisplayMetrics().widthPixels/320.0f;
		leftWidth = (int)(width * 0.100);
		// Below ratio 2 the text stays at 12 px. Otherwise it is 12 × (1 + (ratio − 1)/2), so
		// ratio 3.375 gives 26.25 px.
		textPaint.setTextSize(ratio < 2 ? textSize : (1 + (ratio - 1)/2) * textSize);
		linePaint.setTextSize(ratio < 2 ? textSize : (1 + (ratio - 1)/2) * textSize);
		// With a 1000-pixel view and ratio 3, leftWidth is 100, startX is 112 and maxX is 988.
		startX = (int) (leftWidth + 4 * ratio);
		startY = (int) (topHeight * ratio);
		maxX = (int) (width - 4 * ratio);
		maxY = (int) (height - bottomHeight * ratio);
		
		canvas.drawColor(Color.WHITE);
		// The drawing order matters, because drawLine reads minPrice, maxPrice, points and line as
		// drawPrice leaves them.
		if(getData) {
			drawFrame(canvas);
			drawPrice(canvas);
			drawLine(canvas);
		}
	}
	
	@SuppressLint("UseValueOf")
	private void drawFrame(Canvas canvas) {
		// With fewer than 24 samples, a bitmap scaled to the plot height is drawn in the plot's
		// bottom-right corner.
		if(time.length < 24) {
			Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.runninglv)).getBitmap();
			float scalingRate = (maxY - startY) * 1.0f / bitmap.getHeight();
			if(Constance.log) Log.e("Weilver", "h:" + bitmap.getHeight() + " w:" + bitmap.getWidth() + "maxY:" + maxY + "startY:" + startY);
			Matrix matrix = new Matrix();
			matrix.postScale(scalingRate, scalingRate);
			Bitmap buffer = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			canvas.drawBitmap(buffer, maxX - buffer.getWidth(), maxY - buffer.getHeight(), null);
		}
		
		LinkedList<Integer> ll = new LinkedList<Integer>();
		if(time != null && time.length > 0) {
		boolean hasDayLines = true;
		// A first sample at exactly 00:00 puts a day line on slot 0.
		if(time[0].getHours() == 0 && time[0].getMinutes() == 0) {
			ll.add(0);
		}
		int temp = 0;
		// index of the first point that falls on a new day
		int cur = time.length + (int)Math.round((24 - time[time.length-1].getHours())/2.0);
		boolean first1 = false;
		for(int i = 0; i < time.length; i++) {
			if(i == 0){
				temp = time[i].getDate();
			}else if(temp != time[i].getDate()){
				temp = time[i].getDate();
				// Only the first index where the day of month changes is kept.
				if(first1 == false) {
					cur = i;
					first1 = true;
				}
			}
		}
				
		// Day lines are placed every 12 slots from cur up to slot 35, so cur 5 gives 5, 17 and 29.
		for(int i = cur; i < 36; i+=12) {
			ll.add(i);
		}
		
		// Two or more line positions are needed; otherwise seven evenly spaced verticals are
		// drawn.
		if(ll.size() > 1){
			frame = new float[ll.size()+1][4];
			frame[0][0] = 4 * ratio + leftWidth;
			frame[0][1] = height - (bottomHeight * ratio);
			frame[0][2] = width - (4 * ratio);
			frame[0][3] = height - (bottomHeight * ratio);
			// There are 36 slots, so the plot width is split into 35 gaps.
			float delX = (maxX - startX) / 35.0f;
			for(int i = 0; i < ll.size(); i++) {
				frame[i+1][0] = leftWidth + 4 * ratio + ll.get(i) * delX;
				frame[i+1][1] = topHeight * ratio;
				frame[i+1][2] = leftWidth + 4 * ratio + ll.get(i) * delX;
				frame[i+1][3] = height - (bottomHeight * ratio);
				
				Date d = new Date(time[0].getTime());
				// The label for the i-th line is the first sample's date plus i + 1 days.
				d.setTime(d.getTime() + 86400000L * (i + 1));
				String s = sDay.format(d);
				// The label is centred on its line unless its right half would pass maxX; in that
				// case it is right-aligned at maxX.
				if(leftWidth + 4 * ratio + textPaint.measureText(s)/2 + ll.get(i) * delX <= maxX){
					canvas.drawText(s, leftWidth + 4 * ratio + ll.get(i) * delX - textPaint.measureText(s)/2, maxY + 12 * ratio + 5, textPaint);
				}else{
					canvas.drawText(s, maxX - textPaint.measureText(s), maxY + 12 * ratio + 5, textPaint);
				}
				
				d.getDate();
			}
		}else 
			hasDayLines = false;
		if(!hasDayLines) {
			frame = new float[8][4];
			frame[0][0] = 4 * ratio + leftWidth;
			frame[0][1] = height - (bottomHeight * ratio);
			frame[0][2] = width - (4 * ratio);
			frame[0][3] = height - (bottomHeight * ratio);
			// The width is split into six equal gaps, which gives seven verticals from startX to
			// maxX.
			float delX = ((float)width - leftWidth - 8 * ratio) / 6.0f;
			float start = 0.0f;
			for(int i = 1; i < 8; i++){
				frame[i][0] = leftWidth + 4 * ratio + start;
				frame[i][1] = topHeight * ratio;
				frame[i][2] = leftWidth + 4 * ratio + start;
				frame[i][3] = height - (bottomHeight * ratio);
				start += delX;
			}
		}
		
		for(int i = 0; i < frame.length; i++) {
			canvas.drawLine(frame[i][0], frame[i][1], frame[i][2], frame[i][3], grayPaint);
		}
		}
	}

	private void drawPrice(Canvas canvas) {
		String s1 = "￥" + y1;
		String s2 = "￥" + y2;
		maxPrice = y2;
		minPrice = y0;
		// h1 sits halfway between the plot's top and bottom, and h2 sits at the top. Both are
		// shifted down by half the text size.
		float h1 = (height - bottomHeight * ratio + topHeight * ratio)/2 + textPaint.getTextSize()/2;
		float h2 = topHeight * ratio + textPaint.getTextSize()/2;
		canvas.drawText(s1, 3 * ratio, h1, textPaint);
		canvas.drawText(s2, 3 * ratio, h2, textPaint);
		
		points[0] = startX;
		float deltaX = (maxX - startX) / 35.0f;
		
		// A single sample draws no segment; the cursor is pinned to startX and to sample 0.
		if(price.length != 1) {
			for(int i = 0; i<35; i++) {
				if(i<price.length-1){
					// Price p maps to maxY − (maxY − startY) × (p − min)/(max − min), so the
					// minimum lands on maxY and the maximum on startY.
					canvas.drawLine(startX + i*deltaX, maxY - (maxY - startY) * (price[i] - minPrice)/(maxPrice - minPrice)
							, startX + (i+1)*deltaX, maxY - (maxY - startY) * (price[i+1] - minPrice)/(maxPrice - minPrice), pricePaint);
					lastSelectPointX = startX + (i+1)*deltaX;
					points[i+1] = startX + (i+1)*deltaX;
				}
			}
			// When there has been no touch, the cursor follows selectedPoint, which setData sets
			// to the last sample.
			if(!touched && selectedPoint >= 0 && selectedPoint < price.length)
				line = startX + selectedPoint*deltaX;
		} else {
			line = startX;
			selectedPoint = 0;
		}
	}
	
	private void drawLine(Canvas canvas) {
		if(line < startX || line > maxX)
			return;
		// Snaps line and selectedPoint to a sample before anything is drawn.
		searchNearestPoint(line);
		canvas.drawLine(line, startY + 4 * ratio, line, maxY, linePaint);
		if(selectedPoint >= 0 && selectedPoint < 36){
			canvas.drawCircle(line, maxY - (maxY - startY) * (price[selectedPoint] - minPrice)/(maxPrice - minPrice) , 5, linePaint);
			canvas.drawCircle(line, maxY - (maxY - startY) * (price[selectedPoint] - minPrice)/(maxPrice - minPrice) , 2, whitePaint);
			String p = "￥" + (int)price[selectedPoint];
			String t = sTime.format(time[selectedPoint]);
			RectF rect = new RectF();
			// The box is as wide as the price text plus 14 × ratio and is centred on the cursor.
			rect.left = (int)(line - Math.max(linePaint.measureText(p), linePaint.measureText(p))/2) - 7*ratio;
			rect.top = 1;
			rect.right = (int)(line + Math.max(linePaint.measureText(p), linePaint.measureText(p))/2 + 7*ratio);
			rect.bottom = topHeight*ratio;
			
			// horizontal shift applied to keep the label box inside the view
			float delX = 0.0f;
			// When the box is pushed back inside the view, delX records the shift so the texts
			// below move with it.
			if(rect.left < leftWidth) {
				delX = leftWidth - rect.left;
				rect.left = leftWidth;
				rect.right += delX;
			}
			if(rect.right > width - 2) {
				delX = width-2-rect.right;
				rect.right = width-2;
				rect.left += delX;
			}
			
			canvas.drawRoundRect(rect, 5, 5, strokePaint);
			float halfText = linePaint.measureText(p)/2;
			// The price baseline sits 12 × ratio above the box bottom and the time baseline 3 ×
			// ratio above it.
			canvas.drawText(p, line - halfText + delX, topHeight*ratio-12*ratio, linePaint);
			halfText = textPaint.measureText(t)/2;
			canvas.drawText(t + "", line - halfText + delX, topHeight*ratio-3*ratio, textPaint);
			float x1 = line - 4*ratio;
			float y1 = rect.bottom;
			float x2 = line + 4*ratio;
			float y2 = rect.bottom;
			// The pointer runs from the box bottom down to 26 × ratio. Near either edge, one of
			// its base corners moves to that edge and up a few pixels.
			if(x1 < leftWidth + 2 * ratio) {
				x1 = leftWidth;
				y1 -= 5;
			} else if(x2 > width - 2 * ratio){
				x2 = width;
				y2 -= 7;
			}
			Path path=new Path();//对三角形的边进行设置
			path.moveTo(x1, y1-1);
			path.lineTo(x2, y2-1);
			path.lineTo(line, 26*ratio);
			path.close();
			
			// The white fill is drawn before the two orange sides.
			canvas.drawPath(path, whitePaint);
			canvas.drawLine(x1, y1, line, 26*ratio, linePaint);
			canvas.drawLine(x2, y2, line, 26*ratio, linePaint);
		}
	}
	
	/**
	 * Snaps only when x lies between two neighbouring points, ends included. Slots holding 0 are
	 * skipped.
	 */
	private boolean searchNearestPoint(float x) {
		if(points == null || points.length <= 0)
			return false;
		for(int i = 0; i < points.length - 1; i++) {
			if(points[i] == 0)
				continue;
			// Compares the field line, not the parameter. Ties go to the right-hand point, so a
			// cursor exactly midway selects i + 1.
			if(line >= points[i] && line <= points[i+1]) {
				if((Math.abs(line - points[i])) < (Math.abs(line - points[i+1]))) {
					line = points[i];
					selectedPoint = i;
				} else {
					line = points[i+1];
					selectedPoint = i+1;
				}
				return true;
			}
		}
		return false;
	}
	
	private ScrollView scrollView;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only down and move events move the cursor, but every event is consumed.
		if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			touched = true;
			if(scrollView != null)
				scrollView.requestDisallowInterceptTouchEvent(false);
			float x = event.getX();
			// A touch between startX and the last sample moves the cursor there; a touch anywhere
			// else hides it.
			if(x >= startX && x<= lastSelectPointX) {
				line = x;
				invalidate();
			} else {
				line = -1;
				invalidate();
			}
			if(scrollView != null) {
				// Asks the parent ScrollView not to intercept, so the drag stays with the chart.
				scrollView.requestDisallowInterceptTouchEvent(true);
			}
		}
		return true;
	}

	public void setData(Price[] data, int y0, int y1, int y2) {
		if(data == null || data.length <= 0)
			return;
		int MAX = 36;
		// Only the first 36 entries are used.
		int len = data.length > MAX ? MAX : data.length;
		price = new float[len];
		time = new Date[len];
		for(int i = 0; i< len; i++) {
			// The entries are stored in reverse order, so data[0] is drawn rightmost. A totalPrice
			// that is not an integer makes parseInt throw NumberFormatException out of setData.
			price[len - i - 1] = Integer.parseInt(data[i].totalPrice);
			try {
				time[len - i - 1] = sDate.parse(data[i].createTime);
			} catch (ParseException e) {
				e.printStackTrace();
				// A createTime that cannot be parsed is replaced by the current time.
				time[len - i - 1] = new Date();
			}
		}
		this.y0 = y0;
		this.y1 = y1;
		this.y2 = y2;
		getData = true;
		// The cursor starts on the rightmost sample.
		selectedPoint = time.length - 1;
		invalidate();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Every layout pass also requests a redraw.
		invalidate();
	}

	public void setScrollView(ScrollView sv) {
		this.scrollView = sv;
	}
}
