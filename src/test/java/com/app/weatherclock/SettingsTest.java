/*
 * Covers the settings screen through the main clock: unit switches redraw the clock and its hour
 * panel, and the account, notification and help rows act on PrefClass and start their screens.
 * press() closes a dialog through its button, which reaches the listener only after the looper
 * runs. The account test starts NotifService itself and fakes it as running so the screen reports
 * the notification as on.
 */
package com.app.weatherclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Settings: units (the clock redraws), account, status-bar notification, help, last update. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @ClassRule
    public static final ExternalResource server = Steps.serverRule(null);

    @Before
    public void setUp() throws Exception {
        Steps.freshHandlers();
        Steps.savedCity("32");
        Steps.helpSeen();
    }

    /** The number a panel line such as "سرعت باد: 12 کیلومتر در ساعت" shows. */
    static int number(String line) {
        // Drops everything but digits and the minus sign, so the line giving 12 yields 12. If a
        // line held two numbers, they would join into one.
        return Integer.parseInt(line.replaceAll("[^0-9-]", ""));
    }

    /**
     * Taps a button of the screen's last dialog; its click reaches the listener through the looper,
     * after the dialog's first frame (which waits for the clock to move).
     */
    static void press(Activity screen, int button) {
        List<Dialog> shown = Steps.dialogs(screen);
        ((AlertDialog) shown.get(shown.size() - 1)).getButton(button).performClick();
        Steps.settle(100);
    }

    @Test
    public void unitSwitchesRedrawTheClockAndTheHourPanelKeepsItsHour() {
        MainActivity main = Steps.clock();
        // Opens the hour panel of the third slot and records its values in Celsius and km/h, so
        // the same panel can be compared after the switch.
        main.findViewById(R.id.lt_3).performClick();
        String status = Steps.text(main, R.id.txt_hr_status), rain = Steps.text(main, R.id.txt_hr_per), humidity = Steps.text(main, R.id.txt_hr_hum);
        int km = number(Steps.text(main, R.id.txt_hr_wind));
        int celsius = Integer.parseInt(Steps.text(main, R.id.txt_3));
        main.findViewById(R.id.close_btn).performClick();

        // Row 10 of the drawer opens the settings screen.
        Steps.tapRow((ListView) main.findViewById(R.id.left_drawer), 10);
        SettingsActivity settings = Steps.launch(SettingsActivity.class, Steps.nextStarted(main));
        assertEquals("سانتیگراد", Steps.text(settings, R.id.txt_temp_desc));
        assertEquals("کیلومتر در ساعت", Steps.text(settings, R.id.txt_wind_desc));
        // The temp_c and wind_k buttons are tapped while those units are active, which switches to
        // Fahrenheit and miles per hour.
        settings.findViewById(R.id.temp_c).performClick();
        settings.findViewById(R.id.wind_k).performClick();
        assertEquals("فارنهایت", Steps.text(settings, R.id.txt_temp_desc));
        assertEquals("مایل در ساعت", Steps.text(settings, R.id.txt_wind_desc));
        // Lets the main clock redraw in the new units before it is read.
        Steps.settle(200);

        assertEquals("F", Steps.text(main, R.id.txt_unit));
        assertEquals("MPH", Steps.text(main, R.id.txt_wind_unit));
        int fahrenheit = Integer.parseInt(Steps.text(main, R.id.txt_3));
        // Rounding on both sides allows a gap of up to one degree. For example, 20 °C shown as 68
        // °F gives (68 − 32) × 5/9 = 20.0.
        assertTrue(Math.abs((fahrenheit - 32) * 5 / 9.0 - celsius) <= 1);
        main.findViewById(R.id.lt_3).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.hr_info_layout).getVisibility());
        assertEquals(status, Steps.text(main, R.id.txt_hr_status));
        assertEquals(rain, Steps.text(main, R.id.txt_hr_per));
        assertEquals(humidity, Steps.text(main, R.id.txt_hr_hum));
        assertTrue(Steps.text(main, R.id.txt_hr_wind).endsWith("مایل در ساعت"));
        // The mph figure converted back with 1.609344 and rounded must equal the km/h figure read
        // before the switch.
        assertEquals(km, Math.round(number(Steps.text(main, R.id.txt_hr_wind)) * 1.609344));
    }

    @Test
    public void accountNotificationHelpAndLastUpdate() {
        Context ctx = Steps.context();
        PrefClass pref = new PrefClass();
        pref.setEmail(ctx, "user@example.com");
        // The 100 ms delay makes the first post arrive quickly.
        pref.setNotifDelay(ctx, 100);
        ServiceController<NotifService> service = Robolectric.buildService(NotifService.class).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Steps.waitFor(() -> shadowOf(manager).getNotification(1109655) != null);
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(ctx, NotifService.class);
        // The activity manager reports NotifService as running, so the screen opens with the
        // notification shown as on.
        shadowOf(am).setServices(Collections.singletonList(running));

        SettingsActivity settings = Steps.launch(SettingsActivity.class, null);
        assertEquals(pref.getLastUpdate(ctx), Steps.text(settings, R.id.txt_update_desc));
        assertTrue(Steps.text(settings, R.id.txt_update_desc).length() > 5);
        assertEquals("user@example.com", Steps.text(settings, R.id.txt_register_desc));

        // Sign out: a tap on "never mind" keeps the account, the confirmation drops it.
        settings.findViewById(R.id.register_btn).performClick();
        // The dialog's negative button keeps the email and the positive button clears it. Each
        // press happens after a fresh tap on register_btn.
        press(settings, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("user@example.com", pref.getEmail(ctx));
        settings.findViewById(R.id.register_btn).performClick();
        press(settings, AlertDialog.BUTTON_POSITIVE);
        assertEquals("", pref.getEmail(ctx));
        assertEquals("وارد نشده", Steps.text(settings, R.id.txt_register_desc));
        assertEquals("ورود به حساب", Steps.text(settings, R.id.txt_register));

        // Register: RegisterActivity opens; its "ok" result shows the stored email.
        settings.findViewById(R.id.register_btn).performClick();
        Intent toRegister = Steps.nextStarted(settings);
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());
        // RegisterActivity is not run, so the email it would store is set directly before the
        // result is delivered.
        pref.setEmail(ctx, "new@example.com");
        // The result needs RESULT_OK and the extra register=ok for the screen to reread and show
        // the email.
        shadowOf(settings).receiveResult(toRegister, Activity.RESULT_OK, new Intent().putExtra("register", "ok"));
        assertEquals("new@example.com", Steps.text(settings, R.id.txt_register_desc));
        assertEquals("خروج از حساب", Steps.text(settings, R.id.txt_register));

        // The status-bar notification is on (the default); off stops the service, which removes it.
        assertEquals("روشن", Steps.text(settings, R.id.txt_notif_desc));
        settings.findViewById(R.id.notif_on).performClick();
        assertEquals("خاموش", Steps.text(settings, R.id.txt_notif_desc));
        assertEquals(0, pref.getNotifStatus(ctx));
        // Turning the notification off must ask for NotifService to stop. The shadow does not stop
        // it, so the test destroys it to check the notification is removed.
        assertEquals(NotifService.class.getName(), shadowOf(settings).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(shadowOf(manager).getNotification(1109655));

        settings.findViewById(R.id.help_btn).performClick();
        assertEquals(HelpActivity.class.getName(), Steps.nextStarted(settings).getComponent().getClassName());
        // The help tap starts exactly one activity.
        assertNull(Steps.nextStarted(settings));
    }
}
