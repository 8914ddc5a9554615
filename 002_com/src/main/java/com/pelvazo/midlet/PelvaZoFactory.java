/*
 * Builds screens by string id: the id "video" gets a new VideoPlayerScreen, and every other id is
 * passed to the parent ViewFactory.
 */
package com.pelvazo.midlet;

import gui.core.base.display.ViewFactory;

import com.pelvazo.video.VideoPlayerScreen;

import gui.core.base.view.View;

/**
 * ViewFactory for our PelvaZoMIDlet.
 */
final class PelvaZoFactory extends ViewFactory {
    PelvaZoFactory(PelvaZoMIDlet midlet) {
    }

    public final View createView(String id) {
        if ("video".equals(id)) {
            return new VideoPlayerScreen();
        } else {
            return super.createView(id);
        }
    }
}
