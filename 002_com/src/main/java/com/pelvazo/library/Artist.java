package com.pelvazo.library;

import java.util.Vector;

/**
 * Represents a music artist.
 */
public final class Artist
implements Orderable
{
    /**
     * Artist's name
     */
    public final String name;
    
    /**
     * Kept in insertion order; nothing in this class sorts it.
     */
    private Vector albums;
    
    /**
     * Position of this artist in the library's artist list
     */
    public int index;
    
    /**
     * Creates a new Artist.
     * 
     * @param name artist's name
     */
    public Artist(String name) {
        this.name = name;
        albums = new Vector();
    }
    
    /**
     * Add an album to the list of this artist's albums.
     * 
     * @param album new album to add to the list
     */
    public final void addAlbum(Album album) {
        albums.addElement(album);
    }
    
    /**
     * Check to see if an album is on the list of this
     * artist's albums.
     * 
     * @return true if the album is on the list, false otherwise.
     */
    public final boolean hasAlbum(Album album) {
        return albums.contains(album);
    }
    
    /** 
     * Gets the list of this artist's albums.
     */
    public final Vector getAlbums() {
        return albums;
    }
    
    /**
     * Tests whether this artist equals to another.
     * 
     *@param obj object against which we will test
     *@return true if obj is an Artist and has the same name, false otherwise
     */
    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Artist)) {
            return false;
        }
        Artist other = (Artist)obj;
        // Names match ignoring case. A null name never matches anything.
        if ((name != null) && (name.equalsIgnoreCase(other.name))) {
            return true;
        } else {
            return false;
        }
        
    }
    
    /**
     * Compare this artist to another artist.
     * @param other anoter artist
     * @return 1 if this Artist comes after the other Artist, -1 if it comes before, 0 if they should be tied.
     */
    public final int compareTo(Object other) {
        // Only another Artist may be passed; anything else fails the cast.
        Artist otherArtist = (Artist)other;
        
        // An artist named unknownArtist sorts after every other artist. Other names compare
        // case-sensitively, although equals ignores case.
        if (name.equals(LibraryManager.unknownArtist)) {
            return 1;
        } else if (otherArtist.name.equals(LibraryManager.unknownArtist)) {
            return -1;
        } else {
            int cmp = name.compareTo(otherArtist.name);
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
