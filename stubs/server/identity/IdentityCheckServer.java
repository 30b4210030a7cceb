// Stand-in for the identity check server that HttpUtil calls: GET /e/CheckIdentity?idcode=&name=&appid=
// looks the ID number up in a registry file (a name and an ID number a line) and answers one line of JSON.
// Run: java -cp target/test-classes identity.IdentityCheckServer PORT [REGISTRY]
package identity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public class IdentityCheckServer {

    private final Map<String, String> namesById = new HashMap<>();
    private final HttpServer server;

    public IdentityCheckServer(int port, String registry) throws IOException {
        for (String line : Files.readAllLines(Paths.get(registry), StandardCharsets.UTF_8)) {
            String[] entry = line.trim().split("\\s+");
            if (entry.length == 2) {
                namesById.put(entry[1].toLowerCase(), entry[0]);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/e/CheckIdentity", this::check);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void check(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && eq < pair.length() - 1) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String idcode = query.get("idcode"), name = query.get("name");
        String answer;
        if (idcode == null || name == null || !query.containsKey("appid")) {
            answer = "{\"verify\":false}";
        } else if (!namesById.containsKey(idcode.toLowerCase())) {
            answer = "{\"verify\":true,\"data\":{\"code\":404,\"isok\":false,\"age\":0,\"msg\":\"身份证号码未登记\"}}";
        } else {
            boolean isok = namesById.get(idcode.toLowerCase()).equals(name);
            LocalDate birth = LocalDate.parse(idcode.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            int age = isok ? Period.between(birth, LocalDate.now()).getYears() : 0;
            answer = "{\"verify\":true,\"data\":{\"code\":200,\"isok\":" + isok + ",\"age\":" + age
                    + ",\"msg\":\"" + (isok ? "认证通过" : "姓名与身份证号码不一致") + "\"}}";
        }
        byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        IdentityCheckServer server = new IdentityCheckServer(Integer.parseInt(args[0]),
                args.length > 1 ? args[1] : "stubs/identity-registry.txt");
        System.out.println("identity check server on http://127.0.0.1:" + server.port());
    }
}
