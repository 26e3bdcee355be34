package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Replacement for the app's backend, which can't be had: a small HTTP server on this machine,
 * written from the app's callers. It answers {@code /index.php?c=server&m=<name>} with JSON
 * ({@code code} "200" or "-200", {@code message} and the fields the caller reads), keeps its data for
 * the run ({@link Store}), stores uploads and serves them and its images under the paths it hands
 * out. The endpoints live in the classes beside it, one per area of the app.
 * Run: {@code java stubserver.LingdouServer [port]}; the app finds it through the system property
 * {@code lingdou.server}.
 */
public class LingdouServer {

	/** One endpoint: reads the request, answers the JSON object. */
	public interface Endpoint {
		JSONObject handle(Request req) throws Exception;
	}

	/** What the app sent: the JSON of form field HTTP_RAW_POST_DATA, other fields and files. */
	public static class Request {
		public final Map<String, String> fields = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public final Map<String, String> fileNames = new HashMap<String, String>();
		public JSONObject json = new JSONObject();

		/** A value of the JSON body, or of a plain field, as text; "" when absent. */
		public String str(String key) {
			if (json.has(key) && !json.isNull(key)) {
				return json.optString(key, "");
			}
			String v = fields.get(key);
			return v == null ? "" : v;
		}
	}

	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	public final Store store;
	private HttpServer http;

	public LingdouServer(File dataDir) {
		store = new Store(dataDir);
		Accounts.register(this);
		Home.register(this);
		Challenges.register(this);
		Entries.register(this);
		Groups.register(this);
		Threads.register(this);
		Mine.register(this);
	}

	public void on(String name, Endpoint endpoint) {
		endpoints.put(name, endpoint);
	}

	/** Starts listening on 127.0.0.1 (port 0 picks a free one) and returns the base URL. */
	public String start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
		return url();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The JSON answer of a success, with the caller's fields added to it. */
	public static JSONObject ok(String message) throws JSONException {
		return new JSONObject().put("code", "200").put("message", message);
	}

	/** The JSON answer of a refusal, with the message the app shows. */
	public static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("code", "-200").put("message", message);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
			if (path.equals("/index.php") && "server".equals(query.get("c"))) {
				Request req = readRequest(ex);
				req.fields.putAll(query);
				String name = query.get("m");
				Endpoint endpoint = endpoints.get(name);
				JSONObject answer;
				if (endpoint == null) {
					answer = fail("unknown call " + name);
				} else {
					synchronized (store) {
						answer = endpoint.handle(req);
					}
				}
				send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			File file = store.file(path);
			if (file != null && file.isFile()) {
				send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".html")) return "text/html; charset=utf-8";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".mp4")) return "video/mp4";
		if (n.endsWith(".amr") || n.endsWith(".3gp")) return "audio/amr";
		return "application/octet-stream";
	}

	private static Request readRequest(HttpExchange ex) throws IOException, JSONException {
		Request req = new Request();
		byte[] body = Store.readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			readMultipart(req, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else {
			req.fields.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
		}
		String raw = req.fields.get("HTTP_RAW_POST_DATA");
		if (raw != null && raw.trim().startsWith("{")) {
			req.json = new JSONObject(raw);
		}
		return req;
	}

	static Map<String, String> parseForm(String text) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return map;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static void readMultipart(Request req, byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length + 2; // past CRLF
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = between(headers, "name=\"", "\"");
			String fileName = between(headers, "filename=\"", "\"");
			if (fileName != null) {
				req.files.put(name, content);
				req.fileNames.put(name, fileName);
			} else if (name != null) {
				req.fields.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String between(String s, String from, String to) {
		int a = s.indexOf(from);
		if (a < 0) {
			return null;
		}
		a += from.length();
		return s.substring(a, s.indexOf(to, a));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File dir = Files.createTempDirectory("lingdou-server").toFile();
		LingdouServer server = new LingdouServer(dir);
		System.out.println("lingdou server: " + server.start(port));
	}
}
