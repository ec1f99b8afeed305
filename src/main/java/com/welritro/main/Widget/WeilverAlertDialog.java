/*
 * Custom dialog whose content is built only when show() runs, from fields set beforehand: message,
 * title, button texts, button visibility and listeners, or a caller-supplied inner view. Every
 * setter must therefore be called before show(). When showShadow is false, the content goes
 * through setView before super.show(), inside AlertDialog's own frame. Otherwise it replaces the
 * whole window content after super.show(). After setSmallView, the inner view is shown alone,
 * without the inflated layout or its buttons.
 */
package com.welritro.main.Widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.R;

public class WeilverAlertDialog extends AlertDialog {
	/**
	 * Never null, because setMsg ignores null.
	 */
	private String msg = "";
	private String title = "";
	private int confirmVisibility = View.VISIBLE;
	private int cancelVisibility = View.VISIBLE;
	/**
	 * The title stays hidden until setTitle receives a non-null string.
	 */
	private int titleVisibility = View.GONE;
	private String cancelText = "取消";
	private String confirmText = "确定";
	private boolean showShadow = true;
	/**
	 * The default cancel action closes the dialog. A listener set through setCancelVisibility or
	 * setCancelClickListener replaces it, so the replacement has to close the dialog itself if it
	 * should close.
	 */
	private View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cancel();
		}
	};
	private View.OnClickListener confirmOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cancel();
		}
	};
	/**
	 * When set, this view takes the place of the message and title; in small-view mode it is the
	 * whole content.
	 */
	private View innerView;

	protected WeilverAlertDialog(Context context) {
		super(context);
	}
	
	protected WeilverAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	protected WeilverAlertDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	public void show() {
		if(!showShadow){
			// setView has to come before super.show(), because AlertDialog reads the view while it
			// builds its layout during show.
			setView(initContentView());
			super.show();
		}else{
			super.show();
			// Setting the content after super.show() replaces the layout AlertDialog installed
			// while showing, so only the inflated view remains in the window.
			Window window = getWindow();
			window.setContentView(initContentView());
		}
	}
	
	/**
	 * Nothing in this class resets this flag once it is set.
	 */
	boolean smallView = false;
	
	public void setSmallView(){
		this.smallView = true;
	}
	
	private View initContentView() {
		View view = null;
		if(smallView){
			// The inner view is returned as is, so the content is null if setInnerView was never
			// called.
			view = innerView;
		}else{
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.weilver_alert_dialog, null);
			if (innerView != null && !smallView) {
				LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.WeilverAlertDialogContentLayout);
				layout.removeAllViews();
				// addView throws if the view already has a parent. For example, a second show()
				// inflates a new layout while innerView is still attached to the first one.
				if (innerView.getParent() instanceof ViewGroup) {
					((ViewGroup) innerView.getParent()).removeView(innerView);
				}
				layout.addView(innerView);
			} else {
				TextView message = (TextView) view
						.findViewById(R.id.WeilverAlertDialogMessage);
				message.setText(msg);
				TextView title = (TextView) view
						.findViewById(R.id.WeilverAlertDialogTitle);
				title.setVisibility(titleVisibility);
				title.setText(this.title);
			}
			// The buttons are set up whether or not an inner view replaced the message.
			TextView cancel = (TextView) view
					.findViewById(R.id.WeilverAlertDialogCancel);
			cancel.setVisibility(cancelVisibility);
			cancel.setOnClickListener(cancelOnClickListener);
			cancel.setText(cancelText);
			TextView confirm = (TextView) view
					.findViewById(R.id.WeilverAlertDialogConfirm);
			confirm.setVisibility(confirmVisibility);
			confirm.setOnClickListener(confirmOnClickListener);
			confirm.setText(confirmText);
		}
		return view;
	}
	
	/**
	 * 控制背景是否显示遮罩
	 */
	public void showShadow(boolean b){
		this.showShadow = b;
	}
	
	/**
	 * A null title leaves both the text and the visibility unchanged.
	 */
	public void setTitle(String t) {
		if (t != null) {
			this.title = t;
			this.titleVisibility = View.VISIBLE;
		}
	}

	public void setMsg(String m) {
		if (m != null) {
			this.msg = m;
		}
	}

	/**
	 * v is a View visibility constant. A null text keeps the current label, but the listener is
	 * replaced even when it is null.
	 */
	public void setCancelVisibility(int v, String text,
			View.OnClickListener l) {
		this.cancelVisibility = v;
		if (text != null) {
			this.cancelText = text;
		}
		this.cancelOnClickListener = l;
	}

	public void setConfirmVisibility(int v, String text,
			View.OnClickListener l) {
		this.confirmVisibility = v;
		if (text != null) {
			this.confirmText = text;
		}
		this.confirmOnClickListener = l;
	}

	public void setCancelClickListener(View.OnClickListener listener) {
		this.cancelOnClickListener = listener;
	}

	public void setInnerView(View view) {
		this.innerView = view;
	}
}
