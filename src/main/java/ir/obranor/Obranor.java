package ir.obranor;

import android.app.Activity;
import android.widget.ImageView;

/**
 *
 * Main class Obranor network :)
 *
 */
public class Obranor implements Proguard {
    /**
     * Static entry points; every method forwards its arguments unchanged to ObranorApi. The result
     * fields are read at the moment VideoActivity sets its result code, so reassigning them
     * changes the values it reports.
     */
    public static int OBRANOR_REQUEST_CODE = 28;
    public static int OBRANOR_RESULT_OK = 1;
    public static int OBRANOR_RESULT_USER_CANCEL = -1;
    public static int OBRANOR_RESULT_FAILED = -2;

    public static void call(Activity activity, String phone) {
        ObranorApi.call(activity, phone);
    }

    /**
     * With no zone, null is passed for both zoneId and waitMessage.
     */
    public static void initVideo(Activity activity) {
        ObranorApi.initVideo(activity, null, null);
    }

    /**
     * waitMessage is forwarded as null.
     */
    public static void initVideo(Activity activity, String zoneId) {
        ObranorApi.initVideo(activity, zoneId, null);
    }
    public static void initVideo(Activity activity, String zoneId, String waitMessage) {
        ObranorApi.initVideo(activity, zoneId, waitMessage);
    }

    /**
     * The one-argument form calls a separate ObranorApi.initAudio overload rather than passing a
     * null aturi.
     */
    public static void initAudio(Activity activity) {
       ObranorApi.initAudio(activity);
    }
    public static void initAudio(Activity activity, String aturi) {
        ObranorApi.initAudio(activity, aturi);
    }

    public static void setOnVideoResultListener(Activity activity, OnVideoResultListener listener) {
        ObranorApi.setOnVideoResultListener(activity, listener);
    }

    public static void setOnVideoDownloadCompleteListener(Activity activity, OnVideoDownloadCompleteListener listener) {
        ObranorApi.setOnVideoDownloadCompleteListener(activity, listener);
    }

    public static void setOnAvailableVideoListener(Activity activity, OnAvailableVideoListener listener) {
        ObranorApi.setOnAvailableVideoListener(activity, listener);
    }

    public static void setPopupListener(Activity activity, PopupListener listener) {
       ObranorApi.setPopupListener(activity,listener);
    }

    public static void setOnAudioDownloadCompleteListener(Activity activity, OnAudioDownloadCompleteListener listener) {
        ObranorApi.setOnAudioDownloadCompleteListener(activity, listener);
    }

    public static void setOnAudioResultListener(Activity activity, OnAudioResultListener listener) {
        ObranorApi.setOnAudioResultListener(activity, listener);
    }

    public static void setOnAvailableAudioListener(Activity activity, OnAvailableAudioListener listener) {
        ObranorApi.setOnAvailableAudioListener(activity, listener);
    }


    /**
     * @param activity
     * @param listener
     * <p/>
     * should be called for set listener for listen events from Obranor network
     */
    public static void setListener(Activity activity, ObranorListener listener) {
        ObranorApi.setListener(activity, listener);
    }

    public static void setTest(Activity activity, boolean test) {
        ObranorApi.setTest(activity, test);
    }

    public static void setDisabled(Activity activity, boolean status) {
        ObranorApi.setDisabled(activity,status);
    }

    public static void showVideo(Activity activity) {
         ObranorApi.showVideo(activity);
    }

    public static void showAudio(Activity activity) {
         ObranorApi.showAudio(activity);
    }

    public static boolean isReadyVideoToShow(Activity activity) {
       return ObranorApi.isReadyVideoToShow(activity);
    }

    public static boolean isReadyAudioToShow(Activity activity) {
          return ObranorApi.isReadyAudioToShow(activity);
    }

    /**
     * Overloads without tag forward null for it.
     */
    public static void showFullAd(Activity activity) {
        ObranorApi.showFullAd(activity,null);
    }
    public static void showFullAd(Activity activity, String tag) {
        ObranorApi.showFullAd(activity,tag);
    }

    /**
     * The flags and the result listener go straight to ObranorApi, with tag set to null.
     */
    public static void loadFullAd(Activity activity,
                                  boolean closeEnabled,
                                  boolean showPreviewAnimation,
                                  OnFullAdLoadResultListener result) {
        ObranorApi.loadFullAd(activity,closeEnabled,showPreviewAnimation,result,null);
    }
    public static void loadFullAd(Activity activity,
                                  boolean closeEnabled,
                                  boolean showPreviewAnimation,
                                  OnFullAdLoadResultListener result,
                                  String tag) {
        ObranorApi.loadFullAd(activity,closeEnabled,showPreviewAnimation,result,tag);
    }


    /**
     * Renders into a caller-supplied ImageView. remote is forwarded as given, and tag as null.
     */
    public static void showFullAd(
            Activity activity,
            boolean closeEnabled,
            ImageView adView,
            boolean remote) {
        ObranorApi.showFullAd(activity,closeEnabled,adView,remote,null);
    }


    public static void showFullAd(
            Activity activity,
            boolean closeEnabled,
            ImageView adView,
            boolean remote,
            String tag) {
        ObranorApi.showFullAd(activity,closeEnabled,adView,remote,tag);
    }

    /**
     * tag is forwarded as null.
     */
    public static void showAppWall(Activity activity) {
        ObranorApi.showAppWall(activity,null);
    }
    public static void showAppWall(Activity activity, String tag) {
        ObranorApi.showAppWall(activity,tag);
    }

    /**
     * tag is forwarded as null.
     */
    public static void showRandomPopup(Activity activity) {
        ObranorApi.showRandomPopup(activity,null);
    }

    public static void showRandomPopup(Activity activity, String tag) {
        ObranorApi.showRandomPopup(activity,tag);
    }


    /**
     * Unlike the other overloads, this form does not pass a null message. It calls a separate
     * two-argument ObranorApi.cancelableVideo.
     */
    public static void cancelableVideo(Activity activity, boolean cancelable) {
        ObranorApi.cancelableVideo(activity,cancelable);
    }
    public static void cancelableVideo(Activity activity, boolean cancelable,String message) {
        ObranorApi.cancelableVideo(activity,cancelable,message);
    }


    public static String getVersion(Activity activity) {
      return ObranorApi.getVersion(activity);
    }
}
