/*
 * Opens the air quality, offline, messages and link screens the way a user reaches them, and
 * checks what each shows against the stub server and the local database. Each test gets its own
 * server and a freshly created database. The offline test stops the server halfway through to
 * prove the forecast was stored locally.
 */
package com.app.weatherclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** Air quality, offline weather, messages, the link screen, each from its entry. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * One server per test, unlike the class rules in the other tests, because the offline test
     * stops it and sets it to null.
     */
    StubServer server;

    @Before
    public void setUp() throws Exception {
        Steps.freshHandlers();
        server = Steps.server(null);
        // Creates the database tables before each test so the DatabaseClass reads and writes below
        // work.
        new DatabaseClass().createDatabase(Steps.context());
    }

    @After
    public void tearDown() {
        // The offline test may already have stopped the server and cleared the field.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void airShowsProvincesStationsAlertsAndOpensTheMap() throws Exception {
        Context ctx = Steps.context();
        AirActivity air = Steps.launch(AirActivity.class, null);
        Steps.waitFor(() -> air.stationsjson != null);
        ListView list = air.findViewById(R.id.list_air);
        // The first row must be the first province key of the stations JSON, so the list keeps the
        // JSON's key order.
        String province = new JSONObject(air.stationsjson).keys().next();
        assertEquals(province, list.getAdapter().getItem(0));

        // The first tap opens a province, replacing its row with that province's stations as
        // AqiData. The second tap on row 0 then toggles an alert for the first station.
        Steps.tapRow(list, 0);
        AqiData first = (AqiData) list.getAdapter().getItem(0);
        TextView aqi = Steps.row(list, 0).findViewById(R.id.station_aqi);
        assertTrue(aqi.getText().toString().contains(first.aqi));
        assertFalse(new DatabaseClass().checkAirAlert(ctx, first.id));
        Steps.tapRow(list, 0);
        assertTrue(new DatabaseClass().checkAirAlert(ctx, first.id));
        assertEquals("هشدار روشن", ((TextView) Steps.row(list, 0).findViewById(R.id.station_alert)).getText().toString());

        air.findViewById(R.id.txt_map).performClick();
        Intent toMap = Steps.nextStarted(air);
        assertEquals(AirMapActivity.class.getName(), toMap.getComponent().getClassName());
        // The map receives the whole stations JSON plus the first station's coordinates, which it
        // uses as the centre.
        assertEquals(air.stationsjson, toMap.getStringExtra("STATIONDATA"));
        assertEquals(first.lat, toMap.getStringExtra("C_LAT"));
        assertEquals(first.lng, toMap.getStringExtra("C_LNG"));
    }

    @Test
    public void offlineCityPickedFromTheListsShowsItsForecastWithoutTheServer() {
        Context ctx = Steps.context();
        // The timezone is set before the screen opens.
        new PrefClass().setCurrentTimezone(ctx, "Asia/Tehran");
        OfflineActivity offline = Steps.launch(OfflineActivity.class, null);
        offline.findViewById(R.id.select_btn).performClick();
        ProvinceActivity provinces = Steps.launch(ProvinceActivity.class, Steps.nextStarted(offline));
        Steps.tapRow((ListView) provinces.findViewById(R.id.list_province), 0);
        CityActivity cities = Steps.launch(CityActivity.class, Steps.nextStarted(provinces));
        Steps.row((ListView) cities.findViewById(R.id.list_city), 0).performClick();
        Steps.waitFor(cities::isFinishing);
        // "32" is the id stored for the first city of the first province.
        assertEquals("32", new PrefClass().getOfflineCity(ctx));
        Steps.waitFor(() -> ((TextView) offline.findViewById(R.id.txt_current)).getText().length() > 0);

        // With the server gone, the relaunched screen can show the city and forecast only from
        // what the first pick stored.
        server.stop();
        server = null;
        OfflineActivity again = Steps.launch(OfflineActivity.class, null);
        assertEquals("تبریز", ((TextView) again.findViewById(R.id.txt_city_name)).getText().toString());
        assertTrue(((TextView) again.findViewById(R.id.txt_current)).getText().toString().startsWith("دمای هوا: "));
        assertTrue(((android.widget.LinearLayout) again.findViewById(R.id.l_week)).getChildCount() > 0);
    }

    @Test
    public void messagesListTheStoredOnesAndATapOpensOneAndMarksItRead() {
        Context ctx = Steps.context();
        new DatabaseClass().addNotif(ctx, 5, "text", "پیام تازه", "متن پیام");
        MessagesActivity messages = Steps.launch(MessagesActivity.class, null);
        ListView list = messages.findViewById(R.id.list_message);
        // The count includes one message besides the one added here, and the new message is listed
        // first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("پیام تازه", ((TextView) Steps.row(list, 0).findViewById(R.id.message_item)).getText().toString());

        Steps.row(list, 0).performClick();
        Steps.waitFor(() -> shadowOf(messages).peekNextStartedActivity() != null);
        assertEquals(NotifContentActivity.class.getName(), Steps.nextStarted(messages).getComponent().getClassName());
        // Opening the message records its id as current and marks it read in the database.
        assertEquals(5, new PrefClass().getCurrentNotif(ctx));
        assertTrue(new DatabaseClass().getNotifStatus(ctx, 5));
    }

    @Test
    public void linkScreenLoadsTheStoredLink() {
        new PrefClass().setLink(Steps.context(), "http://localhost:18080/pages/map/temp");
        LinkActivity link = Steps.launch(LinkActivity.class, null);
        WebView web = link.findViewById(R.id.link_webview);
        assertEquals("http://localhost:18080/pages/map/temp", shadowOf(web).getLastLoadedUrl());
    }
}
