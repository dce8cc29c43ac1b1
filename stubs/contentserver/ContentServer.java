package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the content server that PickElement.setUpData asks, on this machine. A POST of
 * {"domain":..., "search":{"Level N Data":"NAME"}} to /content gets the menu tree of menu.json:
 * all of it for an empty NAME, else its root with "results" replaced by the first entry N levels
 * below "results" whose key, less its five-character sort prefix, is NAME (none: empty results).
 */
public class ContentServer {

	/** Serves stubs/contentserver/menu.json on localhost at the given port (0: any free one). */
	public static HttpServer start(int port) throws IOException {
		final String data = new String(Files.readAllBytes(Paths.get("stubs/contentserver/menu.json")), StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/content", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body;
				try {
					JSONObject search = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("search");
					String levelKey = search.keys().next();
					body = answer(new JSONObject(data), Integer.parseInt(levelKey.split(" ")[1]), search.getString(levelKey)).toString().getBytes(StandardCharsets.UTF_8);
					exchange.sendResponseHeaders(200, body.length);
				} catch (JSONException | RuntimeException e) {
					body = ("bad request: " + e).getBytes(StandardCharsets.UTF_8);
					exchange.sendResponseHeaders(400, body.length);
				}
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		});
		server.start();
		return server;
	}

	static JSONObject answer(JSONObject root, int level, String name) throws JSONException {
		if (name.isEmpty()) {
			return root;
		}
		JSONObject found = find(root, "results", level, name);
		return root.put("results", found == null ? new JSONObject() : found);
	}

	private static JSONObject find(JSONObject parent, String key, int depth, String name) {
		JSONObject node = parent.optJSONObject(key);
		if (node == null || depth == 0) {
			return node != null && key.length() > 5 && key.substring(5).equals(name) ? node : null;
		}
		for (Iterator<String> keys = node.keys(); keys.hasNext();) {
			JSONObject found = find(node, keys.next(), depth - 1, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
