/*
 * Creates an MMAPI player for the capture locator, routes its video to the shared canvas, starts
 * it and then shows the screen. The capture command takes a snapshot, closes the screen and passes
 * the bytes to the listener given to show. Each failure path and cancel goes through close, which
 * shuts the player and takes the screen off the display.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Shows the camera's view finder through MMAPI and hands the captured photo to a listener.
 */
public final class CameraScreen extends Screen implements CommandListener {
    private final Command captureCommand = new Command(this, Strings.get("shGUICmdCapture"));
    private final Command cancelCommand = new Command(this, Strings.get("shGUICmdCancel"));
    private PhotoListener listener;
    private Player player;
    private VideoControl video;

    public CameraScreen(String title) {
        super(Widget.display, new FormStyle());
        setLabel(title);
        addCommand(captureCommand);
        setDefaultCommand(cancelCommand);
        setListener(this);
    }

    public final void show(PhotoListener listener) {
        this.listener = listener;
        // Any failure while setting up the camera closes the player if it was created and shows an
        // error instead of the screen.
        try {
            player = Manager.createPlayer("capture://video");
            player.realize();
            video = (VideoControl) player.getControl("VideoControl");
            video.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, DisplayManager.instance.canvas);
            video.setVisible(true);
            player.start();
            display.show(this);
        } catch (Exception e) {
            e.printStackTrace();
            close();
            AppDisplay.showError(Strings.get("errCamera"));
        }
    }

    public final void handleCommand(Command c) {
        if (c == captureCommand) {
            try {
                // null asks for the player's default snapshot encoding.
                byte[] data = video.getSnapshot(null);
                // The screen is closed before the listener runs, so anything the listener shows
                // appears after it.
                close();
                listener.onPhoto(data);
            } catch (Exception e) {
                e.printStackTrace();
                close();
                AppDisplay.showError(Strings.get("errCamera"));
            }
        } else if (c == cancelCommand) {
            close();
        }
    }

    private void close() {
        // The player is null when createPlayer failed.
        if (player != null)
            player.close();
        display.goBack(this);
    }
}
