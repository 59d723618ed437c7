/*
 * Handles the end of playback. After an error it only reports a failed result and leaves the
 * container and showing flag alone. Otherwise it reports OK (and posts playTask) when the music
 * stream volume is above 0, or user cancel when it is muted. It then detaches the container unless
 * dpEnabled is set and clears SharedState.audioShowing.
 */
package ir.obranor;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.ViewGroup;

final class CompletionListener implements MediaPlayer.OnCompletionListener {

	private final AudioPlayerController owner;
	private final AudioManager audioManager;

	CompletionListener(AudioPlayerController owner, AudioManager audioManager) {
		this.owner = owner;
		this.audioManager = audioManager;
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if (owner.playbackError) {
			if (owner.resultListener != null) {
				owner.resultListener.onResult(Obranor.OBRANOR_RESULT_FAILED);
			}
		} else {
			if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
				owner.handler.post(owner.playTask);
				if (owner.resultListener != null) {
					owner.resultListener.onResult(Obranor.OBRANOR_RESULT_OK);
				}
			} else {
				if (owner.resultListener != null) {
					owner.resultListener.onResult(Obranor.OBRANOR_RESULT_USER_CANCEL);
				}
			}
			try {
				if (!owner.dpEnabled) {
					((ViewGroup) owner.container.getParent()).removeView(owner.container);
				}
			} catch (Exception e) {
			}
			SharedState.audioShowing = false;
		}
	}
}
