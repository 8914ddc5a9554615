package com.pelvazo.player;

import app.lib.core.net.UrlEncoder;
import app.net.HttpProtocol;
import com.pelvazo.startup.Bootstrap;
import java.util.Hashtable;

/**
 * Sends the player's timed lyrics to the lyrics service on a separate thread, so the HTTP post
 * does not block the caller.
 */
final class LyricsSubmitThread extends Thread {
	private final TrackPlayer player;
	LyricsSubmitThread(final TrackPlayer player) {
		this.player = player;
	}
	
	public final void run() {
		
		System.gc();
		
		// Build the timed lyrics and POST them to the server
		StringBuffer lyrics = new StringBuffer();
		// Each timing row holds a Long start time at 0, the words at 1 and optionally override
		// words at 2.
		for (int i=0; i<TrackPlayer.getTimingsOf(player).length; i++) {
			// [ 280]Go ahead and fake it<br>
			if (((Long)TrackPlayer.getTimingsOf(player)[i][0]).longValue() == -1) {
				// Raw text without timings - nothing is submitted
				return;
			} else {
				lyrics.append("[").append(((Long)TrackPlayer.getTimingsOf(player)[i][0]).toString()).append("] ");
			}

			Object words;
			// A non-null third column wins over the original words.
			if ((TrackPlayer.getTimingsOf(player)[i].length==3) && (TrackPlayer.getTimingsOf(player)[i][2] != null))  {// TrackPlayer.lyric override scheme
				words = TrackPlayer.getTimingsOf(player)[i][2];
			} else {
				words = TrackPlayer.getTimingsOf(player)[i][1];
			}
			lyrics.append(words).append("<br>\n");
		}

		// Pass artist, song, user, device as params
		String url = Bootstrap.getConfig().get("service.url.set_lyrics");
		url = url + "?artist=" + UrlEncoder.encode(TrackPlayer.getTrackOf(player).artist);
		url = url + "&title=" + UrlEncoder.encode(TrackPlayer.getTrackOf(player).title);
		url = url + "&user=" + UrlEncoder.encode(Bootstrap.getOwnerId());
		// The device parameter is added only when a device id is configured.
		if (Bootstrap.getConfig().get("device.id") != null) {
			url = url + "&device=" + UrlEncoder.encode(Bootstrap.getConfig().get("device.id"));
		}
		if (TrackPlayer.getLyricsOverrideOf(player) != null) {
			url = url + "&lang="	+ TrackPlayer.getLyricsOverrideOf(player);
		}
		
		// The lyrics themselves posted as formdata
		Hashtable params = new Hashtable();
		params.put("TUNELYRICS", lyrics.toString());
		
		try {
			HttpProtocol http = new HttpProtocol();
			http.post(url, params);	
		} catch (Throwable th) {
			// Submission failures are ignored
		}
		
	}
	
}
