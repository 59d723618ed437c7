/*
 * Fetches a list of audio entries on a worker thread, keeps those whose app conditions pass, and
 * makes sure the first kept entry's file is in the cache directory. Outcomes are reported through
 * listeners posted to handler. Each fetch sets loading first and ends in onDownloadSuccess or
 * onDownloadFailed, either directly from the worker or later through FileDownloadListener; both
 * clear loading. readyOrReload is the polling entry point: it answers true only after a successful
 * load, and otherwise starts a new fetch when none is running. The playback listener classes in
 * this package share its flags, container and resultListener.
 */
package ir.obranor;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

final class AudioPlayerController {
	Activity						activity;
	RelativeLayout					container;
	CircleProgressView				progressBar;
	MediaPlayer						mediaPlayer;
	/**
	 * True only after onDownloadSuccess; onDownloadFailed resets it. The posted listener runnables
	 * read it when they run, not when they are posted.
	 */
	boolean							loaded;
	boolean							loading;
	boolean							autoShow;
	/**
	 * Total length used by progressUpdater, which shows the time left: with duration 30000 and
	 * position 12000, the bar is set to 18000.
	 */
	int								duration;
	String							filePath				= "";
	ArrayList<AdInfo>				audioItems				= new ArrayList<AdInfo>();
	Handler							handler					= new Handler();
	boolean							dpEnabled;
	boolean							reportEnabled;
	/**
	 * Reset to 0 on each fetch and counts parsed entries, so indices follow the server's order
	 * before filtering. After rejected entries are removed, the kept indices can have gaps, e.g. 0
	 * and 2.
	 */
	int								itemIndex				= 1;
	OnAudioDownloadCompleteListener	completeListener;
	OnAvailableAudioListener		availableListener		= new OnAvailableAudioListener() {
																public void onResponse(boolean response)
																{
																	Listeners.availableAudioListener(response);
																}
															};
	OnAudioDownloadCompleteListener	downloadListener		= new OnAudioDownloadCompleteListener() {
																public void onResponse(boolean response)
																{
																	Listeners.audioDownloadCompleteListener(response);
																}
															};
	OnAudioResultListener			resultListener			= new OnAudioResultListener() {
																public void onResult(int result)
																{
																	Listeners.audioResultListener(result);
																}
															};
	/**
	 * Set by PlaybackErrorListener and read by CompletionListener to pick the failed result.
	 */
	boolean							playbackError;
	boolean							reloadPending			= false;
	/**
	 * Reposts itself every 50 ms only while the player is playing, so the first run after a pause
	 * or stop ends the loop. progressBar and mediaPlayer must be set before it is first posted.
	 */
	Runnable						progressUpdater			= new Runnable() {
																@Override
																public void run()
																{
																	progressBar.setProgress(duration
																			- mediaPlayer.getCurrentPosition());
																	if (mediaPlayer.isPlaying()) {
																		handler.postDelayed(this, 50);
																	}
																}
															};
	Runnable						cleanupTask				= new Runnable() {
																@Override
																public void run()
																{
																	new Thread(new Runnable() {
																		@Override
																		public void run()
																		{
																		}
																	}).start();
																};
															};
	Runnable						playTask				= new Runnable() {
																@Override
																public void run()
																{
																	new Thread(new Runnable() {
																		@Override
																		public void run()
																		{
																		}
																	}).start();
																}
															};
	/**
	 * Created once in initialize and reused by every fetch, which overwrites its url.
	 */
	AdSession						request;

	/**
	 * Initialization, and with it the first fetch, happens only when the meta value is non-empty.
	 * Otherwise request stays null, so a later fetch started by readyOrReload throws inside the
	 * worker's try and ends in onDownloadFailed.
	 */
	AudioPlayerController(Activity activity) {
		if (!ObranorUtils.getObranorMetaValue(activity).equals("")) {
			initialize(activity);
		}
	}

	AudioPlayerController(Activity activity, String config) {
		// Stored before the meta check, so it is set even when initialization is skipped.
		SharedState.extraParam = config;
		if (!ObranorUtils.getObranorMetaValue(activity).equals("")) {
			initialize(activity);
		}
	}

	private void initialize(Activity activity)
	{
		this.activity = activity;

		// The .v directory holds the audio files that fetchAudioList names. mkdirs just returns
		// false when the directory already exists.
		new File(activity.getCacheDir().getAbsolutePath() + "/.v/").mkdirs();
		new File(activity.getCacheDir().getAbsolutePath() + "/.img/").mkdirs();

		request = new AdSession(activity);
		ObranorUtils.updateLastKnownLocation(activity);

		fetchAudioList();
	}

	private void fetchAudioList()
	{
		// Set before the worker starts, so readyOrReload does not launch a second fetch meanwhile.
		loading = true;
		// Cleared so the previous response's flag does not hold while this fetch runs; the new
		// response sets it again from its "dp" key.
		dpEnabled = false;

		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try {

					request.url = "https://api.ad-network.example/v1/audio_receive.php";
					AdSession session = request.withCacheDir(activity.getCacheDir().getAbsolutePath());
					session.postBody = "";
					session.useCache = false;
					String responseString = session.execute();

					// A response made only of Base64 characters is passed through
					// ObranorUtils.inflateBase64. Anything else is parsed as JSON directly.
					boolean isGzip = Base64.isArrayByteBase64(responseString.getBytes());
					String decodedString = isGzip ? ObranorUtils.inflateBase64(responseString) : responseString;

					// The response must be an object with an "a" array of entry arrays [id, url,
					// packages, conditions]. A missing "a" or a malformed entry throws and ends in
					// onDownloadFailed through the outer catch.
					JSONObject json = new JSONObject(decodedString);
					dpEnabled = json.has("dp");
					// An "r" of 1 or 0 sets reportEnabled; any other number leaves the previous
					// value, and a missing key turns it off.
					if (json.has("r")) {
						int reportAllowed = json.getInt("r");
						if (reportAllowed == 1) {
							reportEnabled = true;
						}
						if (reportAllowed == 0) {
							reportEnabled = false;
						}
					} else {
						reportEnabled = false;
					}

					JSONArray audioJSONArray = json.getJSONArray("a");
					audioItems.clear();
					itemIndex = 0;
					for (int i = 0; i < audioJSONArray.length(); i++) {
						JSONArray audioArray = audioJSONArray.getJSONArray(i);
						final AdInfo adInfo = new AdInfo();
						adInfo.index = itemIndex;
						adInfo.id = audioArray.getString(0);

						// contains @
						if (adInfo.id.contains("@")) {
							try {
								String[] separatedString = adInfo.id.split("@");
								adInfo.id = separatedString[0];
								adInfo.idSuffix = Integer.parseInt(separatedString[1]);
							} catch (Exception e) {
							}
						}
						adInfo.url = audioArray.getString(1);

						if (adInfo.url.contains("@")) {
							try {
								String[] separatedString = adInfo.url.split("@");
								adInfo.url = separatedString[0];
								Integer.parseInt(separatedString[1]);
							} catch (Exception e) {
							}
						}

						// Packages and conditions are read together, so an entry has both or
						// neither; the filter below relies on this when it splits them.
						if (!audioArray.isNull(2)) {
							adInfo.appPackages = audioArray.getString(2);
							adInfo.appConditions = audioArray.getString(3);
						}
						adInfo.status = 0;
						itemIndex += 1;
						audioItems.add(adInfo);
					}

					ArrayList<String> invalidPackages = new ArrayList<String>();

					for (int i = 0; i < audioItems.size(); i++) {

						// An entry is kept (status 1) when it has no conditions or
						// checkInstalledApps returns "0". A result such as "-2@pkg" rejects it and
						// records "pkg"; a "-2" with nothing after '@' rejects it without
						// recording.
						if (audioItems.get(i).appPackages == null && audioItems.get(i).appConditions == null) {
							audioItems.get(i).status = 1;
						} else {
							String checkedPackages = ObranorUtils.checkInstalledApps(activity,
									audioItems.get(i).appPackages.split("@"), audioItems.get(i).appConditions.split("@"));

							if (checkedPackages.equals("0")) {
								audioItems.get(i).status = 1;
							} else if (checkedPackages.startsWith("-2")) {
								try {
									invalidPackages.add(checkedPackages.split("@")[1]);
								} catch (Exception e) {
								}
							}
						}

					}
					// The HashSet removes duplicate package names but does not keep their order.
					HashSet<String> hs = new HashSet<String>();
					hs.addAll(invalidPackages);
					invalidPackages.clear();
					invalidPackages.addAll(hs);

					if (reportEnabled && invalidPackages.size() > 0) {
						new JSONArray(invalidPackages);
					}

					ArrayList<AdInfo> toRemove = new ArrayList<AdInfo>();
					for (AdInfo item : audioItems) {
						if (item.status == 0) {
							toRemove.add(item);
						}
					}

					audioItems.removeAll(toRemove);

					if (audioItems.size() > 0) {
						if (availableListener != null) {
							handler.post(new AvailableRunnable(AudioPlayerController.this));
						}

						// Only the first accepted entry is cached; the others stay in the list.
						AdInfo currentAd = audioItems.get(0);

						// The file name and the preference key are both the md5 hex of the url, so
						// the timestamp FileDownloadListener stores under this key belongs to this
						// file.
						String md5 = ObranorUtils.md5Hex(currentAd.url);
						filePath = activity.getCacheDir().getAbsolutePath() + "/.v/" + md5;

						File file = new File(filePath);
						// Stored in seconds, with 0 meaning no timestamp. E.g. stored 1000000 and
						// now 1700000 gives 700000 > 604800, so the file is deleted. Math.abs also
						// expires a stamp more than a week in the future.
						final long creationTime = ObranorUtils.getObranorPrefs(activity).getLong(md5, 0);
						// a cached file older than a week is downloaded again
						if (Math.abs(((System.currentTimeMillis()) / 1000) - creationTime) > 604800 || creationTime == 0) {
							file.delete();
						}

						// A zero-length file counts as missing and is deleted before a new
						// download.
						if (file.exists() && !(file.length() == 0)) {
							onDownloadSuccess();
						} else {
							file.delete();
							FileDownloader downloader = new FileDownloader();
							downloader.url = currentAd.url;
							downloader.filePath = filePath;
							downloader.handler = handler;
							// loading stays true until this listener calls onDownloadSuccess or
							// onDownloadFailed.
							downloader.listener = new FileDownloadListener(AudioPlayerController.this, md5);

							downloader.start();

						}

						// Runs on both the cache-hit and download paths, so the close image is
						// fetched even when the audio is already cached.
						ObranorUtils.downloadCachedImage(activity, ObranorUtils.getObranorPrefs(activity), handler,
								"audioClose", "auclbn");
					} else {
						onDownloadFailed();
					}

				} catch (Exception e) {
					onDownloadFailed();
				}

			}
		}).start();
	}

	/**
	 * Returns true only when loaded, the list is non-empty and no reload is pending. Otherwise it
	 * marks a reload and, if no fetch is running, clears the list and fetches again, returning
	 * false. If a fetch is already running, the mark waits until onDownloadSuccess clears it.
	 * After a failure loaded is false, so the next call fetches again.
	 */
	final boolean readyOrReload()
	{
		boolean ready = false;
		if (loaded && audioItems.size() > 0 && !reloadPending) {
			return true;
		}
		try {
			if (audioItems.size() > 0) {
				reloadPending = true;
			} else if (audioItems.size() == 0) {
				reloadPending = true;
			}
		} catch (Exception e) {
		}

		if (reloadPending && !loading) {
			ready = false;
			reloadPending = false;
			audioItems.clear();
			fetchAudioList();
		}

		return ready;
	}

	/**
	 * May run on the fetch worker (on a cache hit) or wherever the downloader calls back; the
	 * listeners are posted to handler, so they run on its thread.
	 */
	final void onDownloadSuccess()
	{
		reloadPending = false;
		loaded = true;
		loading = false;
		if (downloadListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run()
				{
					downloadListener.onResponse(loaded);
				}
			});
		}
		if (completeListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run()
				{
					completeListener.onResponse(loaded);
				}
			});
		}
	}

	/**
	 * availableListener hears false here, while its true report comes only from fetchAudioList
	 * once entries are accepted. So after a failed download it can hear true and then false.
	 */
	final void onDownloadFailed()
	{
		loaded = false;
		loading = false;
		if (downloadListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run()
				{
					downloadListener.onResponse(loaded);
				}
			});
		}
		if (availableListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run()
				{
					availableListener.onResponse(loaded);
				}
			});
		}
		if (completeListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run()
				{
					completeListener.onResponse(loaded);
				}
			});
		}
	}

}
