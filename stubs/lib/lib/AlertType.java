package lib;

/** Stand-in for the runtime adapter's AlertType: javax.microedition.lcdui.AlertType and its constants. */
public class AlertType extends javax.microedition.lcdui.AlertType {
    protected AlertType() {}
}
