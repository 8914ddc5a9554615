/*
 * Starts and stops the application. showMainScreen first initializes Bootstrap; on an IO or
 * security failure it shows an error over a blank Form and returns without installing any UI.
 * Otherwise it installs touch handling with a startup listener and this factory, then applies an
 * optional touch threshold from config. cleanup closes the track player and keeps its volume in
 * config for the next run.
 */
package com.pelvazo.midlet;

import app.midlet.AppMidlet;

import app.ui.AlertHelper;

import gui.core.base.display.StartupListener;

import gui.core.base.display.TouchHelper;

import com.pelvazo.player.TrackPlayer;

import com.pelvazo.startup.Bootstrap;

import config.Config;

import java.io.IOException;

import javax.microedition.lcdui.Form;

/**
 * The main application Midlet.
 */
public class PelvaZoMIDlet extends AppMidlet {

    public final void showMainScreen() {
        try {
            Bootstrap.initialize();
        } catch (IOException e) {
            AlertHelper.getDisplay().setCurrent(new Form(""));
            AlertHelper.showError("Error initializing application " + e);
            return;
        } catch (SecurityException e) {
            AlertHelper.getDisplay().setCurrent(new Form(""));
            AlertHelper.showError("Error initializing application. "
                    + "Please ensure SongPad has been granted access to the filesystem");
            return;
        }
        // A static flag, set before install so the helper starts with touch off.
        TouchHelper.enabled = false;
        StartupListener startLsnr = new StartupListener(this, true);
        PelvaZoFactory factory = new PelvaZoFactory(this);
        TouchHelper.install(AlertHelper.getDisplay(), startLsnr, factory);
        // Apply the configured touch threshold, if any
        Config cfg = Bootstrap.getConfig();
        String cfgThreshold;
        cfgThreshold = cfg.get("touch.threshold");
        if (cfgThreshold != null) {
            // The value must be a decimal integer string, e.g. "12" gives a threshold of 12.
            int threshold = Integer.parseInt(cfgThreshold);
            TouchHelper.instance().setThreshold(threshold);
        }
    }

    public final void cleanup() {
        TrackPlayer tp = Bootstrap.getMusicStore();
        // A null store means there is no player to close and no volume to save.
        if (tp != null) {
            tp.closePlayer();
            // If we set a volume, save it for next time
            int vol = tp.getVolume();
            // A volume of -1 means none was set, so nothing is written.
            if (vol != -1) {
                Config cfg = Bootstrap.getConfig();
                // The volume is saved as a decimal string, e.g. 70 becomes "70".
                cfg.put("last.volume", vol + "", true);
            }
        }
    }

}
