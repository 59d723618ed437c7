/*
 * On success, stores the current time in seconds under the file's md5 key, which fetchAudioList
 * compares with its one-week limit, and then reports success. On error, deletes the partial file
 * and reports failure.
 */
package ir.obranor;

import java.io.File;

final class FileDownloadListener implements FileDownloader.Listener {

	private final AudioPlayerController owner;
	private final String md5;

	FileDownloadListener(final AudioPlayerController owner, final String md5) {
		this.owner = owner;
		this.md5 = md5;
	}

	@Override
	public void onComplete()
	{
		ObranorUtils.getObranorPrefs(owner.activity).edit().putLong(md5, System.currentTimeMillis() / 1000).apply();
		owner.onDownloadSuccess();
	}

	@Override
	public void onError(final String path)
	{
		new File(path).delete();
		owner.onDownloadFailed();
	}

}
