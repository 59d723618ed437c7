/*
 * Follows a video ad from initVideo through VideoActivity to the result listener and the server's
 * reports. loadAndShow loads a zone, checks that it is ready and takes the intent that showVideo
 * starts for result. Robolectric only records such starts, so each test builds VideoActivity from
 * that intent itself. It then drives the ShadowVideoView by hand: setting the duration, firing
 * prepared, completion and error, and seeking. Results reach both the activity's result code and
 * the listener list, which the tests compare in order; one intent may be reused to build several
 * screens.
 */
package ir.obranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowVideoView;

/** The video ad from initVideo to its result, and the poll form. */
public class VideoTest extends ObranorTestBase {
    /**
     * Download-complete flags from the listener, in order.
     */
    final List<Boolean> loaded = new ArrayList<>();
    /**
     * Result codes passed to the video result listener, in order.
     */
    final List<Integer> results = new ArrayList<>();

    ShadowActivity.IntentForResult loadAndShow(String zone) throws Exception {
        // The listeners are set before initVideo, so the download result is not missed.
        Obranor.setOnVideoDownloadCompleteListener(activity, loaded::add);
        Obranor.setOnVideoResultListener(activity, results::add);
        // The zone picks the ad: null gives the plain video, "poll" the poll, and "mob" one that
        // asks for a number at the end.
        Obranor.initVideo(activity, zone);
        waitFor(() -> loaded.size() > 0);
        assertEquals(Arrays.asList(true), loaded);
        assertTrue(Obranor.isReadyVideoToShow(activity));
        Obranor.showVideo(activity);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Obranor.OBRANOR_REQUEST_CODE, started.requestCode);
        assertEquals(VideoActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    // The video screen, two seconds into playback.
    VideoActivity play(Intent intent) {
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf(screen.quizView.videoView);
        // Gives the video a 10 s duration; prepared starts the countdown, and after the seek to 2
        // s the one second idle lets the periodic update run.
        video.setDuration(10000);
        video.getOnPreparedListener().onPrepared(null);
        screen.quizView.videoView.seekTo(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    @Test
    public void videoPlaysWithCountdownMuteCloseAndEndCard() throws Exception {
        Intent intent = loadAndShow(null).intent;
        // The default here is true, so a missing extra would fail this check.
        assertFalse(intent.getBooleanExtra("poll", true));
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        QuizVideoView quiz = screen.quizView;
        ShadowVideoView video = shadowOf(quiz.videoView);
        // The path extra is the file the video view is given to play.
        assertEquals(intent.getStringExtra("path"), video.getVideoPath());

        video.setDuration(10000);
        video.getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idle();
        // Before any progress, the countdown shows the whole 10000 ms as "10", and the close
        // button is hidden.
        assertEquals("10", quiz.progressView.getText().toString());
        assertEquals(View.GONE, quiz.overlayImage.getVisibility());

        // The close button comes at the ad's min_time (3 s).
        quiz.videoView.seekTo(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the seek to 3000 ms, the countdown reads (10000 - 3000) / 1000 = 7, and the close
        // button appears.
        assertEquals("7", quiz.progressView.getText().toString());
        assertEquals(View.VISIBLE, quiz.overlayImage.getVisibility());

        // Mute and unmute.
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        quiz.volumeIcon.performClick();
        // Unmuting from silence sets 70% of the maximum, cut to an int (a maximum of 15 gives 10);
        // from any other volume the click sets 0.
        assertEquals(before == 0 ? (int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.7) : 0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The end: the end card, then close gives OK.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, quiz.imageWebView.getVisibility());
        assertEquals(View.GONE, quiz.videoView.getVisibility());
        // The end card page embeds the config's slide image path.
        assertTrue(shadowOf(quiz.imageWebView).getLastLoadDataWithBaseURL().data.contains(quiz.config.slideImagePath));
        // The server heard of the show and of the 3 seconds watched.
        waitFor(() -> stats("v1").optInt("seconds") == 3 && stats("v1").optInt("5") == 1);
        quiz.overlayImage.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Obranor.OBRANOR_RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Arrays.asList(Obranor.OBRANOR_RESULT_OK), results);
        assertFalse(AdData.videoShowing);
    }

    @Test
    public void videoFailsCancelsOrIsKeptByBack() throws Exception {
        Intent intent = loadAndShow(null).intent;

        // No video file to play: failed at once.
        VideoActivity none = Robolectric.buildActivity(VideoActivity.class, new Intent(activity, VideoActivity.class).putExtra("poll", false)).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(Obranor.OBRANOR_RESULT_FAILED, shadowOf(none).getResultCode());

        // Not cancelable: Back is ignored.
        Obranor.cancelableVideo(activity, false);
        // With cancelable off, Back leaves the screen running.
        VideoActivity kept = play(intent);
        kept.onBackPressed();
        assertFalse(kept.isFinishing());

        // Cancelable: Back asks with the app's message; yes is a user cancel.
        Obranor.cancelableVideo(activity, true, "تا آخر ببینید");
        VideoActivity left = play(intent);
        left.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("تا آخر ببینید", shadowOf(ask).getMessage().toString());
        // The positive button counts as the user leaving, which gives USER_CANCEL.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(left.isFinishing());
        assertEquals(Obranor.OBRANOR_RESULT_USER_CANCEL, shadowOf(left).getResultCode());

        // A playback error fails the view.
        VideoActivity broken = play(intent);
        // The error is followed by completion and close, and the result is FAILED rather than OK.
        shadowOf(broken.quizView.videoView).getOnErrorListener().onError(null, 1, 0);
        shadowOf(broken.quizView.videoView).getOnCompletionListener().onCompletion(null);
        broken.quizView.overlayImage.performClick();
        assertEquals(Obranor.OBRANOR_RESULT_FAILED, shadowOf(broken).getResultCode());

        // Three results in screen order; the kept screen never finished, so it added none.
        assertEquals(Arrays.asList(Obranor.OBRANOR_RESULT_FAILED, Obranor.OBRANOR_RESULT_USER_CANCEL, Obranor.OBRANOR_RESULT_FAILED), results);
    }

    @Test
    public void pollAsksItsQuestionsOneByOne() throws Exception {
        Intent intent = loadAndShow("poll").intent;
        assertTrue(intent.getBooleanExtra("poll", false));
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        QuizVideoView quiz = screen.quizView;
        // View id 111 holds the poll's title, shown before the first question.
        assertEquals("دو پرسش کوتاه درباره هوا", ((TextView) screen.findViewById(111)).getText().toString());
        // The first button in startLayout starts the questions.
        find(quiz.startLayout, Button.class).get(0).performClick();
        assertEquals(View.VISIBLE, quiz.scrollView.getVisibility());
        assertEquals("کدام فصل را دوست دارید؟", quiz.questionText.getText().toString());
        assertEquals(4, quiz.answersLayout.getChildCount());
        // The counter shows the current question and the total, here the first of two.
        assertEquals("1 از 2", quiz.counterText.getText().toString());

        quiz.answersLayout.getChildAt(1).performClick();
        assertEquals("هر روز پیش‌بینی هوا را می‌بینید؟", quiz.questionText.getText().toString());
        assertEquals("2 از 2", quiz.counterText.getText().toString());
        quiz.answersLayout.getChildAt(0).performClick();
        // Each pick is logged as its child index plus one, joined by "|", so child 1 and then
        // child 0 give "2|1".
        assertEquals("2|1", quiz.answerLog);
        // The last answer ends the poll with OK, and the server records event 6 once for p1.
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList(Obranor.OBRANOR_RESULT_OK), results);
        waitFor(() -> stats("p1").optInt("6") == 1);
    }

    @Test
    public void videoAskedForWhileLoadingWaitsBehindADialog() throws Exception {
        Obranor.initVideo(activity);
        // Calling showVideo before the download ends shows a progress dialog instead of starting
        // playback.
        Obranor.showVideo(activity);
        assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
        // peek leaves the recorded start in place, so the next line can still take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Once the video has loaded, it starts on its own and the progress dialog is dismissed.
        assertEquals(VideoActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }

    @Test
    public void focusResumesOnlyAVideoThatWasPlaying() throws Exception {
        VideoActivity screen = play(loadAndShow(null).intent);
        screen.onWindowFocusChanged(false);
        screen.onWindowFocusChanged(true);
        // Regaining focus resumes a video that was playing when focus was lost.
        assertTrue(screen.quizView.videoView.isPlaying());
        shadowOf(screen.quizView.videoView).getOnCompletionListener().onCompletion(null);
        screen.onWindowFocusChanged(false);
        screen.onWindowFocusChanged(true);
        // After completion the video is not playing, and regaining focus does not restart it.
        assertFalse(screen.quizView.videoView.isPlaying());
    }

    @Test
    public void numberDialogLeftWithBackStillFinishes() throws Exception {
        VideoActivity screen = play(loadAndShow("mob").intent);
        shadowOf(screen.quizView.videoView).getOnCompletionListener().onCompletion(null);
        screen.quizView.overlayImage.performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("شماره همراه خود را برای جایزه وارد کنید", shadowOf(ask).getMessage().toString());
        // Back on the number dialog still finishes the screen, with OK.
        ask.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList(Obranor.OBRANOR_RESULT_OK), results);
    }
}
