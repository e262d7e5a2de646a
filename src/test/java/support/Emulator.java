package support;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs a MIDlet in MicroEmulator without a window, in this JVM, with an in-memory record store
 * that outlives restarts of the MIDlet. The MIDlet's classes live in the emulator's class loader,
 * so tests reach them by name.
 */
public final class Emulator {
    private final Common common;
    public MIDlet midlet;

    public Emulator(String jad, String midletClass, String... extra) throws Exception {
        // This silences the emulator's log output for the test run.
        org.microemu.log.Logger.removeAllAppenders();
        // The Common that Headless builds is private. It is read by reflection so the test drives
        // it directly.
        Field f = Headless.class.getDeclaredField("emulator");
        f.setAccessible(true);
        common = (Common) f.get(new Headless());
        // "--rms memory" keeps record stores in memory across MIDlet restarts. Extra options go
        // before the MIDlet class, which must be the last argument.
        List args = new ArrayList(Arrays.asList("--rms", "memory", "--propertiesjad", jad));
        args.addAll(Arrays.asList(extra));
        args.add(midletClass);
        common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }

    public MIDlet start() {
        common.initMIDlet(true);
        // The MIDlet is read after initMIDlet has started it. Until start() runs, type() and
        // access() have no MIDlet to use.
        midlet = MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    public MIDletAccess access() {
        return MIDletBridge.getMIDletAccess(midlet);
    }

    /** Destroys the MIDlet as the emulator does when it closes. */
    public void dispose() {
        Common.dispose();
    }

    /** The gateway key that messenger.jad names. **/
    public static String gatewayKey() throws Exception {
        // 13 is the length of "Gateway-Key: ". A JAD without that line gives null.
        for (String line : java.nio.file.Files.readAllLines(new File("messenger.jad").toPath()))
            if (line.startsWith("Gateway-Key: "))
                return line.substring(13);
        return null;
    }

    /** The messenger's JAD with the gateway on this port and with this key. **/
    public static String messengerJad(int port, String key) throws Exception {
        // The temp JAD is deleted when the JVM exits, so every path returned stays valid for the
        // whole run.
        File jad = File.createTempFile("messenger", ".jad");
        jad.deleteOnExit();
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-Name: Messenger\nMIDlet-Vendor: test\nMIDlet-Version: 1.0.0\n"
            + "MIDlet-1: Messenger, , shm.mobile.shmessenger.Main\nGateway-Host: 127.0.0.1:" + port + "\nGateway-Key: " + key + "\n");
        w.close();
        return jad.getPath();
    }

    /** Runs a static method of a test class loaded by the MIDlet's class loader. **/
    public Object call(String className, String method, Object... args) throws Exception {
        // The first public method with this name and argument count wins. It is invoked with a
        // null target, so it must be static.
        for (Method m : type(className).getMethods())
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length)
                return m.invoke(null, args);
        throw new NoSuchMethodException(method);
    }

    public Class type(String name) throws Exception {
        return midlet.getClass().getClassLoader().loadClass(name);
    }

    public Object get(String className, String field) throws Exception {
        return get(type(className), null, field);
    }

    public static Object get(Object target, String field) throws Exception {
        return get(target.getClass(), target, field);
    }

    private static Object get(Class c, Object target, String name) throws Exception {
        // Superclasses are walked so inherited private fields are found. A subclass field shadows
        // one of the same name higher up.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Waits up to twenty seconds for the condition. */
    public static boolean waitFor(Condition c) throws Exception {
        // 400 checks 50 ms apart make twenty seconds, with one last check after the final sleep.
        for (int i = 0; i < 400; i++) {
            if (c.holds()) return true;
            Thread.sleep(50);
        }
        return c.holds();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }
}
