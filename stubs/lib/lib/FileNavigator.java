package lib;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

/**
 * Part of the runtime adapter: a file:// connection whose setFileConnection moves to the named
 * entry of the directory, or to its parent for "..", by opening the entry's URL. MicroEmulator's
 * own setFileConnection does nothing; every other member goes to its connection as it is.
 */
final class FileNavigator implements InvocationHandler {
    private FileConnection target;
    private final int mode;

    private FileNavigator(FileConnection target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    static Connection wrap(FileConnection c, int mode) {
        return (Connection) Proxy.newProxyInstance(FileConnection.class.getClassLoader(),
                new Class[] { FileConnection.class }, new FileNavigator(c, mode));
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        if (m.getName().equals("setFileConnection")) {
            String url = target.getURL();
            String name = (String) args[0];
            url = name.equals("..") ? url.substring(0, url.lastIndexOf('/', url.length() - 2) + 1) : url + name;
            FileConnection old = target;
            target = (FileConnection) javax.microedition.io.Connector.open(url, mode);
            old.close();
            return null;
        }
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }
}
