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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

/** What the video and audio ads report: OK, user cancel or failed. */
public class ResultCodesTest extends ObranorTestBase {
    final List<Integer> results = new ArrayList<>();
    Intent intent;

    void loadVideo() throws Exception {
        List<Boolean> loaded = new ArrayList<>();
        Obranor.setOnVideoDownloadCompleteListener(activity, loaded::add);
        Obranor.setOnVideoResultListener(activity, results::add);
        Obranor.initVideo(activity);
        waitFor(() -> loaded.size() > 0);
        Obranor.showVideo(activity);
        intent = shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    // The video screen, two seconds into playback.
    VideoActivity play(Intent intent) {
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf(screen.quizView.videoView);
        video.setDuration(10000);
        video.getOnPreparedListener().onPrepared(null);
        screen.quizView.videoView.seekTo(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    @Test
    public void videoFailsCancelsOrIsKeptByBack() throws Exception {
        loadVideo();

        // No video file to play: failed at once.
        VideoActivity none = Robolectric.buildActivity(VideoActivity.class, new Intent(activity, VideoActivity.class).putExtra("poll", false)).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(Obranor.OBRANOR_RESULT_FAILED, shadowOf(none).getResultCode());

        // Not cancelable: Back is ignored.
        Obranor.cancelableVideo(activity, false);
        VideoActivity kept = play(intent);
        kept.onBackPressed();
        assertFalse(kept.isFinishing());

        // Cancelable: Back asks with the app's message; yes is a user cancel.
        Obranor.cancelableVideo(activity, true, "تا آخر ببینید");
        VideoActivity left = play(intent);
        left.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("تا آخر ببینید", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(left.isFinishing());
        assertEquals(Obranor.OBRANOR_RESULT_USER_CANCEL, shadowOf(left).getResultCode());

        // A playback error fails the view.
        VideoActivity broken = play(intent);
        shadowOf(broken.quizView.videoView).getOnErrorListener().onError(null, 1, 0);
        shadowOf(broken.quizView.videoView).getOnCompletionListener().onCompletion(null);
        broken.quizView.overlayImage.performClick();
        assertEquals(Obranor.OBRANOR_RESULT_FAILED, shadowOf(broken).getResultCode());

        assertEquals(Arrays.asList(Obranor.OBRANOR_RESULT_FAILED, Obranor.OBRANOR_RESULT_USER_CANCEL, Obranor.OBRANOR_RESULT_FAILED), results);
    }

    @Test
    public void audioHeardWithSoundOffIsACancel() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        List<Boolean> loaded = new ArrayList<>();
        Obranor.setOnAudioDownloadCompleteListener(activity, loaded::add);
        Obranor.setOnAudioResultListener(activity, results::add);
        Obranor.initAudio(activity);
        waitFor(() -> loaded.size() > 0);
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        Obranor.showAudio(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(Arrays.asList(Obranor.OBRANOR_RESULT_USER_CANCEL), results);
    }
}
