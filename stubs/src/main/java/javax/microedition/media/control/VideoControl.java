/*
 * Stand-in for JSR-135's javax.microedition.media.control.VideoControl, which MicroEmulator
 * (MIDP media subset only) lacks and Maven Central does not serve (microemu-jsr-135).
 * Only the members 002_com's VideoPlayerScreen calls. No player of MicroEmulator hands one out:
 * getControl("VideoControl") answers null there.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    int getDisplayWidth();

    int getDisplayHeight();

    void setVisible(boolean visible);
}
