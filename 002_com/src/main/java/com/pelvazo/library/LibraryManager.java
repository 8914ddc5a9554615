/*
 * Keeps the in-memory music library as three linked lists. Each added track is checked for
 * required tags, deduplicated within its album, and linked to an album and an artist that are
 * found or created, so albums point to their tracks and artists to their albums. sortAndReindex
 * orders albums, artists and tracks and writes each one's position into its index field, which
 * findByIndex and playlist syncing rely on. The track list is saved as one blob of Track records
 * and rebuilt through addTrack on load. Static helpers save, load, list and delete named playlists
 * in a separate store, and an instance playlist holds the current queue.
 */
package com.pelvazo.library;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import app.data.RecordBase;
import app.data.SerializableRecord;
import com.pelvazo.startup.Bootstrap;
import records.RecordManager;

/**
 * This class stores all the information about the song library on the device.
 *
 */
public final class LibraryManager {
  
    private Vector tracks;
    private Vector albums;
    private Vector artists;
    /**
     * The current in-memory queue, separate from the named playlists kept in playlistStore.
     */
    private Vector playlist;
    
    /**
     * Album and Artist compareTo match these names exactly, with case, to place them after every
     * other name.
     */
    public static String unknownArtist = "unknown";
    public static String unknownAlbum = "unknown";

    private static String cacheStore = "tw_cache";
    private static String playlistStore = "tw_playlists";
    private static String libraryStore = "tw_library";
    
    /**
     * True while tracks is known to be in title order; addTrack and reshuffle clear it.
     */
    private boolean sorted;
    
    /**
     * Constructs a new LibraryManager object, which contains empty lists of tracks, albums, and artists.
     */
    public LibraryManager() {
        tracks = new Vector();
        albums = new Vector();
        artists = new Vector();
        playlist = new Vector();
    }

    public final Vector getTracks() {
        return tracks;
    }
    
    /**
     * @return Vector of the albums in the library
     */
    public final Vector getAlbums() {
        return albums;
    }

    /**
     * @return Vector of the artists in the library
     */
    public final Vector getArtists() {
        return artists;
    }
    
    /**
     * Sorts by title only when the flag says the order may be stale, so repeated calls cost
     * nothing until a track is added or a reshuffle happens.
     */
    public final Vector getSortedTracks() {
        if (sorted) {
            return tracks;
        }
        Sorter.sort(tracks);
        sorted = true;
        return tracks;
    }
    
    /**
     * Reorders the shared tracks vector in place; index fields keep the positions from the last
     * sortAndReindex until that runs again.
     */
    public final Vector reshuffle() {
        
        shuffle(tracks);
        sorted = false;
        
        return tracks;
    }
    
    /**
     * The flag must be set on every track, not only on the pivot, because Sorter calls compareTo
     * on whichever element is the pivot; clearing it afterwards brings later sorts back to title
     * order.
     */
    public static Vector sortByTrackNumber(Vector tracks) {
        Enumeration iter;
        
        iter = tracks.elements();
        while (iter.hasMoreElements()) {
            Track track = (Track)iter.nextElement();
            track.sortByTrackNo = true;
        }
        Sorter.sort(tracks);
        iter = tracks.elements();
        while (iter.hasMoreElements()) {
            Track track = (Track)iter.nextElement();
            track.sortByTrackNo = false;
        }
        
        return tracks;
    }
    
    /**
     * Each track gets a fresh key before the sort, so the new order depends only on the key
     * values; tracks with equal keys compare as tied and may end up in any order.
     */
    public static Vector shuffle(Vector tracks) {
        Enumeration iter;
        
        iter = tracks.elements();
        while (iter.hasMoreElements()) {
            Track track = (Track)iter.nextElement();
            track.shuffle = true;
            track.assignShuffleKey();
        }
        Sorter.sort(tracks);
        iter = tracks.elements();
        while (iter.hasMoreElements()) {
            Track tr = (Track)iter.nextElement();
            tr.shuffle = false;
        }
        
        return tracks;
    }

    /**
     * Add a new track to the library.
     *  
     * @param track the track to add
     */
    public final void addTrack(Track track) {
        
        // Abort immediately if required params are missing
        if ((track.title == null) || track.title.length() == 0) {
            return;
        }
        if ((track.artist == null) || track.artist.length() == 0) {
            return;
        }
        if ((track.album == null) || track.album.length() == 0) {
            return;
        }
        if ((track.url == null) || track.url.length() == 0) {
            return;
        }
        
        // Never null: a new Album is created and appended when no album matches the name and
        // artist, ignoring case.
        Album position = findOrMakeAlbumFor(track, albums);

        // hasTrack uses Track.equals, so a track with the same title and artist, ignoring case, in
        // the same album is treated as already present and nothing is added.
        if (position != null &&
             position.hasTrack(track) == false) {
            position.addTrack(track);
        } else {
            // the track is already known, so it is not added again
            position = null;
        }
        
        if (position != null) {
            // The artist is linked only when the track was new, so the artist list stays
            // consistent with tracks actually in the library.
            findOrMakeArtistFor(position, artists);
            tracks.addElement(track);
            sorted = false;
        }
    }

    /**
     * Returns the album of the given track from the list, adding a new one if it is not there yet.
     */
    private static Album findOrMakeAlbumFor(Track track, Vector albums) {
        // The new Album serves as a search key for indexOf, which goes through Album.equals; it is
        // kept only when no equal album exists.
        Album album = new Album(track.album, track.artist);
        int found = albums.indexOf(album);
        if (found == -1) {
            albums.addElement(album);
            // This index is only the append position; sortAndReindex later replaces it with the
            // sorted position.
            album.index = albums.size() - 1;
        } else {
            album = (Album)albums.elementAt(found);
        }
        return album;
    }

    /**
     * Finds or adds the artist of the given album and links the album to that artist.
     */
    private static void findOrMakeArtistFor(Album album, Vector artists) {
        Artist artist = new Artist(album.artist);
        int found = artists.indexOf(artist);
        if (found == -1) {
            artists.addElement(artist);
            artist.index = artists.size() - 1;
        } else {
            artist = (Artist)artists.elementAt(found);
        }
        // Guards against linking the same album twice, since several tracks of one album lead
        // here.
        if (!artist.hasAlbum(album)) {
            artist.addAlbum(album);
        }
    }

    /**
     * Must run after tracks are added and before index fields are used. For example, albums named
     * "b", "unknown" and "a" end up as a=0, b=1, unknown=2.
     */
    public final void sortAndReindex() {
        
        if (albums != null) {
            Sorter.sort(albums);
            for (int ii = 0; ii < albums.size(); ii++) {
                Album album = (Album)albums.elementAt(ii);
                album.index = ii;
            }
        }
        
        if (artists != null) {
            Sorter.sort(artists);
            for (int ii = 0; ii < artists.size(); ii++) {
                Artist artist = (Artist)artists.elementAt(ii);
                artist.index = ii;
            }
        }
        
        if (tracks != null) {

            // Sorts tracks by title unless they are already marked sorted.
            getSortedTracks();
            for (int ii = 0; ii < tracks.size(); ii++) {
                Track track = (Track)tracks.elementAt(ii);
                track.index = ii;
            }
        }
    }
    
    public final void saveCache() {
            try {
                // The old store is removed so the new blob fully replaces it; failure, such as
                // when no store exists yet, is ignored.
                RecordStore.deleteRecordStore(cacheStore);
            } catch (RecordStoreException e) {
            }
            
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream bos = new DataOutputStream(bytes);
            
                // Tracks are written back to back with no count, so the reader must stop at the
                // end of the data.
                Enumeration iter = this.tracks.elements();
                while (iter.hasMoreElements()) {
                    Track track = (Track)iter.nextElement();
                    try {
                        // writeUTF cannot encode null, so each written string field must be set; a
                        // track that fails with IOException is skipped.
                        track.writeTo(bos);
                    } catch (IOException e) 
                    {}
                }
            // loadCache reads the blob back with the same pair of names.
            RecordManager.save(cacheStore, libraryStore, bytes.toByteArray(), false);
    } //saveCache()

    public final boolean loadCache() {

          RecordBase first;
          // An absent or empty record means there is nothing to restore, and false is returned
          // without touching the library.
          if ((first = RecordManager.loadRecord(cacheStore, libraryStore, null)) == null || first.getSize() == 0)
              return false;

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(first.getData()));
        
        Track newTrack;
        
        // Tracks are read until the end of the data ends the loop with an exception
        try {
          while (true) {
            newTrack = new Track();
            newTrack.readFrom(in);
            // Going through addTrack rebuilds albums and artists and drops incomplete or duplicate
            // tracks.
            addTrack(newTrack);
          }
      } catch(Exception ex) {
      // Reached on every load, since reading past the last record throws; a track that was only
      // partly read is never added.
      if (tracks.size() > 0) {
          sortAndReindex();
          return true;
      } else {
          return false;
      }
    }
  } //loadCache
    
    /**
     * Appends to any playlist already saved under this name instead of replacing it, so saving the
     * same tracks twice stores them twice; with no earlier playlist the passed vector itself is
     * written.
     */
    public static void savePlaylist(String playlistName, Vector list) {
    	
    	// The stored tracks are loaded without index syncing, because only their stored fields are
    	// written back.
    	Vector prevPlaylist = loadPlaylist(playlistName, false);
    	
    	if (prevPlaylist != null) {
    		
    		Enumeration iter;
    		
    		for (iter = list.elements(); iter.hasMoreElements(); ) {
    			prevPlaylist.addElement(iter.nextElement());
    		}
    		
    	} else {
    		prevPlaylist = list;
    	}
    	    	
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream bos = new DataOutputStream(bytes);
      
      Enumeration iter = prevPlaylist.elements();
      
      while (iter.hasMoreElements()) {
          Track track = (Track)iter.nextElement();
          try {
              track.writeTo(bos);
          } catch(IOException ex) {
           
          }
      }
      RecordManager.save(playlistStore, playlistName, bytes.toByteArray(), true);
    }
    
    /**
     * removeElement deletes only the first entry equal by title and artist, ignoring case; the
     * whole remaining list is then written over the stored playlist.
     */
    public static void removeFromPlaylist(Track track, String playlistName, Vector playlist) {
		
		if (playlist == null || playlist.size() == 0 || playlistName == null) {
			return;
		}
		
		playlist.removeElement(track);
		
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream bos = new DataOutputStream(bytes);
        
        Enumeration iter = playlist.elements();
        
        while (iter.hasMoreElements()) {
            Track secTrack = (Track)iter.nextElement();
            try {
                secTrack.writeTo(bos);
            } catch(IOException ex) {
             
            }
        }
        RecordManager.save(playlistStore, playlistName, bytes.toByteArray(), true);

	}
    
    /**
     * @param updateIndexes if true, will try to find playlists tracks
     * in the library and update their indices to match.
     */
    public static Vector loadPlaylist(String playlistName, boolean updateIndexes) {
        RecordBase first = RecordManager.loadRecord(playlistStore, playlistName, null);
        if (first == null || first.getSize() == 0)
            return null;

        // Uses the same back-to-back layout as saveCache, so reading stops at the first exception.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(first.getData()));
        
        Track newTrack;
        Vector playlist = new Vector();

        // Tracks are read until the end of the data ends the loop with an exception
        try {
            while (true) {
                newTrack = new Track();
                newTrack.readFrom(in);
                playlist.addElement(newTrack);
          }
      } catch(Exception ex) {}
        
        // Index is not stored, so freshly read tracks hold 0 until synced with the library.
        if (updateIndexes)
            syncIndexes(playlist);
      // An empty stored record and a missing one both give null.
      if (playlist.size() > 0) {
          return playlist;
      } else {
          return null;
      }
  }
    
    private static void syncIndexes(Vector playlist) {
        if (playlist.size() == 0) {
            return;
        }
                
        Enumeration iter;
        
        iter = playlist.elements();
        while (iter.hasMoreElements()) {
            
            Track track = (Track)iter.nextElement();
            
            // Matches a playlist track to a library track by title and artist, ignoring case;
            // without a match the track keeps the index it already has.
            Vector libraryTracks = Bootstrap.getSession().tracks;
            Track other = track;
            int position = libraryTracks.indexOf(track);
            if (position != -1) {
                other = (Track)libraryTracks.elementAt(position);
            }
            
            if (other != null) {
                track.index = other.index;
            }
        }
    }
    
    public static String[] getPlaylistNames() {
    	
        // Names are read from the stored records; null comes back when the store gives no records.
        SerializableRecord[] recArr = RecordManager.loadAll(playlistStore, null);
        if (recArr == null)
            return null;
        
        String[] namArr = new String[recArr.length];
      for (int i = 0; i < namArr.length; i++)
          namArr[i] = recArr[i].getName();
    	
    	return namArr;
    }
    
    public static void deletePlaylist(String playlistName)
    {
        RecordManager.delete(playlistStore, playlistName);
    }
    
    /**
     * Affects only the in-memory queue; saved playlists are untouched.
     */
    public final void clearPlaylist() {
    	playlist.removeAllElements();
    }
    
    /**
     * Appends the passed tracks without checking for duplicates.
     */
    public final void addToPlaylist(Vector tracks) {
    	
    	Enumeration iter = tracks.elements();
    	
    	while (iter.hasMoreElements()) {
    		playlist.addElement(iter.nextElement());
    	}
    }
    
    public final Vector getPlaylist() {
    	return playlist;
    }
    
    /**
     * Find a Track associated with a specified index. NOTE: indices are only
     * valid after you call sortAndReindex() in LibraryManager.
     * 
     * @param index which index to search for
     * @return Track associated with that index.
     */
    public final Track findByIndex(int index) {
        Track track;
        
        // Linear scan returning the first track with that index; before sortAndReindex all indices
        // may be stale or zero, so the match is not reliable.
        for (Enumeration iter = this.tracks.elements(); iter.hasMoreElements();) {
            track = (Track)iter.nextElement();
            if (track.index == index) {
                return track;
            }
        }
        
        return null;
    }
}
