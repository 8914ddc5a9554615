/*
 * Timer callback that refreshes ads when the lyrics screen is hidden and requests an ad when it is
 * shown.
 */
package com.pelvazo.player;

import java.util.TimerTask;

final class PlayPauseTimerTask extends TimerTask {
	private final TrackPlayer player;
	PlayPauseTimerTask(final TrackPlayer player) {
		this.player = player;
	}
	public final void run() {
		if (!player.isLyricsScreenShown()) {
			TrackPlayer.refreshAdsOf(player);
		} else {
			TrackPlayer.requestAdOf(player);
		}
	}
}
