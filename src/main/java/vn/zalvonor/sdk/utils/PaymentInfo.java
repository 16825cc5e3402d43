/*
 * An unchangeable record of one payment, built from the page's text values, with the amount parsed
 * once in the constructor.
 */
package vn.zalvonor.sdk.utils;

import java.io.Serializable;

/**
 * A finished payment: card or in-app.
 */
public class PaymentInfo implements Serializable {

	private final String transID;
	private final double amount;
	private final String paymentMethod;
	private final String purchase_data;
	private final String signature;

	/**
	 * Card payments pass "card" as the method and null purchase data and signature.
	 */
	public PaymentInfo(String transID, String amount, String paymentMethod, String purchase_data, String signature) {
		this.transID = transID;
		// Double.parseDouble turns "20000" into 20000.0 and allows surrounding spaces; null or
		// non-numeric text throws, so no PaymentInfo is made.
		this.amount = Double.parseDouble(amount);
		this.paymentMethod = paymentMethod;
		this.purchase_data = purchase_data;
		this.signature = signature;
	}

	public String getTransID() {
		return transID;
	}

	public double getAmount() {
		return amount;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public String getPurchase_data() {
		return purchase_data;
	}

	public String getSignature() {
		return signature;
	}
}
