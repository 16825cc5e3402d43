/* Stand-in for Unity's player: the engine is not here, so a message to a Unity object is logged under the tag "Unity". */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	public static Activity currentActivity;

	public static void UnitySendMessage(String object, String method, String text) {
		Log.i("Unity", object + "." + method + "(" + text + ")");
	}
}
