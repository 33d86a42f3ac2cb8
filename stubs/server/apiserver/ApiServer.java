/*
 * Stand-in for the site's API server, on this machine: version answers the version the server
 * is started with, push_reg stores a registration (Param1 id, Param2 device, Param3 referrer)
 * and answers its PushIdx, push_del removes the id in Param1, and /w_direct/coupon.jpg serves
 * the coupon file. Answers stream without a Content-Length (chunked); a form is read only when
 * posted as application/x-www-form-urlencoded. The app's strings version, push_reg and push_del
 * point at it.
 * Run alone: java stubs/server/apiserver/ApiServer.java <port> <version> [coupon file]
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApiServer {
    /** Registered ids, each with its PushIdx, device and referrer. */
    public final Map<String, String[]> registrations = new LinkedHashMap<>();
    private final HttpServer server;
    private int lastPushIdx = 0;

    public ApiServer(int port, String version, Path coupon) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/w_direct/app/version.asp", ex -> reply(ex, version.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/w_direct/app/push_reg.asp", ex -> reply(ex, register(form(ex)).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/w_direct/app/push_del.asp", ex -> reply(ex, remove(form(ex)).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/w_direct/coupon.jpg", ex -> reply(ex, Files.readAllBytes(coupon)));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String register(Map<String, String> form) {
        String[] known = registrations.get(form.get("Param1"));
        String pushIdx = known != null ? known[0] : String.valueOf(++lastPushIdx);
        registrations.put(form.get("Param1"), new String[] {pushIdx, form.get("Param2"), form.get("Param3")});
        return pushIdx;
    }

    private synchronized String remove(Map<String, String> form) {
        return registrations.remove(form.get("Param1")) != null ? "1" : "0";
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.split(";")[0].trim().equalsIgnoreCase("application/x-www-form-urlencoded")) {
            return form;
        }
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        new ApiServer(Integer.parseInt(args[0]), args[1], Path.of(args.length > 2 ? args[2] : "coupon.jpg"));
        System.out.println("API server on http://localhost:" + args[0] + "/w_direct/app/ (version " + args[1] + ")");
    }
}
