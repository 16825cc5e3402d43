/*
 * The start: runs PluginActivity under Robolectric as Unity would, then reads lines from standard
 * input until its end. "METHOD ARGS..." calls that public method of PluginActivity, "js METHOD
 * ARGS..." that method of the SGN page bridge of the front activity's web view; ints and doubles
 * are parsed by the method's parameter types, the rest of the line is the last String. What the
 * player and the device do: "press LABEL" presses that button of the showing dialog, "account NAME"
 * puts a Google account on the device, "facebook PATH JSON" fills the Facebook stand-in's graph at
 * PATH, "install PACKAGE" installs another app's package, "answer ok|canceled [JSON]" closes the
 * other app's activity that waits for it with that result and the JSON's fields as extras, "reopen"
 * leaves the game with Back and opens it again. After each line it prints what Host.news()
 * gives: Unity's messages, analytics calls, toasts, screens, dialogs, other apps and alarms.
 */
package example;

import android.app.Activity;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import vn.zenridor.killgod.PluginActivity;

@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Request.method(Start.class, "run"));
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		PluginActivity plugin = Host.start();
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			System.out.println("> " + line);
			try {
				String[] head = line.split("\\s+", 2);
				String rest = head.length > 1 ? head[1] : "";
				switch (head[0]) {
				case "js":
					call(Host.bridge(), rest);
					break;
				case "press":
					Host.press(rest);
					break;
				case "account":
					Host.account(rest);
					break;
				case "facebook":
					String[] graph = rest.split("\\s+", 2);
					com.facebook.Request.fillGraph(graph[0], new JSONObject(graph[1]));
					break;
				case "install":
					Host.install(rest);
					break;
				case "answer":
					String[] answer = rest.split("\\s+", 2);
					Intent data = new Intent();
					JSONObject extras = new JSONObject(answer.length > 1 ? answer[1] : "{}");
					for (Iterator<String> keys = extras.keys(); keys.hasNext();) {
						String key = keys.next();
						data.putExtra(key, extras.getString(key));
					}
					Host.answer("ok".equals(answer[0]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
					break;
				case "reopen":
					plugin = Host.reopen();
					break;
				default:
					call(plugin, line);
				}
			} catch (InvocationTargetException e) {
				System.out.println("Error: " + e.getCause());
			} catch (Exception e) {
				System.out.println("Error: " + e);
			}
			Host.settle();
			print();
		}
	}

	private static void print() {
		for (String line : Host.news()) {
			System.out.println(line);
		}
	}

	/** Calls the public method that the line names, with the rest of the line as its arguments. */
	public static void call(Object target, String line) throws Exception {
		String[] head = line.split("\\s+", 2);
		String rest = head.length > 1 ? head[1] : "";
		for (Method method : target.getClass().getMethods()) {
			if (!method.getName().equals(head[0])) {
				continue;
			}
			Class<?>[] types = method.getParameterTypes();
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				String[] split = i == types.length - 1 && types[i] == String.class
						? new String[] { rest } : rest.split("\\s+", 2);
				rest = split.length > 1 ? split[1] : "";
				values[i] = types[i] == int.class ? (Object) Integer.parseInt(split[0])
						: types[i] == double.class ? (Object) Double.parseDouble(split[0]) : split[0];
			}
			method.setAccessible(true);
			method.invoke(target, values);
			return;
		}
		throw new NoSuchMethodException(head[0]);
	}
}
