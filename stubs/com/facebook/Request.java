/*
 * Stand-in for the Facebook SDK's graph request: no Facebook graph here, so requests are answered
 * from an in-memory graph that a caller fills with fillGraph. A GET of a path nobody filled is an
 * error; a POST is kept, appended to the path's "data", and succeeds with a new id.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	private static final Map<String, JSONObject> GRAPH = new HashMap<String, JSONObject>();

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod method;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
		this.session = session;
		this.graphPath = path(graphPath);
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.method = method;
		this.callback = callback;
	}

	public static void fillGraph(String graphPath, JSONObject object) {
		GRAPH.put(path(graphPath), object);
	}

	private static String path(String graphPath) {
		return graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
	}

	public void executeAsync() {
		// No network call is made. The answer is built on the main looper when the posted runnable
		// runs, so a test sees the callback only once that looper runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(execute());
			}
		});
	}

	private Response execute() {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookException("No open session"));
		}
		try {
			if (method == HttpMethod.POST) {
				return new Response(graphObject(post()), null);
			}
			JSONObject object = GRAPH.get(graphPath);
			if (object == null) {
				return new Response(null, new FacebookException("Unknown path " + graphPath));
			}
			return new Response(graphObject(object), null);
		} catch (JSONException e) {
			return new Response(null, new FacebookException(e.getMessage()));
		}
	}

	private JSONObject post() throws JSONException {
		JSONObject posted = new JSONObject().put("id", UUID.randomUUID().toString());
		for (String key : parameters.keySet()) {
			posted.put(key, String.valueOf(parameters.get(key)));
		}
		JSONObject kept = GRAPH.get(graphPath);
		if (kept == null) {
			kept = new JSONObject().put("data", new JSONArray());
			GRAPH.put(graphPath, kept);
		}
		kept.getJSONArray("data").put(posted);
		return new JSONObject().put("id", posted.getString("id"));
	}

	private static GraphObject graphObject(final JSONObject object) {
		return new GraphObject() {
			@Override
			public JSONObject getInnerJSONObject() {
				return object;
			}
		};
	}
}
