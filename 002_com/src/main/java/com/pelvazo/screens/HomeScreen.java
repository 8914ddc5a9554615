/*
 * Home menu screen that runs one-time device and account checks when shown and sends each menu
 * command to its screen or action. runStartupChecks records the user agent and whether RTSP video
 * is available the first time it runs, registers an account through RegisterAccountTask when there
 * is no owner id, then shows a first-run notice or starts loading the library. onResult continues
 * those checks once registration succeeds. Commands that open library views first check that the
 * session has tracks, and depending on whether a scan is running they either report that or offer
 * a scan.
 */
package com.pelvazo.screens;

import app.job.JobCallback;
import app.job.JobResult;
import app.job.TimedJob;
import app.midlet.AppMidlet;
import ui.dialogs.Dialogs;
import ui.dialogs.listeners.CommandListener;
import com.pelvazo.metadata.LibraryScanJob;
import com.pelvazo.metadata.RegisterAccountTask;
import com.pelvazo.player.TrackPlayer;
import com.pelvazo.startup.Bootstrap;
import ui.Popup;

import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

public final class HomeScreen extends BaseScreen implements JobCallback
{
    private Popup loadingPopup;
    /**
     * Static, so once set through setStartupDone it applies to every later HomeScreen, and showing
     * the home screen again does not reload the library.
     */
    private static boolean startupDone = false;


    public final void show() {
        // The layout is loaded and shown before the checks run, so any popups from the checks
        // appear over the home view.
        view = Bootstrap.loadWithListener("home.xml", new CommandListener());
        view.show();
        runStartupChecks();
    }



    private void runStartupChecks() {
        // The hardware block runs once per stored config: "hardware.checked" is written at its end
        // and kept.
        if (! Bootstrap.getConfig().getBoolean("hardware.checked")) {
            // The first property that is present is used, with "browser.header.user.agent" taking
            // priority over "User-Agent".
            if (System.getProperty("browser.header.user.agent") != null) {
                Bootstrap.getConfig().put("hardware.useragent",
                    System.getProperty("browser.header.user.agent"), true);

            } else if (System.getProperty("User-Agent") != null) {
                Bootstrap.getConfig().put("hardware.useragent",
                    System.getProperty("User-Agent"), true);
            }

            // enable youtube if the device supports rtsp
            if (Bootstrap.getConfig().getBoolean(
                    "youtube.dynamic_discovery.enabled"))
            {
                boolean rtspFound = false;
                // A protocol counts when its lower-cased name contains "rtsp"; the loop stops at
                // the first match.
                String[] protos =
                    Manager.getSupportedProtocols("video/3gpp");

                for (int i=0; !rtspFound && i < protos.length; i++) {
                    if (protos[i].toLowerCase().indexOf("rtsp") != -1) {
                        rtspFound = true;
                    }
                }

                if (! rtspFound) {
                    // The "video/3gp" spelling is tried only when "video/3gpp" gave no RTSP
                    // protocol.
                    protos = Manager.getSupportedProtocols("video/3gp");

                    for (int i=0; !rtspFound && i < protos.length; i++) {
                        if (protos[i].toLowerCase().indexOf("rtsp") != -1) {
                            rtspFound = true;
                        }
                    }
                }

                // without the rtsp permission youtube stays disabled
                MIDlet midlet = AppMidlet.getInstance();
                // A permission result of 0 overrides any protocol found, so YouTube is enabled
                // only when RTSP is listed and the permission check does not return 0.
                if (midlet.checkPermission(
                        "javax.microedition.io.Connector.rtsp") == 0)
                {
                    rtspFound = false;
                }

                if (rtspFound) {
                    Bootstrap.getConfig().put("youtube.enabled", "true", true);
                }
            }

            // Written even when dynamic discovery is off, so discovery is not tried again on later
            // starts.
            Bootstrap.getConfig().put("hardware.checked", "true", true);
        }
        

        // Registration comes before everything below; onResult calls runStartupChecks again on
        // success, which then continues past this check.
        if (Bootstrap.getOwnerId() == null) {
            loadingPopup = Dialogs.showPopup(null, -1,
                Bootstrap.getMessage("registration.wait"),
                null, null, null, null, null);

            TimedJob.start(new RegisterAccountTask(), this);
            return;
        }

        // The first-run notice replaces the library load on the very first start; its
        // "restorelibrary" action later calls startLibraryLoad through handleCommand.
        if (! startupDone) {
            if (! Bootstrap.getConfig().getBoolean("passed.firstrun")) {
                Dialogs.showMessage(
                    Bootstrap.getMessage("datausage.notice"), 64,
                    "restorelibrary", null);                    

                Bootstrap.getConfig().put("passed.firstrun", "true", true);
                Bootstrap.scheduleCacheFlush();
            } else {
                startLibraryLoad();
            }
        }
    }


    /**
     * The popup is stored before the thread starts, so StartupScanThread can reach it through
     * getLoadingPopup and setLoadingPopup.
     */
    private void startLibraryLoad() {
        loadingPopup = Dialogs.showPopup(null, -1,
                "Loading music library...", null, null, null, null, null);

        Thread t = new StartupScanThread(this);
        t.start();
    }


    public final boolean handleCommand(final Object source,
                                       final Object[] param) {
        if ("viewartists".equals(source)) {

            // The same empty-library check guards artists, albums, songs and shuffle: during a
            // scan only a notice is shown, otherwise a prompt whose action opens the scan view.
            if (Bootstrap.getSession().getTracks().size() == 0) {
                if (LibraryScanJob.isScanning()) {
                    Dialogs.showMessage(Bootstrap.getMessage("library.notracks.scanning"));
                } else {
                    Dialogs.showMessage(
                        Bootstrap.getMessage("library.notracks.prompt"),
                        768,
                        "musicscan_view", "");
                }
                return false;
            }
            
            Bootstrap.showScreen(new ArtistListScreen());
            return false;
        } else if ("viewalbums".equals(source)) {

            if (Bootstrap.getSession().getTracks().size() == 0) {
                if (LibraryScanJob.isScanning()) {
                    Dialogs.showMessage(Bootstrap.getMessage("library.notracks.scanning"));
                } else {
                    Dialogs.showMessage(
                        Bootstrap.getMessage("library.notracks.prompt"),
                        768,
                        "musicscan_view", "");
                }
                return false;
            }

            Bootstrap.showScreen(new AlbumsScreen());
            return false;
        } else if ("viewsongs".equals(source)) {

            if (Bootstrap.getSession().getTracks().size() == 0) {
                if (LibraryScanJob.isScanning()) {
                    Dialogs.showMessage(Bootstrap.getMessage("library.notracks.scanning"));
                } else {
                    Dialogs.showMessage(
                        Bootstrap.getMessage("library.notracks.prompt"),
                        768,
                        "musicscan_view", "");
                }
                return false;
            }

            Bootstrap.showScreen(new SongListScreen());
            return false;
        } else if ("restorelibrary".equals(source)) {
            startLibraryLoad();
            return false;
        } else if ("shuffleall".equals(source)) {

            if (Bootstrap.getSession().getTracks().size() == 0) {
                if (LibraryScanJob.isScanning()) {
                    Dialogs.showMessage(Bootstrap.getMessage("library.notracks.scanning"));
                } else {
                    Dialogs.showMessage(
                        Bootstrap.getMessage("library.notracks.prompt"),
                        768,
                        "musicscan_view", "");
                }
                return false;
            }
        	
            // The playlist is cleared before the reshuffled tracks are added, so shuffle-all
            // replaces the playlist rather than adding to it.
            Bootstrap.getSession().clearPlaylist();
            Vector tracks = Bootstrap.getSession().reshuffle();
            Bootstrap.getSession().addToPlaylist(tracks);
            TrackPlayer player = Bootstrap.getMusicStore();
            player.setPlaylist(Bootstrap.getSession().getPlaylist());
            Bootstrap.showScreen(new PlayerScreen(player));
            return false;
        } else if ("playlists".equals(source)) {
            Bootstrap.showScreen(new PlaylistsScreen());
            return false;
        } else if ("community".equals(source)) {
            Bootstrap.showScreen(new CommunityScreen());
            return false;
        } else if ("community_player".equals(source)) {
            Bootstrap.showScreen(new CommunityScreen());
            return false;
        } else if ("browser_closeapp".equals(source)) {
            AppMidlet.getInstance().exit();
            return false;
        } else if ("musicscan".equals(source)) {
            // Any loading popup still on screen is dismissed before the scan screen takes over.
            if (loadingPopup != null) {
                loadingPopup.dismiss();
                loadingPopup = null;
            }
            // The notice only warns; startScan is still called whether or not a scan is running.
            if (LibraryScanJob.isScanning()) {
                Dialogs.showMessage(Bootstrap.getMessage("library.scanning"));
            }
            LibraryScanScreen.getForView().startScan();
            return false;
        } else if ("musicscan_view".equals(source)) {
            if (loadingPopup != null) {
                loadingPopup.dismiss();
                loadingPopup = null;
            }
            // The network is reset before the scan screen is shown.
            Bootstrap.resetNetwork();
            Bootstrap.showScreen(LibraryScanScreen.getForScan());
            return false;
        } else if ("reset_lastscan".equals(source)) {
            Bootstrap.getConfig().put("lastscan.timestamp",
                                      System.currentTimeMillis() + "", true);
            return false;
        } else if ("about".equals(source)) {
            Bootstrap.showScreen(new AboutScreen());
            return false;
        } else if ("blip_settings".equals(source)) {
            Bootstrap.showScreen(new SocialSettingsScreen());
            return false;
        } else if ("settings".equals(source)) {
            Bootstrap.showScreen(new SettingsScreen());
            return false;
        } else if ("help".equals(source)) {
            Bootstrap.showScreen(new HelpScreen());
            return false;
        } else if ("register".equals(source)) {
            Bootstrap.showScreen(new RegisterScreen());
            return false;
        } else if ("startup.check".equals(source)) {
            runStartupChecks();
            return false;        
        }

        // Returning true marks the command as not handled here; every command that is handled
        // returns false.
        return true;
    }


    /**
     * Only RegisterAccountTask results are handled; other codes leave the popup showing.
     */
    public final void onResult(final JobResult result) {
        if (result.getJob() instanceof RegisterAccountTask) {
            switch (result.getCode()) {
                // Code 100 means success: the checks run again, and now that an owner id exists
                // they go on to the first-run or library-load step.
                case 100:
                    loadingPopup.dismiss();
                    runStartupChecks();
                    break;
                // Codes 200, 300 and 400 show the failure message, whose action is "!exit".
                case 200:
                case 300:
                case 400:
                    loadingPopup.dismiss();
                    Dialogs.showMessage(
                        Bootstrap.getMessage("registration.failed"),
                        64, "!exit", null);
                    Bootstrap.scheduleCacheFlush();
                    break;
            }
        }
    }


    /**
     * Package-level accessors that let helper classes read or replace a screen's private loading
     * popup.
     */
    static Popup getLoadingPopup(final HomeScreen screen) {
        return screen.loadingPopup;
    }


    static Popup setLoadingPopup(final HomeScreen screen, final Popup popup) {
        screen.loadingPopup = popup;
        return popup;
    }


    /**
     * Always sets the shared flag to true and returns true.
     */
    static boolean setStartupDone(final boolean done) {
        startupDone = true;
        return true;
    }
}
