/*
 * Stand-in for the app's back end (every *.example host the code names). Plain JDK HTTP server on
 * 127.0.0.1, port 80 (http) and 443 (https); stubs/hosts points the names here. Each area of the
 * app registers its endpoints in an *Endpoints class listed in ENDPOINTS below.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

	/** The area classes whose static register() adds their endpoints. */
	private static final String[] ENDPOINTS = {
			"stubserver.CourseEndpoints",
			"stubserver.AssessmentEndpoints",
			"stubserver.StarterKitEndpoints",
			"stubserver.ReportEndpoints",
			"stubserver.ChapterEndpoints",
			"stubserver.CategoryEndpoints",
			"stubserver.NotificationEndpoints",
	};

	public interface Handler {
		Response handle(Request request) throws Exception;
	}

	public static final class Request {
		public String method, host, path, query;
		public byte[] body;
		public final Map<String, String> params = new LinkedHashMap<>();
		public Map<String, List<String>> headers;

		public String param(String name) {
			return params.get(name);
		}

		/** The value of a cookie the client sent, or null. */
		public String cookie(String name) {
			List<String> cookies = headers.get("Cookie");
			if (cookies == null) return null;
			for (String line : cookies)
				for (String part : line.split(";")) {
					String[] kv = part.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(name)) return kv[1];
				}
			return null;
		}
	}

	public static final class Response {
		public int status = 200;
		public String contentType = "text/plain; charset=utf-8";
		public byte[] body = new byte[0];
		public final Map<String, String> headers = new LinkedHashMap<>();

		public static Response text(String text) {
			Response r = new Response();
			r.body = text.getBytes(StandardCharsets.UTF_8);
			return r;
		}

		public static Response json(String json) {
			Response r = text(json);
			r.contentType = "application/json; charset=utf-8";
			return r;
		}

		public static Response bytes(byte[] data, String contentType) {
			Response r = new Response();
			r.body = data;
			r.contentType = contentType;
			return r;
		}

		public static Response status(int status, String text) {
			Response r = text(text);
			r.status = status;
			return r;
		}
	}

	private static final Map<String, Handler> routes = new LinkedHashMap<>();
	private static HttpServer http;
	private static HttpsServer https;

	/** Adds an endpoint: an exact path, or a prefix when the path ends with '*'. Hosts are not told apart. */
	public static synchronized void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** Folder of the course files (stubs/server/data), found from the working directory. */
	public static File dataDir() {
		File dir = new File(System.getProperty("stub.data", "stubs/server/data"));
		return dir.getAbsoluteFile();
	}

	public static synchronized void start() throws Exception {
		if (http != null) return;
		if (routes.isEmpty())
			for (String name : ENDPOINTS)
				Class.forName(name).getMethod("register").invoke(null);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.http.port", 80)), 50);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.https.port", 443)), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", StubServer::serve);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
	}

	public static synchronized void stop() {
		if (http == null) return;
		http.stop(0);
		https.stop(0);
		http = null;
		https = null;
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static Handler find(String path) {
		synchronized (StubServer.class) {
			Handler exact = routes.get(path);
			if (exact != null) return exact;
			Handler best = null;
			int bestLength = -1;
			for (Map.Entry<String, Handler> e : routes.entrySet()) {
				String key = e.getKey();
				if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1)) && key.length() > bestLength) {
					best = e.getValue();
					bestLength = key.length();
				}
			}
			return best;
		}
	}

	private static void serve(HttpExchange exchange) throws java.io.IOException {
		Response response;
		try {
			Request request = new Request();
			request.method = exchange.getRequestMethod();
			request.host = exchange.getRequestHeaders().getFirst("Host");
			request.path = exchange.getRequestURI().getPath();
			request.query = exchange.getRequestURI().getRawQuery();
			request.headers = exchange.getRequestHeaders();
			request.body = readAll(exchange.getRequestBody());
			parseForm(request.query, request.params);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type == null || type.startsWith("application/x-www-form-urlencoded"))
				parseForm(new String(request.body, StandardCharsets.UTF_8), request.params);
			Handler handler = find(request.path);
			response = handler == null ? Response.status(404, "no such endpoint") : handler.handle(request);
		} catch (Exception e) {
			e.printStackTrace();
			response = Response.status(500, String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", response.contentType);
		for (Map.Entry<String, String> h : response.headers.entrySet())
			exchange.getResponseHeaders().add(h.getKey(), h.getValue());
		exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(response.body);
		}
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	public static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server on http://127.0.0.1:80 and https://127.0.0.1:443");
	}
}
