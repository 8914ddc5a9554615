/*
 * Thread that opens a VideoScreen for a YouTube screen's track and the given URL, which keeps
 * showScreen off the caller's thread.
 */
package com.pelvazo.screens;

import com.pelvazo.startup.Bootstrap;

final class VideoLauncher extends Thread
{
    private final String url;
    private final YoutubeScreen screen;


    VideoLauncher(final YoutubeScreen screen, final String url) {
        this.screen = screen;
        this.url = url;
    }


    public final void run() {
        Bootstrap.showScreen(new VideoScreen(YoutubeScreen.getTrack(screen), url));
    }
}
