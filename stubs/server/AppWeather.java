// Part of the stand-in server (see StubServer.java): the small weather model behind /weather,
// /timemachine, /route and the map pages. Deterministic: the same place and time always give
// the same weather. Season from the day of the year (mirrored south of the equator), hour of
// day from the sun's hour at the longitude, place from the latitude, and "weather systems" as
// a few slow waves that drift eastward, so nearby places and hours get similar weather.
// Units as the app reads them: Fahrenheit, miles per hour, humidity / cloud cover / rain
// chance as fractions 0..1.
package server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AppWeather {
    private AppWeather() {
    }

    /** Weather at one place and moment. */
    static final class Point {
        long time;
        double tempC, windMph, humidity, cloud, precipProb;
        String precipType, icon;
        boolean day;

        double tempF() {
            return tempC * 9 / 5 + 32;
        }
    }

    /** Iran keeps Tehran time; elsewhere the whole-hour zone of the longitude. */
    static String zoneFor(double lat, double lng) {
        if (lat >= 25 && lat <= 40 && lng >= 44 && lng <= 63.5) return "Asia/Tehran";
        long h = Math.round(lng / 15);
        if (h == 0) return "Etc/GMT";
        return "Etc/GMT" + (h > 0 ? "-" : "+") + Math.abs(h);
    }

    static Point at(double lat, double lng, long time) {
        Point p = new Point();
        p.time = time;
        double days = time / 86400.0;
        double yearDay = (days % 365.2425 + 365.2425) % 365.2425; // about the day of the year, 0 = Jan 1
        double season = Math.cos(2 * Math.PI * (yearDay - 197) / 365.2425); // +1 mid-July, -1 mid-January
        if (lat < 0) season = -season;
        double solarHour = (((time % 86400) / 3600.0 + lng / 15) % 24 + 24) % 24;
        double rLat = Math.toRadians(lat), rLng = Math.toRadians(lng);

        // Sun above the horizon?
        double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (yearDay - 80) / 365.2425);
        double hourAngle = Math.toRadians(15 * (solarHour - 12));
        p.day = Math.sin(rLat) * Math.sin(decl) + Math.cos(rLat) * Math.cos(decl) * Math.cos(hourAngle) > 0;

        // Weather systems: waves of 3.7, 6.1 and 11.3 days moving east.
        double systems = 0.5 * Math.sin(2 * Math.PI * days / 3.7 - 2 * rLng - rLat)
                + 0.3 * Math.sin(2 * Math.PI * days / 6.1 - 1.3 * rLng + 0.7 * rLat + 1.1)
                + 0.2 * Math.sin(2 * Math.PI * days / 11.3 - 0.6 * rLng + 2.3);
        p.cloud = clamp(0.3 - 0.2 * season + 0.45 * systems, 0, 1);
        p.precipProb = clamp((p.cloud - 0.6) / 0.35, 0, 1);

        double mean = 24 - 0.006 * lat * lat;
        double yearly = 2 + 0.3 * Math.abs(lat);
        double daily = 6 * (1 - 0.5 * p.cloud);
        p.tempC = mean + yearly * season + daily * Math.cos(2 * Math.PI * (solarHour - 15) / 24) - 4 * p.precipProb;

        p.humidity = clamp(0.3 + 0.5 * p.cloud + 0.12 * Math.cos(2 * Math.PI * (solarHour - 5) / 24) - 0.08 * season, 0.05, 1);
        p.windMph = Math.max(0, 4 + 6 * p.cloud + 5 * Math.sin(2 * Math.PI * days / 2.3 - rLng)
                + 3 * Math.cos(2 * Math.PI * (solarHour - 14) / 24));

        p.precipType = p.tempC <= -1 ? "snow" : p.tempC <= 2 ? "sleet" : "rain";
        if (p.precipProb >= 0.5) p.icon = p.precipType;
        else if (p.humidity >= 0.85 && p.windMph < 5) p.icon = "fog";
        else if (p.windMph >= 15) p.icon = "wind";
        else if (p.cloud >= 0.75) p.icon = "cloudy";
        else if (p.cloud >= 0.3) p.icon = p.day ? "partly-cloudy-day" : "partly-cloudy-night";
        else p.icon = p.day ? "clear-day" : "clear-night";
        return p;
    }

    /** The point as the forecast's "currently" / hourly entry. */
    static Map<String, Object> json(Point p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("time", p.time);
        m.put("summary", summaryFa(p.icon));
        m.put("icon", p.icon);
        m.put("precipProbability", round(p.precipProb));
        m.put("precipType", p.precipProb > 0 ? p.precipType : "none");
        m.put("temperature", round(p.tempF()));
        m.put("humidity", round(p.humidity));
        m.put("windSpeed", round(p.windMph));
        m.put("cloudCover", round(p.cloud));
        return m;
    }

    /** The forecast: current weather, 48 hours from the current hour, 7 days from today. */
    static Map<String, Object> forecast(double lat, double lng, long now) {
        String zoneId = zoneFor(lat, lng);
        ZoneId zone = ZoneId.of(zoneId);
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("latitude", lat);
        f.put("longitude", lng);
        f.put("timezone", zoneId);
        f.put("offset", zone.getRules().getOffset(Instant.ofEpochSecond(now)).getTotalSeconds() / 3600.0);
        f.put("currently", json(at(lat, lng, now)));

        List<Object> hours = new ArrayList<>();
        long hour = ZonedDateTime.ofInstant(Instant.ofEpochSecond(now), zone).truncatedTo(ChronoUnit.HOURS).toEpochSecond();
        for (int k = 0; k < 48; k++) hours.add(json(at(lat, lng, hour + k * 3600L)));
        Map<String, Object> hourly = new LinkedHashMap<>();
        hourly.put("data", hours);
        f.put("hourly", hourly);

        List<Object> days = new ArrayList<>();
        LocalDate today = Instant.ofEpochSecond(now).atZone(zone).toLocalDate();
        for (int d = 0; d < 7; d++) days.add(day(lat, lng, today.plusDays(d).atStartOfDay(zone).toEpochSecond()));
        Map<String, Object> daily = new LinkedHashMap<>();
        daily.put("data", days);
        f.put("daily", daily);
        return f;
    }

    /** One day from its 24 hours: extremes, means, the highest rain chance and a daytime icon. */
    static Map<String, Object> day(double lat, double lng, long midnight) {
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, wind = 0, humidity = 0, cloud = 0, precip = 0;
        String precipType = "rain";
        for (int h = 0; h < 24; h++) {
            Point p = at(lat, lng, midnight + h * 3600L);
            min = Math.min(min, p.tempF());
            max = Math.max(max, p.tempF());
            wind += p.windMph / 24;
            humidity += p.humidity / 24;
            cloud += p.cloud / 24;
            if (p.precipProb > precip) {
                precip = p.precipProb;
                precipType = p.precipType;
            }
        }
        String icon;
        if (precip >= 0.5) icon = precipType;
        else if (wind >= 15) icon = "wind";
        else if (cloud >= 0.75) icon = "cloudy";
        else if (cloud >= 0.3) icon = "partly-cloudy-day";
        else icon = "clear-day";
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("time", midnight);
        m.put("summary", summaryFa(icon));
        m.put("icon", icon);
        m.put("temperatureMin", round(min));
        m.put("temperatureMax", round(max));
        m.put("precipProbability", round(precip));
        m.put("precipType", precip > 0 ? precipType : "none");
        m.put("humidity", round(humidity));
        m.put("windSpeed", round(wind));
        m.put("cloudCover", round(cloud));
        return m;
    }

    static String summaryFa(String icon) {
        switch (icon) {
            case "clear-day":
            case "clear-night": return "صاف";
            case "partly-cloudy-day":
            case "partly-cloudy-night": return "نیمه ابری";
            case "cloudy": return "ابری";
            case "rain": return "بارانی";
            case "snow": return "برفی";
            case "sleet": return "برف و باران";
            case "wind": return "وزش باد";
            case "fog": return "مه آلود";
            default: return icon;
        }
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
