/*
 * Vertical list of PaymentView rows that acts as a single-choice selector. setPyamentList rebuilds
 * the rows, and the selection is kept as a payment code in selectPayType, from which each visible
 * row's check mark is redrawn. User clicks on selectable rows change the code and notify the
 * OnPaymentChangeListener, whereas setSelectType changes it in code without notifying.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welritro.main.DataType.Payment;
import com.welritro.main.Listener.OnPaymentChangeListener;

public class PaymentListView extends LinearLayout implements View.OnClickListener{
	private int currentDiscount=0;
	private String selectPayType;
	OnPaymentChangeListener onPaymentChangeListener;
	
	public PaymentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	private void initView(){}
	public void setPyamentList(Payment[] paymentArray){
		setOrientation(LinearLayout.VERTICAL);
		removeAllViews();
		if(paymentArray != null){
			for(int i=0;i<paymentArray.length;i++){
				PaymentView pv=new PaymentView(getContext());
				pv.setPayment(paymentArray[i]);
				pv.setOnClickListener(this);
				// The last row drops its divider line.
				if(i==paymentArray.length-1){
					pv.hideBottomLine();
				}
				addView(pv);
			}
		}
		
	}
	
	/**
	 * Picks the requested code if a visible, selectable row carries it. Otherwise it falls back to
	 * the first visible selectable row, and if there is none it leaves the selection unchanged.
	 */
	public void setSelectType(String code){
		for(int i=0;i<getChildCount();i++){
			PaymentView pv=(PaymentView) getChildAt(i);
			if(pv.getVisibility()==View.VISIBLE){
				if(pv.isSelectable()){
					if(code.equals(pv.getPaymentCode())){
						selectPayType(code);
						return;
					}
				}
			}
		}
		for(int i=0;i<getChildCount();i++){
			PaymentView pv=(PaymentView) getChildAt(i);
			if(pv.getVisibility()==View.VISIBLE){
				if(pv.isSelectable()){
					selectPayType(pv.getPaymentCode());
					return;
				}
			}
		}
	}
	
	/**
	 * Hidden rows are skipped, so their check state is not touched.
	 */
	private void setPayTypeSelect(){
		for(int i=0;i<getChildCount();i++){
			PaymentView pv=(PaymentView) getChildAt(i);
			if(pv.getVisibility()==View.VISIBLE){
				if(selectPayType.equals(pv.getPaymentCode())){
					pv.setChecked(true);
				}else{
					pv.setChecked(false);
				}
			}
		}
	}
	
	/**
	 * Compares case-insensitively and returns true when type is null or differs from the current
	 * code: "alipay" against a stored "ALIPAY" returns false.
	 */
	public boolean shouldUpdatePayment(String type){
		if(type != null){
			return !type.equalsIgnoreCase(selectPayType);
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		PaymentView pv=(PaymentView) v;
		if(pv.isSelectable()){
			selectPayType(pv.getPaymentCode());
			if(onPaymentChangeListener !=null){
				onPaymentChangeListener.onPaymentChanged(pv.getPayment());
			}
		}
	}
	
	private void selectPayType(String code){
		selectPayType=code;
		setPayTypeSelect();
	}
	public String getPayType(){
		return selectPayType;
	}
	public void setOnPaymentChangeListener(OnPaymentChangeListener listener){
		onPaymentChangeListener=listener;
	}
	/**
	 * Matches the stored code against visible rows only and returns null when no row matches.
	 */
	public Payment getCurrentPayment(){
		for(int i=0;i<getChildCount();i++){
			PaymentView pv=(PaymentView) getChildAt(i);
			if(pv.getVisibility()==View.VISIBLE){
				if(selectPayType.equals(pv.getPaymentCode())){
					return pv.getPayment();
				}
			}
		}
		return null;
	}
}
