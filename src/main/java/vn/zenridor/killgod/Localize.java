package vn.zenridor.killgod;

import android.content.Context;

public class Localize {

	/** The string resource of that name; "" when there is none. */
	public static String getStringConfig(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? "" : context.getString(id);
	}
}
