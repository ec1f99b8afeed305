/*
 * Builds bottom-anchored popup windows with an optional icon and title, a content area and a row
 * of buttons. By default, a translucent dimmed Dialog is shown first as a backdrop, and its show
 * listener then displays the popup. Dismissing the popup also dismisses that dialog. The factory
 * methods inflate the shared popup layout, and bit flags in type control how buttons are wired and
 * whether the backdrop is used. getLoginPopup adds two buttons that each bind a social account and
 * then log in.
 */
package com.welritro.main.Widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welritro.main.Activity.WeilverActivity;
import com.welritro.main.R;
import com.welritro.main.Util.WeilverLogin;
import com.welritro.main.Util.WeilverShare;

public class WeilvPopupFactory {
	
	/**
	 * Flags are combined bitwise: 1, 2 and 4 are separate bits, and DEFAULT sets none.
	 * SAME_LISTENER is compared with ==, so it takes effect only when type is exactly 1. For
	 * example, SAME_LISTENER|NO_DARK_BG gives 5, and the fallback listener is not applied.
	 */
	public static final int DEFAULT = 0;
	public static final int SAME_LISTENER = 1;
	public static final int ONLY_CANCLE = 2;
	public static final int NO_DARK_BG = 4;
	
	public static class WeilvPopupWindow extends PopupWindow {

		/**
		 * True selects the dimmed-dialog path in show(); getAPopupWindow with a type sets it from
		 * NO_DARK_BG.
		 */
		protected boolean darkBg = true;
		Context context;
		LinearLayout contentLayout, buttonLayout;
		TextView cancel, title;
		ImageView icon;
		View titleLayout;
		public Dialog dialog;
		public View.OnClickListener cancelListener;
		
		public WeilvPopupWindow(View view, int width, int height, boolean focusable) {
			super(view, width, height, focusable);
			initPopup(view);
		}
		
		/**
		 * Inflates the given layout into the content area and hides the built-in cancel button.
		 */
		public WeilvPopupWindow(View view, int width, int height, boolean focusable, int layoutId) {
			super(view, width, height, focusable);
			initPopup(view);
			LayoutInflater.from(context).inflate(layoutId, contentLayout);
			removeCancelButton();
		}
		
		private void initPopup(View view) {
			context = view.getContext();
			icon = (ImageView) view.findViewById(R.id.popupTitleIcon);
			title = (TextView) view.findViewById(R.id.popupTitleText);
			titleLayout = view.findViewById(R.id.popupTitle);
			buttonLayout = (LinearLayout) view.findViewById(R.id.popup_button_layout);
			contentLayout = (LinearLayout) view.findViewById(R.id.popup_content_layout);
			cancel = (TextView) view.findViewById(R.id.popup_cancel);
			// Also attached to every button in ONLY_CANCLE mode, so each of those buttons just
			// closes the popup.
			cancelListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			};
			cancel.setOnClickListener(cancelListener);
			dialog = new Dialog(view.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
			final View emptyDialog = LayoutInflater.from(view.getContext()).inflate(R.layout.empty, null);
			// dimAmount 0.5 together with FLAG_DIM_BEHIND darkens the screen behind the dialog to
			// half brightness.
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); 
			lp.dimAmount = 0.5f; 
			dialog.getWindow().setAttributes(lp); 
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
			dialog.setContentView(emptyDialog);
			// Touching outside closes the backdrop dialog.
			dialog.setCanceledOnTouchOutside(true);
			// the dimmed dialog acts as background; the popup is shown once it is up
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				
				@Override
				public void onShow(DialogInterface dialog) {
					// Acts as a toggle: if the popup is already visible when the dialog appears,
					// the popup is closed instead of shown. Otherwise the popup is anchored at the
					// bottom center, using the dialog's content view as its parent.
					if (isShowing())
						dismiss();
					else
						showAtLocation(emptyDialog, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});
			// Closes the backdrop together with the popup, so the dim layer does not outlive it.
			setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					if (WeilvPopupWindow.this.dialog != null)
						WeilvPopupWindow.this.dialog.dismiss();
				}
			});
			// The background drawable, outside touch and focus settings let touches outside the
			// popup and the back key close it. Focus is forced on here even though the factory
			// passes false to the constructor.
			setBackgroundDrawable(new BitmapDrawable());  
	        setOutsideTouchable(true);  
	        setFocusable(true);
			setAnimationStyle(R.style.PopupAnimation);
		}
		
		public void removeCancelButton() {
			cancel.setVisibility(View.GONE);
		}
		
		/**
		 * Both add methods append to the same button row.
		 */
		public void addCancelButton(View view) {
			buttonLayout.addView(view);
		}
		
		public void addButton(View view) {
			buttonLayout.addView(view);
		}
		
		public void addContent(View view) {
			contentLayout.addView(view);
		}
		
		public void setTitle(String title) {
			this.title.setText(title);
			this.title.setVisibility(View.VISIBLE);
			this.titleLayout.setVisibility(View.VISIBLE);
		}
		
		protected void setImage(int drawable) {
			icon.setImageResource(drawable);
			icon.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
		}
		
		/**
		 * With darkBg, only the dialog is shown, and its show listener displays the popup. Without
		 * it, the popup toggles directly against a freshly inflated empty view.
		 */
		public void show() {
			try {
			if (darkBg) {
				dialog.show();
			} else {
				View emptyDialog = LayoutInflater.from(context).inflate(R.layout.empty, null);
				if (isShowing())
					dismiss();
				else
					showAtLocation(emptyDialog, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			} catch (Exception e) {
				
			}
		}
		
		/**
		 * Searches only the content area, not the title or the button row.
		 */
		public View findViewById(int id) {
			return contentLayout.findViewById(id);
		}
		
		public TextView getCancelView() {
			return cancel;
		}
		
		public TextView getTextView() {
			return title;
		}
	}
	
	/**
	 * The icon is applied only for a positive resource id, and the title only when it is non-null.
	 */
	public static WeilvPopupWindow getAPopupWindow(Context context, int drawable, String title,
			String[] button, View.OnClickListener[] listener, int type) {
		WeilvPopupWindow pop = getAPopupWindow(context);
		if (drawable > 0) {
			pop.setImage(drawable);
		}
		if (title != null) {
			pop.setTitle(title);
		}
		// With ONLY_CANCLE, each label becomes a button that dismisses the popup, and listener is
		// ignored. The default cancel button is hidden only when at least one label is given.
		if ((type&ONLY_CANCLE) > 0) {
			if (button != null && button.length > 0) {
				LayoutInflater inflater = LayoutInflater.from(context);
				for (String str : button) {
					View view = inflater.inflate(R.layout.popup_button, null);
					TextView text = (TextView) view.findViewById(R.id.popup_button_text);
					text.setText(str);
					text.setOnClickListener(pop.cancelListener);
					pop.addCancelButton(view);
				}
				pop.removeCancelButton();
			}
		} else {
			if (button != null && button.length > 0) {
				LayoutInflater inflater = LayoutInflater.from(context);
				// Listeners are matched to buttons by index. Buttons beyond the listener array get
				// the last listener only when type equals SAME_LISTENER; otherwise they get none.
				// For example, 3 labels and 1 listener with type 1 gives all three listener[0].
				for (int i=0; i<button.length; i++) {
					View view = inflater.inflate(R.layout.popup_button, null);
					TextView text = (TextView) view.findViewById(R.id.popup_button_text);
					text.setText(button[i]);
					if (listener != null && i < listener.length) {
						text.setOnClickListener(listener[i]);
					} else if (type == SAME_LISTENER && listener != null) {
						text.setOnClickListener(listener[listener.length - 1]);
					}
					pop.addButton(view);
				}
			}
		}
		if ((type&NO_DARK_BG) > 0)
			pop.darkBg = false;
		else
			pop.darkBg = true;
		return pop;
	}
	
	@SuppressLint("InlinedApi")
	public static WeilvPopupWindow getAPopupWindow(Context context) {
		View view;
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.popup, null);
		// focusable false here is overridden by setFocusable(true) in initPopup.
		return new WeilvPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
	}
	
	@SuppressLint("InlinedApi")
	public static WeilvPopupWindow getAPopupWindow(Context context, int layoutId) {
		View view;
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.popup, null);
		return new WeilvPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false, layoutId);
	}
	
	/**
	 * Each button first runs the caller's click listener and then binds the account; only when
	 * binding finishes does it log in with onLoginListener. The Sina path also shows the login
	 * progress dialog before logging in and hides the progress dialog on cancel, while the QQ path
	 * does neither.
	 */
	public static WeilvPopupWindow getLoginPopup(final WeilverActivity weilverActivity,
			final WeilverLogin.OnLoginListener onLoginListener, final View.OnClickListener onClickListener) {
		WeilvPopupWindow pop = WeilvPopupFactory.getAPopupWindow(weilverActivity);
		View sinaLogin = LayoutInflater.from(weilverActivity).inflate(R.layout.popup_button_sina_login, null);
		sinaLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onClickListener!=null) {
					onClickListener.onClick(v);
				}
				WeilverShare.bindSina(weilverActivity, new WeilverShare.OnBindListener() {
					
					@Override
					public void onPreUnBind(int type) {}
					
					@Override
					public void onPreBind(int type) {}
					
					@Override
					public void onFinishUnBind(int type) {}
					
					@Override
					public void onFinishBind(int type) {
						if (weilverActivity != null)
							weilverActivity.dialogLoginShow();
						WeilverLogin.loginSina(weilverActivity, onLoginListener);
					}
					
					@Override
					public void onBindCancel(int type) {
						if (weilverActivity != null)
							weilverActivity.hideProgressDialog();
					}
				});
			}
		});
		pop.addButton(sinaLogin);
		View qqLogin = LayoutInflater.from(weilverActivity).inflate(R.layout.popup_button_qq_login, null);
		qqLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onClickListener!=null) {
					onClickListener.onClick(v);
				}
				WeilverShare.bindQQ(weilverActivity, new WeilverShare.OnBindListener() {
					
					@Override
					public void onPreUnBind(int type) {}
					
					@Override
					public void onPreBind(int type) {}
					
					@Override
					public void onFinishUnBind(int type) {}
					
					@Override
					public void onFinishBind(int type) {
						WeilverLogin.loginQQ(weilverActivity, onLoginListener);
					}
					
					@Override
					public void onBindCancel(int type) {}
				});
			}
		});
		pop.addButton(qqLogin);
		return pop;
	}
}
