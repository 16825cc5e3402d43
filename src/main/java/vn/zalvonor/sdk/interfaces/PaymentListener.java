/*
 * Reports payment outcomes: in-app start and finish, card finish, and failure, with PaymentInfo.
 */
package vn.zalvonor.sdk.interfaces;

import vn.zalvonor.sdk.utils.PaymentInfo;

public interface PaymentListener {

	void onInappPaymentStart();

	void onInappPaymentFinish(boolean isSucceeded, PaymentInfo payment);

	void onFail();

	void onCardPaymentFinish(boolean isSuccess, PaymentInfo payment);
}
