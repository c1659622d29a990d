// Replacement for the app's server endpoint (events23.php), which can't be had here: a small working
// HTTP server on the JDK's com.sun.net.httpserver. It reads its data file afresh on every request and
// computes each answer from that data and the request; it remembers only which alerts it has sent.
// On its own: java -cp target/classes eventserver.EventServer <port> <data file>
// (port 0 takes a free one), then point the app at the address it prints (setting mapsv2.url1).
package eventserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EventServer implements HttpHandler {

    public static final String PATH = "/aquila_events/events23.php";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final File data;
    private final Set<String> sentAlerts = ConcurrentHashMap.newKeySet();

    public EventServer(File data) {
        this.data = data;
    }

    /** Serves the data file on 127.0.0.1 at the given port (0: a free one). */
    public static HttpServer start(int port, File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, new EventServer(data));
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(url(start(Integer.parseInt(args[0]), new File(args[1]))));
    }

    static final class Fix {
        String vlpnid, battery, fuel, place, speedText;
        LocalDateTime at;
        double lat, lng, speed;
        boolean ignition;

        String status() {
            return speed > 0 ? "Running" : ignition ? "Idle" : "Stop";
        }

        String time() {
            return at.format(TIME);
        }
    }

    final class Data {
        final List<String[]> accounts = new ArrayList<String[]>();
        final List<String[]> vehicles = new ArrayList<String[]>();
        final List<String[]> alerts = new ArrayList<String[]>();
        final List<Fix> fixes = new ArrayList<Fix>();

        Data() throws IOException {
            for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String type = line.substring(0, line.indexOf(','));
                String rest = line.substring(type.length() + 1);
                if (type.equals("account")) {
                    accounts.add(rest.split(",", 4));
                } else if (type.equals("vehicle")) {
                    vehicles.add(rest.split(",", 3));
                } else if (type.equals("alert")) {
                    alerts.add(rest.split(",", 7));
                } else if (type.equals("fix")) {
                    String[] f = rest.split(",", 9);
                    Fix fix = new Fix();
                    fix.vlpnid = f[0];
                    fix.at = stamp(f[1]);
                    fix.lat = Double.parseDouble(f[2]);
                    fix.lng = Double.parseDouble(f[3]);
                    fix.speedText = f[4];
                    fix.speed = Double.parseDouble(f[4]);
                    fix.ignition = f[5].equals("1");
                    fix.battery = f[6];
                    fix.fuel = f[7];
                    fix.place = f[8];
                    fixes.add(fix);
                }
            }
            fixes.sort(Comparator.comparing((Fix f) -> f.at));
        }

        String[] account(Map<String, String> p) {
            for (String[] a : accounts) {
                if (a[0].equals(p.get("username")) && a[1].equals(p.get("password")) && a[2].equals(p.get("clientid"))) {
                    return a;
                }
            }
            return null;
        }

        List<Fix> fixes(String vlpnid, LocalDate day) {
            List<Fix> list = new ArrayList<Fix>();
            for (Fix f : fixes) {
                if (f.vlpnid.equals(vlpnid) && (day == null || f.at.toLocalDate().equals(day))) {
                    list.add(f);
                }
            }
            return list;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] body = answer(new Data(), params).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String answer(Data d, Map<String, String> p) {
        String[] account = d.account(p);
        if (account == null) {
            return "[" + obj("login", "FAIL") + "]";
        }
        String event = p.get("event");
        if (event == null) {
            return "[" + obj("login", "PASS", "clientloginid", account[3]) + "]";
        }
        List<String> out = new ArrayList<String>();
        if (event.equals("LISTDETAILS")) {
            for (String[] v : d.vehicles) {
                if (v[0].equals(account[3])) {
                    List<Fix> fixes = d.fixes(v[1], null);
                    if (fixes.isEmpty()) {
                        out.add(obj("login", "PASS", "vlpn", v[2], "vlpnid", v[1], "vehstatus", "No Data", "battery", "No Data",
                                "place", "No Data", "date", "No Data", "Time", "No Data", "Latitude", "0", "Longitude", "0",
                                "maximumtmp", "No Data", "fuelvalue", "No Data"));
                    } else {
                        Fix f = fixes.get(fixes.size() - 1);
                        out.add(obj("login", "PASS", "vlpn", v[2], "vlpnid", v[1], "vehstatus", f.status(), "battery", f.battery,
                                "place", f.place, "date", f.at.toLocalDate().toString(), "Time", f.time(),
                                "Latitude", String.valueOf(f.lat), "Longitude", String.valueOf(f.lng),
                                "maximumtmp", f.at.format(STAMP), "fuelvalue", f.fuel));
                    }
                }
            }
            return array(out);
        }
        if (event.equals("ALERT")) {
            List<String[]> alerts = new ArrayList<String[]>(d.alerts);
            alerts.sort(Comparator.comparing((String[] a) -> stamp(a[1])));
            for (String[] a : alerts) {
                String[] v = vehicle(d, account, a[0]);
                if (v != null && sentAlerts.add(account[3] + "," + String.join(",", a))) {
                    LocalDateTime at = stamp(a[1]);
                    out.add(obj("vlpn", v[2], "vlpnid", a[0], "alerttype", a[2], "alertstatus", a[3],
                            "date", at.toLocalDate().toString(), "Time", at.format(TIME), "timestamp", at.format(STAMP),
                            "Latitude", a[4], "Longitude", a[5], "place", a[6]));
                }
            }
            return out.isEmpty() ? "[" + obj("vlpn", "No Data") + "]" : array(out);
        }
        String[] v = vehicle(d, account, p.get("vehicleid"));
        if (v == null) {
            return "[]";
        }
        if (event.equals("LIVETRACKING")) {
            List<Fix> fixes = d.fixes(v[1], null);
            if (fixes.isEmpty()) {
                return v[2] + "*" + v[1] + "*No Data*No Data*No Data*No Data*No Data*0*0*No Data";
            }
            Fix f = fixes.get(fixes.size() - 1);
            return String.join("*", v[2], v[1], f.status(), f.battery, f.place, f.at.toLocalDate().toString(), f.time(),
                    String.valueOf(f.lat), String.valueOf(f.lng), f.at.format(STAMP));
        }
        if (event.equals("MONTHLY")) {
            int month = Integer.parseInt(p.get("month").trim());
            int year = Integer.parseInt(p.get("year").trim());
            List<Fix> day = new ArrayList<Fix>();
            for (Fix f : d.fixes(v[1], null)) {
                if (f.at.getYear() == year && f.at.getMonthValue() == month) {
                    if (!day.isEmpty() && !day.get(0).at.toLocalDate().equals(f.at.toLocalDate())) {
                        out.add(monthlyRow(day));
                        day.clear();
                    }
                    day.add(f);
                }
            }
            if (!day.isEmpty()) {
                out.add(monthlyRow(day));
            }
            return array(out);
        }
        List<Fix> fixes = d.fixes(v[1], date(p.get("selecteddate")));
        if (event.equals("REPLAY")) {
            LocalTime from = time(p.get("fromtime"), 0);
            LocalTime to = time(p.get("totime"), 59);
            for (Fix f : fixes) {
                LocalTime t = f.at.toLocalTime();
                if (!t.isBefore(from) && !t.isAfter(to)) {
                    out.add(obj("Latitude", String.valueOf(f.lat), "Longitude", String.valueOf(f.lng), "place", f.place, "Time", f.time()));
                }
            }
        } else if (event.equals("DAILY")) {
            for (int i = 0; i < fixes.size(); i++) {
                Fix f = fixes.get(i);
                double km = i == 0 ? 0 : km(fixes.get(i - 1), f);
                out.add(obj("Time", f.time(), "place", f.place, "Distance", two(km), "Speed", f.speedText));
            }
        } else if (event.equals("SPEED") || event.equals("HALTSTOP")) {
            boolean moving = event.equals("SPEED");
            int i = 0;
            while (i < fixes.size()) {
                if ((fixes.get(i).speed > 0) != moving) {
                    i++;
                    continue;
                }
                int start = i;
                while (i < fixes.size() && (fixes.get(i).speed > 0) == moving) {
                    i++;
                }
                Fix first = fixes.get(start);
                Fix last = fixes.get(i - 1);
                if (moving) {
                    double sum = 0;
                    Fix max = first;
                    for (Fix f : fixes.subList(start, i)) {
                        sum += f.speed;
                        max = f.speed > max.speed ? f : max;
                    }
                    out.add(obj("fromtime", first.time(), "fromlocation", first.place, "totime", last.time(),
                            "tolocation", last.place, "avgspeed", two(sum / (i - start)), "maxspeed", max.speedText));
                } else {
                    // a halt lasts up to the next move
                    Fix end = i < fixes.size() ? fixes.get(i) : last;
                    long minutes = Duration.between(first.at, end.at).toMinutes();
                    out.add(obj("fromtime", first.time(), "totime", end.time(),
                            "duration", minutes / 60 + ":" + String.format("%02d", minutes % 60), "location", first.place));
                }
            }
        }
        return array(out);
    }

    private String monthlyRow(List<Fix> day) {
        double km = 0;
        for (int i = 1; i < day.size(); i++) {
            km += km(day.get(i - 1), day.get(i));
        }
        Fix first = day.get(0);
        Fix last = day.get(day.size() - 1);
        return obj("date", first.at.toLocalDate().toString(), "starttime", first.time(), "startlocation", first.place,
                "endtime", last.time(), "endlocation", last.place, "distance", two(km));
    }

    private static String[] vehicle(Data d, String[] account, String vlpnid) {
        for (String[] v : d.vehicles) {
            if (v[0].equals(account[3]) && v[1].equals(vlpnid)) {
                return v;
            }
        }
        return null;
    }

    /** Great-circle distance in km. */
    static double km(Fix a, Fix b) {
        double dLat = Math.toRadians(b.lat - a.lat);
        double dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static String two(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** yyyy-MM-dd or yyyy-M-d. */
    static LocalDate date(String text) {
        String[] s = text.trim().split("-");
        return LocalDate.of(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]));
    }

    /** HH:mm or HH:mm:ss; without seconds, the given ones. */
    static LocalTime time(String text, int seconds) {
        String[] s = text.trim().split(":");
        return LocalTime.of(Integer.parseInt(s[0]), Integer.parseInt(s[1]), s.length > 2 ? Integer.parseInt(s[2]) : seconds);
    }

    static LocalDateTime stamp(String text) {
        String[] s = text.trim().split(" ");
        return LocalDateTime.of(date(s[0]), time(s[1], 0));
    }

    private static String array(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }

    private static String obj(String... pairs) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            b.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
        }
        return b.append('}').toString();
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
