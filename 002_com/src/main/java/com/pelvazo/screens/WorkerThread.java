package com.pelvazo.screens;

import com.pelvazo.video.VideoPlayerScreen;

final class WorkerThread extends Thread {
	
	private final VideoPlayerScreen worker;
	
	WorkerThread(VideoScreen owner, VideoPlayerScreen player) {
		this.worker = player;
	}
	public void run() {
		try {
			this.worker.destroy();
		}
		catch(Throwable t) {
			// errors are ignored
		}
	}
}
