/*
 * Loads a video path into the quiz view's player and attaches the error, completion and prepared
 * listeners, which then drive the rest of playback.
 */
package ir.obranor;

final class PrepareVideoTask implements Runnable {
	final QuizVideoView quizView;
	final String videoPath;

	PrepareVideoTask(QuizVideoView quizView, String videoPath) {
		this.quizView = quizView;
		this.videoPath = videoPath;
	}

	@Override
	public final void run() {
        // Cleared first, so an error flagged for an earlier source does not carry over to this
        // one.
        quizView.mediaError = false;
        quizView.videoView.setVideoPath(videoPath);
        quizView.videoView.setOnErrorListener(
            new ErrorListener(quizView)
        );
        quizView.videoView.setOnCompletionListener(
            new VideoCompletionListener(quizView)
        );
        quizView.videoView.setOnPreparedListener(
                new PreparedListener(quizView)
        );
    }
}
