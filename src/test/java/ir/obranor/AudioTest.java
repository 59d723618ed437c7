/*
 * Tests the audio ad. load sets the file length every shadow player reports, registers listeners
 * that collect the download outcome and each result code, and waits for the download. The tests
 * then show the ad and move the main looper's clock to play it out. They check the result codes,
 * whether the player bar is in the content view, and SharedState.audioShowing. activity and
 * waitFor come from ObranorTestBase.
 */
package ir.obranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The audio ad loads, plays in its player bar and reports how it ended. */
public class AudioTest extends ObranorTestBase {
    /**
     * Download outcomes in order; a single true means the ad is ready.
     */
    final List<Boolean> loaded = new ArrayList<>();
    /**
     * Result codes in the order the plays end.
     */
    final List<Integer> results = new ArrayList<>();

    /** Loads the audio ad, whose file plays for ms. */
    void load(int ms) throws Exception {
        // Every player created after this reports a file ms long, so a play ends once the looper's
        // clock passes ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(ms, 0));
        Obranor.setOnAudioDownloadCompleteListener(activity, loaded::add);
        Obranor.setOnAudioResultListener(activity, results::add);
        Obranor.initAudio(activity);
        waitFor(() -> loaded.size() > 0);
        assertEquals(Arrays.asList(true), loaded);
        assertTrue(Obranor.isReadyAudioToShow(activity));
    }

    @Test
    public void audioPlaysToTheEndOrIsStopped() throws Exception {
        load(4000);

        // au2 wants an app the device lacks, so au1 is the one played, from the cache.
        AudioPlayerController audio = ObranorApi.audio;
        assertEquals(1, audio.audioItems.size());
        assertEquals("au1", audio.audioItems.get(0).id);
        AudioManager sound = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A volume above zero, so this play counts as heard; the other test sets it to 0.
        sound.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        Obranor.showAudio(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(SharedState.audioShowing);
        assertEquals(content, audio.container.getParent());
        assertEquals(DataSource.toDataSource(audio.filePath), shadowOf(audio.mediaPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(audio.mediaPlayer).getState());
        // After 1 s of a 4000 ms file, the bar shows 3000, the time left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(3000, audio.progressBar.progress);
        // 3100 ms more passes the end at 4000, with 100 ms to spare for handling the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(Arrays.asList(Obranor.OBRANOR_RESULT_OK), results);
        assertNull(audio.container.getParent());
        assertFalse(SharedState.audioShowing);

        // Again, stopped by its button.
        Obranor.showAudio(activity);
        // The stop button is the third child of the bar's first child.
        View stop = ((ViewGroup) audio.container.getChildAt(0)).getChildAt(2);
        stop.performClick();
        assertEquals(Arrays.asList(Obranor.OBRANOR_RESULT_OK, Obranor.OBRANOR_RESULT_USER_CANCEL), results);
        assertNull(audio.container.getParent());
        assertFalse(audio.mediaPlayer.isPlaying());
    }

    @Test
    public void audioHeardWithSoundOffIsACancel() throws Exception {
        load(2000);
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        Obranor.showAudio(activity);
        // 2100 ms passes the end of the 2000 ms file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(Arrays.asList(Obranor.OBRANOR_RESULT_USER_CANCEL), results);
    }
}
