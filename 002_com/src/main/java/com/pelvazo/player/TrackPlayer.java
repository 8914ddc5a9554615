package com.pelvazo.player;

import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import app.job.JobCallback;
import app.job.JobResult;
import app.job.TimedJob;
import com.pelvazo.library.LibraryManager;
import com.pelvazo.library.Track;
import com.pelvazo.metadata.AdFetchTask;
import com.pelvazo.metadata.AlbumArtFetcher;
import com.pelvazo.metadata.LyricsFetcher;
import com.pelvazo.model.ListCursor;
import com.pelvazo.model.TrackInfo;
import com.pelvazo.startup.Bootstrap;
import ui.base.lib.view.model.Item;

/** The music (and video) player and the model of player.xml and video_player.xml */
public final class TrackPlayer extends Item implements JobCallback, PlayerListener {

	private Vector playlist = new Vector();
	private int index;

	private Track videoTrack;
	private String videoUrl;

	private Player player;
	private FileConnection source;
	private Timer timer;

	private int volume = -1;
	private float progress;

	/** MicroEmulator's player always answers state CLOSED, and closes itself at a stop */
	private boolean playing;
	private long stoppedAt;
	private boolean closedOnStop;
	private long fileDuration;

	private ListCursor lyrics;
	private int lyricLine = -1;
	private String lyricsOverride;
	/** rows {Long ms, text, origText} of a manual sync */
	private Object[][] timings;
	private int syncLine = -1;

	private TrackInfo ad;
	private boolean adPending;

	public TrackPlayer() {
	}

	public TrackPlayer(Track track, String videoUrl) {
		this.videoTrack = track;
		this.videoUrl = videoUrl;
	}

	public final void setPlaylist(Vector tracks) {
		playlist = (tracks != null) ? tracks : new Vector();
		index = 0;
	}

	public final void setIndex(int i) {
		index = (i < 0) ? 0 : i;
	}

	public final boolean hasTracks() {
		return playlist.size() > 0;
	}

	public final Track getTrack() {
		if (videoTrack != null) {
			return videoTrack;
		}
		if (index < playlist.size()) {
			return (Track) playlist.elementAt(index);
		}
		return null;
	}

	/** Opens and starts the current track (the video: realizes it); null when it cannot be played */
	public final Player openPlayer() {
		closePlayer();
		progress = 0;
		Track track = getTrack();
		String url = (videoUrl != null) ? videoUrl : (track == null ? null : track.url);
		if (url == null) {
			return null;
		}
		try {
			if (preparePlayer(url) != null && videoUrl == null) {
				player.start();
				playing = true;
			}
		} catch (Throwable t) {
			System.out.println("[player] cannot play " + url + ": " + t);
			closePlayer();
		}
		if (videoUrl == null) {
			startTimers();
			loadLyrics(lyricsOverride);
			if (!showCachedAlbumArt(track)) {
				TimedJob.start(new AlbumArtFetcher(track), this);
			}
		}
		notifyChanged("track.title");
		return player;
	}

	private Player preparePlayer(String url) throws Exception {
		player = createPlayer(url);
		if (player != null) {
			player.addPlayerListener(this);
			player.realize();
			applyVolume();
		}
		return player;
	}

	/** A URL player, or for a file one over the file's stream */
	private Player createPlayer(String url) throws Exception {
		Player p = null;
		try {
			p = Manager.createPlayer(url);
		} catch (Exception e) {
		}
		if (p == null && url.startsWith("file:")) {
			source = (FileConnection) Connector.open(url, Connector.READ);
			fileDuration = wavDuration(url, source.fileSize());
			InputStream in = source.openInputStream();
			p = Manager.createPlayer(in, contentType(url));
		}
		return p;
	}

	/** In microseconds: the data after the 44-byte header at the byte rate of bytes 28-31 */
	private static long wavDuration(String url, long size) {
		if (!url.toLowerCase().endsWith(".wav")) {
			return 0;
		}
		try {
			FileConnection f = (FileConnection) Connector.open(url, Connector.READ);
			InputStream in = f.openInputStream();
			byte[] h = new byte[32];
			int n = 0;
			while (n < 32 && in.read(h, n, 1) == 1) {
				n++;
			}
			in.close();
			f.close();
			long rate = (h[28] & 0xFF) | (h[29] & 0xFF) << 8 | (h[30] & 0xFF) << 16 | (h[31] & 0xFF) << 24;
			return rate <= 0 ? 0 : (size - 44) * 1000000 / rate;
		} catch (Throwable t) {
			return 0;
		}
	}

	private static String contentType(String url) {
		String u = url.toLowerCase();
		String[] types = {".wav", "audio/x-wav", ".mp3", "audio/mpeg", ".au", "audio/basic", ".wma", "audio/x-ms-wma",
			".m4a", "audio/mp4"};
		for (int i = 0; i < types.length; i += 2) {
			if (u.endsWith(types[i])) {
				return types[i + 1];
			}
		}
		return "audio/aac";
	}

	public final void closePlayer() {
		playing = false;
		closedOnStop = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (player != null) {
			try {
				player.close();
			} catch (Throwable t) {
			}
			player = null;
		}
		if (source != null) {
			try {
				source.close();
			} catch (Throwable t) {
			}
			source = null;
		}
	}

	private void startTimers() {
		timer = new Timer();
		timer.schedule(new ProgressTimerTask(this), 1000, 1000);
		timer.schedule(new StatusTimerTask(this), 250, 250);
		timer.schedule(new PlayPauseTimerTask(this), 2000, 60000);
		timer.schedule(new ResetTimerTask(this), 300000, 300000);
	}

	public final void playTrack() {
		if (player == null) {
			openPlayer();
			return;
		}
		try {
			if (closedOnStop) {
				closedOnStop = false;
				if (source != null) {
					source.close();
				}
				preparePlayer(getTrack().url).setMediaTime(stoppedAt);
			}
			player.start();
			playing = true;
		} catch (Throwable t) {
		}
		notifyChanged("player.state");
	}

	public final void stopTrack() {
		if (player != null) {
			playing = false;
			stoppedAt = 0;
			try {
				player.stop();
				player.setMediaTime(0);
			} catch (Throwable t) {
			}
		}
		setProgress(0);
	}

	public final void togglePlayback() {
		if (player == null) {
			openPlayer();
			return;
		}
		if (playing) {
			playing = false;
			stoppedAt = getPosition();
			try {
				player.stop();
			} catch (Throwable t) {
			}
			notifyChanged("player.state");
		} else {
			playTrack();
		}
	}

	public final void nextTrack() {
		if (hasTracks()) {
			index = (index + 1) % playlist.size();
			openPlayer();
		}
	}

	public final void previousTrack() {
		if (hasTracks()) {
			index = (index + playlist.size() - 1) % playlist.size();
			openPlayer();
		}
	}

	public final void playerUpdate(Player p, String event, Object data) {
		if (!PlayerListener.END_OF_MEDIA.equals(event) || p != player || videoUrl != null) {
			return;
		}
		if (!playing) {
			closedOnStop = true;
		} else {
			new Thread() {
				public void run() {
					nextTrack();
				}
			}.start();
		}
	}

	public final void volumeUp() {
		changeVolume(10);
	}

	public final void volumeDown() {
		changeVolume(-10);
	}

	private void changeVolume(int step) {
		int level = currentVolume();
		volume = Math.max(0, Math.min(100, (level == -1 ? 50 : level) + step));
		applyVolume();
		notifyChanged("volume");
	}

	/** The level set, else the one saved at the last exit, else -1 */
	private int currentVolume() {
		if (volume != -1) {
			return volume;
		}
		String last = Bootstrap.getConfig().get("last.volume");
		try {
			return last == null ? -1 : Integer.parseInt(last);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private void applyVolume() {
		int level = currentVolume();
		if (player != null && level != -1) {
			VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
			if (vc != null) {
				vc.setLevel(level);
			}
		}
	}

	public final int getVolume() {
		return volume;
	}

	/** In microseconds, 0 when unknown */
	public final long getDuration() {
		long d = (player == null) ? 0 : player.getDuration();
		return (d == 0 || d == Player.TIME_UNKNOWN) && player != null ? fileDuration : d;
	}

	public final long getPosition() {
		long t = (player == null) ? 0 : player.getMediaTime();
		return t == Player.TIME_UNKNOWN ? 0 : t;
	}

	public final void seekTo(long micros) {
		if (player != null) {
			try {
				player.setMediaTime(micros);
			} catch (Throwable t) {
			}
		}
	}

	public final void setProgress(float fraction) {
		progress = fraction;
		notifyChanged("track.position");
	}

	/** lang null: the original lyrics */
	public final void loadLyrics(String lang) {
		lyricsOverride = lang;
		lyrics = null;
		lyricLine = -1;
		timings = null;
		Track track = getTrack();
		if (track != null) {
			TimedJob.start(new LyricsFetcher(track, lang), this);
		}
		notifyChanged("lyrics.line");
	}

	public final ListCursor getLyrics() {
		return lyrics;
	}

	public final boolean isLyricsScreenShown() {
		return lyrics != null && lyrics.rows != null && lyrics.rows.length > 0;
	}

	public final void updateLyricLine() {
		if (lyrics == null || lyrics.rows == null || timings != null) {
			return;
		}
		long ms = getPosition() / 1000;
		int line = -1;
		for (int i = 0; i < lyrics.rows.length; i++) {
			long at = ((Long) lyrics.rows[i][0]).longValue();
			if (at >= 0 && at <= ms) {
				line = i;
			}
		}
		if (line != lyricLine) {
			lyricLine = line;
			notifyChanged("lyrics.line");
		}
	}

	public final void openLyricSync() {
		if (lyrics == null || lyrics.rows == null) {
			return;
		}
		timings = new Object[lyrics.rows.length][];
		for (int i = 0; i < timings.length; i++) {
			Object[] row = lyrics.rows[i];
			timings[i] = new Object[] {new Long(-1), row[1], row.length > 2 ? row[2] : null};
		}
		syncLine = 0;
		lyricLine = -1;
		notifyChanged("lyrics.line");
	}

	/** The last line stamped sends the sync */
	public final void recordLyricLine() {
		if (timings == null || syncLine < 0 || syncLine >= timings.length) {
			return;
		}
		timings[syncLine][0] = new Long(getPosition() / 1000);
		lyricLine = syncLine;
		syncLine++;
		if (syncLine == timings.length) {
			lyrics.rows = timings;
			new LyricsSubmitThread(this).start();
			syncLine = -1;
		}
		notifyChanged("lyrics.line");
	}

	public final void resyncLyrics() {
		openLyricSync();
		seekTo(0);
	}

	public final void seekFromSync(long timestamp) {
		seekTo(timestamp * 1000);
	}

	private boolean showCachedAlbumArt(Track track) {
		if (track.album == null || track.album.equals(LibraryManager.unknownAlbum)) {
			return false;
		}
		byte[] art = Bootstrap.getCachedAlbumArt(track.artist, track.album);
		try {
			track.artwork = Image.createImage(art, 0, art.length);
			notifyChanged("track.artwork");
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	public final TrackInfo getAd() {
		return ad;
	}

	public final void clearAds() {
		ad = null;
		notifyChanged("ad.text");
	}

	private void requestAd() {
		Track track = getTrack();
		if (!adPending && track != null) {
			adPending = true;
			TimedJob.start(new AdFetchTask(track), this);
		}
	}

	public final void onResult(JobResult result) {
		if (result.getCode() == 600 || result.getCode() == 700) {
			return;
		}
		boolean done = result.getCode() == 100;
		Object job = result.getJob();
		if (job instanceof AdFetchTask) {
			adPending = false;
			if (done) {
				ad = ((AdFetchTask) job).getAd();
				notifyChanged("ad.text");
			}
		} else if (done && job instanceof LyricsFetcher) {
			if (((LyricsFetcher) job).getTrack() == getTrack()) {
				lyrics = ((LyricsFetcher) job).getLyrics();
				lyricLine = -1;
				notifyChanged("lyrics.line");
			}
		} else if (done && job instanceof AlbumArtFetcher) {
			byte[] art = ((AlbumArtFetcher) job).getAlbumArt();
			if (art != null) {
				try {
					((AlbumArtFetcher) job).getTrack().artwork = Image.createImage(art, 0, art.length);
					notifyChanged("track.artwork");
				} catch (Throwable t) {
				}
			}
		}
	}

	public final Object getValue(String key) {
		Track track = getTrack();
		if ("track.title".equals(key)) {
			return track == null ? "" : track.title;
		} else if ("track.artist".equals(key)) {
			return track == null ? "" : track.artist;
		} else if ("track.album".equals(key)) {
			return track == null ? "" : track.album;
		} else if ("track.position".equals(key)) {
			return "" + progress;
		} else if ("volume".equals(key)) {
			return currentVolume() == -1 ? "" : "" + currentVolume();
		} else if ("player.state".equals(key)) {
			return playing ? "Playing" : "Stopped";
		} else if ("lyrics.line".equals(key)) {
			Object[][] rows = (timings != null) ? timings : (lyrics == null ? null : lyrics.rows);
			return (rows == null || lyricLine < 0 || lyricLine >= rows.length) ? "" : (String) rows[lyricLine][1];
		} else if ("track.artwork".equals(key)) {
			return track == null ? null : track.artwork;
		} else if ("lyrics.syncing".equals(key)) {
			return timings != null && syncLine >= 0 ? "true" : "false";
		} else if ("ad.image".equals(key)) {
			return ad == null ? null : ad.artwork;
		} else if ("ad.text".equals(key)) {
			return ad == null || ad.artist == null ? "" : ad.artist;
		}
		return null;
	}

	static Object[][] getTimingsOf(TrackPlayer p) {
		return p.timings;
	}

	static Track getTrackOf(TrackPlayer p) {
		return p.getTrack();
	}

	static String getLyricsOverrideOf(TrackPlayer p) {
		return p.lyricsOverride;
	}

	static Player getPlayerOf(TrackPlayer p) {
		return p.player;
	}

	static boolean isPlayingOf(TrackPlayer p) {
		return p.player != null && p.playing;
	}

	static void refreshAdsOf(TrackPlayer p) {
		if (p.ad == null) {
			p.requestAd();
		}
	}

	static void requestAdOf(TrackPlayer p) {
		p.requestAd();
	}

	static void clearAdOf(TrackPlayer p, TrackInfo x) {
		p.ad = x;
	}
}
