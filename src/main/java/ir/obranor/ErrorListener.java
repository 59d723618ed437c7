/*
 * Flags a video playback error on the shared QuizVideoView and returns false, so the error counts
 * as unhandled and the framework's default error handling still runs.
 */
package ir.obranor;

import android.media.MediaPlayer;

final class ErrorListener implements MediaPlayer.OnErrorListener {
	final QuizVideoView quizView;

	ErrorListener(QuizVideoView quizView) { this.quizView = quizView; }

	@Override
	public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        quizView.mediaError = true;
        return false;
    }
}
