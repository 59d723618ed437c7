/*
 * On click, stops the player, detaches the container from its parent unless dpEnabled is set,
 * reports user cancel to resultListener and clears SharedState.audioShowing. The detach is wrapped
 * in a try, so a container with no parent is skipped.
 */
package ir.obranor;

import android.view.View;
import android.view.ViewGroup;

final class StopClickListener implements View.OnClickListener {
	
	private final AudioPlayerController owner;
	
	StopClickListener(final AudioPlayerController instance) {
		owner = instance;
	}

	@Override
	public void onClick(View v)
	{
		owner.mediaPlayer.stop();
		try {
			if (!owner.dpEnabled) {
				((ViewGroup) owner.container.getParent()).removeView(owner.container);
			}
		} catch (Exception e) {
		}
		if (owner.resultListener != null) {
			owner.resultListener.onResult(Obranor.OBRANOR_RESULT_USER_CANCEL);
		}
		SharedState.audioShowing = false;
	}
	
}
