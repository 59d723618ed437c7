/*
 * The first tap marks the ad as OK and shows the paused end state; a tap while replaying is set
 * closes the ad through finishWithDialog.
 */
package ir.obranor;

import android.view.View;

final class ReplayClickListener implements View.OnClickListener {
	final QuizVideoView quizView;

	ReplayClickListener(QuizVideoView quizView) { this.quizView = quizView; }

	@Override
	public final void onClick(View view) {
        if (quizView.replaying) {
            quizView.finishWithDialog();
        } else {
            quizView.resultCode = Obranor.OBRANOR_RESULT_OK;
            quizView.showPausedState();
        }
    }
}
