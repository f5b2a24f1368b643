/*
 * Listens on loopback at a port the system picks, which url() reports. handle() answers a GET with
 * the country JSON and passes a POST body to answer(), which encodes its reply inside a result
 * object.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.synodex.sdk.config.CodecUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the ad server and the country look-up, on 127.0.0.1. A POST is read with the
 * project's CodecUtil; ad logs (3), device info (4) and event logs (5) are kept and answered
 * status 1, anything else status 0. A GET answers the country given at the start.
 */
public class AdServer implements HttpHandler {
    public final List<JSONObject> kept = new CopyOnWriteArrayList<JSONObject>();
    final HttpServer server;
    final String countryCode;
    final String country;

    public AdServer(String countryCode, String country) throws IOException {
        this.countryCode = countryCode;
        this.country = country;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                body = new JSONObject().put("countryCode", countryCode).put("country", country)
                        .toString().getBytes("utf-8");
            } else {
                body = answer(CodecUtil.readAll(exchange.getRequestBody(), "1"));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    byte[] answer(String request) throws Exception {
        JSONObject result = new JSONObject();
        try {
            JSONObject json = new JSONObject(CodecUtil.decrypt(request, "2"));
            int requestId = json.getInt("requestId");
            if (requestId < 3 || requestId > 5) {
                throw new Exception("unknown requestId " + requestId);
            }
            kept.add(json);
            result.put("status", 1);
        } catch (Exception e) {
            result.put("status", 0);
            result.put("msg", String.valueOf(e.getMessage()));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CodecUtil.writeCompressed(out, CodecUtil.encrypt(new JSONObject().put("result", result).toString(), "2"), "1");
        return out.toByteArray();
    }
}
