// Stand-in for the firmware update server: JDK HttpServer on 127.0.0.1, an ephemeral port.
package stub;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class UpdateServer {
    public final String url;

    public UpdateServer(String version, byte[] firmware) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String json = "{\"url\": \"" + base + "/firmware.bin\", \"checksum\": \"" + ShadowBDPJni.md5(firmware) + "\"}";
        url = base + "/api/version/get";
        server.createContext("/", exchange -> {
            String form = "&" + new String(exchange.getRequestBody().readAllBytes()) + "&";
            byte[] body = exchange.getRequestURI().getPath().equals("/firmware.bin") ? firmware
                    : (form.contains("&firmware_version=" + version + "&") ? "{}" : json).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
