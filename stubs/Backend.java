/*
 * Stand-in for the app's sign-in backend, which can't be had here (not the real service).
 * Serves POST /newApi/verify on 127.0.0.1 from the accounts in stubs/accounts.csv and answers
 * as LoginActivity.parseData expects. A good sign-in binds the account to its deviceid (in memory).
 * Start it alone from the project root: java stubs/Backend.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    // id, username, password, status, expired_on, online, deviceid
    public final Map<String, String[]> accounts = new HashMap<>();
    private final HttpServer server;

    public Backend(int port) throws IOException {
        Files.readAllLines(Paths.get("stubs/accounts.csv")).stream().skip(1).map(line -> line.split(",", -1))
                .forEach(account -> accounts.put(account[1], account));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/newApi/verify", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] pair = field.split("=", 2);
                form.put(URLDecoder.decode(pair[0], UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], UTF_8) : "");
            }
            byte[] body = verify(form.get("username"), form.get("password"), form.get("deviceid")).getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    synchronized String verify(String username, String password, String deviceid) {
        String[] account = accounts.get(username);
        if (account == null || !account[2].equals(password)) return "\"no user\"";
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(account[4]));
        if (days < 0) return "\"user is expired\"";
        if (account[5].equals("1")) return "\"user already login\"";
        if (!account[6].isEmpty() && !account[6].equals(deviceid)) return "\"yes user\"";
        account[6] = deviceid;
        return String.format("{\"id\":\"%s\",\"status\":\"%s\",\"online\":\"%s\",\"days\":\"%d\",\"expired_on\":\"%s\"}",
                account[0], account[3], account[5], days, account[4]);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new Backend(Integer.parseInt(args[0]));
    }
}
