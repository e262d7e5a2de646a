package lib;

import java.io.IOException;

import javax.microedition.io.Connection;

/** Stand-in for the runtime adapter's Connector: delegates to javax.microedition.io.Connector. */
public final class Connector {
    private Connector() {}

    public static Connection open(String url) throws IOException {
        return javax.microedition.io.Connector.open(url);
    }

    public static Connection open(String url, int mode) throws IOException {
        return javax.microedition.io.Connector.open(url, mode);
    }
}
