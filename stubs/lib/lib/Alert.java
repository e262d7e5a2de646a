package lib;

import javax.microedition.lcdui.Image;

/** Stand-in for the runtime adapter's Alert: javax.microedition.lcdui.Alert. */
public class Alert extends javax.microedition.lcdui.Alert {
    public Alert(String title, String text, Image image, javax.microedition.lcdui.AlertType type) {
        super(title, text, image, type);
    }
}
