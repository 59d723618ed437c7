/*
 * Backs Obranor's static calls by storing the app's settings and listeners in static fields and
 * handing work to one shared popup, video loader and audio controller. Popup calls set AdData's
 * close and animation flags before reusing or recreating the AdPopup for the calling activity.
 * Video and audio work in two steps: an init call creates the loader or controller. A later
 * isReady or show call then either uses what has loaded or starts a load and installs a complete
 * listener to act when it ends. Calls that find no loader or controller do nothing.
 */
package ir.obranor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * What Obranor's static calls do. The app's listeners are kept in Listeners (video, audio), in
 * BannerView.listener (banners) and in AdPopup.globalListener (popups); the loaders report to
 * them through small forwarders, which the video and audio loaders hold from their start, before
 * their load begins. One popup, one video loader (VideoAdConfig.current)
 * and one audio controller serve the process.
 */
final class ObranorApi {
    static final String VERSION = "2.4.1";

    /**
     * Replaced whenever another activity asks for a popup (popup) or initAudio runs (audio).
     */
    static AdPopup popup;
    static AudioPlayerController audio;

    private ObranorApi() {
    }

    /**
     * Opens the dialer with the number.
     */
    static void call(Activity activity, String phone) {
        // ACTION_DIAL fills in the number without placing the call; NEW_TASK lets the dialer start
        // in its own task.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    static void setTest(Activity activity, boolean test) {
        ObranorUtils.getObranorPrefs(activity).edit().putBoolean("test", test).apply();
    }

    /**
     * While disabled the SDK asks the server for nothing, so every ad fails.
     */
    static void setDisabled(Activity activity, boolean status) {
        // AdSession.execute reads this flag before every request and returns null while it is
        // true.
        ObranorUtils.getObranorPrefs(activity).edit().putBoolean("disabled", status).apply();
    }

    static String getVersion(Activity activity) {
        return VERSION;
    }

    // Banner

    static void setListener(Activity activity, ObranorListener listener) {
        BannerView.listener = listener;
    }

    // Popups: full screen (type 3), app wall (2), one of the two at random (4)

    private static AdPopup popup(Activity activity) {
        // A popup is kept only for the activity it was built with; a call from another activity
        // gets a fresh AdPopup and the old one is dropped.
        if (popup == null || popup.activity != activity) {
            popup = new AdPopup(activity);
        }
        return popup;
    }

    static void setPopupListener(Activity activity, PopupListener listener) {
        AdPopup.globalListener = listener;
    }

    static void showFullAd(Activity activity, String tag) {
        // The AdData flags are static and outlive each call, so every entry sets them again, e.g.
        // after loadFullAd turned closing off.
        AdData.closeEnabled = true;
        AdData.previewAnimation = false;
        popup(activity).showAd(activity, 3, tag);
    }

    /**
     * Loads a full-screen ad and its image without showing it; the listener hears whether it is
     * ready. closeEnabled and showPreviewAnimation are kept for the popup that is built.
     */
    static void loadFullAd(Activity activity, boolean closeEnabled, boolean showPreviewAnimation, OnFullAdLoadResultListener result, String tag) {
        AdData.closeEnabled = closeEnabled;
        AdData.previewAnimation = showPreviewAnimation;
        Listeners.onFullAdLoadResultListener = result;
        // The forwarder clears AdData.popupActive before telling the app's listener, whichever way
        // the load ended.
        popup(activity).showFullAd(activity, false, null, !ObranorUtils.isLandscape(activity), new OnFullAdLoadResultListener() {
            public void onResult(boolean loaded) {
                AdData.popupActive = false;
                Listeners.fullAdLoadResultListener(loaded);
            }
        }, true, tag);
    }

    /**
     * Shows the full-screen ad's image in the app's own ImageView; a tap on it opens the ad.
     */
    static void showFullAd(Activity activity, boolean closeEnabled, ImageView adView, boolean remote, String tag) {
        AdData.closeEnabled = closeEnabled;
        // Passes no load listener; remote is handed on as given.
        popup(activity).showFullAd(activity, true, adView, remote, null, true, tag);
    }

    static void showAppWall(Activity activity, String tag) {
        AdData.closeEnabled = true;
        popup(activity).showAd(activity, 2, tag);
    }

    static void showRandomPopup(Activity activity, String tag) {
        AdData.closeEnabled = true;
        popup(activity).showAd(activity, 4, tag);
    }

    // Video

    static void initVideo(Activity activity, String zoneId, String waitMessage) {
        VideoAdLoader loader = new VideoAdLoader(activity, zoneId, waitMessage);
        // Only the latest loader is kept; a second initVideo replaces the first along with
        // whatever it was loading.
        VideoAdConfig.current = loader;
    }

    static void setOnVideoResultListener(Activity activity, OnVideoResultListener listener) {
        Listeners.onVideoResultListener = listener;
    }

    static void setOnVideoDownloadCompleteListener(Activity activity, OnVideoDownloadCompleteListener listener) {
        Listeners.onVideoDownloadCompleteListener = listener;
    }

    static void setOnAvailableVideoListener(Activity activity, OnAvailableVideoListener listener) {
        Listeners.onAvailableVideoListener = listener;
    }

    /**
     * True when the video has loaded and was not shown since; otherwise it starts loading the
     * next one.
     */
    static boolean isReadyVideoToShow(Activity activity) {
        VideoAdLoader loader = VideoAdConfig.current;
        return loader != null && loader.readyOrReload();
    }

    /**
     * Whether Back may leave the video (after a confirm with the message), and that message.
     */
    static void cancelableVideo(Activity activity, boolean cancelable) {
        // Does nothing before initVideo; the one-argument form passes a null message to configure.
        if (VideoAdConfig.current != null) VideoAdConfig.current.configure(cancelable, null);
    }

    static void cancelableVideo(Activity activity, boolean cancelable, String message) {
        if (VideoAdConfig.current != null) VideoAdConfig.current.configure(cancelable, message);
    }

    /**
     * Plays the loaded video in VideoActivity (for the result Obranor.OBRANOR_REQUEST_CODE). A
     * video still loading is waited for behind a dialog, and played when it has loaded unless the
     * dialog was cancelled.
     */
    static void showVideo(Activity activity) {
        VideoAdLoader loader = VideoAdConfig.current;
        // Returns silently without an init, without an activity, or while a video is showing, so a
        // repeated call opens one VideoActivity.
        if (loader == null || loader.activity == null || AdData.videoShowing) {
            return;
        }
        // Set before readyOrReload, because that call may start a load whose end this listener
        // handles.
        loader.completeListener = new ShowVideoOnLoadListener(loader, activity);
        if (loader.readyOrReload()) {
            // Set before the activity starts so a second call while it opens returns at once.
            AdData.videoShowing = true;
            Intent intent = new Intent(activity, VideoActivity.class);
            // The extras give VideoActivity the file to play (the loader's imagePath) and whether
            // the ad has a poll.
            intent.putExtra("path", loader.imagePath);
            intent.putExtra("poll", loader.hasPoll);
            activity.startActivityForResult(intent, Obranor.OBRANOR_REQUEST_CODE);
            return;
        }
        // Not ready: autoShow is set, and the dialog keeps the user waiting; cancelling it goes to
        // AutoShowCancelListener.
        loader.autoShow = true;
        loader.progressDialog.setMessage(AdData.defaultMessage);
        loader.progressDialog.setOnCancelListener(new AutoShowCancelListener(loader));
        loader.progressDialog.show();
    }

    // Audio

    static void initAudio(Activity activity) {
        init(new AudioPlayerController(activity));
    }

    static void initAudio(Activity activity, String aturi) {
        init(new AudioPlayerController(activity, aturi));
    }

    private static void init(AudioPlayerController controller) {
        // Both initAudio forms end here, so audio always points at the newest controller.
        audio = controller;
    }

    static void setOnAudioDownloadCompleteListener(Activity activity, OnAudioDownloadCompleteListener listener) {
        Listeners.onAudioDownloadCompleteListener = listener;
    }

    static void setOnAudioResultListener(Activity activity, OnAudioResultListener listener) {
        Listeners.onAudioResultListener = listener;
    }

    static void setOnAvailableAudioListener(Activity activity, OnAvailableAudioListener listener) {
        Listeners.onAvailableAudioListener = listener;
    }

    static boolean isReadyAudioToShow(Activity activity) {
        // Checked in this order so a controller without an activity never starts a load.
        return audio != null && audio.activity != null && audio.readyOrReload();
    }

    /**
     * Plays the loaded audio ad in a player bar over the activity; an ad still loading is played
     * when it has loaded.
     */
    static void showAudio(Activity activity) {
        AudioPlayerController controller = audio;
        // play sets audioShowing once the bar is attached, so a second showAudio during playback
        // returns.
        if (controller == null || controller.activity == null || SharedState.audioShowing) {
            return;
        }
        // Installed before readyOrReload, as in showVideo, since that call may start the load this
        // listener waits for.
        controller.completeListener = new AutoShowListener(controller, activity);
        if (!controller.readyOrReload()) {
            // Unlike showVideo, no waiting dialog is shown here.
            controller.autoShow = true;
            return;
        }
        try {
            play(activity, controller);
        } catch (Exception e) {
            // Undoes what play got done: the flag, and the player bar if it was attached; the
            // inner try covers a container that is null or has no parent.
            SharedState.audioShowing = false;
            try {
                ((ViewGroup) controller.container.getParent()).removeView(controller.container);
            } catch (Exception e2) {
            }
            // Reports OBRANOR_RESULT_FAILED to the controller's result listener when one is set.
            if (controller.resultListener != null) {
                controller.resultListener.onResult(Obranor.OBRANOR_RESULT_FAILED);
            }
        }
    }

    // The player bar along the bottom: the remaining time as a ring, and the stop button.
    private static void play(Activity activity, AudioPlayerController controller) throws Exception {
        // The ring is 18% of the shorter screen side, e.g. 194 px on a 1080 px wide screen, giving
        // 24 px padding, 19 px strokes and a 116 px stop button.
        int side = (int) (Math.min(ObranorUtils.getScreenWidth(activity), ObranorUtils.getScreenHeight(activity)) * 0.18F);
        controller.container = new RelativeLayout(activity);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.parseColor("#CC000000"));
        bar.setPadding(side / 8, side / 8, side / 8, side / 8);
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        controller.container.addView(bar, barParams);

        controller.progressBar = new CircleProgressView(activity);
        controller.progressBar.setFinishedStrokeWidth(side / 10);
        controller.progressBar.setUnfinishedStrokeWidth(side / 10);
        controller.progressBar.setFinishedStrokeColor(Color.LTGRAY);
        controller.progressBar.setUnfinishedStrokeColor(Color.DKGRAY);
        controller.progressBar.setTextColor(Color.LTGRAY);
        bar.addView(controller.progressBar, new LinearLayout.LayoutParams(side, side));

        View spacer = new View(activity);
        // A zero-width view of weight 1 pushes the stop button to the far end of the bar.
        bar.addView(spacer, new LinearLayout.LayoutParams(0, 1, 1.0F));

        View stop = ObranorUtils.closeView(activity, "auclbn");
        stop.setOnClickListener(new StopClickListener(controller));
        bar.addView(stop, new LinearLayout.LayoutParams((int) (side * 0.6F), (int) (side * 0.6F)));

        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // playbackError starts false for each play; PlaybackErrorListener gets the controller to
        // report errors on.
        controller.playbackError = false;
        controller.mediaPlayer = new MediaPlayer();
        controller.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        controller.mediaPlayer.setDataSource(controller.filePath);
        controller.mediaPlayer.setOnErrorListener(new PlaybackErrorListener(controller));
        controller.mediaPlayer.setOnCompletionListener(new CompletionListener(controller, audioManager));
        // The bar is attached and audioShowing set before prepare, so a prepare failure lands in
        // showAudio's catch with both to undo.
        activity.addContentView(controller.container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        SharedState.audioShowing = true;
        // prepare is synchronous and reads the local file; getDuration gives milliseconds and is
        // only valid after it.
        controller.mediaPlayer.prepare();
        controller.duration = controller.mediaPlayer.getDuration();
        // The ring's max is the duration in ms, e.g. 30000 for a 30 s ad, so progress must be
        // given in ms as well.
        controller.progressBar.setMax(controller.duration);
        controller.mediaPlayer.start();
        // progressUpdater is first posted only after playback has started, on the controller's
        // handler.
        controller.handler.post(controller.progressUpdater);
    }
}
