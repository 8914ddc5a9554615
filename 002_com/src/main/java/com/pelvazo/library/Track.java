/*
 * Holds one song's tags and location, writes its persistent fields to a data stream and reads them
 * back in the same order, and orders itself against other tracks in one of three ways chosen by
 * its flags: by random shuffle key, by track number, or by title. LibraryManager sets these flags
 * on every track before a sort and clears them after, because Sorter calls compareTo on whichever
 * track is the pivot.
 */
package com.pelvazo.library;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Track 
    implements Orderable
{
    public String title;
    public String album;
    public String artist;
    public String genre;
    
    public String url;
    public String path;
    
    public Image artwork;
    
    /**
     * Shuffle is checked before sortByTrackNo in compareTo, so shuffle wins when both are set.
     */
    public boolean sortByTrackNo = false;
    public boolean shuffle = false;
    /**
     * A negative value marks an unknown track number.
     */
    public int trackNo = -1;
      
    private int shuffleKey;
    
    /**
     * Position of this track in the library's track list
     */
    public int index;

    public final void assignShuffleKey() {
        shuffleKey = Randomizer.getInstance().nextInt(9999);
    }
    
    public final void readFrom(DataInputStream in) 
        throws IOException  
    {
        // The field order must match writeTo exactly; genre, artwork and index are not stored, so
        // they come back unset.
        title = in.readUTF();
        artist = in.readUTF();
        album = in.readUTF();
        url = in.readUTF();
        path = in.readUTF();
        trackNo = in.readInt();
        
        // Gives a loaded track a key so it can be shuffled without a separate assignShuffleKey
        // call.
        assignShuffleKey();
    }
    
    public final void writeTo(DataOutputStream out) 
        throws IOException 
    {
        out.writeUTF(title);
        out.writeUTF(artist);
        out.writeUTF(album);
        out.writeUTF(url);
        out.writeUTF(path);
        out.writeInt(trackNo);
    }
    
    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Track)) {
            return false;
        }
        Track other = (Track)obj;
        // Album, url and trackNo are ignored, so same-titled tracks by one artist on different
        // albums count as equal.
        if ((title != null) && (title.equalsIgnoreCase(other.title))
        && (artist != null) && (artist.equalsIgnoreCase(other.artist))) {
            return true;
        } else {
            return false;
        }
    }
    
    public final String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append(title).append(" on ").append(album).append(" by ").append(artist);
        buff.append("\nurl: ").append(url);
        buff.append("\npath: ").append(path);
        buff.append("\ntrackNo: ").append(trackNo);
        buff.append("\ngenre: ").append(genre);
        buff.append("\nid: ").append(index);
        if (artwork != null) {
            buff.append("\nalbum art. w:").append(artwork.getWidth()).append(" h:").append(artwork.getHeight());
        }
        return buff.toString();
    }
    
    public final int compareTo(Object other) 
    {
        Track otherTrack = (Track)other;
        
        if (shuffle) {
            if (shuffleKey == otherTrack.shuffleKey) {
                return 0;
            } else if (shuffleKey < otherTrack.shuffleKey) {
                return -1;
            } else {
                return 1;
            }
        } else if (this.sortByTrackNo && (trackNo >= 0 || otherTrack.trackNo >= 0)) {
            if (trackNo < 0 && otherTrack.trackNo >= 0) {
                return -1;
            } else if (trackNo >= 0 && otherTrack.trackNo < 0) {
                return 1;
            } else if (trackNo > otherTrack.trackNo) {
                return 1;
            } else if (trackNo < otherTrack.trackNo) {
                return -1;
            } else {
                return 0;
            }
        } else {
            int cmp = title.compareTo(otherTrack.title);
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
