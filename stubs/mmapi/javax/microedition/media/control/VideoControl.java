package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Stand-in for MMAPI's VideoControl, which MicroEmulator's media classes lack: the members the
 * messenger's camera capture calls. MicroEmulator gives no capture player, so nothing implements it.
 */
public interface VideoControl extends Control {
    /**
     * Same value as MMAPI's; USE_GUI_PRIMITIVE is not declared.
     */
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setVisible(boolean visible);

    byte[] getSnapshot(String imageType) throws MediaException;
}
