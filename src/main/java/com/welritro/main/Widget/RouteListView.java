/*
 * A ViewGroup that lays route stops out left to right and wraps to a new row when a row is full.
 * setRoute rebuilds the children as MiddleRoute views. onMeasure and onLayout then run the same
 * row-filling walk over the children's natural sizes: the first sets the height, the second places
 * each child.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.DataType.Route;
import com.welritro.main.R;

public class RouteListView extends ViewGroup {

	private static final int PADDING_VERTICAL = 5;
	private static final int PADDING_HOR = 0;
	private static final int SIDE_MARGIN = 0;// 两个button左右之间的距离
	private static final int TEXT_MARGIN = 0;// 两个button上下之间的距离

	private int routeNum = 0;

	public RouteListView(Context context) {
		super(context);
	}

	public RouteListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RouteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Index 0 uses the first-stop layout, the last index the last-stop layout, and all others the
	 * middle layout. A one-stop list takes the first branch only, and a null list leaves no
	 * children.
	 */
	public void setRoute(Route[] routeList) {
		removeAllViews();
		if (routeList != null) {
			for (int i = 0; i < routeList.length; i++) {

				if (i == 0) {
					MiddleRoute route = new MiddleRoute(getContext(),
							routeList[i].city, 0);
					addView(route);
				} else if (i == routeList.length - 1) {
					MiddleRoute route = new MiddleRoute(getContext(),
							routeList[i].city, 1);
					addView(route);
				} else {
					MiddleRoute route = new MiddleRoute(getContext(),
							routeList[i].city, 2);
					addView(route);
				}
			}
		}
	}

	/**
	 * The type picks the layout inflated into this view: 0 first, 1 last, anything else middle.
	 */
	class MiddleRoute extends LinearLayout {
		TextView text;

		public MiddleRoute(Context context, String text, int type) {
			super(context);
			if (type == 0) {
				View showView = LayoutInflater.from(getContext()).inflate(
						R.layout.first_route, this);
				this.text = (TextView) showView
						.findViewById(R.id.FirstRouteRouteText);
				this.text.setText(text);
			} else if (type == 1) {
				View showView = LayoutInflater.from(getContext()).inflate(
						R.layout.last_route, this);
				this.text = (TextView) showView
						.findViewById(R.id.LastRouteRouteText);
				this.text.setText(text);
			} else {
				View showView = LayoutInflater.from(context).inflate(
						R.layout.middle_route, this);
				this.text = (TextView) showView
						.findViewById(R.id.MiddleRouteRouteText);
				this.text.setText(text);
			}
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		int row = 1;
		int lengthX = 0;
		// lengthY is overwritten for every child, so the t offset never affects placement.
		int lengthY = t;
		int s = r - l;
		for (int i = 0; i < count; i++) {
			final View child = this.getChildAt(i);
			final int childw = child.getMeasuredWidth();
			final int childh = child.getMeasuredHeight();
			lengthX += childw + SIDE_MARGIN;
			// 换行！！
			if (lengthX > s) {
				lengthX = childw + SIDE_MARGIN;
				row++;
			}
			// Each child's bottom edge is its row number times its own height, so rows assume
			// children of equal height.
			lengthY = row * (childh + TEXT_MARGIN);
			if (i == 0) {
				// The child's right edge sits at the running lengthX. With SIDE_MARGIN 0 the first
				// child's branch places it the same way as the others.
				child.layout(lengthX - childw + SIDE_MARGIN, lengthY - childh,
						lengthX + SIDE_MARGIN, lengthY);
			} else {
				child.layout(lengthX - childw, lengthY - childh, lengthX,
						lengthY);
			}

		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int lengthX = PADDING_HOR;// 初始化X坐标
		int lengthY = 0;// 初始化Y坐标
		int row = 1;
		// The spec's size is taken whatever its mode, so the view claims the full offered width.
		int width = MeasureSpec.getSize(widthMeasureSpec) + PADDING_HOR;// 获取最大宽度
		final int count = getChildCount();
		for (int index = 0; index < count; index++) {
			final View child = getChildAt(index);
			child.setPadding(0, PADDING_VERTICAL, 0, PADDING_VERTICAL);
			// A 0 spec is UNSPECIFIED, so each child reports its natural size with no width limit.
			child.measure(0, 0);

			final int childw = child.getMeasuredWidth();
			final int childh = child.getMeasuredHeight();
			lengthX += childw + SIDE_MARGIN;
			// 换行！！
			if (lengthX > width) {
				lengthX = childw;
				row++;
			}
			lengthY = row * (childh + TEXT_MARGIN);
		}

		// The height is the row count times the last child's height. With no children it is 0.
		setMeasuredDimension(width, lengthY);
	}
}
