// Part of the stand-in server (see StubServer.java): the app's own backend. Each answer is
// worked out from the request and the data files beside this file (places.json, read once at
// start; aqi.json, market.json, notifs.json and ad.html, read on every request); the weather
// comes from the model in AppWeather. Registrations, contact notes and purchases are kept in
// memory and appended to <stub.store>/*.jsonl (default target/stub-server).
package server;

import static server.StubServer.decode;
import static server.StubServer.json;
import static server.StubServer.page;
import static server.StubServer.read;
import static server.StubServer.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class AppHandler implements HttpHandler {
    private static final double ROUTE_KMH = 80;
    private static final ZoneId TEHRAN = ZoneId.of("Asia/Tehran");

    private final File dataDir;
    private final AppPlaces places;
    private final File storeDir = new File(System.getProperty("stub.store", "target/stub-server"));
    private final List<Map<String, String>> purchases = new ArrayList<>();
    private final Set<String> reportedExpiries = new HashSet<>();

    AppHandler(File dataDir) throws IOException {
        this.dataDir = dataDir;
        places = new AppPlaces(dataDir);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> q = params(exchange);
            String path = exchange.getRequestURI().getPath();
            long now = System.currentTimeMillis() / 1000;
            switch (path) {
                case "/weather": weather(exchange, q, now); break;
                case "/timemachine": timeMachine(exchange, q); break;
                case "/notif": notif(exchange, q); break;
                case "/register": store(exchange, q, "register", "mail"); break;
                case "/contact": store(exchange, q, "contact", "mail", "note"); break;
                case "/route": route(exchange, q, now); break;
                case "/geocode": geocode(exchange, q); break;
                case "/reverse": reverse(exchange, q); break;
                case "/aqi": aqi(exchange, now); break;
                case "/market": market(exchange, q, now); break;
                case "/purchase": purchase(exchange, q); break;
                default:
                    if (path.equals("/pages/ad")) send(exchange, 200, "text/html; charset=utf-8", read(dataDir, "ad.html"));
                    else if (path.startsWith("/pages/map/")) mapPage(exchange, path.substring("/pages/map/".length()), now);
                    else if (path.startsWith("/pages/link/")) linkPage(exchange, path.substring("/pages/link/".length()));
                    else send(exchange, 404, "text/plain; charset=utf-8", "no such page: " + path);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    // ---- forecast -------------------------------------------------------------------------

    private void weather(HttpExchange ex, Map<String, String> q, long now) throws IOException {
        double[] at = latLng(q.get("lat"), q.get("lng"));
        if (at == null) {
            json(ex, 400, error("lat and lng must be numbers"));
            return;
        }
        json(ex, 200, AppWeather.forecast(at[0], at[1], now));
    }

    /** finaldate: yyyy-MM-ddTHH:mm:ss and an offset (-0400), as the app sends it. */
    private void timeMachine(HttpExchange ex, Map<String, String> q) throws IOException {
        double[] at = latLng(q.get("latitude"), q.get("longitude"));
        String date = q.get("finaldate");
        if (at == null || date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}[+-]\\d{4}")) {
            json(ex, 400, error("latitude, longitude and finaldate (yyyy-MM-ddTHH:mm:ss-0400) are needed"));
            return;
        }
        String zoneId = AppWeather.zoneFor(at[0], at[1]);
        ZoneId zone = ZoneId.of(zoneId);
        long time;
        try {
            time = OffsetDateTime.parse(date, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx")).toEpochSecond();
        } catch (RuntimeException e) {
            json(ex, 400, error("no such date: " + date));
            return;
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("latitude", at[0]);
        r.put("longitude", at[1]);
        r.put("timezone", zoneId);
        r.put("currently", AppWeather.json(AppWeather.at(at[0], at[1], time)));
        long midnight = Instant.ofEpochSecond(time).atZone(zone).toLocalDate().atStartOfDay(zone).toEpochSecond();
        Map<String, Object> daily = new LinkedHashMap<>();
        daily.put("data", Collections.singletonList(AppWeather.day(at[0], at[1], midnight)));
        r.put("daily", daily);
        json(ex, 200, r);
    }

    // ---- notifications ------------------------------------------------------------------

    /** The first queued record with an id above last; [] when there is none. The app checks minver / maxver itself. */
    private void notif(HttpExchange ex, Map<String, String> q) throws IOException {
        long last;
        try {
            last = Long.parseLong(q.getOrDefault("last", "0").trim());
        } catch (NumberFormatException e) {
            json(ex, 400, error("last must be a number"));
            return;
        }
        List<Map<?, ?>> queue = new ArrayList<>();
        for (Object o : (List<?>) AppJson.parse(read(dataDir, "notifs.json"))) queue.add((Map<?, ?>) o);
        queue.sort(Comparator.comparingLong(m -> ((Number) m.get("id")).longValue()));
        for (Map<?, ?> n : queue) {
            if (((Number) n.get("id")).longValue() > last) {
                Map<String, Object> r = new LinkedHashMap<>();
                for (String k : new String[]{"id", "type", "title", "description", "maxver", "minver"}) r.put(k, n.get(k));
                json(ex, 200, r);
                return;
            }
        }
        send(ex, 200, "application/json; charset=utf-8", "[]");
    }

    // ---- register / contact -------------------------------------------------------------

    /** Keeps the form when its required fields are there: {"<name>": "ok"}, else "error" with a message. */
    private void store(HttpExchange ex, Map<String, String> q, String name, String... required) throws IOException {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : required) {
            if (q.get(k) == null || q.get(k).trim().isEmpty()) {
                r.put(name, "error");
                r.put("error_message", k + " is missing");
                json(ex, 200, r);
                return;
            }
        }
        append(name, q);
        r.put(name, "ok");
        json(ex, 200, r);
    }

    private void append(String name, Map<String, String> record) throws IOException {
        Map<String, Object> line = new LinkedHashMap<>(record);
        line.put("received", Instant.now().toString());
        StubServer.append(storeDir, name + ".jsonl", line);
    }

    // ---- route --------------------------------------------------------------------------

    private void route(HttpExchange ex, Map<String, String> q, long now) throws IOException {
        double[] from = latLng(q.get("orig_latlng"));
        double[] to = latLng(q.get("dest_latlng"));
        if (from == null || to == null) {
            json(ex, 200, routeError(1, "مبدا یا مقصد نامعتبر است"));
            return;
        }
        double km = AppPlaces.km(from[0], from[1], to[0], to[1]);
        if (km < 1) {
            json(ex, 200, routeError(2, "مبدا و مقصد یکسان است"));
            return;
        }
        if (km > 2500) {
            json(ex, 200, routeError(3, "مسیری پیدا نشد"));
            return;
        }
        List<Object> data = new ArrayList<>();
        Map<String, Object> head = new LinkedHashMap<>();
        head.put("distance_text", Math.round(km) + " کیلومتر");
        head.put("duration_text", durationFa(Math.round(km / ROUTE_KMH * 60)));
        data.add(head);
        int legs = (int) Math.max(1, Math.min(12, Math.ceil(km / 50)));
        long start = now / 60 * 60;
        for (int k = 0; k <= legs; k++) {
            double[] p = along(from, to, k / (double) legs);
            long minutes = Math.round(km * k / legs / ROUTE_KMH * 60);
            long time = start + minutes * 60;
            AppPlaces.Place near = places.nearestCities(p[0], p[1]).get(0);
            AppWeather.Point w = AppWeather.at(p[0], p[1], time);
            Map<String, Object> weather = new LinkedHashMap<>();
            weather.put("w_summary_fa", AppWeather.summaryFa(w.icon));
            weather.put("w_icon", w.icon);
            weather.put("w_temperature", AppWeather.round(w.tempF()));
            weather.put("w_humidity", AppWeather.round(w.humidity));
            weather.put("w_windSpeed", AppWeather.round(w.windMph));
            Map<String, Object> point = new LinkedHashMap<>();
            point.put("id", k + 1);
            point.put("fa_name", AppPlaces.km(p[0], p[1], near.lat, near.lng) <= 25 ? near.name : "حوالی " + near.name);
            point.put("wrt_initial_time_fa", minutes == 0 ? "هم اکنون" : durationFa(minutes) + " بعد");
            point.put("end_lat", String.format(Locale.ROOT, "%.6f", p[0]));
            point.put("end_lng", String.format(Locale.ROOT, "%.6f", p[1]));
            point.put("point_human_time", ZonedDateTime.ofInstant(Instant.ofEpochSecond(time),
                    ZoneId.of(AppWeather.zoneFor(p[0], p[1]))).format(DateTimeFormatter.ofPattern("HH:mm")));
            point.put("weather_data", weather);
            data.add(point);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("route_data", data);
        json(ex, 200, r);
    }

    private static Map<String, Object> routeError(int code, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("error_code", code);
        r.put("error_message", message);
        return r;
    }

    /** The point at fraction f of the great circle from a to b. */
    private static double[] along(double[] a, double[] b, double f) {
        double la1 = Math.toRadians(a[0]), lo1 = Math.toRadians(a[1]), la2 = Math.toRadians(b[0]), lo2 = Math.toRadians(b[1]);
        double d = AppPlaces.km(a[0], a[1], b[0], b[1]) / 6371;
        double s1 = Math.sin((1 - f) * d) / Math.sin(d), s2 = Math.sin(f * d) / Math.sin(d);
        double x = s1 * Math.cos(la1) * Math.cos(lo1) + s2 * Math.cos(la2) * Math.cos(lo2);
        double y = s1 * Math.cos(la1) * Math.sin(lo1) + s2 * Math.cos(la2) * Math.sin(lo2);
        double z = s1 * Math.sin(la1) + s2 * Math.sin(la2);
        return new double[]{Math.toDegrees(Math.atan2(z, Math.hypot(x, y))), Math.toDegrees(Math.atan2(y, x))};
    }

    private static String durationFa(long minutes) {
        long h = minutes / 60, m = minutes % 60;
        if (h == 0) return m + " دقیقه";
        if (m == 0) return h + " ساعت";
        return h + " ساعت و " + m + " دقیقه";
    }

    // ---- geocoding ----------------------------------------------------------------------

    private void geocode(HttpExchange ex, Map<String, String> q) throws IOException {
        String place = q.get("place");
        if (place == null) {
            json(ex, 200, geoError("place is missing"));
            return;
        }
        List<Object> results = new ArrayList<>();
        for (AppPlaces.Place p : places.search(place)) results.add(AppPlaces.result(p));
        json(ex, 200, geoResults(results));
    }

    /** The cities within 60 km (at least the nearest, at most five), then the province of the nearest; none past 300 km. */
    private void reverse(HttpExchange ex, Map<String, String> q) throws IOException {
        double[] at = latLng(q.get("lat"), q.get("lng"));
        if (at == null) {
            json(ex, 200, geoError("lat and lng must be numbers"));
            return;
        }
        List<AppPlaces.Place> near = places.nearestCities(at[0], at[1]);
        List<Object> results = new ArrayList<>();
        if (AppPlaces.km(at[0], at[1], near.get(0).lat, near.get(0).lng) > 300) {
            json(ex, 200, geoResults(results));
            return;
        }
        for (AppPlaces.Place p : near) {
            if (results.size() == 5 || (!results.isEmpty() && AppPlaces.km(at[0], at[1], p.lat, p.lng) > 60)) break;
            results.add(AppPlaces.result(p));
        }
        AppPlaces.Place province = places.province(near.get(0).province);
        if (province != null) results.add(AppPlaces.result(province));
        json(ex, 200, geoResults(results));
    }

    /** No match is not an error: the app's find-me lookup asks again while it gets an error_message. */
    private static Map<String, Object> geoResults(List<Object> results) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("results", results);
        r.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        return r;
    }

    private static Map<String, Object> geoError(String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("results", new ArrayList<>());
        r.put("status", "INVALID_REQUEST");
        r.put("error_message", message);
        return r;
    }

    // ---- air quality --------------------------------------------------------------------

    /** Each station's AQI from its typical value, the Tehran hour (rush hours worse, night better), Friday, winter and a slow wobble. */
    private void aqi(HttpExchange ex, long now) throws IOException {
        ZonedDateTime t = Instant.ofEpochSecond(now).atZone(TEHRAN);
        double h = t.getHour() + t.getMinute() / 60.0;
        double hourly = 1 + 0.25 * Math.exp(-Math.pow(h - 8, 2) / 4) + 0.2 * Math.exp(-Math.pow(h - 19, 2) / 6)
                - 0.15 * Math.exp(-Math.pow(h - 3, 2) / 8);
        double weekly = t.getDayOfWeek() == java.time.DayOfWeek.FRIDAY ? 0.8 : 1;
        double yearly = 1 + 0.2 * Math.cos(2 * Math.PI * (t.getDayOfYear() - 15) / 365.0);
        String date = shamsi(t.toLocalDate());
        Map<String, Object> r = new LinkedHashMap<>();
        Map<?, ?> provinces = (Map<?, ?>) AppJson.parse(read(dataDir, "aqi.json"));
        for (Map.Entry<?, ?> e : provinces.entrySet()) {
            List<Object> stations = new ArrayList<>();
            for (Object o : (List<?>) e.getValue()) {
                Map<?, ?> s = (Map<?, ?>) o;
                long id = ((Number) s.get("StationId")).longValue();
                double wobble = 1 + 0.15 * Math.sin(2 * Math.PI * now / 86400.0 / 5.3 + id);
                long aqi = Math.round(((Number) s.get("base")).doubleValue() * hourly * weekly * yearly * wobble);
                Map<String, Object> st = new LinkedHashMap<>();
                st.put("StationId", id);
                st.put("StationName_Fa", s.get("StationName_Fa"));
                st.put("AQI", Math.max(0, Math.min(500, aqi)));
                st.put("Latitude", s.get("Latitude"));
                st.put("Longitude", s.get("Longitude"));
                st.put("Date_Shamsi", date);
                stations.add(st);
            }
            r.put(String.valueOf(e.getKey()), stations);
        }
        json(ex, 200, r);
    }

    /** yyyy/MM/dd in the Shamsi calendar: counted in years from 1 Farvardin 1403 (2024-03-20); leap years by the 33-year rule. */
    private static String shamsi(LocalDate date) {
        long days = date.toEpochDay() - LocalDate.of(2024, 3, 20).toEpochDay();
        int y = 1403;
        while (days < 0) days += yearLength(--y);
        while (days >= yearLength(y)) days -= yearLength(y++);
        int m = days < 186 ? (int) (days / 31) + 1 : (int) ((days - 186) / 30) + 7;
        long d = days < 186 ? days % 31 + 1 : (days - 186) % 30 + 1;
        return String.format(Locale.ROOT, "%04d/%02d/%02d", y, m, d);
    }

    private static int yearLength(int y) {
        return ((25L * y + 11) % 33 < 8) ? 366 : 365;
    }

    // ---- store --------------------------------------------------------------------------

    /**
     * The items keyed "0", "1", ..., and "expired": the sku whose paid time for this email ran out last, or "".
     * Each expiry is reported once: the app then consumes the item and asks again.
     */
    private void market(HttpExchange ex, Map<String, String> q, long now) throws IOException {
        List<?> items = (List<?>) AppJson.parse(read(dataDir, "market.json"));
        Map<String, Object> r = new LinkedHashMap<>();
        Map<String, Long> days = new LinkedHashMap<>();
        for (int k = 0; k < items.size(); k++) {
            Map<?, ?> item = (Map<?, ?>) items.get(k);
            Map<String, Object> out = new LinkedHashMap<>();
            for (String f : new String[]{"id", "sku", "title", "desc", "type", "amount", "price"}) out.put(f, String.valueOf(item.get(f)));
            r.put(String.valueOf(k), out);
            days.put(String.valueOf(item.get("sku")), Long.parseLong(String.valueOf(item.get("amount"))));
        }
        String email = q.getOrDefault("email", "");
        String expired = "";
        long expiredAt = 0;
        Map<String, Long> latest = new LinkedHashMap<>();
        for (Map<String, String> p : purchases) {
            if (p.get("email").equalsIgnoreCase(email)) latest.merge(p.get("sku"), Long.parseLong(p.get("time")), Math::max);
        }
        for (Map.Entry<String, Long> e : latest.entrySet()) {
            long valid = days.getOrDefault(e.getKey(), 0L);
            long end = e.getValue() + valid * 86400000L;
            if (valid > 0 && end < now * 1000 && end > expiredAt && !reportedExpiries.contains(email.toLowerCase(Locale.ROOT) + " " + e.getKey() + " " + end)) {
                expired = e.getKey();
                expiredAt = end;
            }
        }
        if (!expired.isEmpty()) reportedExpiries.add(email.toLowerCase(Locale.ROOT) + " " + expired + " " + expiredAt);
        r.put("expired", expired);
        json(ex, 200, r);
    }

    /** Keeps a purchase (email, phone, sku, time in ms, orderid, token, arg1..arg3) of a sold sku: {"purchase": "ok"}, else "error". */
    private void purchase(HttpExchange ex, Map<String, String> q) throws IOException {
        String problem = null;
        boolean sold = false;
        for (Object o : (List<?>) AppJson.parse(read(dataDir, "market.json"))) sold |= String.valueOf(((Map<?, ?>) o).get("sku")).equals(q.get("sku"));
        if (!sold) problem = "unknown sku";
        else if (q.getOrDefault("email", "").trim().isEmpty()) problem = "email is missing";
        else if (q.getOrDefault("orderid", "").trim().isEmpty()) problem = "orderid is missing";
        else if (!q.getOrDefault("time", "").matches("\\d+")) problem = "time must be milliseconds";
        Map<String, Object> r = new LinkedHashMap<>();
        if (problem != null) {
            r.put("purchase", "error");
            r.put("error_message", problem);
            json(ex, 200, r);
            return;
        }
        boolean known = false;
        for (Map<String, String> p : purchases) known |= p.get("orderid").equals(q.get("orderid"));
        if (!known) purchases.add(q);
        if (!known) append("purchase", q);
        r.put("purchase", "ok");
        json(ex, 200, r);
    }

    // ---- pages --------------------------------------------------------------------------

    /** A page for each map kind: the kind's value at the listed cities, worked out now. */
    private void mapPage(HttpExchange ex, String kind, long now) throws IOException {
        String[] titles = {"temp", "دمای هوا (سانتیگراد)", "cloud", "پوشش ابر", "forecast", "پیش‌بینی فردا",
                "wind_speed", "سرعت باد (کیلومتر در ساعت)", "ozone", "ازن (دابسون)", "emoji", "وضعیت هوا"};
        String title = null;
        for (int k = 0; k < titles.length; k += 2) if (titles[k].equals(kind)) title = titles[k + 1];
        if (title == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such map: " + kind);
            return;
        }
        StringBuilder rows = new StringBuilder();
        for (AppPlaces.Place p : places.all) {
            if (!p.isCity()) continue;
            AppWeather.Point w = AppWeather.at(p.lat, p.lng, now);
            String value;
            switch (kind) {
                case "temp": value = Math.round(w.tempC) + "°"; break;
                case "cloud": value = Math.round(w.cloud * 100) + "%"; break;
                case "wind_speed": value = String.valueOf(Math.round(w.windMph * 1.609344)); break;
                case "ozone": {
                    double yearDay = Instant.ofEpochSecond(now).atZone(TEHRAN).getDayOfYear();
                    value = String.valueOf(Math.round(260 + 1.5 * Math.abs(p.lat) + 20 * Math.cos(2 * Math.PI * (yearDay - 80) / 365)));
                    break;
                }
                case "forecast": {
                    ZoneId zone = ZoneId.of(AppWeather.zoneFor(p.lat, p.lng));
                    long midnight = Instant.ofEpochSecond(now).atZone(zone).toLocalDate().plusDays(1).atStartOfDay(zone).toEpochSecond();
                    Map<String, Object> d = AppWeather.day(p.lat, p.lng, midnight);
                    value = d.get("summary") + " " + Math.round((((Number) d.get("temperatureMax")).doubleValue() - 32) * 5 / 9) + "° / "
                            + Math.round((((Number) d.get("temperatureMin")).doubleValue() - 32) * 5 / 9) + "°";
                    break;
                }
                default: value = emoji(w.icon) + " " + AppWeather.summaryFa(w.icon);
            }
            rows.append("<tr><td>").append(p.name).append("</td><td>").append(value).append("</td></tr>\n");
        }
        page(ex, title, "<h3>نقشه " + title + " (" + kind + ")</h3>\n<table>\n" + rows + "</table>");
    }

    private static String emoji(String icon) {
        switch (icon) {
            case "clear-day": return "☀️";
            case "clear-night": return "🌙";
            case "partly-cloudy-day":
            case "partly-cloudy-night": return "⛅";
            case "cloudy": return "☁️";
            case "rain": return "🌧️";
            case "snow": return "❄️";
            case "sleet": return "🌨️";
            case "wind": return "💨";
            default: return "🌫️";
        }
    }

    /** The page a setLink / ad1 link opens: it names what was asked for. */
    private void linkPage(HttpExchange ex, String name) throws IOException {
        String safe = name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        page(ex, safe, "<h3>" + safe + "</h3><p>صفحه «" + safe + "» از سرور</p>");
    }

    // ---- plumbing -----------------------------------------------------------------------

    /** The query's parameters, and a POSTed form's. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        decode(ex.getRequestURI().getRawQuery(), q);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            byte[] body = ex.getRequestBody().readAllBytes();
            decode(new String(body, StandardCharsets.UTF_8), q);
        }
        return q;
    }

    private static double[] latLng(String latlng) {
        if (latlng == null) return null;
        String[] parts = latlng.split(",");
        return parts.length == 2 ? latLng(parts[0], parts[1]) : null;
    }

    private static double[] latLng(String lat, String lng) {
        try {
            double a = Double.parseDouble(lat.trim()), b = Double.parseDouble(lng.trim());
            return Math.abs(a) <= 90 && Math.abs(b) <= 180 ? new double[]{a, b} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("error_message", message);
        return r;
    }
}
