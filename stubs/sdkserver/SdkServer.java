/*
 * Stand-in for the SDK's own server, on the JDK's HTTP server. POST /autologin keeps one user per
 * device: a new guest the first time, known again by its token or its device. POST /inapp/verify
 * answers a Google purchase as unpaid (403) and records an error report (provider=error_iap) with 200.
 * Tests and the start run it in-process on the port of sgn.domain; main(port) runs it alone.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SdkServer {

	private final HttpServer server;
	private final Map<String, Map<String, Object>> usersByToken = new HashMap<>();
	private final Map<String, Map<String, Object>> usersByDevice = new HashMap<>();
	private final List<Map<String, String>> errorReports = Collections.synchronizedList(new ArrayList<>());
	private int lastUserId;

	private SdkServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/autologin", handler(this::autoLogin));
		server.createContext("/inapp/verify", handler(this::verify));
		server.start();
	}

	public static SdkServer start(int port) throws IOException {
		return new SdkServer(port);
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public void stop() {
		server.stop(0);
	}

	/** The error reports (provider=error_iap) received so far, each as its form. */
	public List<Map<String, String>> errorReports() {
		return new ArrayList<>(errorReports);
	}

	private interface Route {
		Object[] answer(Map<String, String> form);
	}

	private HttpHandler handler(Route route) {
		return exchange -> {
			Object[] answer = "POST".equals(exchange.getRequestMethod())
					? route.answer(form(exchange)) : new Object[] { 405, "" };
			byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		};
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private synchronized Object[] autoLogin(Map<String, String> form) {
		String device = form.getOrDefault("device_id", "");
		Map<String, Object> user = usersByToken.get(form.getOrDefault("access_token", ""));
		if (user == null) {
			user = usersByDevice.get(device);
		}
		if (user == null) {
			String id = String.valueOf(++lastUserId);
			user = new HashMap<>();
			user.put("user_id", id);
			user.put("access_token", UUID.randomUUID().toString().replace("-", ""));
			user.put("is_guest", true);
			user.put("username", "guest" + id);
			usersByToken.put((String) user.get("access_token"), user);
		}
		usersByDevice.put(device, user);
		return new Object[] { 200, "{\"user_id\":\"" + user.get("user_id") + "\",\"access_token\":\""
				+ user.get("access_token") + "\",\"is_guest\":" + user.get("is_guest") + ",\"username\":\""
				+ user.get("username") + "\"}" };
	}

	private Object[] verify(Map<String, String> form) {
		if ("error_iap".equals(form.get("provider"))) {
			errorReports.add(form);
			return new Object[] { 200, "{}" };
		}
		return new Object[] { 403, "{\"error\":\"unpaid\"}" };
	}
}
