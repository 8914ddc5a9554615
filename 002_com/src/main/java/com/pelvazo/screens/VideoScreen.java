/*
 * Plays a video for a track. The constructor builds a TrackPlayer from the track and URL. show
 * binds the "video_player.xml" layout to that player, opens it, and hands the resulting media
 * Player to the layout's "video" component.
 */
package com.pelvazo.screens;

import javax.microedition.media.Player;

import kit.ui.core.display.UiManager;
import com.pelvazo.library.Track;
import com.pelvazo.player.TrackPlayer;
import com.pelvazo.startup.Bootstrap;
import com.pelvazo.video.VideoPlayerScreen;

/**
 * A screen that shows the video player.
 */
public final class VideoScreen extends BaseScreen {
	private TrackPlayer videoPlayer;  
	
	public VideoScreen(Track track, String url) {
		videoPlayer = new TrackPlayer(track, url);
		System.out.println("############### NEW VIDEO PLAYER FRAME ###############");
	}
	
	public void show() {
		System.out.println("############### ADDED VIDEO PLAYER FRAME ###############");
		view = Bootstrap.loadWithListener("video_player.xml", videoPlayer);
		if(view != null)
			view.activate();
		
		Player player = videoPlayer.openPlayer();
		VideoPlayerScreen videoPlayerScreen = (VideoPlayerScreen) UiManager.getDisplay().getCurrent().findById("video");
		videoPlayerScreen.setPlayer(player);
		
		// Hides Bootstrap's loading popup once playback is attached.
		Bootstrap.hideLoadingPopup();
	}
	
	public void goBack(){
		System.out.println("############### REMOVED VIDEO PLAYER FRAME ###############");
		// Tear-down runs on a WorkerThread given this screen and the component, and only when the
		// component is found on the current display.
		VideoPlayerScreen videoPlayerScreen = (VideoPlayerScreen) UiManager.getDisplay().getCurrent().findById("video");
		
		if(videoPlayerScreen != null){
			Thread thread = new WorkerThread(this, videoPlayerScreen);
			thread.start();
		}
		
	}
	
	public boolean handleCommand(Object action, Object[] params) {
		if("play".equals(action)) {
			videoPlayer.playTrack();
		} else if ("playpause".equals(action)){
			videoPlayer.togglePlayback();
		} else if("stop".equals(action)) {
			videoPlayer.stopTrack();
		} else if("volup".equals(action)) {
			videoPlayer.volumeUp();
		} else if("voldown".equals(action)) {
			videoPlayer.volumeDown();
		} else if("nexttrack".equals(action)) {
		} else if("prevtrack".equals(action)) {
		} else {
			return true;
		}
		return false;
	}
}
