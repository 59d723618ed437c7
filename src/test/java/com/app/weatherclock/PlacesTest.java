/*
 * Drives saved-city handling under Robolectric against a class-wide stub server. The drawer's
 * cities row opens PlacesActivity, whose add button opens NatCityActivity for a search by name or
 * a GPS lookup. The static helpers chain in that order: clock() opens the drawer, places() reaches
 * the saved list, add() opens a way in, and locate() feeds a fix. Steps.push repoints a lookup URL
 * to bring about the error answers.
 */
package com.app.weatherclock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Saved cities and add a city: the clock's drawer, PlacesActivity and NatCityActivity. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    @ClassRule
    public static final ExternalResource server = Steps.serverRule(null);

    @Before
    public void setUp() throws Exception {
        Steps.freshHandlers();
        Steps.helpSeen();
    }

    /** The clock once started, its drawer opened by the header's button. */
    static MainActivity clock() {
        MainActivity main = Steps.clock();
        // 1500 ms lets the clock finish starting before the drawer button is tapped.
        Steps.settle(1500);
        main.findViewById(R.id.drawer_btn).performClick();
        return main;
    }

    /** The drawer's "cities" entry opens the saved cities. */
    static PlacesActivity places(MainActivity main) {
        // Row 2 is the cities entry; the next intent the clock started is launched as
        // PlacesActivity.
        Steps.tapRow((ListView) main.findViewById(R.id.left_drawer), 2);
        return Steps.launch(PlacesActivity.class, Steps.nextStarted(main));
    }

    /** PlacesActivity's "add", then the way in (btn_search or btn_gps) of NatCityActivity. */
    static NatCityActivity add(PlacesActivity places, int way) {
        places.findViewById(R.id.add_btn).performClick();
        // Each tap is followed by 600 ms so the press animation ends before the next screen acts.
        Steps.settle(600);
        NatCityActivity nat = Steps.launch(NatCityActivity.class, Steps.nextStarted(places));
        nat.findViewById(way).performClick();
        Steps.settle(600);
        return nat;
    }

    /** Taps NatCityActivity's start with GPS on; the fix, near Tabriz, comes a second later. */
    static void locate(NatCityActivity nat) {
        LocationManager lm = (LocationManager) nat.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled on the shadow manager, and the fix is posted a second later so it arrives
        // after start_gps has begun asking.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.05);
        fix.setLongitude(46.35);
        new Handler(Looper.getMainLooper()).postDelayed(() -> shadowOf(lm).simulateLocation(fix), 1000);
        nat.findViewById(R.id.start_gps).performClick();
    }

    static String name(ListView list, int position, int id) {
        return Steps.text(Steps.row(list, position), id);
    }

    /** Taps a row's delete icon and confirms. */
    static void delete(ListView list, int position) {
        // Finds the delete icon inside the row's view, then confirms with the dialog's positive
        // button and lets the screens settle for a second.
        Steps.row(list, position).findViewById(R.id.delete_item_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Steps.settle(1000);
    }

    @Test
    public void firstLaunchAddsACityByNameThenTheClockShowsIt() {
        Context ctx = Steps.context();
        // An empty database with both flags set to 1, so the clock starts with no saved city.
        new DatabaseClass().createDatabase(ctx);
        new PrefClass().setDatabase(ctx, 1);
        new PrefClass().setfirstrun(ctx, 1);
        MainActivity main = clock();
        assertEquals(View.VISIBLE, main.findViewById(R.id.l_header).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.week_btn).getVisibility());
        PlacesActivity places = places(main);
        ListView list = places.findViewById(R.id.list_location);
        assertEquals(0, list.getAdapter().getCount());

        NatCityActivity nat = add(places, R.id.btn_search);
        AutoCompleteTextView field = nat.findViewById(R.id.autocomplete);
        field.setText("Urmia");
        Steps.waitFor(() -> field.getAdapter().getCount() > 0);
        assertEquals("ارومیه، آذربایجان غربی، ایران", field.getAdapter().getItem(0));
        // The suggestion's row tapped in the dropdown.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Picking a suggestion saves the city and closes the picker.
        Steps.waitFor(nat::isFinishing);

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("ارومیه", name(list, 0, R.id.city_item));
        ListView drawer = main.findViewById(R.id.left_drawer);
        // 14 drawer rows: the 13 fixed ones plus Urmia. The new city becomes current, keyed by its
        // coordinates.
        assertEquals(14, drawer.getAdapter().getCount());
        assertEquals("37.5527and45.0761", new PrefClass().getCurrentCity(ctx));
        Steps.settle(1200);
        Steps.waitFor(() -> main.click, 100);
        assertEquals("ارومیه", ((TextView) main.findViewById(R.id.txt_city_name)).getText().toString());
        // parseInt fails the test if the current or twelfth hour temperature is not a whole
        // number.
        Integer.parseInt(((TextView) main.findViewById(R.id.txt_current_temp)).getText().toString());
        Integer.parseInt(((TextView) main.findViewById(R.id.txt_12)).getText().toString());
    }

    @Test
    public void deleteRemovesASavedCityButRefusesTheCurrentOne() {
        Context ctx = Steps.context();
        Steps.savedCity("32");
        new ApiClass().getWeather(ctx, "44", 1);
        Steps.waitFor(() -> new DatabaseClass().cityJson(ctx, "44") != null);
        MainActivity main = clock();
        PlacesActivity places = places(main);
        ListView list = places.findViewById(R.id.list_location);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the current city, 32, so its delete is refused below.
        assertEquals("تبریز", name(list, 0, R.id.city_item));

        delete(list, 0);
        assertEquals("حذف شهر پیش‌فرض امکان‌پذیز نمی‌باشد.", ShadowToast.getTextOfLatestToast());
        // The refused delete leaves both rows.
        assertEquals(2, list.getAdapter().getCount());

        delete(list, 1);
        assertEquals("شهر مورد نظر حذف شد", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        // Deleting city 44 drops the drawer from 15 to 14 rows.
        assertEquals(14, ((ListView) main.findViewById(R.id.left_drawer)).getAdapter().getCount());
    }

    @Test
    public void findMeListsNearbyPlacesAndAddsThePickedOne() {
        Context ctx = Steps.context();
        Steps.savedCity("32");
        // Tabriz is saved under the coordinate id the GPS lookup returns, so picking the nearest
        // place is refused as a duplicate.
        new DatabaseClass().addNewCity(ctx, "38.08and46.2919", "تبریز، آذربایجان شرقی، ایران");
        new ApiClass().getWeather(ctx, "38.08and46.2919", 1);
        Steps.waitFor(() -> new DatabaseClass().cityJson(ctx, "38.08and46.2919") != null);
        MainActivity main = clock();
        PlacesActivity places = places(main);
        NatCityActivity nat = add(places, R.id.btn_gps);
        locate(nat);
        ListView found = nat.findViewById(R.id.list_natcity);
        // The adapter is set only once the lookup answers, so the wait ends when the list appears.
        Steps.waitFor(() -> found.getAdapter() != null);
        assertEquals("تبریز، آذربایجان شرقی، ایران", name(found, 0, R.id.province_item));
        int last = found.getAdapter().getCount() - 1;
        // The last row is the province.
        assertEquals("استان آذربایجان شرقی، ایران", name(found, last, R.id.province_item));

        // The nearest is saved already: refused, and the list stays for another pick.
        Steps.row(found, 0).performClick();
        Steps.settle(600);
        assertEquals("شهر مورد نظر قبلا انتخاب شده است", ShadowToast.getTextOfLatestToast());
        Steps.row(found, last).performClick();
        Steps.waitFor(nat::isFinishing);

        ListView list = places.findViewById(R.id.list_location);
        assertEquals(3, list.getAdapter().getCount());
        // The long province name is saved as the third city and shown cut short with an ellipsis;
        // the drawer grows to 16.
        assertEquals("استان آذربایجان ش...", name(list, 2, R.id.city_item));
        assertEquals(16, ((ListView) main.findViewById(R.id.left_drawer)).getAdapter().getCount());
    }

    @Test
    public void findMeStopsAskingAtItsTimeoutWhenTheLookupAnswersAnError() {
        // The geocoder asked without a place answers with an error_message.
        Steps.push("natcity_gps_havashenas_url", "http://localhost:18080/geocode?");
        NatCityActivity nat = Steps.launch(NatCityActivity.class, null);
        nat.findViewById(R.id.btn_gps).performClick();
        Steps.settle(600);
        locate(nat);
        // get_gps_loc_data is set once the lookup task starts.
        Steps.waitFor(() -> nat.get_gps_loc_data != null);
        // 60 s of looper time lets the lookup's timeout run out before waiting for the task to
        // finish.
        Steps.settle(60000);
        Steps.waitFor(() -> nat.get_gps_loc_data.getStatus() == AsyncTask.Status.FINISHED);
        // start_gps visible again means the screen is ready for another try.
        assertEquals(View.VISIBLE, nat.findViewById(R.id.start_gps).getVisibility());
    }

    @Test
    public void anErrorAnswerEndsTheSuggestionLookup() throws Exception {
        // The reverse geocoder asked without lat and lng answers with an error_message.
        Steps.push("natcity_autocomplete_url", "http://localhost:18080/reverse?");
        AutoCompleteTextView field = Steps.launch(NatCityActivity.class, null).findViewById(R.id.autocomplete);
        // Runs the field's filtering for "Urmia" through Steps.filterOnAWorker. The error answer
        // must leave the adapter empty.
        Steps.filterOnAWorker(field, "Urmia");
        assertEquals(0, field.getAdapter().getCount());
    }
}
