/*
 * One button with two roles, chosen by quizView.replaying. In the end state it hides the web view
 * and restarts the video from the start. Otherwise it toggles the music stream between muted and
 * 70% of maxVolume, and in both cases updateVolumeIcon refreshes the icon from the real volume.
 */
package ir.obranor;

import android.media.AudioManager;
import android.view.View;

final class VolumeClickListener implements View.OnClickListener {
	final QuizVideoView quizView;

	VolumeClickListener(QuizVideoView quizView) { this.quizView = quizView; }

	@Override
	public final void onClick(View view) {
        try {
            if (quizView.replaying) {
                quizView.imageWebView.setVisibility(View.GONE);
                quizView.videoView.setVisibility(View.VISIBLE);
                quizView.progressView.setVisibility(View.VISIBLE);
                quizView.updateVolumeIcon();
                quizView.videoView.seekTo(0);
                quizView.videoView.start();
                // Queued ticks are removed first, so reposting cannot leave two countdown or two
                // progress loops running. Both loops stopped at the pause and must be posted again
                // here.
                quizView.handler.removeCallbacks(quizView.countdownTask);
                quizView.handler.removeCallbacks(quizView.progressTask);
                quizView.handler.post(quizView.countdownTask);
                quizView.handler.post(quizView.progressTask);
                // Cleared so that the next tap toggles volume and ReplayClickListener no longer
                // closes the ad.
                quizView.replaying = false;
            } else {
                quizView.currentVolume = quizView.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (quizView.currentVolume == 0) {
                    // With a maxVolume of 15 this sets (int) 10.5, which is 10; flags 0 change the
                    // volume without showing system volume UI.
                    quizView.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            (int) (quizView.maxVolume * 0.7),
                            0);
                } else {
                    quizView.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                }
                quizView.updateVolumeIcon();
            }
        } catch (Exception e) {}
    }
}
