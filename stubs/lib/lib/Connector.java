package lib;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

/** Stand-in for the runtime adapter's Connector: delegates to javax.microedition.io.Connector. */
public final class Connector {
    private Connector() {}

    public static Connection open(String url) throws IOException {
        return javax.microedition.io.Connector.open(url);
    }

    /** A file connection comes back able to move through its directories (see FileNavigator). **/
    public static Connection open(String url, int mode) throws IOException {
        Connection c = javax.microedition.io.Connector.open(url, mode);
        return c instanceof FileConnection ? FileNavigator.wrap((FileConnection) c, mode) : c;
    }
}
