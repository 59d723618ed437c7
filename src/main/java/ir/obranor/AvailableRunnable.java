/*
 * Posted by fetchAudioList when at least one entry is accepted; it reports true to the owner's
 * availableListener on the handler's thread.
 */
package ir.obranor;

final class AvailableRunnable implements Runnable {

	private final AudioPlayerController owner;

	AvailableRunnable(AudioPlayerController owner) {
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.availableListener.onResponse(true);
	}
}
