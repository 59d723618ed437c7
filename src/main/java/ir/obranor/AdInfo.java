/*
 * A plain record of one ad's fields, filled from the server's answer and read by the popup,
 * banner, video and audio code; it has no behaviour of its own.
 */
package ir.obranor;

import java.util.ArrayList;

/**
 * One ad as the ad server described it. Popups, banners and video fill the keys of the ad list
 * (ad_id, link, tracking_link, download_link, ...); audio fills id, url and its app conditions.
 * The strings that callers compare with equals start empty rather than null.
 */
final class AdInfo {
    String adId;
    String id;
    int idSuffix;
    /**
     * App wall rows derive their view ids from index: index + 22 for the image, index + 33 for the
     * progress view.
     */
    int index;
    int timestamp;
    String link = "";
    String url = "";
    String trackingLink;
    String downloadLink;
    String clickPackage = "";
    String packageName = "";
    /**
     * Names both the cached image file (.img/.ad plus imageKey in the cache dir) and the prefs
     * entry holding the second it was downloaded.
     */
    String imageKey;
    String cacheName;
    String imageUrl;
    String prompt;
    String header = "";
    String description = "";
    float rate;
    int viewCount;
    String placement;
    String zone;
    /**
     * Second of playback at which the video's close button appears (server key min_time).
     */
    int showAtSecond;
    /**
     * The poll's intro text and questions; the text colour of the poll screen, six hex digits.
     */
    String intro = "";
    ArrayList<ConfigHolder> questions = new ArrayList<>();
    String color = "000000";
    /**
     * Audio: the packages an item depends on and, one for each, "1" (must be installed) or "0"
     * (must not be), both joined with "@"; status 1 marks an item that may play.
     */
    String appPackages;
    String appConditions;
    int status;
}
