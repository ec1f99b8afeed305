/*
 * Factory for WeilverAlertDialog. Each method creates a new dialog, configures it through its
 * setters, and returns it. The show* methods also display it; the get* methods leave show() to the
 * caller. The optional trailing boolean sets whether a touch outside cancels the dialog, and it
 * defaults to true when omitted. These methods read only getContext() from the builder, so nothing
 * else set on the builder affects the dialogs.
 */
package com.welritro.main.Widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;

import com.welritro.main.Util.Constance;

import java.text.ParseException;
import java.util.Date;

public class WeilverAlertDialogBuilder extends AlertDialog.Builder {

	public WeilverAlertDialogBuilder(Context context) {
		super(context);
	}

	public WeilverAlertDialog getWeilverAlertDialog() {
		WeilverAlertDialog dialog = new WeilverAlertDialog(getContext());
		return dialog;
	}

	public WeilverAlertDialog showWeilverAlertDialog(String msg,
			View.OnClickListener confirmOnClickListener,
			boolean... outSideTouchCancelAble) {
		WeilverAlertDialog dialog = new WeilverAlertDialog(getContext());
		// Only the first element is used. The null check covers a caller passing an explicit null
		// array.
		if (outSideTouchCancelAble != null && outSideTouchCancelAble.length > 0) {
			dialog.setCanceledOnTouchOutside(outSideTouchCancelAble[0]);
		} else {
			dialog.setCanceledOnTouchOutside(true);
		}
		// A null text keeps the default confirm label. The given listener replaces the default
		// close action, so the dialog stays open unless that listener closes it.
		dialog.setConfirmVisibility(View.VISIBLE, null,
				confirmOnClickListener);
		dialog.setMsg(msg);
		dialog.show();
		return dialog;
	}
	public WeilverAlertDialog showWeilverAlertDialog(String msg,
			View.OnClickListener confirmOnClickListener, View.OnClickListener cancelOnClickListener,
			boolean... outSideTouchCancelAble) {
		WeilverAlertDialog dialog = new WeilverAlertDialog(getContext());
		if (outSideTouchCancelAble != null && outSideTouchCancelAble.length > 0) {
			dialog.setCanceledOnTouchOutside(outSideTouchCancelAble[0]);
		} else {
			dialog.setCanceledOnTouchOutside(true);
		}
		dialog.setConfirmVisibility(View.VISIBLE, null,
				confirmOnClickListener);
		// Passing null here leaves the cancel button with no action.
		dialog.setCancelClickListener(cancelOnClickListener);
		dialog.setMsg(msg);
		dialog.show();
		return dialog;
	}

	public WeilverAlertDialog showDatePickerAlertDialog(String initDate,
			final OnGetDateListener onConfirmClickListener,
			boolean... outSideTouchCancelAble) {
		final WeilverAlertDialog dialog = new WeilverAlertDialog(getContext());
		if (outSideTouchCancelAble != null && outSideTouchCancelAble.length > 0) {
			dialog.setCanceledOnTouchOutside(outSideTouchCancelAble[0]);
		} else {
			dialog.setCanceledOnTouchOutside(true);
		}

		final DatePicker dp = new DatePicker(getContext());
		// A null or empty date falls back to the fixed default string.
		if (initDate == null || initDate.length() == 0)
			initDate = "1989-01-26";
		// The string is split on '-' and needs at least three numeric fields, or the parse throws.
		// The month is reduced by one because DatePicker counts months from 0, so a month field of
		// 3 becomes index 2.
		dp.init(Integer.parseInt(initDate.split("-")[0]),
				Integer.parseInt(initDate.split("-")[1]) - 1,
				Integer.parseInt(initDate.split("-")[2]), null);
		dialog.setInnerView(dp);
		dialog.setConfirmVisibility(View.VISIBLE, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Date date;
				try {
					// The month gets its 1 back before the string is parsed. On a parse failure
					// the listener is not called, but the dialog is still dismissed.
					date = Constance.SDF_yy_mm_dd.parse(dp.getYear() + "-"
							+ (dp.getMonth() + 1) + "-" + dp.getDayOfMonth());
					if (onConfirmClickListener != null) {
						onConfirmClickListener.onGetDate(date);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	public interface OnGetDateListener {
		void onGetDate(Date date);
	}

	public static WeilverAlertDialogBuilder get(Context context) {
		WeilverAlertDialogBuilder builder = new WeilverAlertDialogBuilder(
				context);
		return builder;
	}
	
	public WeilverAlertDialog showInputDialog(final Context context,final OnConfirmListener onConfirm,
			boolean... outSideTouchCancelAble){
		final WeilverAlertDialog dialog = new WeilverAlertDialog(getContext());
		// With the shadow off, the EditText is placed through setView inside AlertDialog's own
		// frame, instead of replacing the window content.
		dialog.showShadow(false);
		if (outSideTouchCancelAble != null && outSideTouchCancelAble.length > 0) {
			dialog.setCanceledOnTouchOutside(outSideTouchCancelAble[0]);
		} else {
			dialog.setCanceledOnTouchOutside(true);
		}

		final EditText dt = new EditText(context);
		dt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the field forces the soft keyboard to open.
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.showSoftInput(dt, InputMethodManager.SHOW_FORCED); 
			}
		});
		
		dialog.setInnerView(dt);
		dialog.setConfirmVisibility(View.VISIBLE, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read at confirm time; an untouched field yields an empty string.
				String msg = dt.getText().toString();
				if (onConfirm != null) {
					onConfirm.onConfirm(msg);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}
	
	public interface OnConfirmListener{
		void onConfirm(String msg);
	}
	
	/**
	 * The dialog is returned without being shown. Outside touches do not cancel it.
	 */
	public WeilverAlertDialog getProgressDialog(Context context, String msg) {
		WeilverAlertDialog dialog = new WeilverAlertDialog(getContext());
		dialog.showShadow(true);
		dialog.setCanceledOnTouchOutside(false);
		// In small-view mode, initContentView returns only the progress view. The button settings
		// below therefore never reach the screen.
		dialog.setSmallView();

		ProgressDialogView view = new ProgressDialogView(context);
		view.setText(msg);
		dialog.setInnerView(view);

		dialog.setConfirmVisibility(View.GONE, null, null);
		dialog.setCancelVisibility(View.GONE, null, null);
		return dialog;
	}
}
