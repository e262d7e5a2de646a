/*
 * Sends two commands to an EventDispatcher one right after the other and checks that the owner's
 * listener receives both labels within about two seconds.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** Commands handed to the dispatcher all run, however close together they come. */
public class DispatchTest {
    @Test
    public void commandsDispatchedBackToBackAllRun() throws Exception {
        final Vector ran = new Vector();
        Widget owner = new Widget(null) {
            protected void layout(int w, int h) {}
            protected void paint(Graphics g, boolean highlight) {}
        };
        owner.setListener(c -> ran.addElement(c.getLabel()));
        EventDispatcher dispatcher = new EventDispatcher();
        dispatcher.dispatch(new Command(owner, "first"));
        dispatcher.dispatch(new Command(owner, "second"));
        // Polls at most 100 times at 20 ms each and stops as soon as both labels are in, so a lost
        // command fails after two seconds instead of hanging.
        for (int i = 0; i < 100 && ran.size() < 2; i++)
            Thread.sleep(20);
        assertEquals(2, ran.size());
    }
}
