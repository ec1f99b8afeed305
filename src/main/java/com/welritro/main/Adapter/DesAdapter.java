/*
 * Shows a fixed set of fourteen region icons, each paired with a region code string. Rows display
 * only the icon, and callers map a chosen position back to its code through getCode. The row's
 * ImageView is stored in its tag, so recycled rows skip the findViewById lookup.
 */
package com.welritro.main.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welritro.main.R;

public class DesAdapter extends BaseAdapter {

	/**
	 * Holds the most recently bound image view; it is reassigned on every getView call, so it
	 * belongs to no single row.
	 */
	ImageView imageView;
	Context context;
	
	class DataType{
		public DataType(Drawable image, String code) {
			this.code = code;
			this.image = image;
		}
		Drawable image;
		public String code;
	}
	
	/**
	 * Array order defines positions: index i is both the icon shown at position i and the code
	 * getCode(i) returns.
	 */
	public DataType[] image;
	public DesAdapter(Context context) {
		this.context = context;
		image = new DataType[14];
		image[0] = new DataType(context.getResources().getDrawable(
				R.drawable.icon_01), "seasia");
		image[1] = new DataType(context.getResources().getDrawable(
				R.drawable.icon_02), "d_euro");
		image[2] = new DataType(context.getResources().getDrawable(
				R.drawable.icon_03), "easia");
		image[3] = new DataType(context.getResources().getDrawable(
				R.drawable.icon_04), "w_euro");
		image[4] = new DataType(context.getResources().getDrawable(
				R.drawable.icon_05), "s_euro");
		image[5] = new DataType(context.getResources().getDrawable(
				R.drawable.icon_06), "sasia");
		image[6] = new DataType(context.getResources().getDrawable(
				R.drawable.icon_07), "n_euro");
		image[7] = new DataType(context.getResources().getDrawable(
				R.drawable.icon_08), "wasia");
		image[8] = new DataType(context.getResources().getDrawable(
				R.drawable.icon_09), "masia");
		image[9] = new DataType(context.getResources().getDrawable(
				R.drawable.icon_10), "c_euro");
		image[10] = new DataType(context.getResources().getDrawable(
				R.drawable.icon_11), "oceania");
		image[11] = new DataType(context.getResources().getDrawable(
				R.drawable.icon_12), "africa");
		image[12] = new DataType(context.getResources().getDrawable(
				R.drawable.icon_13), "n_usa");
		image[13] = new DataType(context.getResources().getDrawable(
				R.drawable.icon_14), "s_usa");
	}

	@Override
	public int getCount() {
		return image.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the drawable or code.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so layout parameters declared on the root of des_item are
			// not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.des_item, null);
			imageView = (ImageView)convertView.findViewById(R.id.desItemImage);
			convertView.setTag(imageView);
		} else {
			imageView=(ImageView)convertView.getTag();
		}
		imageView.setImageDrawable(image[position].image);
		return convertView;
	}
	
	/**
	 * Positions outside 0 to 13 throw ArrayIndexOutOfBoundsException.
	 */
	public String getCode(int position){
		return image[position].code;
	}
}
