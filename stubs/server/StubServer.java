// Stand-in for the app's server (api.example), the ad server (adserver.example) and the image and
// video hosts: one HTTP server on 127.0.0.1 that the JVM's http.proxyHost/http.proxyPort setting
// sends the app's http:// requests to. Its data files are in stubs/server/. Banner mode is the
// setting stub.banner (true or false, false by default).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Utils;

public class StubServer implements HttpHandler {

	public static final File DIR = new File(System.getProperty("stub.dir", "stubs/server"));

	private final HttpServer server;
	// device id -> session, session -> bought pack ids
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, Set<String>> purchases = new HashMap<String, Set<String>>();

	public StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	// on the port of the http.proxyPort setting
	public static StubServer start() throws IOException {
		return new StubServer(Integer.parseInt(System.getProperty("http.proxyPort", "18181")));
	}

	public void stop() {
		server.stop(0);
	}

	public static boolean bannerEnabled() {
		return Boolean.parseBoolean(System.getProperty("stub.banner", "false"));
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		try {
			String plain = query != null && query.startsWith("hash=") ? decrypt(query.substring(5)) : null;
			if (path.equals("/Android/IsBannerEnabled")) {
				send(exchange, 200, new JSONObject().put("isBannerEnabled", String.valueOf(bannerEnabled())));
			} else if (path.equals("/Android/RegisterDevice")) {
				String id = plain.split("\\|")[0];
				if (!sessions.containsKey(id)) {
					sessions.put(id, UUID.randomUUID().toString());
					purchases.put(sessions.get(id), new HashSet<String>());
				}
				send(exchange, 200, new JSONObject().put("Success", true)
						.put("Data", new JSONObject().put("SessionID", sessions.get(id))));
			} else if (path.equals("/Android/GetAllApprovedPacks")) {
				Set<String> bought = purchases.get(plain);
				if (bought == null) {
					send(exchange, 200, new JSONObject().put("Success", false));
					return;
				}
				JSONArray packs = packs();
				for (int i = 0; i < packs.length(); i++) {
					JSONObject pack = packs.getJSONObject(i);
					pack.put("IsPurchased", String.valueOf(bought.contains(pack.getString("PackId"))));
				}
				send(exchange, 200, new JSONObject().put("Success", true).put("Data", new JSONObject().put("Packs", packs)));
			} else if (path.equals("/Android/UserPurchasedPack")) {
				String[] parts = plain.split("\\|");
				Set<String> bought = purchases.get(parts[1]);
				boolean isNew = bought != null && bought.add(parts[0]);
				send(exchange, 200, new JSONObject().put("Success", String.valueOf(isNew)));
			} else if (path.equals("/Android/DownloadVideo")) {
				String[] parts = plain.split("\\|");
				JSONObject pack = pack(parts[0]);
				Set<String> bought = purchases.get(parts[2]);
				boolean allowed = pack != null && bought != null
						&& (pack.getString("IsFree").equals("1") || bought.contains(parts[0]) || bannerEnabled());
				JSONObject video = pack == null ? null : video(pack, parts[1]);
				if (!allowed || video == null) {
					send(exchange, 403, new JSONObject().put("Success", false));
				} else {
					sendFile(exchange, new File(DIR, video.getString("Uri")));
				}
			} else {
				sendFile(exchange, new File(DIR, path.substring(path.lastIndexOf('/') + 1)));
			}
		} catch (Exception e) {
			write(exchange, 400, e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	// the hash that the app's AESCrypt makes
	public static String decrypt(String hash) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(new Utils().key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		return new String(cipher.doFinal(Base64.getDecoder().decode(hash)), StandardCharsets.UTF_8);
	}

	private static JSONArray packs() throws Exception {
		return new JSONArray(new String(Files.readAllBytes(new File(DIR, "packs.json").toPath()), StandardCharsets.UTF_8));
	}

	private static JSONObject pack(String packId) throws Exception {
		JSONArray packs = packs();
		for (int i = 0; i < packs.length(); i++) {
			if (packs.getJSONObject(i).getString("PackId").equals(packId)) {
				return packs.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject video(JSONObject pack, String videoId) throws Exception {
		JSONArray videos = pack.getJSONArray("Videos");
		for (int i = 0; i < videos.length(); i++) {
			if (videos.getJSONObject(i).getString("VideoId").equals(videoId)) {
				return videos.getJSONObject(i);
			}
		}
		return null;
	}

	private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		write(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void sendFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			write(exchange, 404, new byte[0]);
			return;
		}
		String name = file.getName();
		exchange.getResponseHeaders().set("Content-Type",
				name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "text/xml");
		write(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	private static void write(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

}
