/*
 * Network layer that fetches forecasts, runs updates, loads the store list and sends purchases,
 * and reports to the screens only through their static Handlers. Each public call wraps its work
 * in an AsyncTask on the thread pool, so several may run at once. doInBackground uses the shared
 * helpers fetchCity, request, validJson and setLastUpdate, and onPostExecute sends message codes
 * with send, which skips screens whose Handler is null. fetchCity writes each forecast under
 * WeatherClass.lock, and UpdateTask raises PrefClass.updating for the length of an update.
 */
package com.app.weatherclock;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Client of the weather and store server. Each call runs its network and database work in an
 * AsyncTask, so it may be called from the UI thread; the screens' handlers are told in
 * onPostExecute, on the UI thread, once the work has ended.
 */
public class ApiClass {

    public PrefClass pref = new PrefClass();

    /**
     * Fetches one city's forecast and stores it. newcity 1 also adds the city to the saved
     * locations. The first saved city becomes the current one.
     */
    public void getWeather(final Context cont, final String cityid, final int newcity) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Nothing is saved or made current unless the forecast itself was fetched and
                // stored.
                boolean ok = fetchCity(cont, cityid);
                if (ok) {
                    if (newcity == 1) {
                        DatabaseClass db = new DatabaseClass();
                        db.addCity(cont, cityid);
                    }
                    // String.valueOf lets the stored current city be compared with "0", the value
                    // that means none has been set yet.
                    if (String.valueOf(pref.getCurrentCity(cont)).equals("0")) {
                        pref.setCurrentCity(cont, cityid);
                    }
                    setLastUpdate(cont);
                }
                return ok;
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                if (ok) {
                    // 3 stops the loading of the picking screens, 6 closes them; the lists and the
                    // drawer reload so the new city shows.
                    send(CityActivity.mHandler, 3);
                    send(CityActivity.mHandler, 6);
                    send(NatCityActivity.mHandler, 3);
                    send(NatCityActivity.mHandler, 6);
                    send(PlacesActivity.mHandler, 1);
                    send(MainActivity.mHandler, 1);
                    send(OfflineActivity.mHandler, 1);
                } else {
                    // On failure the picking screens get 1 and the offline screen gets 2;
                    // MainActivity is not told.
                    send(CityActivity.mHandler, 1);
                    send(NatCityActivity.mHandler, 1);
                    send(OfflineActivity.mHandler, 2);
                }
                // Taps on the city lists work again either way.
                send(CityAdapter.mHandler, 1);
                send(NatCityAdapter.mHandler, 1);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Updates the comma separated cities. MainActivity spins its update icon meanwhile and
     * reloads when something was stored; HelloActivity gets message 1 when the update ends,
     * whether it failed or not.
     */
    public void updateWeather(final Context cont, final String cityids) {
        // Sent from the caller's thread before the task starts, so the icon spins at once.
        send(MainActivity.mHandler, 2);
        new UpdateTask(cont, cityids) {
            @Override
            protected void onPostExecute(Boolean ok) {
                // 3 is sent whatever the outcome, so the spinning always ends; 4 is sent only when
                // at least one city was stored.
                send(MainActivity.mHandler, 3);
                if (ok) {
                    send(MainActivity.mHandler, 4);
                }
                send(HelloActivity.mHandler, 1);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The background service's update: the same work, and only the clock is told to reload.
     */
    public void updateWeatherService(final Context cont, final String cityids) {
        new UpdateTask(cont, cityids) {
            @Override
            protected void onPostExecute(Boolean ok) {
                if (ok) {
                    send(MainActivity.mHandler, 4);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Posts the store's item list (JSON text) to MarketActivity.marketHandler as msg.obj. When
     * the server gives no list, MarketActivity only stops its loading (message 3).
     */
    public void getMarket(final Context cont, final String email) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                RestClient client = new RestClient(pref.getSettingV2_string(cont, "market_url"));
                // String.valueOf sends the text "null" when no email is given.
                client.AddParam("email", String.valueOf(email));
                return validJson(request(client, RestClient.RequestMethod.GET));
            }

            @Override
            protected void onPostExecute(String market) {
                // The list needs marketHandler; when that handler is gone or there is no list, the
                // code falls back to message 3 on mHandler, which send skips if it is null too.
                if (market != null && MarketActivity.marketHandler != null) {
                    Message msg = MarketActivity.marketHandler.obtainMessage();
                    msg.obj = market;
                    MarketActivity.marketHandler.sendMessage(msg);
                } else {
                    send(MarketActivity.mHandler, 3);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the stored purchase to the server. Once the server has it, the purchase is marked
     * sent (setPurchaseCompleted) and MarketActivity gets 2 for a new purchase (action 0) or 5
     * for one left over from before (action 1); 4 when it could not be sent.
     */
    public void setPurchase(final Context cont, final int action) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                DatabaseClass db = new DatabaseClass();
                ArrayList<String> purchase = db.getPurchase(cont);
                // Fewer than nine stored fields means no complete purchase, so nothing is sent.
                // The fields go out in their stored order, matched to the names by index.
                if (purchase.size() < 9) {
                    return false;
                }
                RestClient client = new RestClient(pref.getSettingV2_string(cont, "purchase_url"));
                String[] names = {"email", "phone", "sku", "time", "orderid", "token", "arg1", "arg2", "arg3"};
                for (int i = 0; i < names.length; i++) {
                    client.AddParam(names[i], purchase.get(i));
                }
                // The server answers {"purchase": "ok"} once it has the purchase.
                try {
                    // A failed request, an answer that is not JSON, or any value other than ok
                    // counts as not sent, and the purchase stays unmarked.
                    if (!new JSONObject(request(client, RestClient.RequestMethod.POST)).optString("purchase").equals("ok")) {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                // Marked only after the server has confirmed it.
                db.setPurchaseCompleted(cont);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                if (ok) {
                    send(MarketActivity.mHandler, action == 0 ? 2 : 5);
                } else {
                    send(MarketActivity.mHandler, 4);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches and stores each city of the list; true when at least one was stored.
     * PrefClass.updating is 1 meanwhile, which MainActivity shows while it loads.
     */
    class UpdateTask extends AsyncTask<Void, Void, Boolean> {
        final Context cont;
        final String cityids;

        UpdateTask(Context cont, String cityids) {
            this.cont = cont;
            this.cityids = cityids;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean stored = false;
            // Set just before the try, so the finally always resets it, even when a fetch throws.
            PrefClass.updating = 1;
            try {
                // String.valueOf turns a null list into "null", which fails as a city id. Blanks
                // from extra commas are skipped: "12, 35.7and51.4,," fetches only "12" and
                // "35.7and51.4".
                for (String cityid : String.valueOf(cityids).split(",")) {
                    // One failed city doesn't stop the others.
                    if (!cityid.trim().equals("") && fetchCity(cont, cityid.trim())) {
                        stored = true;
                    }
                }
                // The time is stored only when something was, so a run where every city failed
                // keeps the older time.
                if (stored) {
                    setLastUpdate(cont);
                }
            } finally {
                PrefClass.updating = 0;
            }
            return stored;
        }
    }

    /**
     * GETs the weather URL with the city's lat and lng and stores the forecast in the city's
     * row. The id is either "<lat>and<lng>" (a city found by name or place) or a row of the city
     * table. False when the city is unknown or the server gives no JSON.
     */
    boolean fetchCity(Context cont, String cityid) {
        String lat, lng;
        try {
            // For example, "35.7and51.4" gives lat "35.7" and lng "51.4"; the text on each side of
            // the first "and" is taken as is, without checks.
            if (cityid.contains("and")) {
                lat = cityid.substring(0, cityid.indexOf("and"));
                lng = cityid.substring(cityid.indexOf("and") + 3);
            } else {
                DatabaseClass db = new DatabaseClass();
                // An id that is not a number, or a row with fewer than two values, throws and is
                // caught below, which returns false.
                ArrayList<String> info = db.getcityinfo(cont, Integer.parseInt(cityid));
                lat = info.get(0);
                lng = info.get(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        RestClient client = new RestClient(pref.getSettingV2_string(cont, "weather_url"));
        client.AddParam("lat", lat);
        client.AddParam("lng", lng);
        String json = validJson(request(client, RestClient.RequestMethod.GET));
        if (json == null) {
            return false;
        }
        // The same lock WeatherClass reads under, so no screen reads a half written row.
        WeatherClass.lock.lock();
        // The finally releases the lock even when the database write throws.
        try {
            DatabaseClass db = new DatabaseClass();
            db.updateCity(cont, cityid, pref.encodejson(json));
        } finally {
            WeatherClass.lock.unlock();
        }
        return true;
    }

    /**
     * The last update as the text the screens show (Shamsi date and time, e.g. "1403/05/12
     * 14:30") and as unix seconds, which HelloActivity compares with the current time.
     */
    void setLastUpdate(Context cont) {
        // One Date serves both formats, so the date and the time describe the same moment; both
        // formats use the device's time zone.
        Date now = new Date();
        SimpleDateFormat miladi = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        pref.setLastUpdate(cont, PersianDate.getShamsi(miladi.format(now)) + " " + time.format(now));
        // Unix seconds don't depend on the zone; for example, 1700000000123 ms is stored as
        // 1700000000.
        pref.setLastUpdateUnix(cont, Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() / 1000L);
    }

    /**
     * The server's answer, or null when the request failed.
     */
    String request(RestClient client, RestClient.RequestMethod method) {
        // Every exception, network errors included, becomes null, so callers only need to check
        // for null.
        try {
            client.Execute(method);
            return client.getResponse();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The text when it is a JSON object, else null.
     */
    String validJson(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Only an object passes; a JSON array such as "[1]" also gives null.
            new JSONObject(text);
            return text;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A null handler means that screen isn't showing. Errors from sending are logged, not thrown,
     * so one screen can't stop the messages to the others.
     */
    void send(android.os.Handler handler, int what) {
        if (handler != null) {
            try {
                handler.sendEmptyMessage(what);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
