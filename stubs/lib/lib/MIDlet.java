package lib;

/**
 * Stand-in for the runtime adapter's MIDlet: the host's javax.microedition.midlet.MIDlet, which
 * MicroEmulator instantiates and drives.
 */
public abstract class MIDlet extends javax.microedition.midlet.MIDlet {
}
