// Stand-in for the SDK's remote services (settings, OpenRTB bid endpoints, win/loss notices, public IP echo).
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocalServer {
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?");
    private final HttpServer server;
    private final List<String> notices = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong();
    private volatile Map<String, Object> settings;

    private LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static LocalServer start() throws IOException {
        LocalServer s = new LocalServer();
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @SuppressWarnings("unchecked")
    public void setSettings(String json) {
        settings = json == null ? null : (Map<String, Object>) parse(json);
    }

    public List<String> notices() {
        synchronized (notices) {
            return new ArrayList<>(notices);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if ("POST".equals(ex.getRequestMethod())) {
                bid(ex, body);
            } else if (path.startsWith("/settings")) {
                Map<String, Object> s = settings;
                if (s == null) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                Map<String, Object> out = new LinkedHashMap<>(s);
                out.put("userIP", ip);
                send(ex, 200, "application/json", write(new StringBuilder(), out).toString());
            } else if (path.equals("/win") || path.equals("/bill") || path.equals("/loss")) {
                synchronized (notices) {
                    notices.add(query == null ? path : path + "?" + query);
                }
                ex.sendResponseHeaders(200, -1);
            } else {
                send(ex, 200, "text/plain", ip);
            }
        }
    }

    private void bid(HttpExchange ex, String body) throws IOException {
        Object parsed;
        try {
            parsed = parse(body);
        } catch (RuntimeException e) {
            parsed = null;
        }
        if (!(parsed instanceof Map<?, ?> request) || !(request.get("imp") instanceof List<?> imps)) {
            ex.sendResponseHeaders(400, -1);
            return;
        }
        List<Object> bids = new ArrayList<>();
        for (Object o : imps) {
            if (!(o instanceof Map<?, ?> imp)) continue;
            Object zone = imp.get("ext") instanceof Map<?, ?> ext ? ext.get("adc_zone_id") : null;
            if (String.valueOf(imp.get("tagid")).contains("nofill") || String.valueOf(zone).contains("nofill")) continue;
            double floor = imp.get("bidfloor") instanceof BigDecimal f ? f.doubleValue() : 0.0;
            long n = ids.incrementAndGet();
            Map<String, Object> bid = new LinkedHashMap<>();
            bid.put("id", "bid-" + n);
            bid.put("impid", imp.get("id"));
            bid.put("price", floor + 1.0);
            bid.put("adid", "ad-" + n);
            bid.put("adm", "<div>local ad " + n + "</div>");
            bid.put("nurl", "https://notice.local/win?price=${AUCTION_PRICE}&imp=${AUCTION_IMP_ID}");
            bid.put("burl", "https://notice.local/bill?price=${AUCTION_PRICE}&imp=${AUCTION_IMP_ID}");
            bid.put("lurl", "https://notice.local/loss?code=${AUCTION_LOSS}&imp=${AUCTION_IMP_ID}");
            bids.add(bid);
        }
        if (bids.isEmpty()) {
            ex.sendResponseHeaders(204, -1);
            return;
        }
        Map<String, Object> seat = new LinkedHashMap<>();
        seat.put("seat", "local");
        seat.put("bid", bids);
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("id", request.get("id"));
        response.put("bidid", "bidid-" + ids.incrementAndGet());
        response.put("cur", "USD");
        response.put("seatbid", List.of(seat));
        send(ex, 200, "application/json", write(new StringBuilder(), response).toString());
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, data.length);
        ex.getResponseBody().write(data);
    }

    private static Object parse(String s) {
        int[] p = {0};
        Object v = value(s, p);
        if (!s.substring(p[0]).isBlank()) throw bad(p);
        return v;
    }

    private static char next(String s, int[] p) {
        while (Character.isWhitespace(s.charAt(p[0]))) p[0]++;
        return s.charAt(p[0]++);
    }

    private static Object value(String s, int[] p) {
        char c = next(s, p);
        if (c == '"') return string(s, p);
        if (c == '{' || c == '[') {
            char end = c == '{' ? '}' : ']', sep;
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            if (next(s, p) != end) {
                p[0]--;
                do {
                    if (c == '[') list.add(value(s, p));
                    else if (next(s, p) != '"') throw bad(p);
                    else {
                        String key = string(s, p);
                        if (next(s, p) != ':') throw bad(p);
                        map.put(key, value(s, p));
                    }
                } while ((sep = next(s, p)) == ',');
                if (sep != end) throw bad(p);
            }
            return c == '{' ? map : list;
        }
        p[0]--;
        for (String word : new String[] {"true", "false", "null"}) {
            if (s.startsWith(word, p[0])) {
                p[0] += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        Matcher m = NUMBER.matcher(s).region(p[0], s.length());
        if (!m.lookingAt()) throw bad(p);
        p[0] = m.end();
        return new BigDecimal(m.group());
    }

    private static IllegalArgumentException bad(int[] p) {
        return new IllegalArgumentException("Invalid JSON at " + p[0]);
    }

    private static String string(String s, int[] p) {
        StringBuilder b = new StringBuilder();
        for (char c = s.charAt(p[0]++); c != '"'; c = s.charAt(p[0]++)) {
            if (c == '\\') {
                c = s.charAt(p[0]++);
                int i = "bfnrt".indexOf(c);
                if (i >= 0) c = "\b\f\n\r\t".charAt(i);
                else if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16);
                    p[0] += 4;
                }
            }
            b.append(c);
        }
        return b.toString();
    }

    private static StringBuilder write(StringBuilder b, Object v) {
        if (v instanceof Map<?, ?> m) {
            String sep = "{";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                write(b.append(sep), String.valueOf(e.getKey())).append(':');
                write(b, e.getValue());
                sep = ",";
            }
            return b.append(m.isEmpty() ? "{}" : "}");
        }
        if (v instanceof List<?> l) {
            String sep = "[";
            for (Object o : l) {
                write(b.append(sep), o);
                sep = ",";
            }
            return b.append(l.isEmpty() ? "[]" : "]");
        }
        if (!(v instanceof String str)) return b.append(v);
        b.append('"');
        for (char c : str.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"');
    }
}
