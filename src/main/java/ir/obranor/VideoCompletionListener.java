/*
 * On playback end, sets the QuizVideoView's result code from its mediaError flag and then shows
 * its paused state; a failed play also has its viewed time reset.
 */
package ir.obranor;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	final QuizVideoView quizView;

	VideoCompletionListener(QuizVideoView quizView) { this.quizView = quizView; }

	@Override
	public final void onCompletion(MediaPlayer mediaPlayer) {
        // An earlier error fails the view and clears the watched time; otherwise the result is OK.
        if (quizView.mediaError) {
            quizView.resultCode = Obranor.OBRANOR_RESULT_FAILED;
            quizView.viewedTime = 0;
        } else {
            quizView.resultCode = Obranor.OBRANOR_RESULT_OK;
        }
        // This runs in both cases, after the result has been set.
        quizView.showPausedState();
    }
}
