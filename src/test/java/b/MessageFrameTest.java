/*
 * Checks that a MessageFrame built for each kind from -1 to 63 gets a pending list and attributes
 * only for kinds 3 and 41, and always an 8-byte buffer and subkind -1.
 */
package b;

import static org.junit.Assert.*;

import org.junit.Test;

public class MessageFrameTest {
    @Test
    public void onlyKinds3And41CarryPendingListAndAttributes() {
        for (int kind = -1; kind < 64; kind++) {
            MessageFrame f = new MessageFrame((byte) kind);
            boolean carries = kind == 3 || kind == 41;
            assertEquals(carries, f.pendingList != null);
            assertEquals(carries, f.attributes != null);
            assertEquals(8, f.buffer.length);
            assertEquals(-1, f.subkind);
        }
    }
}
