/*
 * Calls destroy on the given VideoPlayerScreen in its own thread, discarding any Throwable so
 * teardown failures never reach the caller.
 */
package com.pelvazo.screens;

import com.pelvazo.video.VideoPlayerScreen;

final class WorkerThread extends Thread {
	
	private final VideoPlayerScreen player;
	
	WorkerThread(VideoScreen owner, VideoPlayerScreen player) {
		this.player = player;
	}
	public void run() {
		try {
			this.player.destroy();
		}
		catch(Throwable t) {
			// errors are ignored
		}
	}
}
