/*
 * Holds the UI text table: load fills a Hashtable from a stream of UTF key/value pairs, get looks
 * labels up, and format substitutes placeholders. load must run before any get, including the
 * calls in other classes' static initializers such as TextField's.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class Strings {
    static {
        Static.regClass(29);
        cinitclone();
    }
    
    public static void load(InputStream in) throws IOException {
        bundle = new Hashtable();
        
        DataInputStream dis = new DataInputStream(in);
        // Reading stops when available() reports zero; a repeated key keeps its last value.
        while (dis.available() != 0) {
            String k = dis.readUTF();
            String v = dis.readUTF();
            bundle.put(k, v);
        }
    }
    
    public static String get(String key) {
        String r;
        if ((r = (String) bundle.get(key)) == null)
            throw new RuntimeException("Label not found: " + key);
        return r;
    }
    
    public static String format(String v, String[] p) {
        StringBuffer str = new StringBuffer(v);
        // Characters with code 0, 1 and 2 are replaced by p[0], p[1] and p[2], so p needs an entry
        // for each placeholder present; e.g. "Hi " + (char) 0 + "!" with p {"Bob"} gives "Hi
        // Bob!".
        for (int i = 0; i < str.length(); i++) {
            for (int j = 0; j < 3; j++) {
                if (str.charAt(i) == j) {
                    str.deleteCharAt(i);
                    str.insert(i, p[j]);
                }
            }
        }
        return str.toString();
    }
    
    public static void cinitclone() {}
    
    public static void clears() {
        bundle = null;
    }
    
    public static Hashtable bundle;
}
