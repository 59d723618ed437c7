/*
 * Each accessor opens its SharedPreferences file by name on every call, so any Context of the app
 * sees the same values. Setters use commit(), which returns only after the value is written.
 * Server settings are read through getSettingV2_*, which try the pushed string and then the lazily
 * parsed defaults. The notification setters write into that same string store under fixed keys.
 * The other pairs are plain int or string values, with the default given in each getter.
 */
package com.app.weatherclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The app's stored flags and values (SharedPreferences "weatherclock") and the server settings
 * (SharedPreferences "settingv2"). A server setting reads as the value the server pushed, else
 * the default of res/raw/default_settings.json, else 0 / "". Every method takes a Context first.
 */
public class PrefClass {

    /**
     * 1 while ApiClass updates the saved cities; MainActivity then shows its update notice.
     */
    public static int updating = 0;

    /**
     * Parsed once per process and shared by all instances. It is only touched inside the
     * synchronized getDefaults.
     */
    private static JSONObject defaults;

    /**
     * Opened by name on every call. The platform hands back the same cached instance for a name,
     * so repeated calls are cheap.
     */
    private SharedPreferences prefs(Context cont) {
        return cont.getSharedPreferences("weatherclock", Context.MODE_PRIVATE);
    }

    private SharedPreferences settings(Context cont) {
        return cont.getSharedPreferences("settingv2", Context.MODE_PRIVATE);
    }

    /**
     * The default applies only while the key has never been written. Once written, even 0 is
     * returned as stored.
     */
    private int getInt(Context cont, String key, int def) {
        return prefs(cont).getInt(key, def);
    }

    /**
     * commit() blocks until the write is done, so the value is stored before the caller's next
     * step runs.
     */
    private void setInt(Context cont, String key, int value) {
        prefs(cont).edit().putInt(key, value).commit();
    }

    private String getString(Context cont, String key, String def) {
        return prefs(cont).getString(key, def);
    }

    /**
     * Writing null removes the key, after which the getter returns its default again.
     */
    private void setString(Context cont, String key, String value) {
        prefs(cont).edit().putString(key, value).commit();
    }

    //###### SERVER SETTINGS ########

    /**
     * The defaults file, read once. A file that is missing or does not parse gives no defaults.
     */
    private static synchronized JSONObject getDefaults(Context cont) {
        // Synchronized so two threads reading their first setting do not both parse the file.
        // After the first call the same object is returned.
        if (defaults == null) {
            try {
                InputStream in = cont.getResources().openRawResource(R.raw.default_settings);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // The file is read in 4096-byte chunks to the end and decoded as UTF-8 in one
                // step, so a multi-byte character split across chunks stays intact.
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
                defaults = new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
                // The empty object is cached like a parsed one, so the file is not retried. Every
                // opt lookup then falls through to 0 or "".
                defaults = new JSONObject();
            }
        }
        return defaults;
    }

    /**
     * The pushed value when it is a number, else the file's default, else 0.
     */
    public int getSettingV2_int(Context cont, String key) {
        // Pushed values are always stored as strings, whatever the setting's type, and the parse
        // below turns them into ints.
        String pushed = settings(cont).getString(key, null);
        if (pushed != null) {
            try {
                // Surrounding spaces are allowed, so " 15 " reads as 15, while "15a" falls through
                // to the default.
                return Integer.parseInt(pushed.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // optInt also accepts a number written as JSON text, so a default of "30" gives 30.
        return getDefaults(cont).optInt(key, 0);
    }

    public String getSettingV2_string(Context cont, String key) {
        String pushed = settings(cont).getString(key, null);
        if (pushed != null) {
            // Any pushed string wins, even an empty one, so a pushed "" hides the file's default.
            return pushed;
        }
        // optString turns a non-string default into text, so 30 gives "30".
        return getDefaults(cont).optString(key, "");
    }

    /**
     * One setting as the server sends it: three entries keyed "type", "name" and "value" (the
     * fields of one JSON object, in any order). The value is stored under the name; the type
     * ("int" or "string") only tells which getter the screens read it with.
     */
    public void setSettingV2(Context cont, ArrayList<SettingV2Data> data) {
        // For example, entries type=int, name=main_notif_delay and value=30 store "30" under
        // main_notif_delay, which getSettingV2_int then returns as 30.
        String name = null;
        String value = null;
        // Entries with other keys are skipped, and when a key repeats the last one wins.
        for (SettingV2Data item : data) {
            if ("name".equals(item.key)) {
                name = item.value;
            } else if ("value".equals(item.key)) {
                value = item.value;
            }
        }
        // Nothing is stored unless both a name and a value arrived.
        if (name != null && value != null) {
            putSettingV2(cont, name, value);
        }
    }

    private void putSettingV2(Context cont, String name, String value) {
        // Shared by setSettingV2 and the notification setters, so both write the store that
        // getSettingV2_* reads.
        settings(cont).edit().putString(name, value).commit();
    }

    /**
     * The "setting" notifications: plain integer values by key, 0 until set.
     */
    public void setSetting(Context cont, String key, int value) {
        // The prefix keeps these keys apart from the app's own flags: key "x" is stored as
        // "setting_x".
        setInt(cont, "setting_" + key, value);
    }

    public int getSetting(Context cont, String key) {
        // A key that was never sent also reads 0, so callers cannot tell it apart from a pushed 0.
        return getInt(cont, "setting_" + key, 0);
    }

    /**
     * The "sys" notifications and the notification switch write server settings, so the code
     * that reads them through getSettingV2_* sees the new value.
     */
    public void setNotifDelay(Context cont, int delay) {
        // Stored as text, so 30 becomes "30" and getSettingV2_int reads it back as 30.
        putSettingV2(cont, "main_notif_delay", String.valueOf(delay));
    }

    public void setNotifServer(Context cont, String url) {
        // The URL is stored as given. Passing null removes the pushed value, so the file's default
        // applies again.
        putSettingV2(cont, "notif_server_url", url);
    }

    public void setUpdateServer(Context cont, String url) {
        putSettingV2(cont, "weather_url", url);
    }

    public void setAirLink(Context cont, String url) {
        putSettingV2(cont, "air_url", url);
    }

    /**
     * Stored as it comes; the six map pages keep their own map_link_*_url settings.
     */
    public void setMapLink(Context cont, String link) {
        // Unlike the setters above, this writes to the app's own store, not to the server-settings
        // layer.
        setString(cont, "maplink", link);
    }

    //###### NETWORK AND JSON ########

    public boolean isOnline(Context cont) {
        ConnectivityManager cm = (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only a network that is connected now counts. One that is still connecting counts as
        // offline.
        return info != null && info.isConnected();
    }

    /**
     * The forecast and server replies are stored and read as plain JSON text, so both return the
     * text unchanged (null stays null).
     */
    public String encodejson(String json) {
        return json;
    }

    public String decodejson(String json) {
        return json;
    }

    //###### START-UP AND HELP ########

    /**
     * 0 until HelpActivity has run once.
     */
    public int getfirstrun(Context cont) {
        return getInt(cont, "firstrun", 0);
    }

    public void setfirstrun(Context cont, int value) {
        setInt(cont, "firstrun", value);
    }

    /**
     * 0 until HelloActivity has built the database.
     */
    public int getDatabase(Context cont) {
        return getInt(cont, "database", 0);
    }

    public void setDatabase(Context cont, int value) {
        setInt(cont, "database", value);
    }

    public void setVersioncode(Context cont, int value) {
        setInt(cont, "versioncode", value);
    }

    /**
     * The app version whose help was last shown; MainActivity opens help when it is older.
     */
    public int getHelpVersion(Context cont) {
        // Compared with the app's version code, so help last shown for code 12 opens again once
        // the code reaches 13.
        return getInt(cont, "helpversion", 0);
    }

    public void setHelpVersion(Context cont, int value) {
        setInt(cont, "helpversion", value);
    }

    /**
     * 1 when help is opened from a screen rather than on the first run.
     */
    public int getHelpMode(Context cont) {
        return getInt(cont, "helpmode", 0);
    }

    public void setHelpMode(Context cont, int value) {
        setInt(cont, "helpmode", value);
    }

    public int getv4Init(Context cont) {
        return getInt(cont, "v4init", 0);
    }

    public void setv4Init(Context cont, int value) {
        setInt(cont, "v4init", value);
    }

    public int getGooglePlayCheck(Context cont) {
        return getInt(cont, "googleplaycheck", 0);
    }

    public void setGooglePlayCheck(Context cont, int value) {
        setInt(cont, "googleplaycheck", value);
    }

    // One-time hints: 0 until the hint has been shown.

    public int getHelpPlaces(Context cont) {
        return getInt(cont, "helpplaces", 0);
    }

    public void setHelpPlaces(Context cont, int value) {
        setInt(cont, "helpplaces", value);
    }

    public int getHelpMachine(Context cont) {
        return getInt(cont, "helpmachine", 0);
    }

    public void setHelpMachine(Context cont, int value) {
        setInt(cont, "helpmachine", value);
    }

    public int getGpsNotif(Context cont) {
        return getInt(cont, "gpsnotif", 0);
    }

    public void setGpsNotif(Context cont, int value) {
        setInt(cont, "gpsnotif", value);
    }

    public int getSearchNotif(Context cont) {
        return getInt(cont, "searchnotif", 0);
    }

    public void setSearchNotif(Context cont, int value) {
        setInt(cont, "searchnotif", value);
    }

    //###### CITY AND UNITS ########

    /**
     * The current city's id; "0" when no city is current.
     */
    public String getCurrentCity(Context cont) {
        return getString(cont, "currentcity", "0");
    }

    public void setCurrentCity(Context cont, String id) {
        setString(cont, "currentcity", id);
    }

    /**
     * The current city's IANA time zone; Tehran until a city's forecast has set it.
     */
    public String getCurrentTimezone(Context cont) {
        return getString(cont, "currenttimezone", "Asia/Tehran");
    }

    public void setCurrentTimezone(Context cont, String zone) {
        // Stored as given, with no check that the zone id is valid.
        setString(cont, "currenttimezone", zone);
    }

    /**
     * 1 Celsius, 2 Fahrenheit.
     */
    public int getUnit(Context cont) {
        // OfflineActivity shows any value other than 1 as Fahrenheit.
        return getInt(cont, "unit", 1);
    }

    public void setUnit(Context cont, int value) {
        setInt(cont, "unit", value);
    }

    /**
     * 1 km/h, 2 mph.
     */
    public int getSpeedUnit(Context cont) {
        // OfflineActivity shows any value other than 1 in miles per hour.
        return getInt(cont, "speedunit", 1);
    }

    public void setSpeedUnit(Context cont, int value) {
        setInt(cont, "speedunit", value);
    }

    /**
     * What a city picked in the city lists is for: 0 add it, 1 time machine, 2 store, 3 offline.
     */
    public int getCityAdd(Context cont) {
        return getInt(cont, "cityadd", 0);
    }

    /**
     * Set just before the city lists open, as OfflineActivity does with 3, so the pick is routed
     * to the right place.
     */
    public void setCityAdd(Context cont, int value) {
        setInt(cont, "cityadd", value);
    }

    public int getSelectedProvince(Context cont) {
        return getInt(cont, "selectedprovince", 0);
    }

    public void setSelectedProvince(Context cont, int value) {
        setInt(cont, "selectedprovince", value);
    }

    // Cities picked for the time machine, the store and the offline screen: "<lat>and<lng>" or a
    // saved city's id.

    public String getTimeCity(Context cont) {
        return getString(cont, "timecity", "");
    }

    public void setTimeCity(Context cont, String id) {
        setString(cont, "timecity", id);
    }

    public String getTimeCityName(Context cont) {
        // Kept beside the time-machine city because a "<lat>and<lng>" id carries no name.
        return getString(cont, "timecityname", "");
    }

    public void setTimeCityName(Context cont, String name) {
        setString(cont, "timecityname", name);
    }

    public String getMarketCity(Context cont) {
        return getString(cont, "marketcity", "");
    }

    public void setMarketCity(Context cont, String id) {
        setString(cont, "marketcity", id);
    }

    public String getOfflineCity(Context cont) {
        // Empty until a city is picked; OfflineActivity treats empty the same as "0" and asks for
        // a city.
        return getString(cont, "offlinecity", "");
    }

    public void setOfflineCity(Context cont, String id) {
        setString(cont, "offlinecity", id);
    }

    //###### UPDATES ########

    /**
     * 1 when the stored forecast does not cover the present (jsonClass sets it), else 0.
     */
    public int getUpdate(Context cont) {
        return getInt(cont, "update", 0);
    }

    public void setUpdate(Context cont, int value) {
        setInt(cont, "update", value);
    }

    /**
     * The last update as text for the screens; null until the first update.
     */
    public String getLastUpdate(Context cont) {
        return getString(cont, "lastupdate", null);
    }

    public void setLastUpdate(Context cont, String text) {
        setString(cont, "lastupdate", text);
    }

    /**
     * The last update in unix seconds; 0 until the first update.
     */
    public long getLastUpdateUnix(Context cont) {
        // Stored as a long in seconds, not milliseconds, so one hour later is 3600 more.
        return prefs(cont).getLong("lastupdateunix", 0L);
    }

    public void setLastUpdateUnix(Context cont, long seconds) {
        prefs(cont).edit().putLong("lastupdateunix", seconds).commit();
    }

    //###### NOTIFICATIONS ########

    /**
     * The status-bar notification: 1 on (the default), 0 off.
     */
    public int getNotifStatus(Context cont) {
        return getInt(cont, "notifstatus", 1);
    }

    public void setNotifStatus(Context cont, int value) {
        setInt(cont, "notifstatus", value);
    }

    /**
     * The id of the message NotifContentActivity shows.
     */
    public int getCurrentNotif(Context cont) {
        return getInt(cont, "currentnotif", 0);
    }

    public void setCurrentNotif(Context cont, int id) {
        setInt(cont, "currentnotif", id);
    }

    /**
     * The page LinkActivity shows.
     */
    public String getLink(Context cont) {
        return getString(cont, "link", "");
    }

    public void setLink(Context cont, String link) {
        setString(cont, "link", link);
    }

    public void setShowMainAd(Context cont, int value) {
        setInt(cont, "showmainad", value);
    }

    public int getGeocode(Context cont) {
        return getInt(cont, "geocode", 0);
    }

    public void setGeocode(Context cont, int value) {
        setInt(cont, "geocode", value);
    }

    public void setAirMapAnim(Context cont, int value) {
        setInt(cont, "airmapanim", value);
    }

    public int getMapOption(Context cont) {
        return getInt(cont, "mapoption", 0);
    }

    public void setMapOption(Context cont, int value) {
        setInt(cont, "mapoption", value);
    }

    /**
     * 1 when Persian text must be shaped by PersianReshape; nothing sets it, so text is shown
     * as it is.
     */
    public int getReshape(Context cont) {
        return getInt(cont, "reshape", 0);
    }

    //###### ACCOUNT AND STORE ########

    /**
     * The registered email; "" when not registered.
     */
    public String getEmail(Context cont) {
        return getString(cont, "email", "");
    }

    public void setEmail(Context cont, String email) {
        // Stored as typed; nothing here checks its format.
        setString(cont, "email", email);
    }

    public String getPhone(Context cont) {
        return getString(cont, "phone", "");
    }

    public void setPhone(Context cont, String phone) {
        setString(cont, "phone", phone);
    }

    /**
     * The push registration id; nothing sets it here, so ContactActivity sends none.
     */
    public String getRegId(Context cont) {
        return getString(cont, "regid", "");
    }

    // What the store's purchases unlock: 1 bought, 0 not.

    public void setShareAccess(Context cont, int value) {
        setInt(cont, "shareaccess", value);
    }

    public void setShowAd(Context cont, int value) {
        setInt(cont, "showad", value);
    }

    public void setOfflineAccess(Context cont, int value) {
        setInt(cont, "offlineaccess", value);
    }
}
