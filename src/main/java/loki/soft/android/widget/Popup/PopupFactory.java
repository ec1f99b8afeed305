/*
 * Builds configured LokiPopupWindow instances from a bit-flag mode and an optional position code.
 * The mode overload creates the popup and maps each flag to a setting. The position overload
 * builds on it and then picks a gravity and a matching animation style. The one-argument overload
 * passes NORMAL, giving a popup with no dark background, no back-key close and no outside-touch
 * close.
 */
package loki.soft.android.widget.Popup;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import loki.soft.android.R;

/**
 * 封装 LokiPopupWindow功能的Factory
 */
public class PopupFactory {
	// popup显示的模式的定义，可进行&或|的计算
	public static final int NORMAL = 0;
	/**
	 * The flags are separate bits (1, 2, 4), so they can be OR-ed; for example
	 * DARK_BG|OUT_CANCELABLE is 5.
	 */
	public static final int DARK_BG = 1;
	public static final int CANCELABLE = 2;
	public static final int OUT_CANCELABLE = 4;

	// 位置定义值
	public static final int LOCATION_CENTER = 0;
	public static final int LOCATION_TOP = 1;
	public static final int LOCATION_BOTTOM = 2;
	public static final int LOCATION_LEFT = 3;
	public static final int LOCATION_RIGHT = 4;
	public static final int LOCATION_LEFT_TOP = 5;
	public static final int LOCATION_LEFT_BOTTOM = 6;
	public static final int LOCATION_RIGHT_TOP = 7;
	public static final int LOCATION_RIGHT_BOTTOM = 8;

	/**
	 * 0 为基本显示
	 */
	@SuppressLint("InlinedApi")
	public static LokiPopupWindow getPopupWindow(View contentView) {
		LokiPopupWindow pop = getPopupWindow(contentView,
				PopupFactory.NORMAL);
		return pop;
	}

	/**
	 * 1生成中心显示的popup PopupFactory.DARK_BG|PopupFactory.CANCELABLE
	 * 
	 * @param contentView
	 * @param willPopType
	 * @return
	 */
	public static LokiPopupWindow getPopupWindow(View contentView,
			int willPopType) {
		// The popup is created with focusable false, but initPopup turns focus on, so the flag
		// checks below must set focus explicitly either way.
		LokiPopupWindow pop = new LokiPopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// Example with willPopType 3 (DARK_BG|CANCELABLE): 3&1 is 1, so darkBg is true; 3&2 is 2,
		// so focus is on; 3&4 is 0, so outside touches do not dismiss.
		if ((willPopType & DARK_BG) > 0) {
			pop.darkBg = true;
		} else {
			pop.darkBg = false;
		}
		if ((willPopType & CANCELABLE) > 0) {
			pop.setFocusable(true);// 回退按键关闭
		} else {
			// With focus off, the popup's setFocusable override also makes the dim dialog swallow
			// the back key.
			pop.setFocusable(false);
		}
		if ((willPopType & OUT_CANCELABLE) > 0) {
			pop.setOutsideTouchable(true);
		} else {
			pop.setOutsideTouchable(false);
		}
		return pop;
	}

	/**
	 * 
	 * @param contentView
	 * @param willPopType
	 * @param position
	 * @return
	 */
	public static LokiPopupWindow getPopupWindow(View contentView,
			int willPopType, int position) {
		LokiPopupWindow pop = getPopupWindow(contentView,
				willPopType);
		// LOCATION_CENTER and any unknown code keep the CENTER gravity and the center animation
		// set in initPopup.
		switch (position) {
		case LOCATION_CENTER:
			break;
		case LOCATION_TOP:
			// Combining Gravity.CENTER with an edge keeps the popup centered on the other axis.
			pop.setShowLocation(Gravity.TOP | Gravity.CENTER);
			pop.setAnimationStyle(R.style.Popup_Animation_Top);
			break;
		case LOCATION_BOTTOM:
			pop.setShowLocation(Gravity.BOTTOM | Gravity.CENTER);
			pop.setAnimationStyle(R.style.Popup_Animation_Bottom);
			break;
		case LOCATION_LEFT:
			pop.setShowLocation(Gravity.LEFT | Gravity.CENTER);
			pop.setAnimationStyle(R.style.Popup_Animation_Left);
			break;
		case LOCATION_RIGHT:
			pop.setShowLocation(Gravity.RIGHT | Gravity.CENTER);
			pop.setAnimationStyle(R.style.Popup_Animation_Right);
			break;
		case LOCATION_LEFT_TOP:
			pop.setShowLocation(Gravity.TOP | Gravity.LEFT);
			pop.setAnimationStyle(R.style.Popup_Animation_Left_Top);
			break;
		case LOCATION_LEFT_BOTTOM:
			pop.setShowLocation(Gravity.BOTTOM | Gravity.LEFT);
			pop.setAnimationStyle(R.style.Popup_Animation_Left_Bottom);
			break;
		case LOCATION_RIGHT_TOP:
			pop.setShowLocation(Gravity.TOP | Gravity.RIGHT);
			pop.setAnimationStyle(R.style.Popup_Animation_Right_Top);
			break;
		case LOCATION_RIGHT_BOTTOM:
			pop.setShowLocation(Gravity.BOTTOM | Gravity.RIGHT);
			pop.setAnimationStyle(R.style.Popup_Animation_Right_Bottom);
			break;
		}
		return pop;
	}

}
