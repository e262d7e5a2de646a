/*
 * Checks that Static.clears nulls the static fields registered under ids 10, 4 and 11, and that
 * cinitclones brings their first values back, such as the 44-entry menu array and the "home" key.
 */
package b;

import static org.junit.Assert.*;

import org.junit.Test;

public class StaticTest {
    @Test
    public void clearsAndCinitclonesReachOnlyRegisteredIds() {
        assertEquals("home", MainScreen.settingKey);
        Static stack = new Static();
        stack.clears(10);
        stack.clears(4);
        assertNull(WebClient.menuItems);
        assertNull(MainScreen.settingKey);
        stack.cinitclones(11);
        stack.clears(11);
        assertNull(WebClient.loadSteps);
        stack.cinitclones(10);
        stack.cinitclones(4);
        assertEquals(44, WebClient.menuItems.length);
        assertEquals("home", MainScreen.settingKey);
    }
}
