/*
 * Checks the order in which PrefClass resolves a server setting. Before any push, weather_url and
 * natcity_gps_google_or_havashenas read their file defaults, while v2_adad1 and main_zone_id fall
 * back to 0 and the empty string. After Steps.push, each getter returns the pushed value, parsed
 * to the type that getter reads.
 */
package com.app.weatherclock;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server settings: a pushed value beats the default of default_settings.json, which beats 0 / "". */
@RunWith(RobolectricTestRunner.class)
public class PrefClassTest {

    private final Context ctx = Steps.context();
    private final PrefClass pref = new PrefClass();

    @Test
    public void pushedValueBeatsFileDefaultWhichBeatsZero() {
        assertEquals("http://localhost:18080/weather", pref.getSettingV2_string(ctx, "weather_url"));
        assertEquals(1, pref.getSettingV2_int(ctx, "natcity_gps_google_or_havashenas"));
        assertEquals(0, pref.getSettingV2_int(ctx, "v2_adad1"));
        assertEquals("", pref.getSettingV2_string(ctx, "main_zone_id"));

        // Arguments alternate key and value, all as strings. The pushed "0" must beat the file
        // default of 1, so a pushed zero is not treated as unset.
        Steps.push("weather_url", "http://localhost:18081/weather", "natcity_gps_google_or_havashenas", "0",
                "v2_adad1", "1", "main_zone_id", "zone-1");

        assertEquals("http://localhost:18081/weather", pref.getSettingV2_string(ctx, "weather_url"));
        assertEquals(0, pref.getSettingV2_int(ctx, "natcity_gps_google_or_havashenas"));
        assertEquals(1, pref.getSettingV2_int(ctx, "v2_adad1"));
        assertEquals("zone-1", pref.getSettingV2_string(ctx, "main_zone_id"));
        // Other settings keep their defaults.
        assertEquals(3600000, pref.getSettingV2_int(ctx, "v2_service_update_time"));
    }
}
