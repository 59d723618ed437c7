/*
 * Runs as a sticky background service that, after a 10-second delay and then at a period read from
 * settings, refreshes weather for the saved locations and polls a server for the next pending
 * notification. Each timer tick posts to a main-thread Handler, which calls the weather update and
 * then fetchNextNotif. That starts the get_notif AsyncTask, whose onPostExecute hands the fetched
 * JSON to getNotification. getNotification records each numbered message in the database once,
 * checks the app's versionCode against the message's range, and acts by type: posting a
 * notification, saving settings, toggling ad SDKs, downloading an APK or restarting the service
 * with a new period. Fields such as newnotif, last_notif_no, countdownTimer and get_notif carry
 * state between the main thread and the background task.
 */
package com.app.weatherclock;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.TaskStackBuilder;

import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.RetryPolicy;
import com.thin.downloadmanager.ThinDownloadManager;

import ir.adad.client.Adad;
import ir.dgad.Dgad;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started, not bound, service. All work is driven from onStartCommand's timer or from messages
 * sent to the static handlers, and every step of message handling ends on the main thread.
 */
public class apiService extends Service
{
    /**
     * Watchdog for the current fetch, created in get_notif.onPreExecute. It cancels the task after
     * 60 seconds, and getNotification cancels the watchdog first so a fetch that has already
     * delivered its result is not cancelled afterwards.
     */
    CountDownTimer countdownTimer;
    final Handler handler = new Handler();
    /**
     * Holds at most one live downloader. Each APK branch releases the previous instance before
     * creating a new one, and onDestroy and a null notification also release it.
     */
    private ThinDownloadManager downloadManager;
    /**
     * Number of worker threads handed to ThinDownloadManager for every new instance.
     */
    private static final int DOWNLOAD_THREAD_POOL_SIZE = 4;
    /**
     * Refilled from WeatherClass on every tick and joined into a comma-separated list for the
     * weather request.
     */
    public ArrayList<String> locations = new ArrayList<String>();
    public PrefClass pref = new PrefClass();
    public AsyncTask<Void, Integer, Boolean> check_notif = null;
    public AsyncTask<Void, Integer, Boolean> get_notif = null;
    public DatabaseClass db = new DatabaseClass();
    /**
     * Static so other components can post to it. A message with what == 1 starts a notification
     * fetch, and it is replaced on every onStartCommand.
     */
    public static Handler mHandler;
    /**
     * Static entry point for pushed messages: msg.obj is converted with String.valueOf and passed
     * straight to getNotification, bypassing the HTTP fetch.
     */
    public static Handler pushHandler;
    /**
     * Written by get_notif.doInBackground only when the response validates as a JSON object, read
     * in onPostExecute, and reset to null at the end of getNotification so a stale message is not
     * handled twice.
     */
    public String newnotif;
    public String serverdata;
    /**
     * Highest notification number already stored, read from the database just before each fetch
     * and sent to the server as the "last" parameter.
     */
    public int last_notif_no;
    /**
     * Single Timer for this service instance. It drives the periodic weather and notification
     * cycle, and it is cancelled in onDestroy and before a restart_service restart.
     */
    Timer timer = new Timer();

    /**
     * Binding is not supported; returning null means clients can only start this service, not bind
     * to it.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Every call rebuilds the static handlers and, when online, adds another repeating task to the
     * same timer. If the device is offline at start, no periodic work is scheduled until the
     * service is started again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The handlers are created here on the main thread, so their handleMessage calls run on
        // the main looper.
        initHandler();
        if (pref.isOnline(getApplicationContext())) {
            // This local Handler belongs to the main thread. The Timer's own thread only posts to
            // it, so the weather update and the AsyncTask start below happen on the main thread.
            final Handler handler = new Handler();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                // Locations are reloaded every tick, so a location added between
                                // ticks is included in the next request.
                                WeatherClass location = new WeatherClass();
                                locations = location.getLocations(getApplicationContext());
                                int size = locations.size();
                                String locs = "";
                                if (!locations.isEmpty()) {

                                    // Joins the locations with commas and no trailing separator;
                                    // for example ["a","b","c"] becomes "a,b,c". With an empty
                                    // list the weather request is skipped entirely.
                                    for (int i = 0; i < size; i++) {
                                        locs += locations.get(i);
                                        if (i != size - 1) {
                                            locs += ",";
                                        }
                                    }

                                    // get weather info
                                    ApiClass api = new ApiClass();
                                    // Sends the joined location string to ApiClass, which performs
                                    // the weather refresh for all locations in one call.
                                    api.updateWeatherService(getApplicationContext(), locs);
                                }

                                //Notification Check.
                                fetchNextNotif();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }, 10000, pref.getSettingV2_int(getApplicationContext(), "v2_service_update_time"));
        }
        // START_STICKY asks the system to recreate the service after it is killed. The recreated
        // call may carry a null intent, which is harmless because the intent is never read.
        return START_STICKY;
    }

    /**
     * Stops further ticks and shuts down any APK download worker threads. Errors from release are
     * only printed, so destruction always completes.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        timer.cancel();
        try
        {
            if ( downloadManager != null)
            {
                downloadManager.release();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if the string parses as a JSON object. For example, "{}" gives true while
     * "[1]", "abc" and null give false, because the JSONException is swallowed.
     */
    public boolean jsonValidate(String test)
    {
        boolean valid = false;

        try
        {
            final JSONObject object = new JSONObject(test);
            valid = true;
        }
        catch(JSONException ex)
        {
        }

        return valid;
    }

    /**
     * Array counterpart of jsonValidate: "[]" or "[{...}]" gives true, while an object string or
     * malformed text gives false.
     */
    public boolean jsonArrayValidate(String test)
    {
        boolean valid = false;

        try
        {
            final JSONArray object = new JSONArray(test);
            valid = true;
        }
        catch(JSONException ex)
        {
        }

        return valid;
    }

    /**
     * Result depends only on the platform level: true on API 9 and above, false below.
     */
    public static boolean isDownloadManagerAvailable(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Extracts the "update" field from a JSON object string. It falls back to "no" for a null
     * input, unparseable text or a missing key (getString throws JSONException in that case). For
     * example, {"update":"yes"} returns "yes" and {} returns "no".
     */
    public static String parse_if_update(String jsonResponse)
    {
        String update = "no";

        if (jsonResponse != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(jsonResponse);
                if (json != null) {
                    update = json.getString("update");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // getString does not return null for a present key, so "no" here is only a final
            // guard; every failure path has already left the default in place.
            if (update == null) {
                update = "no";
            }

        }

        return update;
    }

    /**
     * Does nothing when offline. Otherwise it snapshots last_notif_no on the calling thread before
     * the task reads it in the background, then starts a new get_notif task.
     */
    public void fetchNextNotif()
    {
        if ( pref.isOnline(this))
        {
            last_notif_no = db.get_last_notif_no(this);

            // From API 11, executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run in
            // parallel with other AsyncTasks instead of queuing behind them on the default serial
            // executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                new get_notif().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
            {
                new get_notif().execute();
            }
        }
    }

    /**
     * Handles one notification JSON string, either fetched by get_notif or pushed through
     * pushHandler. The id must be all digits and unseen. The message is stored in the database
     * before the version check, so an out-of-range or unknown-type message is still marked as seen
     * and will not be handled again. The type then selects one branch; the type checks are
     * separate ifs, but at most one can match because the type strings differ.
     */
    public void getNotification(String notifString)
    {

        int versionCode = 0;

        // The fetch that produced this string has finished, so the 60-second watchdog is stopped
        // to keep it from cancelling an already completed task.
        if ( countdownTimer != null )
        {
            countdownTimer.cancel();
        }

        try
        {
            // versionCode stays 0 if the lookup fails, which would pass only messages whose minver
            // is 0.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // if notification json exists
        if (notifString != null) {

            // Validation runs on the string returned by pref.encodejson, while the fields below
            // are read from the original notifString.
            String encoded = pref.encodejson(notifString);

            if (jsonValidate(encoded)) {

                jsonClass json = new jsonClass();

                // Reads the six fields through jsonClass.getNotifType. They are all strings: id
                // and version bounds are compared numerically only after the digit checks below.
                String notif_id = json.getNotifType(getApplicationContext(), notifString, "id");
                String notif_type = json.getNotifType(getApplicationContext(), notifString, "type");
                String notif_title = json.getNotifType(getApplicationContext(), notifString, "title");
                String notif_content = json.getNotifType(getApplicationContext(), notifString, "content");
                String notif_maxver = json.getNotifType(getApplicationContext(), notifString, "maxver");
                String notif_minver = json.getNotifType(getApplicationContext(), notifString, "minver");

                // The "\\d+" check ensures parseInt below sees only digits; an id like "12a" or ""
                // is skipped without being stored. db.checkNotif makes the handling idempotent, so
                // a repeated id is ignored.
                if (notif_id.matches("\\d+") && db.checkNotif(getApplicationContext(), notif_id) != true) {

                    db.addNotif(getApplicationContext(), Integer.parseInt(notif_id), notif_type, notif_title, notif_content);

                    // Both bounds must be plain digit strings or nothing is shown. For example,
                    // with versionCode 25, minver "20" and maxver "30" the message is handled,
                    // while minver "26" or maxver "24" drops it. Both bounds are inclusive.
                    if (notif_maxver.matches("\\d+") && notif_minver.matches("\\d+")) {

                        if ( (versionCode <= Integer.parseInt(notif_maxver))
                                && (versionCode >= Integer.parseInt(notif_minver)) ) {


                            // A "star" message opens a store details URI built from notif_content
                            // as the package id, using ACTION_EDIT rather than ACTION_VIEW; the
                            // title is shown as ticker and heading.
                            if (notif_type.equals("star")) {

                                try {
                                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());

                                    Intent notificationIntent = new Intent();

                                    notificationIntent.setAction(Intent.ACTION_EDIT);
                                    notificationIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    notificationIntent.setData(Uri.parse("bazaar://details?id=" + notif_content));

                                    // Request code 0 and flags 0 are used by most branches.
                                    // Because each branch builds a different intent, their pending
                                    // intents do not collide.
                                    PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);


                                    mBuilder.setContentIntent(pIntent);
                                    mBuilder.setAutoCancel(true);
                                    // Place the notification in the status bar.
                                    mBuilder.setTicker(notif_title);
                                    // Set the title of the notification window.
                                    mBuilder.setContentTitle(notif_title);
                                    // Set the message to display on the notification window.
                                    mBuilder.setContentText("کلیک کنید");
                                    // Set the icon.
                                    mBuilder.setSmallIcon(R.drawable.ic_launcher);

                                    // Each type uses its own fixed notification id, so a newer
                                    // message of the same type replaces the older one in the
                                    // status bar instead of stacking.
                                    mNotificationManager.notify(12, mBuilder.build());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            // "bazaar" opens the same store details URI with ACTION_VIEW, showing
                            // fixed heading text and notif_title as the body, under id 1.
                            if (notif_type.equals("bazaar")) {

                                try {
                                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());

                                    Intent notificationIntent = new Intent();

                                    notificationIntent.setAction(Intent.ACTION_VIEW);
                                    notificationIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    notificationIntent.setData(Uri.parse("bazaar://details?id=" + notif_content));

                                    PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);


                                    mBuilder.setContentIntent(pIntent);
                                    mBuilder.setAutoCancel(true);
                                    // Place the notification in the status bar.
                                    mBuilder.setTicker("دانلود نرم افزار جدید");
                                    // Set the title of the notification window.
                                    mBuilder.setContentTitle("دانلود نرم افزار جدید");
                                    // Set the message to display on the notification window.
                                    mBuilder.setContentText(notif_title);
                                    // Set the icon.
                                    mBuilder.setSmallIcon(R.drawable.ic_launcher);

                                    mNotificationManager.notify(1, mBuilder.build());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            // Same as "bazaar" but with a different small icon and notification id
                            // 9, so both kinds can be visible at once.
                            if (notif_type.equals("bazaar2")) {

                                try {
                                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());

                                    Intent notificationIntent = new Intent();

                                    notificationIntent.setAction(Intent.ACTION_VIEW);
                                    notificationIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    notificationIntent.setData(Uri.parse("bazaar://details?id=" + notif_content));

                                    PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);


                                    mBuilder.setContentIntent(pIntent);
                                    mBuilder.setAutoCancel(true);
                                    // Place the notification in the status bar.
                                    mBuilder.setTicker("دانلود نرم افزار جدید");
                                    // Set the title of the notification window.
                                    mBuilder.setContentTitle("دانلود نرم افزار جدید");
                                    // Set the message to display on the notification window.
                                    mBuilder.setContentText(notif_title);
                                    // Set the icon.
                                    mBuilder.setSmallIcon(R.drawable.bazaar);

                                    mNotificationManager.notify(9, mBuilder.build());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            // Same as "bazaar" with the launcher icon and id 10, giving a third
                            // independent slot.
                            if (notif_type.equals("bazaar3")) {

                                try {
                                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());

                                    Intent notificationIntent = new Intent();

                                    notificationIntent.setAction(Intent.ACTION_VIEW);
                                    notificationIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    notificationIntent.setData(Uri.parse("bazaar://details?id=" + notif_content));

                                    PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);


                                    mBuilder.setContentIntent(pIntent);
                                    mBuilder.setAutoCancel(true);
                                    // Place the notification in the status bar.
                                    mBuilder.setTicker("دانلود نرم افزار جدید");
                                    // Set the title of the notification window.
                                    mBuilder.setContentTitle("دانلود نرم افزار جدید");
                                    // Set the message to display on the notification window.
                                    mBuilder.setContentText(notif_title);
                                    // Set the icon.
                                    mBuilder.setSmallIcon(R.drawable.ic_launcher);

                                    mNotificationManager.notify(10, mBuilder.build());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            // notif_content is used directly as the URI to view, not wrapped in a
                            // store scheme, and the notification uses the telegram icon under id
                            // 11.
                            if (notif_type.equals("telegram")) {

                                try {
                                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());

                                    Intent notificationIntent = new Intent();

                                    notificationIntent.setAction(Intent.ACTION_VIEW);
                                    notificationIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    notificationIntent.setData(Uri.parse(notif_content));

                                    PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);


                                    mBuilder.setContentIntent(pIntent);
                                    mBuilder.setAutoCancel(true);
                                    // Place the notification in the status bar.
                                    mBuilder.setTicker(notif_title);
                                    // Set the title of the notification window.
                                    mBuilder.setContentTitle(notif_title);
                                    // Set the message to display on the notification window.
                                    mBuilder.setContentText("برای مشاهده کلیک کنید");
                                    // Set the icon.
                                    mBuilder.setSmallIcon(R.drawable.telegram);

                                    mNotificationManager.notify(11, mBuilder.build());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            // Like "telegram" but with swapped text: the fixed text is the title
                            // and notif_title becomes the body, under id 2.
                            if (notif_type.equals("app")) {

                                try {
                                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());

                                    Intent notificationIntent = new Intent();

                                    notificationIntent.setAction(Intent.ACTION_VIEW);
                                    notificationIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    notificationIntent.setData(Uri.parse(notif_content));

                                    PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);

                                    mBuilder.setContentIntent(pIntent);
                                    mBuilder.setAutoCancel(true);
                                    // Place the notification in the status bar.
                                    mBuilder.setTicker("برای مشاهده کلیک کنید");
                                    // Set the title of the notification window.
                                    mBuilder.setContentTitle("برای مشاهده کلیک کنید");
                                    // Set the message to display on the notification window.
                                    mBuilder.setContentText(notif_title);
                                    // Set the icon.
                                    mBuilder.setSmallIcon(R.drawable.ic_launcher);

                                    mNotificationManager.notify(2, mBuilder.build());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            // Opens notif_content as a URI through a TaskStackBuilder with
                            // FLAG_UPDATE_CURRENT, so reposting replaces the pending intent under
                            // the same request code 0.
                            if (notif_type.equals("link")) {

                                try {
                                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());

                                    Intent resultIntent = new Intent();

                                    resultIntent.setAction(Intent.ACTION_VIEW);
                                    resultIntent.setData(Uri.parse(notif_content));

                                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                                    stackBuilder.addNextIntent(resultIntent);
                                    PendingIntent resultPendingIntent =
                                            stackBuilder.getPendingIntent(
                                                    0,
                                                    PendingIntent.FLAG_UPDATE_CURRENT
                                            );
                                    mBuilder.setContentIntent(resultPendingIntent);
                                    mBuilder.setAutoCancel(true);

                                    // Place the notification in the status bar.
                                    mBuilder.setTicker(notif_title);
                                    // Set the title of the notification window.
                                    mBuilder.setContentTitle(notif_title);
                                    // Set the message to display on the notification window.
                                    mBuilder.setContentText("برای مشاهده کلیک کنید");
                                    // Set the icon.
                                    mBuilder.setSmallIcon(R.drawable.ic_launcher);

                                    mNotificationManager.notify(3, mBuilder.build());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            // The message id is saved in preferences rather than put in the
                            // intent, since resultIntent carries no extras; NotifContentActivity
                            // is opened with its manifest parent stack.
                            if (notif_type.equals("text")) {

                                try {

                                    // If the preference write throws, the catch below skips
                                    // posting the notification, although the message is already
                                    // marked as seen in the database.
                                    pref.setCurrentNotif(getApplicationContext(), Integer.parseInt(notif_id));

                                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());

                                    Intent resultIntent = new Intent(getApplicationContext(), NotifContentActivity.class);

                                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                                    stackBuilder.addParentStack(NotifContentActivity.class);
                                    stackBuilder.addNextIntent(resultIntent);
                                    PendingIntent resultPendingIntent =
                                            stackBuilder.getPendingIntent(
                                                    0,
                                                    PendingIntent.FLAG_UPDATE_CURRENT
                                            );
                                    mBuilder.setContentIntent(resultPendingIntent);
                                    mBuilder.setAutoCancel(true);

                                    // Place the notification in the status bar.
                                    mBuilder.setTicker(notif_title);
                                    // Set the title of the notification window.
                                    mBuilder.setContentTitle(notif_title);
                                    // Set the message to display on the notification window.
                                    mBuilder.setContentText("برای مشاهده کلیک کنید");
                                    // Set the icon.
                                    mBuilder.setSmallIcon(R.drawable.ic_launcher);

                                    mNotificationManager.notify(4, mBuilder.build());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            // Opens MarketActivity in this app; notif_content is not used for this
                            // type.
                            if (notif_type.equals("market")) {

                                try {
                                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());

                                    Intent notificationIntent = new Intent(getApplicationContext(), MarketActivity.class);

                                    PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);


                                    mBuilder.setContentIntent(pIntent);
                                    mBuilder.setAutoCancel(true);
                                    // Place the notification in the status bar.
                                    mBuilder.setTicker(notif_title);
                                    // Set the title of the notification window.
                                    mBuilder.setContentTitle(notif_title);
                                    // Set the message to display on the notification window.
                                    mBuilder.setContentText("برای مشاهده کلیک کنید");
                                    // Set the icon.
                                    mBuilder.setSmallIcon(R.drawable.ic_launcher);

                                    mNotificationManager.notify(5, mBuilder.build());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            // Opens AirActivity in this app under id 13; like "market", the
                            // content is ignored.
                            if (notif_type.equals("air")) {

                                try {
                                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());

                                    Intent notificationIntent = new Intent(getApplicationContext(), AirActivity.class);

                                    PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);


                                    mBuilder.setContentIntent(pIntent);
                                    mBuilder.setAutoCancel(true);
                                    // Place the notification in the status bar.
                                    mBuilder.setTicker(notif_title);
                                    // Set the title of the notification window.
                                    mBuilder.setContentTitle(notif_title);
                                    // Set the message to display on the notification window.
                                    mBuilder.setContentText("برای مشاهده کلیک کنید");
                                    // Set the icon.
                                    mBuilder.setSmallIcon(R.drawable.ic_launcher);

                                    mNotificationManager.notify(13, mBuilder.build());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            // notif_content here is a JSON array. The first element, if it has
                            // exactly three keys, supplies the link from its "value" key. Each
                            // later element with exactly three keys, such as
                            // {"type":"int","name":"v2_service_update_time","value":"3600000"}, is
                            // saved as one SettingV2Data group. The notification is posted only if
                            // a non-empty link was found.
                            if (notif_type.equals("webviewv2")) {

                                String webview_link = null;

                                try {

                                    if (notif_content != null) {

                                        // if notification content json exists
                                        encoded = pref.encodejson(notif_content);

                                        // An invalid array skips the settings and the link
                                        // together, and no notification is posted.
                                        if (jsonArrayValidate(encoded)) {

                                            JSONArray jsonArray = new JSONArray(notif_content);

                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                // Only the first element supplies the link. An
                                                // element with more or fewer than three keys leaves
                                                // webview_link null, which suppresses the
                                                // notification even if later settings are saved.
                                                if (i == 0) {

                                                    if (jsonObject.length() == 3) {
                                                        webview_link = jsonObject.getString("value");
                                                    }

                                                } else {

                                                    ArrayList<SettingV2Data> data = new ArrayList<SettingV2Data>();

                                                    Iterator<?> keys = jsonObject.keys();

                                                    // Elements whose key count is not exactly three are
                                                    // skipped silently, so a malformed entry doesn't
                                                    // abort the rest of the array.
                                                    if (jsonObject.length() == 3) {

                                                        while (keys.hasNext()) {

                                                            String key = (String) keys.next();
                                                            // getString converts non-string JSON values to their
                                                            // string form, so numbers and booleans are stored as
                                                            // text.
                                                            String value = jsonObject.getString(key);

                                                            if (key != null && value != null
                                                                    && String.valueOf(key.getClass().getName()).equals("java.lang.String")
                                                                    && String.valueOf(value.getClass().getName()).equals("java.lang.String")) {

                                                                SettingV2Data newdata = new SettingV2Data();
                                                                newdata.key = key;
                                                                newdata.value = value;
                                                                data.add(newdata);
                                                            }

                                                        }

                                                        if (data != null) {
                                                            // Each element is saved as its own group, so
                                                            // setSettingV2 is called once per qualifying element
                                                            // after the first.
                                                            pref.setSettingV2(getApplicationContext(), data);
                                                        }

                                                    }

                                                }

                                            }
                                        }
                                    }

                                    if (webview_link != null && !webview_link.equals("")) {

                                        // The link is stored in preferences before posting,
                                        // because the LinkActivity intent carries no data of its
                                        // own.
                                        pref.setLink(getApplicationContext(), webview_link);

                                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                        Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());

                                        Intent resultIntent = new Intent(getApplicationContext(), LinkActivity.class);

                                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                                        stackBuilder.addParentStack(LinkActivity.class);
                                        stackBuilder.addNextIntent(resultIntent);
                                        PendingIntent resultPendingIntent =
                                                stackBuilder.getPendingIntent(
                                                        0,
                                                        PendingIntent.FLAG_UPDATE_CURRENT
                                                );
                                        mBuilder.setContentIntent(resultPendingIntent);
                                        mBuilder.setAutoCancel(true);

                                        // Place the notification in the status bar.
                                        mBuilder.setTicker(notif_title);
                                        // Set the title of the notification window.
                                        mBuilder.setContentTitle(notif_title);
                                        // Set the message to display on the notification window.
                                        mBuilder.setContentText("برای مشاهده کلیک کنید");
                                        // Set the icon.
                                        mBuilder.setSmallIcon(R.drawable.ic_launcher);

                                        mNotificationManager.notify(6, mBuilder.build());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // notif_content must be a fully qualified class name of an activity in
                            // this app. An unknown name throws ClassNotFoundException, which is
                            // caught, so nothing is posted.
                            if (notif_type.equals("activity")) {
                                try {
                                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());

                                    Intent notificationIntent = new Intent(getApplicationContext(), Class.forName(notif_content));

                                    PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);


                                    mBuilder.setContentIntent(pIntent);
                                    mBuilder.setAutoCancel(true);
                                    // Place the notification in the status bar.
                                    mBuilder.setTicker(notif_title);
                                    // Set the title of the notification window.
                                    mBuilder.setContentTitle(notif_title);
                                    // Set the message to display on the notification window.
                                    mBuilder.setContentText("برای مشاهده کلیک کنید");
                                    // Set the icon.
                                    mBuilder.setSmallIcon(R.drawable.ic_launcher);

                                    mNotificationManager.notify(17, mBuilder.build());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Downloads the APK at the URL in notif_content into the app's
                            // external files directory as "file.apk". When the download completes,
                            // it posts an install notification under id 21.
                            if (notif_type.equals("forceapk")) {

                                if (notif_content != null) {

                                    try {

                                        // Connectivity is checked again because time may have
                                        // passed since the fetch, and a download started offline
                                        // would only fail.
                                        if ( pref.isOnline(this) )
                                        {
                                            // Releasing before replacing keeps only one downloader
                                            // alive; an unfinished download from an earlier
                                            // message is dropped.
                                            if (downloadManager != null) {
                                                downloadManager.release();
                                            }
                                            downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
                                            RetryPolicy retryPolicy = new DefaultRetryPolicy();

                                            // getExternalFilesDir can return null when external
                                            // storage is unavailable; in that case no request is
                                            // queued and no notification follows.
                                            final File filesDir = getExternalFilesDir("");
                                            String FILE1 = String.valueOf(notif_content);

                                            if (filesDir != null) {

                                                Uri downloadUri = Uri.parse(FILE1);
                                                Uri destinationUri = Uri.parse(filesDir + "/" + "file.apk");

                                                DownloadRequest downloadRequest1 = new DownloadRequest(downloadUri)
                                                        .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                                                        .setRetryPolicy(retryPolicy)
                                                        .setStatusListener(new DownloadStatusListenerV1() {
                                                            @Override
                                                            public void onDownloadComplete(DownloadRequest downloadRequest) {

                                                                // Confirms the file actually exists by scanning the
                                                                // directory for the exact name before offering it,
                                                                // so a completion without a file posts nothing.
                                                                File internalFile = new File(filesDir.getPath());
                                                                File[] files = internalFile.listFiles();

                                                                if (files != null) {

                                                                    for (File file : files) {

                                                                        if (file.getName().equals("file.apk")) {

                                                                            File fl = new File(String.valueOf(filesDir), "file.apk");

                                                                            if (fl != null) {

                                                                                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                                                                Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());

                                                                                Intent notificationIntent = new Intent();

                                                                                notificationIntent.setAction(Intent.ACTION_VIEW);
                                                                                // The install intent points at the file with the APK
                                                                                // MIME type, so tapping the notification hands the
                                                                                // file to the system package installer.
                                                                                notificationIntent.setDataAndType(Uri.fromFile(fl), "application/vnd.android.package-archive");

                                                                                PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);


                                                                                mBuilder.setContentIntent(pIntent);
                                                                                mBuilder.setAutoCancel(true);
                                                                                mBuilder.setSmallIcon(R.drawable.ic_launcher);
                                                                                mBuilder.setContentTitle(notif_title);
                                                                                mBuilder.setTicker(notif_title);
                                                                                mBuilder.setContentText("برای نصب کلیک کنید");

                                                                                // Shares id 21 with the forceupdate2 install
                                                                                // notification, so the later of the two replaces the
                                                                                // earlier one.
                                                                                mNotificationManager.notify(21, mBuilder.build());

                                                                            }

                                                                        }

                                                                    }

                                                                }

                                                            }

                                                            // Failures and progress are ignored: a failed
                                                            // download produces no notification and is not
                                                            // retried beyond the request's DefaultRetryPolicy.
                                                            @Override
                                                            public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {

                                                            }

                                                            @Override
                                                            public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {

                                                            }
                                                        });

                                                if (downloadManager != null && downloadRequest1 != null) {
                                                    downloadManager.add(downloadRequest1);
                                                }

                                            }
                                        }
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // For "sys", notif_title names a preference or switch and
                            // notif_content holds its value. Integer values go through parseInt,
                            // so a non-numeric value throws and is caught by the outer catch,
                            // leaving that setting unchanged.
                            if (notif_type.equals("sys")) {

                                try {

                                    if (notif_title.equals("mainad")) {
                                        // For example, title "mainad" with content "1" stores 1;
                                        // content "x" throws NumberFormatException.
                                        pref.setShowMainAd(getApplicationContext(), Integer.parseInt(notif_content));
                                    }

                                    if (notif_title.equals("geocode")) {
                                        pref.setGeocode(getApplicationContext(), Integer.parseInt(notif_content));
                                    }

                                    if (notif_title.equals("airlink")) {
                                        // The server, link and URL entries below are stored as
                                        // strings without parsing, so any text is accepted.
                                        pref.setAirLink(getApplicationContext(), String.valueOf(notif_content));
                                    }

                                    if (notif_title.equals("maplink")) {
                                        pref.setMapLink(getApplicationContext(), String.valueOf(notif_content));
                                    }

                                    if (notif_title.equals("notifserver")) {
                                        pref.setNotifServer(getApplicationContext(), String.valueOf(notif_content));
                                    }

                                    if (notif_title.equals("updateserver")) {
                                        pref.setUpdateServer(getApplicationContext(), String.valueOf(notif_content));
                                    }

                                    if (notif_title.equals("forceupdate")) {

                                    }

                                    // Same download flow as "forceapk" but with its own fixed file
                                    // name, fixed title text and setOngoing(true), so the install
                                    // notification can't be swiped away and stays until it is
                                    // tapped or replaced.
                                    if (notif_title.equals("forceupdate2")) {

                                        if (notif_content != null) {

                                            try {

                                                if ( pref.isOnline(this) )
                                                {
                                                    // Like forceapk, this replaces any existing
                                                    // downloader, so only the most recent download
                                                    // request stays active.
                                                    if (downloadManager != null) {
                                                        downloadManager.release();
                                                    }
                                                    downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
                                                    RetryPolicy retryPolicy = new DefaultRetryPolicy();

                                                    final File filesDir = getExternalFilesDir("");
                                                    String FILE1 = String.valueOf(notif_content);

                                                    if (filesDir != null) {

                                                        Uri downloadUri = Uri.parse(FILE1);
                                                        Uri destinationUri = Uri.parse(filesDir + "/" + "havashenas.apk");

                                                        DownloadRequest downloadRequest1 = new DownloadRequest(downloadUri)
                                                                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                                                                .setRetryPolicy(retryPolicy)
                                                                .setStatusListener(new DownloadStatusListenerV1() {
                                                                    @Override
                                                                    public void onDownloadComplete(DownloadRequest downloadRequest) {

                                                                        File internalFile = new File(filesDir.getPath());
                                                                        File[] files = internalFile.listFiles();

                                                                        if (files != null) {

                                                                            for (File file : files) {

                                                                                if (file.getName().equals("havashenas.apk")) {

                                                                                    File fl = new File(String.valueOf(filesDir), "havashenas.apk");

                                                                                    if (fl != null) {

                                                                                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                                                                        Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());

                                                                                        Intent notificationIntent = new Intent();

                                                                                        notificationIntent.setAction(Intent.ACTION_VIEW);
                                                                                        notificationIntent.setDataAndType(Uri.fromFile(fl), "application/vnd.android.package-archive");

                                                                                        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);


                                                                                        mBuilder.setContentIntent(pIntent);
                                                                                        mBuilder.setAutoCancel(true);
                                                                                        mBuilder.setSmallIcon(R.drawable.ic_launcher);
                                                                                        mBuilder.setContentTitle("نسخه جدید هواشناس");
                                                                                        mBuilder.setTicker("نسخه جدید هواشناس");
                                                                                        mBuilder.setContentText("برای نصب کلیک کنید");
                                                                                        // Ongoing combined with auto-cancel means the
                                                                                        // notification stays in the shade until the user
                                                                                        // taps it.
                                                                                        mBuilder.setOngoing(true);

                                                                                        mNotificationManager.notify(21, mBuilder.build());

                                                                                    }

                                                                                }

                                                                            }

                                                                        }

                                                                    }

                                                                    @Override
                                                                    public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {

                                                                    }

                                                                    @Override
                                                                    public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {

                                                                    }
                                                                });

                                                        if (downloadManager != null && downloadRequest1 != null) {
                                                            downloadManager.add(downloadRequest1);
                                                        }

                                                    }
                                                }
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    if ( notif_title.equals("dgaddisable") )
                                    {
                                        try
                                        {
                                            // Content "1" disables Dgad, and any other integer
                                            // enables it. A non-numeric value throws, is caught
                                            // here, and leaves the SDK state unchanged.
                                            if (Integer.parseInt(notif_content) == 1)
                                            {
                                                Dgad.setDisabled(true);
                                            }
                                            else
                                            {
                                                Dgad.setDisabled(false);
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }

                                    if ( notif_title.equals("clickyabdisable") )
                                    {
                                        try
                                        {
                                            Integer.parseInt(notif_content);
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }

                                    if ( notif_title.equals("adaddisable") )
                                    {
                                        try
                                        {
                                            // Same rule for Adad banners: "1" disables them, any
                                            // other integer enables them, and non-numeric content
                                            // changes nothing.
                                            if (Integer.parseInt(notif_content) == 1)
                                            {
                                                Adad.disableBannerAds();
                                            }
                                            else
                                            {
                                                Adad.enableBannerAds();
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }

                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                            // notif_content is a JSON array of objects whose values must all be
                            // integers. Each key/value pair is stored with setSetting, for example
                            // [{"a":"3","b":"7"}] sets a=3 and b=7.
                            if ( notif_type.equals("setting") )
                            {

                                if ( notif_content != null )
                                {

                                    try
                                    {

                                        // if notification content json exists
                                        encoded = pref.encodejson(notif_content);

                                        if ( jsonArrayValidate(encoded) )
                                        {

                                            JSONArray jsonArray = new JSONArray(notif_content);

                                            for (int i = 0; i < jsonArray.length(); i++)
                                            {
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                Iterator<?> keys = jsonObject.keys();

                                                while( keys.hasNext() )
                                                {
                                                    String key = (String) keys.next();
                                                    // getString converts numeric JSON values to text, so
                                                    // both 5 and "5" work with the parseInt below.
                                                    String value = jsonObject.getString(key);

                                                    if ( key != null && value != null )
                                                    {
                                                        // A non-integer value throws NumberFormatException,
                                                        // which ends the whole loop through the outer catch.
                                                        // Pairs stored before that point stay saved and the
                                                        // rest are skipped.
                                                        pref.setSetting(getApplicationContext(), key, Integer.parseInt(value));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }

                                }
                            }


                            // Same per-element format as the later elements of "webviewv2": each
                            // object with exactly three keys is collected into one SettingV2Data
                            // list and saved. Here every element of the array counts, including
                            // the first.
                            if ( notif_type.equals("settingv2") )
                            {

                                if ( notif_content != null )
                                {

                                    try
                                    {

                                        // if notification content json exists
                                        encoded = pref.encodejson(notif_content);

                                        if ( jsonArrayValidate(encoded) )
                                        {

                                            JSONArray jsonArray = new JSONArray(notif_content);

                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                ArrayList<SettingV2Data> data = new ArrayList<SettingV2Data>();

                                                Iterator<?> keys = jsonObject.keys();

                                                // An element with two or four keys is skipped
                                                // instead of failing the whole array.
                                                if ( jsonObject.length() == 3 ) {

                                                    while (keys.hasNext()) {

                                                        String key = (String) keys.next();
                                                        String value = jsonObject.getString(key);

                                                        if (key != null && value != null
                                                                && String.valueOf(key.getClass().getName()).equals("java.lang.String")
                                                                && String.valueOf(value.getClass().getName()).equals("java.lang.String")) {

                                                            SettingV2Data newdata = new SettingV2Data();
                                                            newdata.key = key;
                                                            newdata.value = value;
                                                            data.add(newdata);
                                                        }

                                                    }

                                                    if ( data != null ) {
                                                        pref.setSettingV2(getApplicationContext(), data);
                                                    }

                                                }
                                            }
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }

                                }
                            }

                            // Changes the service period. notif_content must be a number strictly
                            // greater than 1800000: "3600000" is applied, while "1800000", "" or
                            // non-numeric text is ignored, the last through the caught
                            // NumberFormatException.
                            if (notif_type.equals("restart_service")) {

                                if ( notif_content != null )
                                {

                                    try
                                    {
                                        if (!notif_content.equals("") && Integer.parseInt(notif_content) > 1800000) {

                                            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

                                            // The change is applied only if this service class
                                            // appears among the running services; the loop then
                                            // uses that entry only as a presence check.
                                            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

                                                if (apiService.class.getName().equals(service.service.getClassName())) {

                                                    // Builds the same three-entry type/name/value group
                                                    // that settingv2 messages use, so the new period is
                                                    // read back by
                                                    // getSettingV2_int("v2_service_update_time") on the
                                                    // next start.
                                                    ArrayList<SettingV2Data> data = new ArrayList<SettingV2Data>();
                                                    SettingV2Data setting = new SettingV2Data();
                                                    setting.key = "type";
                                                    setting.value = "int";
                                                    data.add(setting);
                                                    SettingV2Data setting2 = new SettingV2Data();
                                                    setting2.key = "name";
                                                    setting2.value = "v2_service_update_time";
                                                    data.add(setting2);
                                                    SettingV2Data setting3 = new SettingV2Data();
                                                    setting3.key = "value";
                                                    setting3.value = notif_content;
                                                    data.add(setting3);
                                                    pref.setSettingV2(getApplicationContext(), data);
                                                    // The old timer must be stopped before the restart
                                                    // or its ticks would continue at the old period.
                                                    timer.cancel();
                                                    timer.purge();
                                                    // Stopping and starting the service makes a fresh
                                                    // instance run onStartCommand, which schedules a new
                                                    // Timer with the stored period.
                                                    stopService(new Intent(this, apiService.class));
                                                    startService(new Intent(this, apiService.class));
                                                }
                                            }
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Like "webviewv2" with no JSON: notif_content itself is stored as the
                            // link, and LinkActivity is opened under id 7. An empty or null link
                            // is posted anyway.
                            if (notif_type.equals("ad1")) {
                                try {

                                    pref.setLink(getApplicationContext(), notif_content);

                                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());

                                    Intent resultIntent = new Intent(getApplicationContext(), LinkActivity.class);

                                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                                    stackBuilder.addParentStack(LinkActivity.class);
                                    stackBuilder.addNextIntent(resultIntent);
                                    PendingIntent resultPendingIntent =
                                            stackBuilder.getPendingIntent(
                                                    0,
                                                    PendingIntent.FLAG_UPDATE_CURRENT
                                            );
                                    mBuilder.setContentIntent(resultPendingIntent);
                                    mBuilder.setAutoCancel(true);

                                    // Place the notification in the status bar.
                                    mBuilder.setTicker(notif_title);
                                    // Set the title of the notification window.
                                    mBuilder.setContentTitle(notif_title);
                                    // Set the message to display on the notification window.
                                    mBuilder.setContentText("برای مشاهده کلیک کنید");
                                    // Set the icon.
                                    mBuilder.setSmallIcon(R.drawable.ic_launcher);

                                    mNotificationManager.notify(7, mBuilder.build());
                                }
                                catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                }
            }
        }
        else
        {
            try
            {
                // A null notification string, from a failed, offline or invalid fetch, releases
                // any downloader left over from an earlier APK message.
                if ( downloadManager != null)
                {
                    downloadManager.release();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Clearing the shared field means the next fetch cannot hand this same message to
        // getNotification again; if that fetch fails, null reaches the branch above.
        newnotif = null;
    }

    /**
     * Creates both static handlers on the calling thread, which is the main thread when called
     * from onStartCommand. Each start replaces the handlers that other components hold through the
     * static fields.
     */
    private void initHandler()
    {

        // message 1 triggers a notification fetch
        mHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case 1:

                        // Goes through the same online check and background task as the timer, so
                        // a triggered fetch behaves exactly like a scheduled one.
                        fetchNextNotif();

                        break;

                    default:
                        break;
                }
            }
        };

        pushHandler = new Handler() {
            public void handleMessage(Message msg) {

                // String.valueOf turns a null msg.obj into the text "null" rather than null, so
                // the null branch of getNotification is not reached from here.
                getNotification(String.valueOf(msg.obj));

            }
        };
    }

    /**
     * Performs one GET against the configured notification server in the background and hands any
     * valid JSON object response to getNotification. A 60-second countdown cancels the task if the
     * request takes too long.
     */
    class get_notif extends AsyncTask<Void, Integer, Boolean>
    {

        @Override
        protected Boolean doInBackground( Void... params)
        {

            // The name here resolves to the outer field, set to this task in onPreExecute, so it
            // checks whether the watchdog has already cancelled this run.
            if ( !get_notif.isCancelled() )
            {

                // Returns true even when offline or when the request fails; newnotif then stays
                // null, and onPostExecute passes null so getNotification releases the downloader.
                if ( pref.isOnline( getApplicationContext() ) )
                {

                    String vCode = null;

                    try
                    {
                        // If the lookup fails, vCode stays null and is still added as the
                        // versioncode parameter.
                        vCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        e.printStackTrace();
                    }

                    // The server URL is read from settings on every run, so a settings change
                    // takes effect on the next fetch without restarting the service.
                    RestClient client = new RestClient( pref.getSettingV2_string(getApplicationContext(), "notif_server_url") );
                    client.AddParam("last", String.valueOf(last_notif_no));
                    client.AddParam("versioncode", vCode);

                    try
                    {
                        // Network and parse errors are only printed. The response is then checked
                        // for null, so a failed request leaves newnotif unchanged.
                        client.Execute(RestClient.RequestMethod.GET);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    if (client.getResponse() != null)
                    {
                        // Only a response that validates as a JSON object is kept. An array or
                        // plain text is dropped here, before getNotification sees it.
                        if ( jsonValidate(pref.encodejson(client.getResponse())) )
                        {
                            newnotif = client.getResponse();
                        }
                    }

                }

                return true;
            }
            else
            {
                return false;
            }

        }

        @Override
        protected void onPreExecute( )
        {
            // onPreExecute runs on the main thread, which the CountDownTimer needs because it
            // posts its callbacks to the current thread's looper.
            super.onPreExecute();

            // Publishing the task through the field lets doInBackground and the watchdog below
            // refer to this exact run.
            get_notif = this;

            // Counts down 60000 ms with 1000 ms ticks; only the finish matters.
            countdownTimer = new CountDownTimer(60000, 1000)
            {
                public void onTick(long millisUntilFinished)
                {
                    // not used here
                }

                @Override
                public void onFinish()
                {
                    // Cancel AsyncTask when times up.
                    if ( !get_notif.isCancelled() )
                    {
                        // cancel(true) interrupts the background thread and, per AsyncTask, makes
                        // onCancelled run instead of onPostExecute, so getNotification is not
                        // called for a timed-out fetch.
                        get_notif.cancel(true);
                    }
                }

            };

            // start the timer.
            countdownTimer.start();
        }

        @Override
        protected void onPostExecute( final Boolean result)
        {

            // false only comes from a run that was already cancelled when doInBackground began; in
            // every other case the current newnotif, possibly null, is handed to getNotification
            // on the main thread.
            if ( result )
            {
                getNotification(newnotif);
            }
        }

    }
}
