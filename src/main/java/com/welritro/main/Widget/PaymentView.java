/*
 * One payment-option row. setPayment shows only the recognised codes WXPAY, UNIONPAY and ALIPAY,
 * in any letter case, and hides the row otherwise. For WXPAY it asks the WeChat SDK whether the
 * app is installed and supports the API. If not, the row is marked not selectable and is drawn
 * with a gray icon and the install tip. setChecked respects that flag, so a check mark appears
 * only on a selectable row.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welritro.main.DataType.Payment;
import com.welritro.main.R;

public class PaymentView extends LinearLayout{
	/**
	 * Starts true, so only the WXPAY check can make a row unselectable.
	 */
	private boolean selectable=true;
	ImageView image;
	TextView title;
	TextView des;
	View check;
	View bottomLine;
	private Payment payment;
	public PaymentView(Context context) {
		super(context);
		initView();
	}
	
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.view_payment, this);
		image=(ImageView) findViewById(R.id.PaymentViewIcon);
		title=(TextView) findViewById(R.id.PaymentViewTitle);
		des=(TextView) findViewById(R.id.PaymentViewDes);
		check=findViewById(R.id.PaymentViewCheck);
		bottomLine=findViewById(R.id.PaymentViewBottomLine);
		setChecked(false);
	}
	public void hideBottomLine(){
		bottomLine.setVisibility(View.GONE);
	}
	public void setPayment(Payment payment){
		this.payment=payment;
		
		// checkPayment reads payment.code, so the null test must come first.
		boolean fix=(payment==null||! checkPayment());
		
		if(!fix){
			setVisibility(View.VISIBLE);
			if("WXPAY".equalsIgnoreCase(payment.code)){
				checkWxPayable();
				if(selectable){
					image.setImageResource(R.drawable.weixin);
					title.setText(payment.title);
					des.setText(payment.des);
				}else{
					image.setImageResource(R.drawable.weixin_gray);
					title.setText(payment.title);
					des.setText(payment.installTip);
				}
			}else if("UNIONPAY".equalsIgnoreCase(payment.code)){
				image.setImageResource(R.drawable.unionpay);
				title.setText(payment.title);
				des.setText(payment.des);
			}else if("ALIPAY".equalsIgnoreCase(payment.code)){
				image.setImageResource(R.drawable.zhifubao);
				title.setText(payment.title);
				des.setText(payment.des);
			}
		}else{
			setVisibility(View.GONE);
		}
	}
	private void checkWxPayable() {
		IWXAPI mWeixinAPI = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", false);
		if (mWeixinAPI.isWXAppInstalled()
				&& mWeixinAPI.isWXAppSupportAPI()) {
			selectable=true;
		} else {
			selectable=false;
		}
	}
	private boolean checkPayment(){
		return "WXPAY".equalsIgnoreCase(payment.code)||"UNIONPAY".equalsIgnoreCase(payment.code)||"ALIPAY".equalsIgnoreCase(payment.code);
	}
	/**
	 * Returns false only when a check is requested on an unselectable row, which then stays
	 * unchecked; unchecking always returns true.
	 */
	public boolean setChecked(boolean ischecked){
		if(ischecked){
			if(selectable){
				check.setVisibility(View.VISIBLE);
				return true;
			}else{
				check.setVisibility(View.GONE);
				return false;
			}
		}else{
			check.setVisibility(View.GONE);
			return true;
		}
	}
	public boolean isSelectable(){
		return selectable;
	}
	public String getPaymentCode() {
		// Returns an empty string when no payment is set, so callers comparing codes with equals
		// get no null.
		return payment != null ? payment.code : "";
	}
	
	public Payment getPayment(){
		return payment;
	}
}
