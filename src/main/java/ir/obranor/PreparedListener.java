/*
 * Once the video is ready, starts playback, records the video's length and starts the countdown,
 * progress and shown-report loops on the handler; any exception here ends the ad with a failed
 * result.
 */
package ir.obranor;

import android.media.MediaPlayer;
import android.view.View;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
	final QuizVideoView quizView;

	PreparedListener(QuizVideoView quizView) { this.quizView = quizView; }

	@Override
	public final void onPrepared(MediaPlayer mediaPlayer) {
		try {
			quizView.videoView.start();

			quizView.config.reloadPending = true;
            quizView.durationMillis = quizView.videoView.getDuration();
            // Integer division truncates, so 30500 ms gives 30 seconds.
            quizView.durationSeconds = quizView.durationMillis / 1000;
            quizView.progressView.setMax(quizView.durationMillis);
            quizView.progressView.setVisibility(View.VISIBLE);
            // The overlay is armed only strictly inside the video: with 30 seconds, a showAtSecond
            // of 0 or 30 leaves it off and 12 turns it on.
            quizView.pendingOverlay = quizView.adInfo.showAtSecond > 0 &&
                    quizView.adInfo.showAtSecond < quizView.durationSeconds;

            quizView.handler.post(quizView.countdownTask);
            quizView.handler.post(quizView.progressTask);
            quizView.handler.post(quizView.reportShownTask);

        } catch (Exception e) {
            quizView.resultCode = Obranor.OBRANOR_RESULT_FAILED;
			quizView.finishWithDialog();
        }



	}
}
