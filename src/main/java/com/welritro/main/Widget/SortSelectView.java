/*
 * Builds the sort popup from parallel tables indexed by sort type 0 to 2, so index i in
 * SORT_NAMES, SORT_TEXTS, SORT_IMAGES, rows, texts and the image ids always means the same sort.
 * The constructor inflates the layout, wires each row's click to onClick, fills labels and icons,
 * and highlights sort 0. A row click is mapped back to its index and passed to the listener with
 * forceUpdate false. onClick does not move the highlight; that takes a separate setSortSelect
 * call. The static getters turn a sort index into its server name, label or icon.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.R;

/**
 * Sort popup content: newest first (0), price low to high (1), price high to low (2).
 */
public class SortSelectView extends LinearLayout implements View.OnClickListener {

	/**
	 * The orderby value sent to the server and the sublist key suffix. Sort 0 is "", so its
	 * sublists are keyed by the bare tag name.
	 */
	static final String[]	SORT_NAMES	= { "", "price_asc", "price_desc" };
	/**
	 * Row labels, in the same order as SORT_NAMES.
	 */
	static final String[]	SORT_TEXTS	= { "最新", "价格从低到高", "价格从高到低" };
	static final int[]		SORT_IMAGES	= { R.drawable.time, R.drawable.price_up, R.drawable.price_down };

	/**
	 * The positions in this array are the sort indices that onClick reports.
	 */
	private View[]			rows;
	private TextView[]		texts;
	private OnSortSelectListener	onSortSelectListener;

	public SortSelectView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_sort_select, this);
		rows = new View[] { findViewById(R.id.SortSelectViewNew), findViewById(R.id.SortSelectViewPriceUp),
				findViewById(R.id.SortSelectViewPriceDown) };
		texts = new TextView[] { (TextView) findViewById(R.id.SortSelectViewTimeText),
				(TextView) findViewById(R.id.SortSelectViewPriceUpText),
				(TextView) findViewById(R.id.SortSelectViewPriceDownText) };
		// The image ids are needed only while filling the rows, so they are not kept in a field.
		int[] images = { R.id.SortSelectViewTimeImage, R.id.SortSelectViewPriceUpImage,
				R.id.SortSelectViewPriceDownImage };
		for (int i = 0; i < rows.length; i++) {
			rows[i].setOnClickListener(this);
			texts[i].setText(SORT_TEXTS[i]);
			((ImageView) findViewById(images[i])).setImageResource(SORT_IMAGES[i]);
		}
		setSortSelect(0);
	}

	public void setOnSortSelectListener(OnSortSelectListener onSortSelectListener) {
		this.onSortSelectListener = onSortSelectListener;
	}

	/**
	 * Highlights the selected sort's text.
	 */
	public void setSortSelect(int sortType) {
		// A value outside 0 to 2, such as -1, leaves every label in the unselected color.
		for (int i = 0; i < texts.length; i++)
			texts[i].setTextColor(i == sortType ? 0xff33ccb7 : 0xff666666);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, a click does nothing.
		for (int i = 0; i < rows.length; i++)
			if (v == rows[i] && onSortSelectListener != null)
				onSortSelectListener.onSortSelect(i, false);
	}

	/**
	 * There is no range check: a sort type outside 0 to 2 throws ArrayIndexOutOfBoundsException.
	 * For example, 1 gives "price_asc".
	 */
	public static String GetSortName(int sortType) {
		return SORT_NAMES[sortType];
	}

	public static String getSortTextString(int sortType) {
		return SORT_TEXTS[sortType];
	}

	public static int getSortImageResource(int sortType) {
		return SORT_IMAGES[sortType];
	}

	public interface OnSortSelectListener {
		void onSortSelect(int sortType, boolean forceUpdate);
	}
}
