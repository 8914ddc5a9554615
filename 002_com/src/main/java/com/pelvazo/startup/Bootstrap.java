package com.pelvazo.startup;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Display;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.data.RecordBase;
import app.job.JobResult;
import app.job.ResourceProperties;
import app.midlet.AppMidlet;
import app.net.HttpProtocol;
import com.pelvazo.library.LibraryManager;
import com.pelvazo.player.TrackPlayer;
import com.pelvazo.screens.BaseScreen;
import com.pelvazo.screens.RootFrameHandler;
import config.Config;
import gui.core.base.view.View;
import kit.ui.core.display.UiManager;
import records.RecordManager;
import ui.Popup;
import ui.display.data.ViewData;

/**
 * The application's facade: config and messages, the library session, the
 * player, the network, XML and the views.
 */
public final class Bootstrap {

    /** Config defaults, in the format ResourceProperties reads */
    private static final String CONFIG_RESOURCE = "/app.properties";
    private static final String MESSAGES_RESOURCE = "/messages.properties";

    private static final String ALBUMART_STORE = "pz_albumart";
    private static final String LANGUAGES_STORE = "pz_languages";

    private static Config config;
    private static ResourceProperties messages;
    private static LibraryManager session;
    private static TrackPlayer musicStore;
    private static Popup loadingPopup;

    private Bootstrap() {
    }

    /**
     * Loads the config defaults (with the persisted settings) and the
     * messages, creates the library session and the player, and puts the
     * root frame (splash, then home) at the bottom of the frame stack.
     *
     * @throws IOException when a resource is missing
     */
    public static void initialize() throws IOException {
        messages = new ResourceProperties(MESSAGES_RESOURCE);
        config = new Config(CONFIG_RESOURCE);
        session = new LibraryManager();
        musicStore = new TrackPlayer();
        UiManager.getController().push(new RootFrameHandler());
    }

    // ---- config and messages

    public static Config getConfig() {
        return config;
    }

    /**
     * @return the message text, or the key itself when there is none.
     */
    public static String getMessage(String key) {
        String text = messages == null ? null : messages.getProperty(key);
        return text == null ? key : text;
    }

    /**
     * @return the id the service gave at registration, null before.
     */
    public static String getOwnerId() {
        return config.get("ownerId");
    }

    /**
     * Undoes an escaped ampersand in a URL (its one caller passes "&#38;"):
     * a space there would break the URL.
     *
     * @return the text with every occurrence of the pattern replaced by '&'.
     */
    public static String replaceAllWithSpace(String text, String pattern) {
        if (text == null || pattern == null || pattern.length() == 0) {
            return text;
        }
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int pos;
        while ((pos = text.indexOf(pattern, start)) != -1) {
            sb.append(text.substring(start, pos)).append('&');
            start = pos + pattern.length();
        }
        return sb.append(text.substring(start)).toString();
    }

    // ---- session and caches

    public static LibraryManager getSession() {
        return session;
    }

    public static void setSession(LibraryManager library) {
        session = library;
    }

    /**
     * Rebuilds the session from the library saved in RMS.
     */
    public static void reloadSession() {
        LibraryManager library = new LibraryManager();
        library.loadCache();
        session = library;
    }

    /**
     * @return true when a file root was modified after the last scan.
     */
    public static boolean hasChangedSinceLastScan() {
        long lastScan;
        try {
            lastScan = Long.parseLong(config.get("lastscan.timestamp"));
        } catch (Exception e) {
            return false;
        }
        try {
            Enumeration roots = FileSystemRegistry.listRoots();
            while (roots.hasMoreElements()) {
                FileConnection c = (FileConnection) Connector.open(
                    "file:///" + roots.nextElement(), Connector.READ);
                try {
                    if (c.lastModified() > lastScan) {
                        return true;
                    }
                } finally {
                    c.close();
                }
            }
        } catch (Exception e) {
            // no file system access (also a SecurityException): nothing to compare
        }
        return false;
    }

    public static void cacheAlbumArt(byte[] image, String artist, String album) {
        RecordManager.save(ALBUMART_STORE, artist + "/" + album, image, true);
    }

    /**
     * @return the album art cached by cacheAlbumArt, null when none.
     */
    public static byte[] getCachedAlbumArt(String artist, String album) {
        RecordBase rec = RecordManager.loadRecord(ALBUMART_STORE, artist + "/" + album, null);
        return rec == null ? null : rec.getData();
    }

    public static byte[] getCachedLanguageList() {
        RecordBase rec = RecordManager.loadRecord(LANGUAGES_STORE, "languages", null);
        return rec == null ? null : rec.getData();
    }

    public static void cacheLanguageList(byte[] xml) {
        RecordManager.save(LANGUAGES_STORE, "languages", xml, true);
    }

    /**
     * Settings and caches are written through to RMS when they are put, so
     * nothing is left to flush here; callers may call it as often as they
     * like.
     */
    public static void scheduleCacheFlush() {
    }

    // ---- player and device

    public static TrackPlayer getMusicStore() {
        return musicStore;
    }

    public static void enableLights() {
        Display.getDisplay(AppMidlet.getInstance()).flashBacklight(Integer.MAX_VALUE);
    }

    public static void disableLights() {
        Display.getDisplay(AppMidlet.getInstance()).flashBacklight(0);
    }

    // ---- network and XML

    public static HttpProtocol createHttpConnection() {
        return new HttpProtocol();
    }

    /**
     * Closes the connections in progress; their jobs end with an error.
     */
    public static void resetNetwork() {
        HttpProtocol.closeAll();
    }

    /**
     * @return a pull parser over the XML bytes (encoding from the XML
     *         declaration, else UTF-8).
     */
    public static XmlPullParser parseXml(byte[] xml) throws XmlPullParserException {
        KXmlParser parser = new KXmlParser();
        parser.setInput(new ByteArrayInputStream(xml), null);
        return parser;
    }

    // ---- views

    /**
     * Loads a layout bound to the model.
     */
    public static View loadWithListener(String layout, ViewData model) {
        return UiManager.loadLayout(layout, model);
    }

    public static View openView(String layout, ViewData model) {
        return UiManager.loadLayout(layout, model);
    }

    /**
     * Pushes the screen on the frame stack (which shows it) on the UI thread;
     * safe from job threads.
     */
    public static void submitRequest(final BaseScreen screen) {
        Display.getDisplay(AppMidlet.getInstance()).callSerially(new Runnable() {
            public void run() {
                UiManager.getController().push(screen);
            }
        });
    }

    public static void showScreen(BaseScreen screen) {
        submitRequest(screen);
    }

    public static synchronized void showLoadingPopup() {
        if (loadingPopup == null) {
            loadingPopup = UiManager.showPopup(null, -1, "Loading...", null, null, null, null, null);
        }
    }

    public static synchronized void hideLoadingPopup() {
        if (loadingPopup != null) {
            loadingPopup.close();
            loadingPopup = null;
        }
    }

    /**
     * Hides the loading popup and shows the job's error.
     */
    public static void handleError(JobResult result) {
        hideLoadingPopup();
        Throwable error = result.getError();
        String text = error == null ? null : error.getMessage();
        UiManager.showMessage(text == null ? "Sorry, something went wrong" : text);
    }
}
