/*
 * Reports the outcome of the automatic login: the user on success, otherwise onFail.
 */
package vn.zalvonor.sdk.interfaces;

import vn.zalvonor.sdk.utils.User;

public interface AutoLoginListener {

	void onSucceed(User user);

	void onFail();
}
