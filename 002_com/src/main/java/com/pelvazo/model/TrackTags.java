/*
 * Plain public string fields for a track's tags and its path.
 */
package com.pelvazo.model;

public final class TrackTags
{
	public String title;
    public String artist;
    public String album;
    public String genre;
    public String year;
    public String path;
}
