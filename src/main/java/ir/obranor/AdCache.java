/*
 * Builds the request URL from the ad type, count, this app's package, the test flag, the optional
 * id and tag, and any stored location, runs it through AdSession, and parses the answer. The cfg
 * settings are written before the ad list is read, so they are stored even when no ad passes the
 * filter. All work is static; the singleton carries no state.
 */
package ir.obranor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches ad lists from the ad server. The answer is {"cfg": {...}, "ads": [...]}: the settings
 * in cfg are stored for ObranorUtils, and of the ads only those whose app (key "package") is not
 * installed on the device are handed on.
 */
final class AdCache {
    // Settings the server may send, with their type: i int, l long, s string.
    private static final String[][] SETTINGS = {
            {"wm", "i"}, {"appcha", "i"}, {"trex", "i"}, {"exp", "l"}, {"wd", "s"}, {"prompt", "s"}};

    private static AdCache instance = null;

    private AdCache() {
    }

    static synchronized AdCache getInstance() {
        if (instance == null) instance = new AdCache();
        return instance;
    }

    /**
     * Ads of the type (1 banner, 2 app wall, 3 full screen, 5 video) for the placement tag, at
     * most count; adId asks for that ad alone. Empty when the server gives none or cannot be
     * reached (with useCache, the last answer for the same request is used then).
     */
    static ArrayList<JSONObject> fetchAds(Context context, int adType, String adId, String tag, int count, boolean useCache) throws JSONException {
        SharedPreferences prefs = ObranorUtils.getObranorPrefs(context);
        StringBuilder url = new StringBuilder("https://api.ad-network.example/v1/ad_receive.php");
        url.append("?type=").append(adType).append("&count=").append(count);
        url.append("&pkg=").append(encode(context.getPackageName()));
        // The test flag comes from the same preferences that ObranorUtils.getObranorPrefs returns.
        url.append("&test=").append(prefs.getBoolean("test", false) ? 1 : 0);
        if (adId != null) url.append("&id=").append(encode(adId));
        if (tag != null) url.append("&tag=").append(encode(tag));
        // Location is sent only when "lat" is stored, and both values go into the URL without
        // encoding.
        if (prefs.contains("lat")) {
            url.append("&lat=").append(prefs.getString("lat", "")).append("&lng=").append(prefs.getString("lng", ""));
        }

        AdSession session = new AdSession(context);
        session.url = url.toString();
        session.withCacheDir(context.getCacheDir().getAbsolutePath());
        session.useCache = useCache;
        String answer = session.execute();

        ArrayList<JSONObject> ads = new ArrayList<>();
        // A null answer (nothing received and nothing cached) gives the empty list.
        if (answer == null) {
            return ads;
        }
        JSONObject json = new JSONObject(answer);
        JSONObject cfg = json.optJSONObject("cfg");
        if (cfg != null) {
            SharedPreferences.Editor editor = prefs.edit();
            for (String[] setting : SETTINGS) {
                // Keys the server leaves out keep their stored values; a value of the wrong type
                // throws JSONException out of fetchAds.
                if (!cfg.has(setting[0])) continue;
                if (setting[1].equals("i")) editor.putInt(setting[0], cfg.getInt(setting[0]));
                else if (setting[1].equals("l")) editor.putLong(setting[0], cfg.getLong(setting[0]));
                else editor.putString(setting[0], cfg.getString(setting[0]));
            }
            // apply writes the settings in the background, but they are in memory for readers at
            // once.
            editor.apply();
        }
        JSONArray list = json.optJSONArray("ads");
        if (list == null) {
            return ads;
        }
        PackageManager pm = context.getPackageManager();
        for (int i = 0; i < list.length(); i++) {
            JSONObject ad = list.getJSONObject(i);
            // Ads without a "package" key are always kept.
            if (ad.has("package") && ObranorUtils.isInstalled(pm, ad.getString("package"))) {
                continue;
            }
            ads.add(ad);
        }
        return ads;
    }

    /**
     * If encoding fails, the raw value is put into the URL.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
