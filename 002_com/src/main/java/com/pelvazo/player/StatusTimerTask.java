package com.pelvazo.player;

import java.util.TimerTask;
import javax.microedition.media.Player;

/**
 * Scheduled task driving lyric-line updates for the given track player.
 */
final class StatusTimerTask extends TimerTask {
	private final TrackPlayer player;
	StatusTimerTask(final TrackPlayer player) {
		this.player = player;
	}
	public final void run() {
		// Only while the player is running
		if ((TrackPlayer.getPlayerOf(player) == null)
				|| !TrackPlayer.isPlayingOf(player))
			return;
		
		// Update the current lyric line
		player.updateLyricLine();
	}
};
