package com.app.weatherclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** J20 the status-bar notification, started from Settings. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        Steps.freshHandlers();
        Steps.savedCity("32");
    }

    @Test
    public void settingsTurnsOnTheOngoingNotificationWithDateAndTemperature() {
        Context ctx = Steps.context();
        SettingsActivity settings = Steps.launch(SettingsActivity.class, null);
        settings.findViewById(R.id.notif_off).performClick();
        Intent started = shadowOf(settings).getNextStartedService();
        assertEquals(NotifService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, new PrefClass().getNotifStatus(ctx));

        Robolectric.buildService(NotifService.class, started).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Steps.waitFor(() -> shadowOf(manager).getNotification(1109655) != null);
        Notification shown = shadowOf(manager).getNotification(1109655);
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        String day = PersianDate.getShamsiyear(new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date()));
        assertTrue(shadowOf(shown).getContentTitle().toString().contains(new NotifService().persianNumbers(day)));
        assertTrue(shadowOf(shown).getContentText().toString().contains("درجه سانتیگراد"));
    }
}
