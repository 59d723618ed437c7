/*
 * Marks the owner's playbackError so CompletionListener reports a failed result. Returning false
 * makes MediaPlayer also call the completion listener.
 */
package ir.obranor;

import android.media.MediaPlayer;

final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {

	private final AudioPlayerController owner;

	PlaybackErrorListener(final AudioPlayerController owner) {
		this.owner = owner;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		owner.playbackError = true;
		return false;
	}
}
