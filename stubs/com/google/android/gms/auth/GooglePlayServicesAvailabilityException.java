/* Stand-in for Google sign-in's failure when Play services are missing or old. */
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

	public GooglePlayServicesAvailabilityException(String message, Intent intent) {
		super(message, intent);
	}
}
