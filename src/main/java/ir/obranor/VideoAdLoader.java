/*
 * Loads one video ad for a zone in the background, caches its images on disk and reports the
 * outcome through listeners posted to a Handler. The constructor starts loadAd on a new thread,
 * which parses the first fetched ad into adInfo and calls loadImage. loadImage either downloads a
 * poll definition and its image, or chains the main image and a slide image. Each path ends in
 * notifySuccess or notifyFailure, which set the succeeded and loading flags read by readyOrReload
 * and isValid. readyOrReload restarts loading when the ad is not ready, but only while no load is
 * in flight.
 */
package ir.obranor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class VideoAdLoader {
    /**
     * Created with no Looper argument, so it binds to the constructing thread's Looper and every
     * listener callback runs on that thread; the constructor must therefore run on a thread that
     * has a Looper, such as the main thread.
     */
    Handler handler = new Handler();
    OnAvailableVideoListener availableListener = new OnAvailableVideoListener() {
        public void onResponse(boolean response) {
            Listeners.availableVideoListener(response);
        }
    };
    private int mode = 1;
    AdInfo adInfo;
    Activity activity;
    AdSession apiClient;
    /**
     * Set to false by AutoShowCancelListener when the dialog is cancelled, and by
     * ShowVideoOnLoadListener after each response.
     */
    boolean autoShow;
    /**
     * Set only through configure; it stays false unless a caller passes cancelable as true.
     */
    boolean exitAllowed = false;
    OnVideoDownloadCompleteListener completeListener;
    OnVideoDownloadCompleteListener downloadListener = new OnVideoDownloadCompleteListener() {
        public void onResponse(boolean response) {
            Listeners.videoDownloadCompleteListener(response);
        }
    };
    boolean hasPoll;
    /**
     * Empty until loadImage sets it to the cached file path of the poll image or of the main ad
     * image.
     */
    String imagePath = "";
    /**
     * Path of the second ad image; it becomes "0" when that download fails, while the load still
     * counts as successful.
     */
    String slideImagePath = "";
    /**
     * True from the start of loadAd until notifySuccess or notifyFailure; readyOrReload checks it
     * to avoid starting a second load.
     */
    boolean loading;
    String zoneId;
    String mobile;
    ProgressDialog progressDialog;
    /**
     * Default exit prompt text, replaced by configure when it receives a non-null message.
     */
    String message = "آیا می خواهید از این صفحه خارج شوید؟";
    OnVideoResultListener resultListener = new OnVideoResultListener() {
        public void onResult(int result) {
            Listeners.videoResultListener(result);
        }
    };
    /**
     * Set by readyOrReload when a caller asks for the ad before it is ready; cleared by
     * notifySuccess, or when readyOrReload starts a new load.
     */
    boolean reloadPending = false;
    boolean succeeded;

    /**
     * A non-null dialogMsg overwrites the static AdData.defaultMessage, which all loaders share.
     * When the meta value read from the activity is empty, the constructor stops there: activity,
     * progressDialog and apiClient stay null and no load starts.
     */
    VideoAdLoader(Activity act, String zone, String dialogMsg) {
        if (dialogMsg != null) AdData.defaultMessage = dialogMsg;
        zoneId = zone;
        String metaVal = ObranorUtils.getObranorMetaValue(act);
        if (!metaVal.equals("")) {
            activity = act;
            progressDialog = new ProgressDialog(act);
            // Creates the .v and .img folders under the cache directory before any download;
            // loadImage writes its images into .img.
            new File(act.getCacheDir().getAbsolutePath() + "/.v/").mkdirs();
            new File(act.getCacheDir().getAbsolutePath() + "/.img/").mkdirs();
            apiClient = new AdSession(act);
            ObranorUtils.updateLastKnownLocation(act);
            loadAd();
        }
    }

    /**
     * Runs the fetch on a new thread so network and file work stays off the caller's thread, and
     * every result goes back through handler. Any exception, including a missing required key such
     * as ad_id or link, ends in notifyFailure.
     */
    private void loadAd() {
        // Cleared first so a value from the previous ad does not survive when the new ad has no
        // mob key.
        mobile = null;
        loading = true;
        new Thread(new Runnable() {
            public void run() {
                try {
                    AdEventSender.getInstance(activity).flush();

                    AdCache.getInstance();
                    // Only the first returned ad is used.
                    JSONObject json = AdCache.fetchAds(activity, 5, null, zoneId, 1, true).get(0);
                    hasPoll = json.has("poll");
                    if (json.has("mob"))
                        mobile = json.getString("mob");

                    adInfo = new AdInfo();
                    adInfo.zone = zoneId;
                    adInfo.adId = json.getString("ad_id");
                    adInfo.timestamp = json.getInt("timestamp");
                    adInfo.link = json.getString("link");
                    adInfo.trackingLink = json.getString("tracking_link");
                    adInfo.downloadLink = json.getString("download_link");
                    // The MD5 hex of the download link names the cached image files, so the same
                    // link reuses the same files across loads.
                    adInfo.cacheName = ObranorUtils.md5Hex(adInfo.downloadLink);
                    if (json.has("min_time")) adInfo.showAtSecond = json.getInt("min_time");
                    if (json.has("header")) adInfo.header = json.getString("header");
                    if (json.has("package")) adInfo.packageName = json.getString("package");

                    if (adInfo != null) {
                        // Availability is reported as true as soon as the ad data parses, before
                        // any image is on disk; a later image failure posts false through
                        // notifyFailure.
                        if (availableListener != null)
                            handler.post(new Runnable() {
                                public void run() {
                                    availableListener.onResponse(true);
                                }
                            });
                        // Image loading runs on this background thread up to the point where a
                        // FileDownloader is started.
                        loadImage(1);
                        // Fetches the close, reload, mute and sound button images under the short
                        // prefs keys given as the last argument.
                        ObranorUtils.downloadCachedImage(activity, ObranorUtils.getObranorPrefs(activity), handler, "close", "clbn");
                        ObranorUtils.downloadCachedImage(activity, ObranorUtils.getObranorPrefs(activity), handler, "reload", "rlbn");
                        ObranorUtils.downloadCachedImage(activity, ObranorUtils.getObranorPrefs(activity), handler, "mute", "mubn");
                        ObranorUtils.downloadCachedImage(activity, ObranorUtils.getObranorPrefs(activity), handler, "sound", "subn");
                    } else {
                        notifyFailure();
                    }
                } catch (Exception e) {
                    notifyFailure();
                }
            }
        }).start();
    }

    /**
     * slideIndex 1 loads the main image and, on success, calls itself with 2 to load the slide
     * image; only that second step, or the poll branch, calls notifySuccess.
     */
    final void loadImage(int slideIndex) {
        // Poll ads take a separate path: downloadLink returns a JSON array instead of an image,
        // with element 0 as the image URL and element 1 as the intro text.
        if (hasPoll) {
            try {
                AdSession client = new AdSession(activity);
                client.url = adInfo.downloadLink;
                AdSession adSession = client.withCacheDir(activity.getCacheDir().getAbsolutePath());
                adSession.postBody = "";
                adSession.useCache = true;
                JSONArray jsonArray = adSession.fetchJsonArray();
                ArrayList<ConfigHolder> itemList = new ArrayList<>();
                adInfo.imageUrl = jsonArray.getString(0);
                adInfo.intro = jsonArray.getString(1);
                // Entries from index 2 on are "text|a|b" rows, and code is i+1, so the first row
                // gets code 3. "Q|a|b" gives text "Q" and items {a, b}.
                for (int i = 2; i < jsonArray.length(); i++) {
                    ConfigHolder info = new ConfigHolder();
                    String[] items = jsonArray.getString(i).split("\\|");
                    info.code = i+1;
                    info.text = items[0];
                    info.items = new String[items.length - 1];
                    // Copies every part after the text into items; a row with no bar yields an
                    // empty items array.
                    System.arraycopy(items, 1, info.items, 0, items.length - 1);
                    itemList.add(info);
                }
                adInfo.questions = itemList;

                // The poll image file is named by the MD5 of its URL, and the same string keys its
                // download time in prefs.
                final String fileName = ObranorUtils.md5Hex(adInfo.imageUrl);
                imagePath = activity.getCacheDir().getAbsolutePath() + "/.img/" + fileName;

                final String url = adInfo.imageUrl;
                final File file = new File(imagePath);
                final long time = ObranorUtils.getObranorPrefs(activity).getLong(fileName, 0);
                // A stored time of 0 means the file was never downloaded, and it counts as expired
                // for any expiry shorter than the current epoch seconds. Example: stored 1000, now
                // 5000 and expiry 3600 give 4000 > 3600, so the file is deleted and fetched again.
                // Math.abs makes a timestamp in the future expire as well.
                if (Math.abs(System.currentTimeMillis() / 1000 - time) > ObranorUtils.getCacheExpirySeconds(activity)) {
                    file.delete();
                }
                // A zero-length file is treated as missing, so an empty leftover from a broken
                // download is replaced.
                if (!file.exists() || file.length() == 0) {
                    file.delete();

                    FileDownloader fileDownloader = new FileDownloader();
                    fileDownloader.url = url;
                    fileDownloader.filePath = imagePath;
                    fileDownloader.handler = handler;
                    fileDownloader.listener = new FileDownloader.Listener() {
                        public void onError(String path) {
                            new File(path).delete();
                            notifyFailure();
                        }

                        public void onComplete() {
                            // The time is saved only after a complete download, so a failed one
                            // keeps the old timestamp and the next load tries again.
                            ObranorUtils.getObranorPrefs(activity)
                                    .edit()
                                    .putLong(fileName, System.currentTimeMillis() / 1000)
                                    .apply();
                            notifySuccess();
                        }
                    };
                    fileDownloader.start();
                } else {
                    notifySuccess();
                }
            } catch (Exception e) {
                notifyFailure();
            }
            return;
        }
        // The slide image adds the suffix slide to the cache name for both its file and its prefs
        // key, and its URL is downloadLink plus slide. Example: cacheName abc gives the files
        // .img/.adabc and .img/.adabcslide.
        String key = adInfo.cacheName + (slideIndex == 1 ? "" : "slide");
        String filePath;
        if (slideIndex == 1) {
            imagePath = activity.getCacheDir().getAbsolutePath() + "/.img/.ad" + key;
            filePath = imagePath;
        } else {
            slideImagePath = activity.getCacheDir().getAbsolutePath() + "/.img/.ad" + key;
            filePath = slideImagePath;
        }

        final String url = adInfo.downloadLink + (slideIndex == 1 ? "" : "slide");
        final File file = new File(filePath);
        final long time = ObranorUtils.getObranorPrefs(activity).getLong(key, 0);
        if (Math.abs(System.currentTimeMillis() / 1000 - time) > ObranorUtils.getCacheExpirySeconds(activity)) {
            file.delete();
        }
        if (!file.exists() || file.length() == 0) {
            file.delete();

            FileDownloader fileDownloader = new FileDownloader();
            fileDownloader.url = url;
            fileDownloader.filePath = filePath;
            fileDownloader.handler = handler;
            fileDownloader.listener = new FileDownloader.Listener() {
                public void onError(String path) {
                    new File(path).delete();
                    // A missing slide image is not fatal: slideImagePath becomes "0" and the load
                    // still succeeds, whereas a failed main image fails the whole load.
                    if (slideIndex == 2) {
                        slideImagePath = "0";
                        notifySuccess();
                    } else {
                        notifyFailure();
                    }
                }

                public void onComplete() {
                    ObranorUtils.getObranorPrefs(activity)
                            .edit()
                            .putLong(key, System.currentTimeMillis() / 1000)
                            .apply();
                    if (slideIndex == 1)
                        loadImage(2);
                    else
                        notifySuccess();
                }
            };
            fileDownloader.start();
        } else {
            // A cached main image that has not expired skips the download and goes straight to the
            // slide step.
            if (slideIndex == 1)
                loadImage(2);
            else
                notifySuccess();
        }
    }

    /**
     * cancelable is stored in exitAllowed; a null msg keeps the current message.
     */
    final void configure(boolean cancelable, String msg) {
        exitAllowed = cancelable;
        if (msg != null) message = msg;
    }

    /**
     * VideoActivity plays only an ad that finished loading.
     */
    final boolean isValid() {
        return succeeded && adInfo != null;
    }

    /**
     * Returns true only when the last load succeeded, adInfo exists and no reload is pending.
     * Otherwise it marks a reload as pending and, if no load is running, clears adInfo and starts
     * loadAd. While a load runs, the pending flag waits until notifySuccess clears it, after which
     * the next call returns true.
     */
    final synchronized boolean readyOrReload() {
        if (!succeeded || adInfo == null || reloadPending) {
            try {
                if (adInfo != null) reloadPending = true;
                else if (adInfo == null) reloadPending = true;
            } catch (Exception ignored) {
            }
            if (reloadPending && !loading) {
                reloadPending = false;
                adInfo = null;
                loadAd();
            }
            return false;
        }
        return true;
    }

    /**
     * Listeners are posted to handler, so they run later on its thread and read succeeded when
     * they run, not when they are posted.
     */
    final synchronized void notifySuccess() {
        reloadPending = false;
        succeeded = true;
        loading = false;
        if (downloadListener != null)
            handler.post(new Runnable() {
                public void run() {
                    downloadListener.onResponse(succeeded);
                }
            });
        if (completeListener != null)
            handler.post(new Runnable() {
                public void run() {
                    completeListener.onResponse(succeeded);
                }
            });
    }

    /**
     * Unlike notifySuccess, this also posts to availableListener, which turns the true sent
     * earlier by loadAd into false. Because loading ends up false, the next readyOrReload call
     * starts a new load.
     */
    final void notifyFailure() {
        succeeded = false;
        loading = false;
        if (downloadListener != null)
            handler.post(new Runnable() {
                public void run() {
                    downloadListener.onResponse(succeeded);
                }
            });
        if (availableListener != null)
            handler.post(new Runnable() {
                public void run() {
                    availableListener.onResponse(succeeded);
                }
            });
        if (completeListener != null)
            handler.post(new Runnable() {
                public void run() {
                    completeListener.onResponse(succeeded);
                }
            });
    }
}
