/*
 * Timer callback that sets the player's progress to the current media time divided by the track
 * duration while playback is running.
 */
package com.pelvazo.player;

import java.util.TimerTask;
import javax.microedition.media.Player;

final class ProgressTimerTask extends TimerTask {
	private final TrackPlayer player;
	ProgressTimerTask(final TrackPlayer player) {
		this.player = player;
	}
	public final void run() {
		if ((TrackPlayer.getPlayerOf(player) == null)
				|| !TrackPlayer.isPlayingOf(player))
			return;
		
		long current = TrackPlayer.getPlayerOf(player).getMediaTime();
		// Skipping an unknown time or a non-positive duration avoids bogus or infinite fractions.
		// For example, 30000 out of 120000 gives 0.25.
		if (current == Player.TIME_UNKNOWN || player.getDuration() <= 0) {
			return;
		}
		player.setProgress(((float) current) / player.getDuration());
	}
};
