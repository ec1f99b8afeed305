/*
 * List row for a saved deal. It inflates its layout, fills price, code, date with trip length, and
 * route from a FavouriteWeilver, and greys itself out once the departure time has passed. Tapping
 * the item opens WeilverInfoActivity with the deal's wleid. A long press asks for confirmation
 * through WeilverAlertDialogBuilder, then reports the wleid to OnDeleteListener. The delete view
 * reports it directly, without asking. The click and delete handlers read weilver, so
 * setFavouriteWeilver must run first.
 */
package com.welritro.main.Widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.Activity.WeilverInfoActivity;
import com.welritro.main.DataType.FavouriteWeilver;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverStatistics;

public class WeilverFavouriteItem extends LinearLayout implements View.OnClickListener {
	public FavouriteWeilver weilver;
	public boolean showDelete = false;
	public boolean isOutOfDate = false;

	public WeilverFavouriteItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WeilverFavouriteItem(Context context) {
		super(context);
		init();
	}

	View item;
	View delete;
	TextView price, code, days, hastax, route;
	ImageView line;

	OnDeleteListener onDeleteListener;

	public void setOnDeleteListener(OnDeleteListener l) {
		onDeleteListener = l;
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.weilver_favourite_item, this);
		item = findViewById(R.id.FavouriteWeilverItem);
		delete = findViewById(R.id.FavouriteWeilverItemDelete);
		price = (TextView) findViewById(R.id.FavouriteWeilverItemPrice);
		code = (TextView) findViewById(R.id.FavouriteWeilverItemCode);
		days = (TextView) findViewById(R.id.FavouriteWeilverItemDays);
		hastax = (TextView) findViewById(R.id.FavouriteWeilverItemHastax);
		route = (TextView) findViewById(R.id.FavouriteWeilverItemRoute);
		line = (ImageView) findViewById(R.id.FavouriteWeilverItemLine);

		item.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showDelAlert();
				// The long press is consumed, so releasing the finger does not also open the deal.
				return true;
			}
		});

		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDeleteListener != null) {
					// This dereferences weilver, so it requires setFavouriteWeilver to have been
					// called with a non-null value.
					onDeleteListener.onDelete(weilver.wleid);
				}
			}
		});

		// Taps on the inner item go to onClick(View) below, not to the listeners passed to
		// setOnClickListener(l, l2).
		item.setOnClickListener(this);
	}
	
	/**
	 * The item's width is pinned to its current measured width so it keeps its size. Then a
	 * negative left padding equal to the delete view's width shifts the children left by that
	 * amount.
	 */
	private void showDeleteButton(){
		item.getLayoutParams().width = item.getWidth();
		setPadding(-delete.getWidth(), 0, 0, 0);
		showDelete = true;
	}
	
	public void hideDeleteButton(){
		setPadding(0, 0, 0, 0);
		showDelete = false;
	}
	
	/**
	 * The colours and divider image are swapped as a pair, and isOutOfDate is updated in both
	 * branches.
	 */
	public void setOutOfDate(boolean b){
		if(b){
			price.setTextColor(getContext().getResources().getColor(R.color.TextDarkGray));
			code.setTextColor(getContext().getResources().getColor(R.color.TextDarkGray));
			line.setImageResource(R.drawable.line_gray);
		}else{
			price.setTextColor(getContext().getResources().getColor(R.color.TextOrange));
			code.setTextColor(getContext().getResources().getColor(R.color.GLOBAL_WEILVER_TEXT_COLOR));
			line.setImageResource(R.drawable.line_g);
		}
		isOutOfDate = b;
	}

	public void setFavouriteWeilver(FavouriteWeilver favouriteWeilver) {
		if (favouriteWeilver != null) {
			// The current time is read once, before dTime is parsed.
			long nowTime = System.currentTimeMillis();
			weilver = favouriteWeilver;
			price.setText("￥" + weilver.totalPrice);
			code.setText(weilver.bookingcode);
			try {
				// If dTime fails to parse, the error is only logged, and both the days text and
				// the out-of-date state keep whatever they held before.
				days.setText(Constance.SDF_ym.format(Constance.sdf.parse(weilver.dTime)) + "  |  " + weilver.traveldays + "日行程");
				// The row is out of date only when now is strictly after the parsed departure
				// time.
				if(nowTime > Constance.sdf.parse(weilver.dTime).getTime()) setOutOfDate(true);
				else setOutOfDate(false);
			} catch (Exception e) {
				if (Constance.log)
					Log.e("Weilver", e.toString());
			}
			StringBuffer sb = new StringBuffer();
			// City names are joined with " + " between them and none at the end, so three cities
			// A, B and C give "A + B + C". An empty array gives empty text, and destinationList
			// must not be null.
			for (int i = 0; i < favouriteWeilver.destinationList.length; i++) {
				sb.append(favouriteWeilver.destinationList[i].cityName);
				if (i != favouriteWeilver.destinationList.length - 1)
					sb.append(" + ");
			}
			route.setText(sb.toString());
		}
	}

	View.OnClickListener onClickListener, onNoDeleteClickListener;

	/**
	 * l is registered on the row itself through the base class. l2 is only stored, and the
	 * no-argument onClick() calls it.
	 */
	public void setOnClickListener(View.OnClickListener l, View.OnClickListener l2) {
		onClickListener = l;
		onNoDeleteClickListener = l2;
		super.setOnClickListener(l);
	}
	
	public void onClick(){
		if(onNoDeleteClickListener != null){
			// The row passes itself as the clicked view.
			onNoDeleteClickListener.onClick(this);
		}
	}
	
	AlertDialog alertDialog;
	private void showDelAlert() {
		WeilverAlertDialogBuilder builder = new WeilverAlertDialogBuilder(getContext());
		// The dialog is kept in a field so the confirm listener can close it. The supplied
		// listener replaces the dialog's default close action.
		alertDialog = builder.showWeilverAlertDialog("删除本条收藏", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the delete is reported.
				if(alertDialog != null) alertDialog.cancel();
				if (onDeleteListener != null) {
					log("click confirm");
					onDeleteListener.onDelete(weilver.wleid);
				}
			}
		});
	}
	
	private void log(String text) {
		if (Constance.log)
			Log.e("Weilver", text);
	}

	/**
	 * An abstract class rather than an interface, so callers subclass it, typically anonymously.
	 */
	public static abstract class OnDeleteListener {
		public abstract void onDelete(String wleid);
	}

	@Override
	public void onClick(View v) {
		// Without a bound deal, a tap does nothing. Otherwise a statistics event is logged and the
		// deal's wleid is passed to the detail screen.
		if (weilver != null) {
			WeilverStatistics.onEvent(getContext(), "weilver");
			Intent intent = new Intent(getContext(), WeilverInfoActivity.class);
			intent.putExtra("wleid", weilver.wleid);
			getContext().startActivity(intent);
		}
	}
}
