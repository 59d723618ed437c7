// Part of the stand-in server (see StubServer.java): the place list (places.json: Iranian
// cities with their province, and the provinces) behind /geocode, /reverse, /route and the
// map pages, answered in the geocoder's form the app reads: {results: [{types,
// formatted_address, geometry {location {lat, lng}}}]}.
package server;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class AppPlaces {
    static final class Place {
        String name, nameEn, province; // province null for a province itself
        double lat, lng;

        boolean isCity() {
            return province != null;
        }

        String address() {
            return isCity() ? name + "، " + province + "، ایران" : "استان " + name + "، ایران";
        }
    }

    final List<Place> all = new ArrayList<>();

    AppPlaces(File dataDir) throws IOException {
        for (Object o : (List<?>) AppJson.parse(StubServer.read(dataDir, "places.json"))) {
            Map<?, ?> m = (Map<?, ?>) o;
            Place p = new Place();
            p.name = (String) m.get("name");
            p.nameEn = (String) m.get("name_en");
            p.province = (String) m.get("province");
            p.lat = ((Number) m.get("lat")).doubleValue();
            p.lng = ((Number) m.get("lng")).doubleValue();
            all.add(p);
        }
    }

    /** Places whose Persian or English name matches: exact names first, then prefixes, then parts; cities before provinces. */
    List<Place> search(String query) {
        String q = normal(query);
        if (q.startsWith("استان")) q = q.substring("استان".length());
        List<Place> found = new ArrayList<>();
        if (q.isEmpty()) return found;
        final String key = q;
        for (Place p : all) if (rank(p, key) < 3) found.add(p);
        found.sort(Comparator.comparingInt((Place p) -> rank(p, key)).thenComparing(p -> p.isCity() ? 0 : 1));
        return found;
    }

    private static int rank(Place p, String q) {
        int best = 3;
        for (String n : new String[]{normal(p.name), normal(p.nameEn)}) {
            if (n.equals(q)) best = Math.min(best, 0);
            else if (n.startsWith(q)) best = Math.min(best, 1);
            else if (n.contains(q)) best = Math.min(best, 2);
        }
        return best;
    }

    /** Arabic ye / kaf as Persian, no spaces or zero-width joiners, lower case. */
    static String normal(String s) {
        return s.replace('ي', 'ی').replace('ك', 'ک').replace("\u200c", "").replace(" ", "").toLowerCase(Locale.ROOT).trim();
    }

    /** Cities by distance from the point. */
    List<Place> nearestCities(double lat, double lng) {
        List<Place> cities = new ArrayList<>();
        for (Place p : all) if (p.isCity()) cities.add(p);
        cities.sort(Comparator.comparingDouble(p -> km(lat, lng, p.lat, p.lng)));
        return cities;
    }

    Place province(String name) {
        for (Place p : all) if (!p.isCity() && p.name.equals(name)) return p;
        return null;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static Map<String, Object> result(Place p) {
        List<Object> types = new ArrayList<>();
        types.add(p.isCity() ? "locality" : "administrative_area_level_1");
        types.add("political");
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("lat", p.lat);
        location.put("lng", p.lng);
        Map<String, Object> geometry = new LinkedHashMap<>();
        geometry.put("location", location);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("types", types);
        r.put("formatted_address", p.address());
        r.put("geometry", geometry);
        return r;
    }
}
