package com.pelvazo.library;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents an album.
 */
public final class Album
implements Orderable
{
    /**
     * Album name
     */
    public final String name;
    
    /**
     * Artist name
     */
    public final String artist;
    
    /**
     * Cleared by addTrack so getTracks sorts again on its next call; getRawTracks never touches
     * it.
     */
    private boolean sorted = false;
    private Vector tracks;
    
    /**
     * Position of this album in the library's album list.
     */
    public int index;
    
    /**
     * Creates a new Album.
     * 
     * @param name the album's name
     * @param artist the artist who wrote and/or performed the album
     */
    public Album(String name, String artist) {
        this.name = name;
        this.artist = artist;
        tracks = new Vector();
    }

    /**
     * Add a new Track to this album
     */
    public final void addTrack(Track track) {
        tracks.addElement(track);
        sorted = false;
    }
    
    /**
     * Check if the list of tracks for this album
     * contains a specified track.
     * 
     * @param track the track we want to find
     * @return true if it is in the list, false otherwise.
     */
    public final boolean hasTrack(Track track) {
        return tracks.contains(track);
    }

    /**
     * Get a sorted list of the tracks in this album.
     * The tracks will be sorted by their track number.
     */
    public final Vector getTracks() {
        // The sort works in place on the same Vector that getRawTracks returns, so holders of that
        // Vector also see the new order.
        if (!sorted) {
            LibraryManager.sortByTrackNumber(tracks);
            sorted = true;
        }
        
        return tracks;
    }
    
    /**
     * Gets the Vector of tracks in this album.
     * It might not be sorted.
     */
    public final Vector getRawTracks() {
        return tracks;
    }

    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Album)) {
            return false;
        }
        Album other = (Album)obj;
        // Name and artist must both match, ignoring case. A null name or artist never matches
        // anything, not even the same album.
        if ((name != null) && (name.equalsIgnoreCase(other.name))
        && (artist != null) && (artist.equalsIgnoreCase(other.artist))) {
            return true;
        } else {
            return false;
        }
    }
    
    public final String toString() {
        
        StringBuffer buff = new StringBuffer();
        
        buff.append("album name: ").append(name).append("\n");
        buff.append("album artist: ").append(artist).append("\n");
        
        int i = 0;
        Enumeration iter = tracks.elements();
        while (iter.hasMoreElements()) {
            Track track = (Track)iter.nextElement();
            
            // Numbers count from 0 in the current order, which may not be sorted yet.
            buff.append(i).append(" ").append(track.title).append("\n");
            i++;
        }
        
        return buff.toString();
    }

    /**
     * Compare this album to another album.
     * @param other anoter album
     * @return 1 if this Album comes after the other Album, -1 if it comes before, 0 if they should be tied.
     */
    public final int compareTo(Object other) {
        // Only another Album may be passed; anything else fails the cast.
        Album otherAlbum = (Album)other;
        
        // An album named unknownAlbum sorts after every other album. Other names compare
        // case-sensitively, although equals ignores case.
        if (name.equals(LibraryManager.unknownAlbum)) {
            return 1;
        } else if (otherAlbum.name.equals(LibraryManager.unknownAlbum)) {
            return -1;
        } else {
            int cmp = name.compareTo(otherAlbum.name);
            if (cmp == 0) {
                return 0;
            } else if (cmp > 0) {
                return 1;
            } else {
                return -1;
            }
        }
    }
}
