// Stand-in for the game portal's update page, which can't be had here:
// answers GET /interface/game/update/?id=<package>&version=<versionCode>&lang=<language>
// on 127.0.0.1 port 80 from updates.txt beside this file (or the file given as its argument).
// Start: java stubs/UpdatePortal.java (stubs/hosts points games-portal.example here).

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class UpdatePortal {
	public static void main(String[] args) throws Exception {
		Path data = Path.of(args.length > 0 ? args[0] : "stubs/updates.txt");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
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
		System.out.println("update portal on 127.0.0.1:80, data " + data);
	}

	private static String json(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
