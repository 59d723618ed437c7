/*
 * Drives the route, map and time machine screens end to end against the stub server, waiting on
 * asynchronous lookups before checking views against the JSON that each screen kept. Route tests
 * pick places through the geocoder suggestions with pick(), then search and compare rows with
 * routeData. Some tests repoint a URL with Steps.push to force a timeout or failure. Time machine
 * tests go through the picker and the city pick, or use ask() to replay the city message directly.
 * Because activity handlers are static, setUp resets them before each test.
 */
package com.app.weatherclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.ServerSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Road weather, satellite maps, time machine, each from its screen. */
@RunWith(RobolectricTestRunner.class)
public class RoadMapTest {
    /**
     * One stub server serves the whole class, so a test that needs a different answer repoints a
     * URL with Steps.push instead of starting another server.
     */
    @ClassRule
    public static final ExternalResource server = Steps.serverRule(null);

    @Before
    public void setUp() {
        Steps.freshHandlers();
        // The handler is static and would still point at an earlier test's activity. Clearing it
        // leaves the newly launched activity to set its own, which ask() then messages.
        TimeMachineActivity.mHandler = null;
    }

    /** Types a name, waits for the server geocoder's suggestion (shown) and picks it from the drop-down. */
    static void pick(AutoCompleteTextView box, String name, String shown) {
        box.requestFocus();
        box.setText(name);
        // Suggestions arrive from a server lookup, so the wait ends only when the first one starts
        // with the expected name. Typing the Latin "Tehran" must still yield the suggestion with
        // the Persian name.
        Steps.waitFor(() -> box.getAdapter().getCount() > 0 && String.valueOf(box.getAdapter().getItem(0)).startsWith(shown));
        box.showDropDown();
        // Gives the drop-down time to appear. Selecting row 0 and then calling performCompletion
        // picks the item the way a tap on it would.
        Steps.settle(200);
        box.setListSelection(0);
        box.performCompletion();
    }

    @Test
    public void routeSearchShowsTheDurationAndEachPointsWeatherInTheChosenUnits() throws Exception {
        Context ctx = Steps.context();
        // Unit code 2 is set for both temperature and speed. The row checks below expect these to
        // show as F and MPH.
        new PrefClass().setUnit(ctx, 2);
        new PrefClass().setSpeedUnit(ctx, 2);
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // Adds a package with the maps app's name to the shadow package manager before the screen
        // opens. The map tap later must start a geo view intent.
        shadowOf(ctx.getPackageManager()).installPackage(maps);
        RouteActivity route = Steps.launch(RouteActivity.class, null);
        View search = route.findViewById(R.id.l_search_btn);

        // The same place twice: the server's message, and no route.
        pick(route.findViewById(R.id.txt_orig), "تهران", "تهران");
        // The search button stays hidden until both the origin and the destination hold a pick.
        assertEquals(View.GONE, search.getVisibility());
        pick(route.findViewById(R.id.txt_dest), "Tehran", "تهران");
        assertEquals(View.VISIBLE, search.getVisibility());
        search.performClick();
        Steps.waitFor(() -> "مبدا و مقصد یکسان است".equals(ShadowToast.getTextOfLatestToast()));
        ListView list = route.findViewById(R.id.route_list);
        // The server rejects identical ends, so no adapter is set and the list stays empty.
        assertNull(list.getAdapter());

        pick(route.findViewById(R.id.txt_dest), "تبریز", "تبریز");
        search.performClick();
        Steps.waitFor(() -> list.getAdapter() != null);
        Steps.settle(600);
        assertEquals(View.VISIBLE, route.findViewById(R.id.l_duration).getVisibility());
        assertEquals(View.GONE, search.getVisibility());
        // Element 0 of route_data holds the trip summary and later elements hold the points. So
        // the list has length − 1 rows, and row r shows points[r + 1]; for example, 4 elements
        // give 3 rows, and the last row shows element 3.
        JSONArray points = new JSONObject(route.routeData).getJSONArray("route_data");
        assertEquals(points.getJSONObject(0).getString("distance_text") + "(" + points.getJSONObject(0).getString("duration_text") + ")",
                Steps.text(route, R.id.txt_duration));
        assertEquals(points.length() - 1, list.getAdapter().getCount());
        int last = list.getAdapter().getCount() - 1;
        JSONObject end = points.getJSONObject(last + 1);
        View row = Steps.row(list, last);
        assertEquals("تبریز", Steps.text(row, R.id.txt_position_name));
        assertEquals(end.getString("wrt_initial_time_fa"), Steps.text(row, R.id.txt_later_time_desc));
        assertEquals("(" + end.getString("point_human_time") + ")", Steps.text(row, R.id.txt_later_exat_time));
        JSONObject weather = end.getJSONObject("weather_data");
        assertEquals(weather.getString("w_summary_fa"), Steps.text(row, R.id.txt_w_desc));
        // Temperature is rounded but wind is truncated. For example, 71.6 shows as "72F", wind 9.9
        // as "9 MPH", and humidity 0.43 as "43%".
        assertEquals(Math.round(weather.getDouble("w_temperature")) + "F", Steps.text(row, R.id.txt_w_temp) + Steps.text(row, R.id.txt_w_unit));
        assertEquals((int) weather.getDouble("w_windSpeed") + " MPH", Steps.text(row, R.id.txt_w_wind) + Steps.text(row, R.id.txt_w_wunit));
        assertEquals(Math.round(weather.getDouble("w_humidity") * 100) + "%", Steps.text(row, R.id.txt_w_humidity));

        row.findViewById(R.id.l_map).performClick();
        Intent geo = Steps.nextStarted(route);
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The expected prefix formats the parsed end_lat as a double, so a JSON value written with
        // trailing zeros still matches the number in the URI.
        assertTrue(geo.getData().toString().startsWith("geo:" + Double.parseDouble(end.getString("end_lat")) + ","));

        // An emptied box drops the route and offers no search.
        ((TextView) route.findViewById(R.id.txt_orig)).setText("");
        assertNull(list.getAdapter());
        assertEquals(View.GONE, route.findViewById(R.id.l_duration).getVisibility());
        assertEquals(View.GONE, search.getVisibility());
    }

    @Test
    public void aSearchThatTimedOutCanBeMadeAgain() throws Exception {
        // Port 0 binds a free port. The socket accepts connections but never answers, so the route
        // request hangs until the client gives up.
        try (ServerSocket silent = new ServerSocket(0)) {
            Steps.push("route_link_url", "http://localhost:" + silent.getLocalPort() + "/route");
            RouteActivity route = Steps.launch(RouteActivity.class, null);
            pick(route.findViewById(R.id.txt_orig), "تهران", "تهران");
            pick(route.findViewById(R.id.txt_dest), "تبریز", "تبریز");
            View search = route.findViewById(R.id.l_search_btn);
            search.performClick();
            // Long enough for the request's time limit to run out; the toast asserted next is the
            // message shown when that happens.
            Steps.settle(41000);
            assertEquals("دریافت اطلاعات زیاد طول کشید! لطفا اتصال اینترنت خود را بررسی نمایید", ShadowToast.getTextOfLatestToast());

            // Pointing back at the working route and tapping again must fill the list, which shows
            // the timeout left the search usable.
            Steps.push("route_link_url", "http://localhost:18080/route");
            search.performClick();
            ListView list = route.findViewById(R.id.route_list);
            Steps.waitFor(() -> list.getAdapter() != null);
        }
    }

    @Test
    public void aFailedSearchShowsNoEarlierRoute() {
        RouteActivity route = Steps.launch(RouteActivity.class, null);
        pick(route.findViewById(R.id.txt_orig), "تهران", "تهران");
        pick(route.findViewById(R.id.txt_dest), "تبریز", "تبریز");
        View search = route.findViewById(R.id.l_search_btn);
        search.performClick();
        ListView list = route.findViewById(R.id.route_list);
        // A first successful search leaves an adapter in place, so the failure below has an
        // earlier route to clear.
        Steps.waitFor(() -> list.getAdapter() != null);

        // Now the server answers with a plain-text error page.
        Steps.push("route_link_url", "http://localhost:18080/none");
        // The destination is picked again because a successful search hides the search button, as
        // the first test asserts.
        pick(route.findViewById(R.id.txt_dest), "تبریز", "تبریز");
        search.performClick();
        Steps.waitFor(() -> "مشکلی پیش آمده است".equals(ShadowToast.getTextOfLatestToast()));
        // The earlier route's adapter is removed rather than left showing next to the error toast.
        assertNull(list.getAdapter());
    }

    @Test
    public void anErrorAnswerEndsTheSuggestionLookup() throws Exception {
        // The reverse geocoder asked without lat and lng answers with an error_message.
        Steps.push("natcity_autocomplete_url", "http://localhost:18080/reverse?");
        AutoCompleteTextView box = Steps.launch(RouteActivity.class, null).findViewById(R.id.txt_orig);
        // The filter runs on a worker thread, as the adapter does for a user. The error answer
        // must end with no suggestions rather than a stuck or crashed lookup.
        Steps.filterOnAWorker(box, "تهران");
        assertEquals(0, box.getAdapter().getCount());
    }

    @Test
    public void eachMapChoiceLoadsItsPageAndIsRememberedNextTime() {
        MapActivity map = Steps.launch(MapActivity.class, null);
        WebView web = map.findViewById(R.id.webView_temp);
        // Without a saved choice, the screen opens on the first entry, temp.
        assertEquals("http://localhost:18080/pages/map/temp", shadowOf(web).getLastLoadedUrl());
        String[] kinds = {"temp", "cloud", "forecast", "wind_speed", "ozone", "emoji"};
        Spinner spinner = map.findViewById(R.id.sp_map);
        // Walking from the last index down makes every selection a change, starting away from
        // index 0. Selecting the already chosen index 0 first would fire no listener.
        for (int k = kinds.length - 1; k >= 0; k--) {
            spinner.setSelection(k);
            Steps.settle(100);
            assertEquals("http://localhost:18080/pages/map/" + kinds[k], shadowOf(web).getLastLoadedUrl());
        }
        // Index 3 is wind_speed; the relaunch below must restore both the spinner and the page
        // from this choice.
        spinner.setSelection(3);
        Steps.settle(100);

        MapActivity again = Steps.launch(MapActivity.class, null);
        assertEquals(3, ((Spinner) again.findViewById(R.id.sp_map)).getSelectedItemPosition());
        assertEquals("http://localhost:18080/pages/map/wind_speed", shadowOf((WebView) again.findViewById(R.id.webView_temp)).getLastLoadedUrl());
    }

    @Test
    public void timeMachineShowsThePickedDaysWeatherForThePickedCity() throws Exception {
        Context ctx = Steps.context();
        TimeMachineActivity tm = Steps.launch(TimeMachineActivity.class, null);
        tm.findViewById(R.id.start_btn).performClick();
        Steps.settle(1000);
        assertEquals(View.VISIBLE, tm.findViewById(R.id.picker).getVisibility());
        // The picker opens on a date, and the year and day shown are recorded to compute the
        // expected result.
        int year = Integer.parseInt(Steps.text(tm, R.id.year_txt));
        int day = Integer.parseInt(Steps.text(tm, R.id.day_txt));
        tm.findViewById(R.id.year_down).performClick();
        tm.findViewById(R.id.month_down).performClick();
        String month = Steps.text(tm, R.id.month_txt);
        // Past the last day the picker stays on 30.
        for (int k = day; k <= 30; k++) {
            tm.findViewById(R.id.day_up).performClick();
        }
        assertEquals("30", Steps.text(tm, R.id.day_txt));

        tm.findViewById(R.id.btn_picker_yes).performClick();
        // Confirming the date sets the city-add flag to 1 and starts the city list for a pick.
        assertEquals(1, new PrefClass().getCityAdd(ctx));
        Intent toCities = Steps.nextStarted(tm);
        assertEquals(NatCityActivity.class.getName(), toCities.getComponent().getClassName());
        NatCityActivity cities = Steps.launch(NatCityActivity.class, toCities);
        pick(cities.findViewById(R.id.autocomplete), "تبریز", "تبریز");
        // The city pick reaches this screen asynchronously, and the weather panel appears only
        // after the fetch finishes.
        Steps.waitFor(() -> tm.findViewById(R.id.w_layout).getVisibility() == View.VISIBLE);
        assertTrue(cities.isFinishing());

        assertEquals("تبریز", Steps.text(tm, R.id.txt_city_name));
        assertEquals(String.valueOf(year - 1), Steps.text(tm, R.id.txt_year));
        assertEquals(month, Steps.text(tm, R.id.txt_month_name));
        assertEquals("30", Steps.text(tm, R.id.txt_day));
        JSONObject now = new JSONObject(tm.weatherdata).getJSONObject("currently");
        // 38.08 is the picked city's latitude, which ties the stored weather data to the city
        // chosen.
        assertEquals(38.08, new JSONObject(tm.weatherdata).getDouble("latitude"), 1e-9);
        // The server reports Fahrenheit and the panel shows Celsius, rounded. For example, 50
        // becomes (50 − 32) × 5/9 = 10, shown as "10C".
        assertEquals(Math.round((now.getDouble("temperature") - 32) * 5 / 9) + "C", Steps.text(tm, R.id.txt_day_temp) + Steps.text(tm, R.id.txt_unit));
        assertEquals(Math.round(now.getDouble("humidity") * 100) + "%", Steps.text(tm, R.id.txt_humidity));
        assertEquals(Math.round(now.getDouble("cloudCover") * 100) + " درصد", Steps.text(tm, R.id.txt_cloud));
        assertEquals(new ConversationClass().toKM(now.getString("windSpeed")) + " کیلومتر در ساعت", Steps.text(tm, R.id.txt_wind));
        assertTrue(Steps.text(tm, R.id.txt_perceip).length() > 0);
        assertTrue(shadowOf(((android.widget.ImageView) tm.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId() != 0);

        tm.findViewById(R.id.share_btn).performClick();
        // Share starts a chooser, and the text to send sits in the intent carried under
        // EXTRA_INTENT.
        Intent shared = Steps.nextStarted(tm).getParcelableExtra(Intent.EXTRA_INTENT);
        String body = shared.getStringExtra(Intent.EXTRA_TEXT);
        // The message repeats the humidity figure with the percent sign replaced by the word the
        // body uses for it.
        assertTrue(body, body.contains("شهر تبریز") && body.contains(month + " " + (year - 1)) && body.contains(Steps.text(tm, R.id.txt_humidity).replace("%", " درصد")));

        // Retry returns to the start state. The weather panel is made INVISIBLE, not GONE.
        tm.findViewById(R.id.retry_btn).performClick();
        assertEquals(View.VISIBLE, tm.findViewById(R.id.start_btn).getVisibility());
        assertEquals(View.INVISIBLE, tm.findViewById(R.id.w_layout).getVisibility());
    }

    /** Start, the picker's date as it opens, and the city pick's message (as NatCityActivity sends it). */
    static void ask(TimeMachineActivity tm) {
        tm.findViewById(R.id.start_btn).performClick();
        Steps.settle(1000);
        // The current task object is kept so the wait below can tell a new query from one that had
        // already finished.
        AsyncTask<Void, Integer, Boolean> before = tm.get_weather;
        // Message 1 is what the city pick sends. ask() depends on the handler set by the activity
        // launched in this test.
        TimeMachineActivity.mHandler.sendEmptyMessage(1);
        // Identity is checked as well as status, because an earlier task already in FINISHED state
        // would otherwise end the wait at once.
        Steps.waitFor(() -> tm.get_weather != before && tm.get_weather.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void timeMachineKeepsItsResultPastTheFullAdAndAFailedQueryOffersStartAgain() {
        Context ctx = Steps.context();
        // The help is marked as seen and the city is preset as latitude "and" longitude, so the
        // query runs without the picker's city step.
        new PrefClass().setHelpMachine(ctx, 1);
        new PrefClass().setTimeCity(ctx, "38.08and46.29");
        new PrefClass().setTimeCityName(ctx, "تبریز");
        // With v2_fulladad13 set to 1, a dialog follows the result; dismissing it must leave the
        // activity open with the weather still shown.
        Steps.push("v2_fulladad13", "1");
        TimeMachineActivity tm = Steps.launch(TimeMachineActivity.class, null);
        ask(tm);
        assertEquals(View.VISIBLE, tm.findViewById(R.id.w_layout).getVisibility());
        Steps.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        Steps.settle(100);
        assertFalse(tm.isFinishing());

        tm.findViewById(R.id.retry_btn).performClick();
        // Nothing listens on port 1 here, so the connection fails at once instead of timing out.
        Steps.push("timemachine_url", "http://localhost:1/timemachine?");
        ask(tm);
        assertEquals("مشکلی پیش آمده است", ShadowToast.getTextOfLatestToast());
        // After a failure, both the weather panel and the loading indicator are hidden, and only
        // the start button offers another try.
        assertEquals(View.INVISIBLE, tm.findViewById(R.id.w_layout).getVisibility());
        assertEquals(View.INVISIBLE, tm.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, tm.findViewById(R.id.start_btn).getVisibility());
    }
}
