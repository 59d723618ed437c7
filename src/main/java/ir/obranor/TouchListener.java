/*
 * Turns the lift of a touch into performClick on the touched view, so its click listener runs.
 * Returning false leaves the event unconsumed, so the view's own touch handling also runs.
 */
package ir.obranor;

import android.view.MotionEvent;
import android.view.View;

final class TouchListener implements View.OnTouchListener {
	final QuizVideoView quizView;

	TouchListener(QuizVideoView quizView) { this.quizView = quizView; }

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                view.performClick();
                break;
            default:
                break;
        }
        return false;
    }
}
