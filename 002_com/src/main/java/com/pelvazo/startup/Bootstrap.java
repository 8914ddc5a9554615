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

/** The application's facade: config, messages, session, player, network, XML and views */
public final class Bootstrap {

    private static final String ALBUMART_STORE = "pz_albumart";
    private static final String LANGUAGES_STORE = "pz_languages";

    private static Config config;
    private static ResourceProperties messages;
    private static LibraryManager session;
    private static TrackPlayer musicStore;
    private static Popup loadingPopup;

    private Bootstrap() {
    }

    public static void initialize() throws IOException {
        messages = new ResourceProperties("/messages.properties");
        config = new Config("/app.properties");
        if ("true".equals(config.get("lights.enabled"))) {
            enableLights();
        }
        session = new LibraryManager();
        musicStore = new TrackPlayer();
        UiManager.getController().push(new RootFrameHandler());
    }

    public static Config getConfig() {
        return config;
    }

    public static String getMessage(String key) {
        String text = messages == null ? null : messages.getProperty(key);
        return text == null ? key : text;
    }

    /** null before the registration */
    public static String getOwnerId() {
        return config.get("ownerId");
    }

    /** Replaces each pattern ("&#38;") in a URL by '&' */
    public static String replaceAllWithAmpersand(String text, String pattern) {
        if (text == null) {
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

    public static LibraryManager getSession() {
        return session;
    }

    public static void setSession(LibraryManager library) {
        session = library;
    }

    public static void reloadSession() {
        LibraryManager library = new LibraryManager();
        library.loadCache();
        session = library;
    }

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
        }
        return false;
    }

    public static void cacheAlbumArt(byte[] image, String artist, String album) {
        RecordManager.save(ALBUMART_STORE, artist + "/" + album, image, true);
    }

    public static byte[] getCachedAlbumArt(String artist, String album) {
        return loadCached(ALBUMART_STORE, artist + "/" + album);
    }

    public static byte[] getCachedLanguageList() {
        return loadCached(LANGUAGES_STORE, "languages");
    }

    private static byte[] loadCached(String store, String key) {
        RecordBase rec = RecordManager.loadRecord(store, key, null);
        return rec == null ? null : rec.getData();
    }

    public static void cacheLanguageList(byte[] xml) {
        RecordManager.save(LANGUAGES_STORE, "languages", xml, true);
    }

    /** Nothing to flush: settings and caches are written through to RMS */
    public static void scheduleCacheFlush() {
    }

    public static TrackPlayer getMusicStore() {
        return musicStore;
    }

    public static void enableLights() {
        Display.getDisplay(AppMidlet.getInstance()).flashBacklight(Integer.MAX_VALUE);
    }

    public static void disableLights() {
        Display.getDisplay(AppMidlet.getInstance()).flashBacklight(0);
    }

    public static HttpProtocol createHttpConnection() {
        return new HttpProtocol();
    }

    public static void resetNetwork() {
        HttpProtocol.closeAll();
    }

    public static XmlPullParser parseXml(byte[] xml) throws XmlPullParserException {
        KXmlParser parser = new KXmlParser();
        parser.setInput(new ByteArrayInputStream(xml), null);
        return parser;
    }

    public static View loadWithListener(String layout, ViewData model) {
        return UiManager.loadLayout(layout, model);
    }

    public static View openView(String layout, ViewData model) {
        return loadWithListener(layout, model);
    }

    /** Pushes the screen on the UI thread */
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

    public static void handleError(JobResult result) {
        hideLoadingPopup();
        Throwable error = result.getError();
        String text = error == null ? null : error.getMessage();
        UiManager.showMessage(text == null ? "Sorry, something went wrong" : text);
    }
}
