/*
 * Replacement for the geo-IP service that the LSG settings' geoip.endpoint names: an HTTP server
 * on a loopback port that answers a GET with {"cc": "<country code>"} for the caller's address,
 * looked up in a table of address ranges ("127.0.0.0/8 DE", one a line), or 404 for an address in
 * no range.
 * Run: java geoip.GeoIpServer [port] [table file]; port 0 takes a free one.
 */
package geoip;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class GeoIpServer {

    public static final String DEFAULT_TABLE = "stubs/geoip-ranges.txt";

    private final List<String[]> ranges = new ArrayList<String[]>();
    private final HttpServer server;

    public GeoIpServer(int port, String tableFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(tableFile), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                ranges.add(line.trim().split("\\s+"));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String country = countryOf(exchange.getRemoteAddress().getAddress());
                byte[] body = country == null ? new byte[0]
                        : ("{\"cc\": \"" + country + "\"}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(country == null ? 404 : 200, country == null ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The country of the first range, "address/prefix length", that holds the address.
     */
    String countryOf(InetAddress address) throws IOException {
        byte[] bytes = address.getAddress();
        for (String[] range : ranges) {
            String[] cidr = range[0].split("/");
            byte[] network = InetAddress.getByName(cidr[0]).getAddress();
            int prefix = Integer.parseInt(cidr[1]);
            boolean inside = network.length == bytes.length;
            for (int bit = 0; inside && bit < prefix; bit++) {
                int mask = 0x80 >> (bit % 8);
                inside = (network[bit / 8] & mask) == (bytes[bit / 8] & mask);
            }
            if (inside) {
                return range[1];
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        GeoIpServer server = new GeoIpServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
                args.length > 1 ? args[1] : DEFAULT_TABLE);
        System.out.println("GeoIpServer listening on port " + server.getPort());
    }
}
