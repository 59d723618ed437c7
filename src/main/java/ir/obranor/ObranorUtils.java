/*
 * Static helpers that the SDK's other classes call for shared state and device facts. Two private
 * preference files hold the data: settings in "obranor" and the encrypted tracking queue in
 * "obranor_queue". resolveUrl reads the manifest's server meta-data to send the SDK's fixed
 * .example addresses there. An image cache under the app's cache directory is judged fresh by
 * download stamps kept in prefs: downloadCachedImage asks isCacheFresh, and only a stale or
 * missing copy goes through downloadAndStamp and FileDownloader. Other helpers read the screen,
 * connectivity, last known location and installed packages, inflate Base64 text, encrypt the
 * queue, and load a dex plugin once applyPendingUpdate has moved it into place.
 */
package ir.obranor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.Random;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

import dalvik.system.DexClassLoader;

/**
 * Helpers of the SDK: its preferences and the settings the ad server sends, the manifest setting
 * of the server, the image cache, the screen, the network and the installed apps.
 */
final class ObranorUtils {
    /**
     * The manifest meta-data that names the ad server, e.g. http://localhost:18080/obranor/.
     */
    static final String SERVER_META = "ir.obranor.SERVER";

    // Key of the tracking queue's encryption (AES-128).
    private static final byte[] QUEUE_KEY = DigestUtils.md5("ir.obranor.WaitingQueue");

    /**
     * The class has only static members, so the private constructor keeps it from being
     * instantiated.
     */
    private ObranorUtils() {
    }

    /**
     * Every settings getter below reads this same private file, opened by name on each call, so a
     * key written anywhere in the SDK is seen by all of them.
     */
    static SharedPreferences getObranorPrefs(Context context) {
        return context.getSharedPreferences("obranor", Context.MODE_PRIVATE);
    }

    /**
     * The tracking queue ("wr") is kept apart from the settings.
     */
    static SharedPreferences getQueuePrefs(Context context) {
        return context.getSharedPreferences("obranor_queue", Context.MODE_PRIVATE);
    }

    // The manifest's server, read once: the manifest does not change while the app runs.
    private static volatile String serverMeta;

    /**
     * The ad server named in the manifest, or "" when the app gives none.
     */
    static String getObranorMetaValue(Context context) {
        // This is the fast path once a value is cached. Two threads racing on the first call may
        // both read the manifest, but they store the same value.
        String server = serverMeta;
        if (server != null) {
            return server;
        }
        try {
            // Without GET_META_DATA the returned info carries no metaData bundle at all.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // A missing bundle or key gives "", which is cached below. An app without the setting
            // therefore never reads the manifest again, and resolveUrl leaves every address as it
            // is.
            server = meta != null && meta.getString(SERVER_META) != null ? meta.getString(SERVER_META) : "";
        } catch (Exception e) {
            // Not kept: a failed read is tried again next time.
            return "";
        }
        serverMeta = server;
        return server;
    }

    /**
     * Points one of the SDK's fixed .example addresses at the server of the manifest: the path
     * and query are kept and put under that server, so "https://api.ad-network.example/v1/a.php"
     * becomes "http://localhost:18080/obranor/v1/a.php". Any other address, or any address when
     * the manifest names no server, is returned as it is.
     */
    static String resolveUrl(Context context, String url) {
        String server = getObranorMetaValue(context);
        // A null url is handed back as null rather than turned into a string.
        if (server.equals("") || url == null) {
            return url;
        }
        try {
            URL u = new URL(url);
            // Only hosts ending in .example are redirected, so an ad's own landing page or any
            // other real host passes through untouched.
            if (!u.getHost().endsWith(".example")) {
                return url;
            }
            // getFile is the path plus the query, e.g. "/v1/a.php?x=1". Dropping the leading slash
            // keeps the join below from doubling it.
            String file = u.getFile();
            if (file.startsWith("/")) {
                file = file.substring(1);
            }
            // A slash is added only when the server lacks one, so a server ending in "/obranor" or
            // in "/obranor/" both give ".../obranor/v1/a.php".
            return (server.endsWith("/") ? server : server + "/") + file;
        } catch (Exception e) {
            // A malformed address comes back unchanged instead of throwing to the caller.
            return url;
        }
    }

    static String md5Hex(String text) {
        return DigestUtils.md5Hex(text);
    }

    // Settings the ad server sends with every ad list (AdCache stores them)

    /**
     * Most ads an app wall shows; four rows fill it under its header.
     */
    static int getMaxWallAds(Context context) {
        return getObranorPrefs(context).getInt("wm", 4);
    }

    /**
     * Address of the popup colours, "" until the server gives one.
     */
    static String getColorsUrl(Context context) {
        return getObranorPrefs(context).getString("wd", "");
    }

    /**
     * Seconds a cached image or answer stays valid.
     */
    static long getCacheExpirySeconds(Context context) {
        // The default of 86400 seconds is one day, used until the server sends its own "exp".
        return getObranorPrefs(context).getLong("exp", 86400L);
    }

    /**
     * Seconds a tracking request may wait in the queue before it is given up.
     */
    static int getQueueExpirySeconds(Context context) {
        return getObranorPrefs(context).getInt("trex", 86400);
    }

    /**
     * The ad's own prompt, else the server's default prompt, else "".
     */
    static String getPromptOrDefault(Context context, String prompt) {
        // An empty prompt counts the same as null and falls through to the server's default.
        if (prompt != null && !prompt.equals("")) {
            return prompt;
        }
        return getObranorPrefs(context).getString("prompt", "");
    }

    static int randomBetweenOneAndN(int n) {
        // nextInt(n) gives 0 to n-1, so the result runs from 1 to n; e.g. n = 3 gives 1, 2 or 3. n
        // must be positive or nextInt throws.
        return 1 + new Random().nextInt(n);
    }

    // Screen

    static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Background of the banner's prompt parts: "prompt_qu" the close button, "prompt_ac" the
     * accept box.
     */
    static Drawable createPromptDrawable(String kind) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(8.0F);
        // Any kind other than "prompt_ac" gets the dark close-button look, so an unknown kind
        // still draws. A null kind throws here.
        if (kind.equals("prompt_ac")) {
            drawable.setColor(Color.parseColor("#2E7D32"));
            drawable.setStroke(2, Color.WHITE);
        } else {
            drawable.setColor(Color.parseColor("#424242"));
        }
        return drawable;
    }

    /**
     * A close button without its click listener: the image cached under key (e.g. "fuclbn"), or
     * an "X" until it has been fetched.
     */
    static View closeView(Context context, String key) {
        // decodeFile returns null when the file is missing or is not an image, which selects the
        // text fallback below.
        Bitmap bitmap = BitmapFactory.decodeFile(getImageCachePath(context, key));
        if (bitmap != null) {
            ImageView image = new ImageView(context);
            image.setImageBitmap(bitmap);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return image;
        }
        AdTextView x = new AdTextView(context);
        x.setText("X");
        x.setTextSize(100.0F);
        x.setGravity(Gravity.CENTER);
        x.setTextColor(Color.WHITE);
        x.setBackgroundDrawable(createPromptDrawable("prompt_qu"));
        return x;
    }

    // Device

    static boolean isOnline(Context context) {
        try {
            // Any failure, such as a missing network-state permission, counts as offline.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Keeps the last known position ("lat", "lng"), which ad requests send along.
     */
    static void updateLastKnownLocation(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // Only enabled providers are asked. Of their cached fixes, the newest by getTime wins;
            // e.g. a network fix from a minute ago beats a GPS fix from an hour ago.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            // With no fix at all, the previous lat and lng stay in prefs rather than being
            // cleared.
            if (best != null) {
                getObranorPrefs(context).edit()
                        .putString("lat", String.valueOf(best.getLatitude()))
                        .putString("lng", String.valueOf(best.getLongitude()))
                        .apply();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Whether the package is installed on the device.
     */
    static boolean isInstalled(PackageManager pm, String packageName) {
        try {
            // getPackageInfo throws for an absent package, and every exception is read as not
            // installed.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks an ad's app conditions: condition "1" wants the package installed, "0" wants it
     * absent. Returns "0" when all hold, "-2@package" for the first wanted package that is
     * missing, and "-1" when a package that must be absent is installed.
     */
    static String checkInstalledApps(Context context, String[] packages, String[] conditions) {
        PackageManager pm = context.getPackageManager();
        for (int i = 0; i < packages.length; i++) {
            boolean installed = isInstalled(pm, packages[i]);
            // A missing condition defaults to "1", must be installed. A value other than "0" or
            // "1" checks nothing for that package.
            String condition = i < conditions.length ? conditions[i] : "1";
            // The first failing package decides the result. E.g. packages {a, b} with conditions
            // {"1", "0"} and a absent give "-2@a" without looking at b.
            if (condition.equals("1") && !installed) {
                return "-2@" + packages[i];
            }
            if (condition.equals("0") && installed) {
                return "-1";
            }
        }
        return "0";
    }

    // Files

    /**
     * Where a named image of the SDK (close, mute, ...) is cached.
     */
    static String getImageCachePath(Context context, String key) {
        // Files live in a hidden .img folder with dot-prefixed names, e.g. key "fuclbn" maps to
        // <cacheDir>/.img/.fuclbn. This method does not create the folder.
        return context.getCacheDir().getAbsolutePath() + "/.img/." + key;
    }

    /**
     * Whether the cached file is there, not empty, and younger than the cache expiry by the time
     * kept in prefs under key (a missing or future stamp counts as expired).
     */
    static boolean isCacheFresh(Context context, SharedPreferences prefs, File file, String key) {
        // The age is in seconds, since stamps are stored as millis / 1000. E.g. a stamp of
        // 1,000,000 with now at 1,050,000 gives 50,000 s, fresh under the default 86,400. A
        // missing stamp reads as 0, giving an age of the whole epoch, so the file is stale.
        long age = Math.abs(System.currentTimeMillis() / 1000L - prefs.getLong(key, 0L));
        return file.exists() && file.length() != 0L && age <= getCacheExpirySeconds(context);
    }

    /**
     * Downloads url to path; on success the time is kept in prefs under key, on failure the file
     * is deleted. Then, when given, then hears the end (through handler, as FileDownloader does).
     */
    static void downloadAndStamp(String url, String path, Handler handler, final SharedPreferences prefs, final String key, final FileDownloader.Listener then) {
        FileDownloader downloader = new FileDownloader();
        downloader.url = url;
        downloader.filePath = path;
        downloader.handler = handler;
        downloader.listener = new FileDownloader.Listener() {
            public void onComplete() {
                // The stamp is stored in seconds to match isCacheFresh. It is written before then
                // runs, so a listener that checks freshness already sees it.
                prefs.edit().putLong(key, System.currentTimeMillis() / 1000L).apply();
                if (then != null) {
                    then.onComplete();
                }
            }

            public void onError(String p) {
                // p is the path FileDownloader reports. Deleting it keeps a partial file from
                // passing the non-empty check of isCacheFresh.
                new File(p).delete();
                if (then != null) {
                    then.onError(p);
                }
            }
        };
        downloader.start();
    }

    /**
     * Fetches one of the SDK's own images (name, e.g. "close") into the cache under key, unless a
     * copy younger than the cache expiry is there; the time of the download is kept in prefs
     * under key.
     */
    static void downloadCachedImage(Context context, SharedPreferences prefs, Handler handler, String name, String key) {
        File file = new File(getImageCachePath(context, key));
        if (isCacheFresh(context, prefs, file, key)) {
            return;
        }
        // The stale copy is removed first, so closeView shows its "X" fallback until the new image
        // arrives rather than an old one.
        file.delete();
        // The name goes into a fixed .example address, which resolveUrl sends to the manifest's
        // server when one is set.
        downloadAndStamp(resolveUrl(context, "http://img.adnetwork.example/icons/" + name + ".png"), file.getAbsolutePath(), handler, prefs, key, null);
    }

    /**
     * Base64 text of zlib-deflated UTF-8.
     */
    static String inflateBase64(String text) throws Exception {
        // The text is Base64-decoded first, then inflated. new Inflater() without nowrap expects a
        // zlib header.
        byte[] deflated = Base64.decodeBase64(text.getBytes("UTF-8"));
        Inflater inflater = new Inflater();
        inflater.setInput(deflated);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!inflater.finished()) {
            int n = inflater.inflate(buffer);
            // An inflate returning 0 while it wants more input (truncated data) or a preset
            // dictionary would loop forever. The loop stops instead and returns what was inflated
            // so far.
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                break;
            }
            out.write(buffer, 0, n);
        }
        // end releases the native zlib memory the Inflater holds.
        inflater.end();
        return out.toString("UTF-8");
    }

    /**
     * The tracking queue is stored encrypted; a text that does not decrypt gives "".
     */
    static String encryptAes(String text) {
        try {
            // The cipher, key and Base64 framing are the same as in decryptAes, so
            // decryptAes(encryptAes(s)) gives s back. Any failure yields "" instead of throwing.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(QUEUE_KEY, "AES"));
            return new String(Base64.encodeBase64(cipher.doFinal(text.getBytes("UTF-8"))), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static String decryptAes(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(QUEUE_KEY, "AES"));
            // Bad Base64, wrong padding or a text made with another key throws inside doFinal and
            // gives "". Callers cannot tell that apart from an empty stored text.
            return new String(cipher.doFinal(Base64.decodeBase64(text.getBytes("UTF-8"))), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Plugin: a newer AdView the app may have been given as a dex file

    private static File pluginFile(Context context) {
        // getDir creates the private directory when it is missing, so the file's parent always
        // exists.
        return new File(context.getDir("obranor", Context.MODE_PRIVATE), "plugin.dex");
    }

    /**
     * Moves a downloaded plugin (plugin.dex.new) into place; true when a plugin is there to use.
     */
    static boolean applyPendingUpdate(Context context) {
        File plugin = pluginFile(context);
        File pending = new File(plugin.getPath() + ".new");
        if (pending.exists()) {
            // The old plugin is deleted first because renameTo does not replace an existing file
            // on every platform. If the rename then fails, no plugin is left and the check below
            // returns false.
            plugin.delete();
            pending.renameTo(plugin);
        }
        // A zero-length file counts as no plugin, so an empty download is never handed to the
        // class loader.
        return plugin.exists() && plugin.length() != 0L;
    }

    /**
     * Call this after applyPendingUpdate has returned true. A new loader is built on every call,
     * so each call loads the class afresh from the file.
     */
    static Class loadPluginClass(Context context, String name) throws ClassNotFoundException {
        File plugin = pluginFile(context);
        // Optimized dex output goes to a separate private folder. The app's class loader is the
        // parent, so classes it already has are resolved there before the plugin.
        DexClassLoader loader = new DexClassLoader(plugin.getAbsolutePath(),
                context.getDir("obranor_dex", Context.MODE_PRIVATE).getAbsolutePath(), null, context.getClassLoader());
        return loader.loadClass(name);
    }
}
