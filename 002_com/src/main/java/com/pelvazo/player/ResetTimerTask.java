/*
 * Timer callback that clears the current ad and all ads, then asks the player to refresh ads.
 */
package com.pelvazo.player;

import java.util.TimerTask;

final class ResetTimerTask extends TimerTask {
	private final TrackPlayer player;
	ResetTimerTask(final TrackPlayer player) {
		this.player = player;
	}
	public final void run() {
		TrackPlayer.clearAdOf(player, null);
		player.clearAds();
		TrackPlayer.refreshAdsOf(player);
	}
};
