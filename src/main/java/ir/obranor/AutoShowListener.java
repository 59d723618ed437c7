/*
 * Shows the audio through showAudio only when the download succeeded and the owner's autoShow flag
 * is set, then clears the flag either way, so each auto-show request is used at most once.
 */
package ir.obranor;

import android.app.Activity;

class AutoShowListener implements OnAudioDownloadCompleteListener {

	private final AudioPlayerController owner;
	private final Activity activity;

	AutoShowListener(AudioPlayerController owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onResponse(boolean success)
	{
		if (success && owner.autoShow) {
			Obranor.showAudio(activity);
		}
		owner.autoShow = false;
	}

}
