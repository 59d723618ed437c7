/*
 * Runs the background message service and the status-bar notification service with Robolectric. It
 * checks what they post, store and apply. The server's message queue is replaced by data(), and
 * news checks are triggered by sending message 1 to the static apiService.mHandler, as the screens
 * do. The last test destroys NotifService before its first delayed post and checks that nothing
 * appears afterwards.
 */
package com.app.weatherclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The background service's notifications, the status-bar notification. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    @ClassRule
    public static final ExternalResource server = Steps.serverRule(ServicesTest::data);

    /**
     * The server's data with a queue of its own: a text message, then a server setting, then a
     * message that names no versions.
     */
    static File data() throws Exception {
        File data = Files.createTempDirectory("stub").toFile();
        // Copies every data file of the stub server, leaving out its Java sources, into a
        // temporary folder so notifs.json can be replaced without touching the shared stub data.
        for (File f : new File("stubs/server").listFiles()) {
            if (!f.getName().endsWith(".java")) {
                Files.copy(f.toPath(), new File(data, f.getName()).toPath());
            }
        }
        // Item 1 is a text message for versions 1 to 999. Item 2 is a settingv2 message whose
        // description is a JSON array of typed settings. Item 3 has no minver or maxver.
        Files.write(new File(data, "notifs.json").toPath(), ("["
                + "{\"id\": 1, \"type\": \"text\", \"title\": \"پیام آزمایشی\", \"description\": \"متن پیام\", \"minver\": 1, \"maxver\": 999},"
                + "{\"id\": 2, \"type\": \"settingv2\", \"title\": \"\", \"description\": \"[{\\\"type\\\": \\\"int\\\", \\\"name\\\": \\\"v2_addelay1\\\", \\\"value\\\": \\\"2500\\\"}]\", \"minver\": 1, \"maxver\": 999},"
                + "{\"id\": 3, \"type\": \"text\", \"title\": \"بی نسخه\", \"description\": \"متن بی نسخه\"}"
                + "]").getBytes(StandardCharsets.UTF_8));
        return data;
    }

    @Before
    public void setUp() {
        Steps.freshHandlers();
        // A saved city "32" is in place before any service runs.
        Steps.savedCity("32");
    }

    @Test
    public void serviceStoresAndPostsATextMessageThenAppliesAServerSetting() {
        Context ctx = Steps.context();
        PrefClass pref = new PrefClass();
        Robolectric.buildService(apiService.class).create().startCommand(0, 1);
        // What the screens send the running service to check for news now.
        apiService.mHandler.sendEmptyMessage(1);
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Text messages are posted under notification id 4, and the wait covers the service's
        // fetch thread.
        Steps.waitFor(() -> shadowOf(manager).getNotification(4) != null);
        assertEquals("پیام آزمایشی", shadowOf(shadowOf(manager).getNotification(4)).getContentTitle().toString());
        assertEquals("متن پیام", new DatabaseClass().getNotifContent(ctx, 1));
        assertEquals(1, pref.getCurrentNotif(ctx));

        // After the first check only item 1 is handled. The second check applies item 2, changing
        // v2_addelay1 from 0 to 2500, so each check takes one queued item.
        assertEquals(0, pref.getSettingV2_int(ctx, "v2_addelay1"));
        apiService.mHandler.sendEmptyMessage(1);
        Steps.waitFor(() -> pref.getSettingV2_int(ctx, "v2_addelay1") == 2500);
    }

    @Test
    public void settingsTurnsOnTheOngoingNotificationWithDateAndTemperature() {
        Context ctx = Steps.context();
        SettingsActivity settings = Steps.launch(SettingsActivity.class, null);
        // Tapping notif_off switches the notification on, stores 1, and starts NotifService.
        settings.findViewById(R.id.notif_off).performClick();
        Intent started = shadowOf(settings).getNextStartedService();
        assertEquals(NotifService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, new PrefClass().getNotifStatus(ctx));

        Robolectric.buildService(NotifService.class, started).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // 1109655 is the id under which the ongoing notification is posted.
        Steps.waitFor(() -> shadowOf(manager).getNotification(1109655) != null);
        Notification shown = shadowOf(manager).getNotification(1109655);
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Today's date as yyyy/MM/dd is converted to the Shamsi calendar, and its digits are
        // converted with persianNumbers before being matched in the title.
        String day = PersianDate.getShamsiyear(new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date()));
        assertTrue(shadowOf(shown).getContentTitle().toString().contains(new NotifService().persianNumbers(day)));
        assertTrue(shadowOf(shown).getContentText().toString().contains("درجه سانتیگراد"));
    }

    @Test
    public void aMessageWithoutVersionsIsKeptButNotShown() {
        Context ctx = Steps.context();
        // Item 2 is already in the database before the service runs.
        new DatabaseClass().addNotif(ctx, 2, "settingv2", "", "[]");
        Robolectric.buildService(apiService.class).create().startCommand(0, 1);
        apiService.mHandler.sendEmptyMessage(1);
        Steps.waitFor(() -> new DatabaseClass().checkNotif(ctx, "3"));
        // Leaves time for any post to appear, so the null check below does not pass only because
        // the check ran too early.
        Steps.settle(200);
        assertEquals("متن بی نسخه", new DatabaseClass().getNotifContent(ctx, 3));
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(4));
    }

    @Test
    public void theStatusBarNotificationTurnedOffBeforeItsFirstPostStaysOffOnceStopped() throws Exception {
        Context ctx = Steps.context();
        new PrefClass().setNotifStatus(ctx, 1);
        // A 100 ms delay keeps the first post within reach of the sleep below.
        Steps.push("main_notif_delay", "100");
        ServiceController<NotifService> service = Robolectric.buildService(NotifService.class).create().startCommand(0, 1);
        NotifService.mHandler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The service is destroyed before the looper reaches the delayed post. The sleep and the
        // settle then outlast the 100 ms delay, so a post still pending would have shown up by the
        // final check.
        service.destroy();
        Thread.sleep(500);
        Steps.settle(200);
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(1109655));
    }
}
