/*
 * Scans every mounted file-system root for audio files, builds a track library from their tags or
 * file names, then saves it, records the scan time and installs it as the session library. attach
 * is the entry point: it removes duplicate roots by volume fingerprint, walks each remaining root
 * recursively through scanPath, and reports the outcome in a dialog. scanPath picks a tag reader
 * through readerFor, fills in any blank title, artist or album, and adds the track to the library
 * built in the constructor. The static scanning flag stops two scans from running at once, and
 * cancelled is checked between the stages so a cancelled scan ends without replacing the session.
 */
package com.pelvazo.metadata;

import app.error.AppException;
import app.job.AbstractJobHandler;
import app.job.TimedJob;
import ui.dialogs.Dialogs;
import com.pelvazo.library.LibraryManager;
import com.pelvazo.library.Track;
import com.pelvazo.player.ScanStatus;
import com.pelvazo.startup.Bootstrap;
import config.Config;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class LibraryScanJob extends AbstractJobHandler
{
    /**
     * Shared by all instances and read by screens through isScanning; attach clears it on every
     * exit path, including cancellation and the wrapped error.
     */
    private static boolean scanning = false;
    public static boolean isScanning() { return scanning; }


    private ScanStatus status;
    private LibraryManager library;
    /**
     * Maps an upper-case file extension to a reader class; readerFor makes a new instance of that
     * class for each file.
     */
    private Hashtable parsers;
    /**
     * Set by any SecurityException during the scan so that one permissions notice is shown after
     * the result dialog, not one per file.
     */
    private boolean permissionDenied;


    public LibraryScanJob(final ScanStatus status, final boolean reuseCache)
    {
        this.status = status;
        // Reusing the cache adds tracks to the current session library; otherwise the scan starts
        // from an empty library that only replaces the session once the scan completes.
        library = reuseCache ? Bootstrap.getSession() : new LibraryManager();

        // If either class is missing, the exception is swallowed, and extensions that were not
        // registered simply get tracks built from file names.
        parsers = new Hashtable();
        try {
            parsers.put("MP3", Class.forName("com.pelvazo.metadata.Id3Reader"));
            parsers.put("WMA", Class.forName("com.pelvazo.metadata.MetadataParser"));
        } catch (ClassNotFoundException e) {
        }
        
    }


    public final void attach(final TimedJob job) throws AppException {
        super.attach(job);
        // The flag is checked only after super.attach, so a second scan still attaches to its job
        // before it fails here.
        if (scanning) {
            throw new AppException("Scanner is already running...");
        }
        scanning = true;
        if (cancelled) {
            scanning = false;
            return;
        }

        // Taken from the session before the scan so the final dialog can compare the old and new
        // track counts.
        int previousCount = Bootstrap.getSession().getTracks().size();
        
        // one root per distinct volume (same sizes and timestamp count as one)
        Hashtable unique = new Hashtable();
        try {
            // Each root is opened only long enough to read its sizes and timestamp; a root that
            // throws SecurityException is left out and only sets permissionDenied.
            Enumeration roots = FileSystemRegistry.listRoots();
            while (roots.hasMoreElements()) {
                try {
                    String path = "file:///" + roots.nextElement();
                    FileConnection c = (FileConnection) Connector.open(path, Connector.READ);
                    try {
                        // For example, 1024 free, 0 modified and 2048 used gives "1024/0/2048"; a
                        // second root with the same three values is taken for the same volume, and
                        // the first path seen is kept.
                        String fingerprint =
                            c.availableSize() + "/" + c.lastModified() + "/" + c.usedSize();
                        if (! unique.containsKey(fingerprint)) {
                            unique.put(fingerprint, path);
                        }
                    } finally {
                        c.close();
                    }
                } catch (SecurityException se) {
                    permissionDenied = true;
                }
            }
            
            // The cancel check runs before and after each root, so a cancel that arrives during a
            // long directory walk takes effect before the next root starts.
            Enumeration paths = unique.elements();
            while (paths.hasMoreElements()) {
                try {
                    if (cancelled) {
                        scanning = false;
                        return;
                    }
                    scanPath((String) paths.nextElement());
                    if (cancelled) {
                        scanning = false;
                        return;
                    }
                } catch (SecurityException se) {
                    permissionDenied = true;
                }
            }

            if (cancelled) {
                scanning = false;
                return;
            }

            if (status != null) {
                status.setScanDir("finishing...");
                status.setAddedMessage(null, null);
            }
    
            // Tracks are sorted and indexed, then written to the cache, before the timestamp is
            // stored, so a scan that fails earlier leaves the previous scan time in place.
            library.sortAndReindex();
            library.saveCache();
            Config config = Bootstrap.getConfig();
            config.put("lastscan.timestamp",
                       System.currentTimeMillis() + "", true);

            try {
                // A short pause after saving; an interrupt is ignored and only shortens it.
                Thread.sleep(500);
            } catch (Exception e) {
            }
            
            if (cancelled) {
                scanning = false;
                return;
            }
        } catch (Throwable t) {
            // A SecurityException anywhere in the scan is not fatal: execution continues below and
            // still installs the partial library. Any other failure clears the flag and is wrapped
            // in AppException.
            if (t instanceof SecurityException) {
                permissionDenied = true;
            } else {
                scanning = false;
                throw new AppException("error scanning files", t);
            }
        }

        // The session library is replaced only here, after the scan finishes or stops on a
        // permissions error, so cancelled scans leave the old library untouched.
        Bootstrap.setSession(library);
        scanning = false;

        // The message depends on the counts: with 10 tracks before and 13 after, it reports 3 new
        // tracks; the same count shows nothing; fewer tracks shows a plain update notice.
        if ((previousCount > 0) &&
            (Bootstrap.getSession().getTracks().size() > previousCount))
        {
            int newtracks =
                Bootstrap.getSession().getTracks().size() - previousCount;
            Dialogs.showMessage(
                "Added " + newtracks + " new tracks to your library");
        } else if ((previousCount > 0) &&
                   (Bootstrap.getSession().getTracks().size() == previousCount))
        {
            // silently ignore
        } else if ((previousCount > 0) &&
                   (Bootstrap.getSession().getTracks().size() < previousCount))
        {
            Dialogs.showMessage("Your library has been updated");
        } else if ((previousCount == 0) &&
                   (Bootstrap.getSession().getTracks().size() > 0))
        {
            // Shown only on a first scan (previous count zero) that found tracks; the text is
            // assembled from localized parts around the track total.
            StringBuffer msg = new StringBuffer();
            msg.append(Bootstrap.getMessage("Finished"));
            msg.append("! ");
            msg.append(Bootstrap.getMessage("Found"));
            msg.append(" ");
            msg.append(Bootstrap.getSession().getTracks().size());
            msg.append(" ");
            msg.append(Bootstrap.getMessage("tracks"));
            msg.append(". ");
            Dialogs.showMessage(msg.toString(), 66, "home", null);
        } else {
            Dialogs.showMessage("Sorry, no music was found on your phone",
                                66, "home", null);
        }

        // Shown in addition to the result dialog above, so a partial scan is still reported as
        // such.
        if (permissionDenied) {
            Dialogs.showMessage(
                Bootstrap.getMessage("file.permissions.finished"));
        }

        Bootstrap.scheduleCacheFlush();
    }


    private void scanPath(final String path)
    {
        if (cancelled) return;
        
        // Paths ending in "/" are directories and always pass; files are kept only when the
        // lower-cased name ends in one of the listed audio extensions, so "Song.MP3" is accepted
        // and "cover.jpg" only updates the status line.
        if (! path.endsWith("/")) {
            String lcPath = path.toLowerCase();
            if (! lcPath.endsWith(".aac") &&
                ! lcPath.endsWith(".wav") &&
                ! lcPath.endsWith(".wma") &&
                ! lcPath.endsWith(".au") &&
                ! lcPath.endsWith(".mp3") &&
                ! lcPath.endsWith(".m4a"))
            {
                if (status != null) {
                    // The status line shows only the last path segment; a path without a slash is
                    // shown whole.
                    int slash = path.lastIndexOf('/');
                    String name = path;
                    if (slash != -1) {
                        name = name.substring(slash+1);
                    }
                    status.setScanDir("skipping - " + name);
                    status.setAddedMessage(null, null);
                }
                return;
            }
        }

        FileConnection c = null;
        try {
            if (cancelled) return;
            c =
                (FileConnection) Connector.open(path, Connector.READ);

            // Entries that no longer exist or whose name starts with a dot are skipped, which also
            // leaves out hidden directories and everything below them.
            if (! c.exists()) {
                c.close();
                return;
            }
            else if (c.getName().startsWith(".")) {
                c.close();
                return;
            } else if (c.isDirectory()) {
                String dirName = path.substring(0, path.length()-1);
                int lastslash = dirName.lastIndexOf('/');
                dirName = path.substring(lastslash+1, path.length()-1);
                if (status != null) {
                    status.setScanDir("in: " + dirName);
                    status.setAddedMessage(null, null);
                }
                Enumeration paths = c.list();
                while (paths.hasMoreElements()) {
                    String next = "file://" +
                        c.getPath() + c.getName() + (String) paths.nextElement();
                    scanPath(next);
                }
                c.close();
            } else {
                // With no registered reader, an empty Track is used, so the title, artist and
                // album come entirely from the fallbacks below.
                TagReader parser = readerFor(c.getName());
                Track t = null;
                if (parser == null) {
                    t = new Track();
                } else {
                    t = parser.read(c.openInputStream(), c.fileSize(),
                                    new Track());
                }
                // A blank title falls back to the file name without its last extension: "Artist -
                // Song.mp3" becomes "Artist - Song".
                if (t.title == null || t.title.trim().length() == 0) {
                    String name = c.getName();
                    int dot = name.lastIndexOf('.');
                    t.title = (dot == -1) ? name : name.substring(0, dot);
                }
                // With no artist, the title is split at its first dash: "Artist - Song" gives
                // artist "Artist" and title "Song". A title with no dash gets the library's
                // unknown-artist value.
                if (t.artist == null || t.artist.trim().length() == 0) {
                    int dash = t.title.indexOf("-");
                    if (dash != -1) {
                        t.artist = t.title.substring(0, dash).trim();
                        t.title = t.title.substring(dash+1).trim();
                    } else {
                        t.artist = LibraryManager.unknownArtist;
                    }
                }

                if (t.album == null || t.album.trim().length() == 0) {
                    t.album = LibraryManager.unknownAlbum;
                }
                // path holds the file-system path and url the full connection URL, taken before
                // the connection is closed.
                t.path = c.getPath() + c.getName();
                t.url = c.getURL();
                try {
                    c.close();
                } catch (IOException e) {
                }
                // The connection is closed before the track is added, so adding a track and
                // updating the status never hold a file open.
                library.addTrack(t);
                if (status != null) {
                    status.setAddedMessage(t.title, t.artist);
                }
            }
        } catch (SecurityException se) {
            // Permission errors are recorded and the file is skipped; any other Throwable skips
            // the file silently, and neither reaches scheduleCacheFlush below.
            permissionDenied = true;
        } catch (Throwable t) {
            // skip files that cannot be read
            return;
        } finally {
            // closing a closed connection has no effect
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                }
            }
        }
        // Runs after each path that did not fail, including every directory once its children have
        // been scanned.
        Bootstrap.scheduleCacheFlush();
    }


    private TagReader readerFor(final String file)
    {
        // Only the text after the last dot counts, upper-cased: "song.mp3" looks up "MP3", while
        // "a.aac" and names without a dot get null.
        int dot = file.lastIndexOf('.');
        if (dot == -1) return null;
        String ext = file.substring(dot+1);
        Object v = parsers.get(ext.toUpperCase());
        try {
            if (v == null) return null;
            // A new reader is made for each file, so no reader state carries over between tracks;
            // if instantiation fails, null is returned.
            return (TagReader) ((Class)v).newInstance();
        } catch (Exception e) {
            /* ignore */
        }
        return null;
    }
}
