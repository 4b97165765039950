// Stand-in for the game portal's update page, which can't be had here:
// answers GET /interface/game/update/?id=<package>&version=<versionCode>&lang=<language>
// over HTTPS on 127.0.0.1 port 443 from updates.txt beside this file (or the file given as its
// argument), with a certificate for games-portal.example that it makes in target/portal.p12.
// Start: java stubs/UpdatePortal.java (stubs/hosts points games-portal.example here).

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdatePortal {
	public static void main(String[] args) throws Exception {
		Path data = Path.of(args.length > 0 ? args[0] : "stubs/updates.txt");
		char[] password = "changeit".toCharArray();
		Path store = Path.of("target", "portal.p12");
		if (!Files.exists(store)) {
			Files.createDirectories(store.getParent());
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			new ProcessBuilder(keytool, "-genkeypair", "-alias", "portal", "-keyalg", "RSA", "-validity", "3650",
					"-dname", "CN=games-portal.example", "-ext", "SAN=dns:games-portal.example",
					"-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", new String(password))
					.inheritIO().start().waitFor();
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store.toFile())) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/interface/game/update/", exchange -> {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
			String answer = "{\"result\":0}";
			for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
				String[] f = line.split(" ", 4);
				if (line.startsWith("#") || f.length < 4 || !f[0].equals(query.get("id")))
					continue;
				if (Integer.parseInt(query.get("version")) < Integer.parseInt(f[1]))
					answer = "{\"result\":1,\"desc\":\"" + json(f[3]) + "\",\"download_url\":\"" + json(f[2]) + "\"}";
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("update portal on https://127.0.0.1:443, data " + data);
	}

	private static String json(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
