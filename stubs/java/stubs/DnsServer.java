// A stand-in for the address server of the demo login (which can't be had), for running and testing
// the app: the look-up of LoginManager.getServerInfoFromLoginServer. Listens on 127.0.0.1:22002 and
// answers POST /ClientManagement/loadDeployment.action (form field custId) from the "Dns" table of
// stubs/shop.json: a known customer gets "<host>:<shop server port>/", an unknown one "1".
// stubs/hosts points dns.padturn.example at 127.0.0.1 (-Djdk.net.hosts.file=stubs/hosts).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class DnsServer {
	public static final int PORT = 22002;
	private final HttpServer server;
	private final Map<String, String> table;
	private final int shopPort;

	private DnsServer(Map<String, String> table, int shopPort) throws Exception {
		this.table = table;
		this.shopPort = shopPort;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
		server.createContext("/ClientManagement/loadDeployment.action", this::answer);
		server.start();
	}

	/** Starts the look-up server; known customers are sent to the shop server on shopPort. */
	public static DnsServer start(int shopPort) throws Exception {
		return new DnsServer(Shop.load("stubs/shop.json").dns, shopPort);
	}

	public void close() {
		server.stop(0);
	}

	private void answer(HttpExchange ex) {
		try {
			String custId = "";
			if (ex.getRequestMethod().equals("POST")) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				for (String pair : body.split("&")) {
					int i = pair.indexOf('=');
					if (i > 0 && URLDecoder.decode(pair.substring(0, i), "UTF-8").equals("custId"))
						custId = URLDecoder.decode(pair.substring(i + 1), "UTF-8");
				}
			}
			String host = table.get(custId);
			byte[] out = (host == null ? "1" : host + ":" + shopPort + "/").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			ex.close();
		}
	}
}
