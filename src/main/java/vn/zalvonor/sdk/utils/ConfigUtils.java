/*
 * Reads configuration from string resources that are looked up by name at run time.
 */
package vn.zalvonor.sdk.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ConfigUtils {

	/** The comma list of the string resource facebook_scopes. */
	public static List<String> getFacebookScopes(Context context) {
		List<String> scopes = new ArrayList<String>();
		int id = context.getResources().getIdentifier("facebook_scopes", "string", context.getPackageName());
		// getIdentifier gives 0 when the package has no such string, which leaves the list empty;
		// "email, ,publish_actions" gives [email, publish_actions].
		if (id != 0) {
			for (String scope : context.getString(id).split(",")) {
				if (scope.trim().length() > 0) {
					scopes.add(scope.trim());
				}
			}
		}
		return scopes;
	}
}
