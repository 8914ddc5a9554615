/*
 * Public fields for a track's title, artist, album, artwork image and a Vector of tracks.
 */
package com.pelvazo.model;

import java.util.Vector;

import javax.microedition.lcdui.Image;

//container for the current track
public final class TrackInfo
{
	public String title;
    public String artist;
    public String album;
    public Vector tracks;
    public Image artwork;
}
