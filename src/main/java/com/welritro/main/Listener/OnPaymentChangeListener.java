/*
 * Single callback that receives the Payment object when a payment changes.
 */
package com.welritro.main.Listener;

import com.welritro.main.DataType.Payment;

public interface OnPaymentChangeListener {
	public void onPaymentChanged(Payment payment);
}
