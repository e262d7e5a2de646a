/*
 * Starts the b.WebClient midlet in the emulator before each test and checks its start-up: a
 * loading screen at step 1 until the started flag turns true, then the main screen, both after a
 * pause and resume, and an exit that leaves the "home" setting recorded for the next start.
 * Display methods are called by reflection on the object read through the emulator.
 */
package b;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.Test;

import support.Emulator;

public class WebClientTest {
    private Emulator emu;

    @Before
    public void start() throws Exception {
        emu = new Emulator("browser.jad", "b.WebClient");
        emu.start();
    }

    private Object current() throws Exception {
        return display().getClass().getMethod("getCurrent").invoke(display());
    }

    private Object display() throws Exception {
        return emu.get("b.WebClient", "display");
    }

    private boolean started() throws Exception {
        return Boolean.TRUE.equals(Emulator.get(emu.midlet, "started"));
    }

    @Test
    public void startShowsLoadingStepThenMainScreen() throws Exception {
        Object loading = Emulator.get(emu.midlet, "loadingScreen");
        // The loading screen must be current at step 1 while started is still false, so start-up
        // is checked before its work ends.
        assertTrue(Emulator.waitFor(() -> current() == loading));
        assertEquals(1, Emulator.get(loading, "step"));
        assertFalse(started());
        assertTrue(Emulator.waitFor(this::started));
        assertSame(emu.get("b.WebClient", "mainScreen"), current());
    }

    @Test
    public void resumeKeepsMainScreen() throws Exception {
        Object loading = Emulator.get(emu.midlet, "loadingScreen");
        emu.access().pauseApp();
        emu.access().startApp();
        // not started yet: the loading screen comes back
        assertTrue(Emulator.waitFor(() -> current() == loading));
        assertTrue(Emulator.waitFor(this::started));
        Object main = emu.get("b.WebClient", "mainScreen");
        // The loading screen is made current again by hand, so the last wait shows that a resume
        // alone brings back the main screen once started.
        display().getClass().getMethod("setCurrent", Displayable.class).invoke(display(), loading);
        emu.access().pauseApp();
        emu.access().startApp();
        assertTrue(Emulator.waitFor(() -> current() == main));
    }

    @Test
    public void exitRecordsTheSettingForTheNextStart() throws Exception {
        assertTrue(Emulator.waitFor(this::started));
        Object main = emu.get("b.WebClient", "mainScreen");
        Object exit = Emulator.get(main, "exitCommand");
        main.getClass().getMethod("commandAction", javax.microedition.lcdui.Command.class, Displayable.class)
            .invoke(main, exit, main);
        // Starts again in the same emulator, so NetworkHelper must report the "home" setting
        // written on exit, counted once.
        emu.start();
        assertTrue(Emulator.waitFor(this::started));
        Class helper = emu.type("b.NetworkHelper");
        assertEquals(Boolean.TRUE, helper.getMethod("isSet", String.class).invoke(null, "home"));
        assertEquals(1, helper.getMethod("count").invoke(null));
        emu.dispose();
    }
}
