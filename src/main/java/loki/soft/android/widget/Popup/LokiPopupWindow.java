/*
 * Shows a popup window, optionally over a full-screen translucent dialog that dims the screen
 * behind it. With darkBg set, show() opens the dialog, and the dialog's show callback then places
 * the popup at showLocation; without it, the popup is placed directly. Dismissing the popup also
 * dismisses the dialog. Calling show() while the popup is visible closes it instead, so repeated
 * calls toggle it.
 */
package loki.soft.android.widget.Popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import loki.soft.android.R;

/**
 * 自定义DialogPopup
 */
public class LokiPopupWindow extends PopupWindow {
	Context context;
	public Dialog dialog;
	int showLocation;
	public View.OnClickListener cancelListener;

	/**
	 * Read by show(). It starts as true, so a popup built directly rather than through the factory
	 * takes the dimmed dialog path.
	 */
	protected boolean darkBg = true;

	/**
	 * 构造函数
	 * 
	 * @param contentView
	 * @param width
	 * @param height
	 * @param focusable
	 */
	public LokiPopupWindow(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);
		initPopup(contentView);
	}

	/**
	 * 构造函数，layoutId未使用
	 * 
	 * @param contentView
	 * @param width
	 * @param height
	 * @param focusable
	 * @param layoutId
	 */
	public LokiPopupWindow(View contentView, int width, int height,
			boolean focusable, int layoutId) {
		super(contentView, width, height, focusable);
		initPopup(contentView);
	}

	/**
	 * 显示PopupWindow
	 */
	public void show() {
		// Any exception while showing is caught and dropped, so a failed show returns without
		// notice.
		try {
			if (darkBg) {
				dialog.show();// 必须先用dialog显示出透明背景底层
			} else {
				final LinearLayout emptyDialog = new LinearLayout(context);
				if (this.isShowing()) {
					dismiss();// 此时popup持续显示着，所以关闭
				} else {
					showAtLocation(emptyDialog, this.showLocation, 0, 0);
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 内部初始化
	 * 
	 * @param contentView
	 */
	private void initPopup(final View contentView) {
		context = contentView.getContext();
		cancelListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		final LinearLayout emptyDialog = new LinearLayout(context);
		// 第一步，先显示一个全屏的透明dialog,并设置可取消
		dialog = new Dialog(contentView.getContext(),
				android.R.style.Theme_Translucent_NoTitleBar);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Sets a half-strength dim behind the dialog window; it takes effect only together with
		// the FLAG_DIM_BEHIND flag added next.
		lp.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(emptyDialog);
		dialog.setCanceledOnTouchOutside(true);
		// On the dark path the popup is shown only from this callback, so it waits until the
		// dialog is actually on screen.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// 第二步，显示dialog后，如果popuwindow显示，则关闭
				if (isShowing()) {
					dismiss();// 此时popup持续显示着，所以关闭
				} else {
					showAtLocation(emptyDialog, showLocation, 0, 0);
				}
			}
		});
		// dismiss的时候把dialog也关闭
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (dialog != null) {
					dialog.dismiss();// 关闭dialog，没有dialog则不需要
				}
			}
		});
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		// This goes through the override below, which now finds the dialog and installs its
		// back-key handler; the factory may call it again with false afterwards.
		setFocusable(true);
		this.setAnimationStyle(R.style.Popup_Animation_Center);
		// Default placement. setShowLocation can replace it, and the value is read at show time,
		// so any change must come before show().
		this.showLocation = Gravity.CENTER;
	}

	/**
	 * 设置是否可获取焦点，不可获取时屏蔽dialog的返回键
	 */
	@Override
	public void setFocusable(final boolean focusable) {
		super.setFocusable(focusable);
		// The dialog is null if this is called before initPopup has created it; in that case no
		// key listener is set.
		if (dialog != null) {
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Returning true consumes BACK, so the dim dialog stays open while the popup
					// is not focusable; any other key, or any key when focusable, falls through to
					// the dialog's default handling.
					if ((keyCode == KeyEvent.KEYCODE_BACK) && !focusable) {
						return true;
					} else {
						return false;
					}
				}
			});
		}
	}

	/**
	 * 设置显示位置
	 * 
	 * @param value
	 */
	public void setShowLocation(int value) {
		this.showLocation = value;
	}
}
