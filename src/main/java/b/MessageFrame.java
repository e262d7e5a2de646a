/*
 * Sets up one message frame, whose package-visible fields start at -1, null or false. The
 * one-argument constructor hands off to the two-argument one, which applies these defaults and
 * then stores the given kind and subkind.
 */
package b;

import java.util.Hashtable;
import java.util.Vector;

public final class MessageFrame {
    byte kind;
    byte subkind;
    byte[] payload;
    byte[] header;
    String title;
    String label;
    byte[] trailer;
    int sequence;
    int count;
    byte[] body;
    byte[] checksum;
    Vector items;
    boolean ready;
    boolean closed;
    Vector pendingList;
    Hashtable attributes;
    byte[] buffer;
    boolean dirty;
    boolean active;
    boolean enabled;

    public MessageFrame(byte kind) {
        // A subkind of -1 matches the default value the main constructor gives that field.
        this(kind, (byte) -1);
    }

    public MessageFrame(byte kind, byte subkind) {
        // Both of these resets are overwritten by the arguments further down.
        this.kind = -1;
        this.subkind = -1;
        this.payload = null;
        this.header = null;
        this.title = null;
        this.label = null;
        this.trailer = null;
        this.sequence = -1;
        this.count = -1;
        this.body = null;
        this.checksum = null;
        this.items = null;
        this.ready = false;
        this.closed = false;
        this.pendingList = null;
        this.attributes = null;
        // Every frame gets this 8-byte array, whatever its kind.
        this.buffer = new byte[8];
        this.dirty = false;
        this.active = false;
        this.enabled = false;
        this.kind = kind;
        this.subkind = subkind;
        // With kind -1, pendingList and attributes stay null.
        if (this.kind != -1) {
            // Only kinds 3 and 41 carry a pending list and an attribute table
            if (this.kind == 3 || this.kind == 41) {
                this.pendingList = new Vector(3);
                this.attributes = new Hashtable();
            }
        }
    }
}
