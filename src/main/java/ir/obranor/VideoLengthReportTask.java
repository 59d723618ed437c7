/*
 * Wraps one AdEventSender.sendLength call, with its ad and watched seconds, in a Runnable so the
 * report can run later on another thread or handler.
 */
package ir.obranor;

/**
 * Reports how many seconds of the video were watched.
 */
final class VideoLengthReportTask implements Runnable {
    final AdEventSender sender;
    final AdInfo adInfo;
    final int seconds;

    VideoLengthReportTask(AdEventSender sender, AdInfo adInfo, int seconds) {
        this.sender = sender;
        this.adInfo = adInfo;
        this.seconds = seconds;
    }

    @Override
    public final void run() {
        sender.sendLength(adInfo, seconds);
    }
}
