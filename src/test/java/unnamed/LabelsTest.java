/*
 * Reads labels_EN.pak as key/value pairs and checks that every literal Strings.get key in
 * src/main/java is among its keys. It then requires the pack to equal the map parsed from
 * tools/labels_EN.txt.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/** The bundled English pack holds every key the code reads and matches tools/labels_EN.txt. */
public class LabelsTest {
    @Test
    public void packHoldsEveryKeyAndMatchesItsSource() throws Exception {
        Map<String, String> pack = new HashMap<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream("src/main/resources/res/l10n/labels_EN.pak"))) {
            for (;;) {
                String key;
                try {
                    key = in.readUTF();
                } catch (EOFException e) {
                    // End of file is expected only where a key would start; running out inside a
                    // value makes readUTF throw, which fails the test.
                    break;
                }
                pack.put(key, in.readUTF());
            }
        }

        // Only calls with a string literal are matched, so a key built at run time is not checked
        // here.
        Pattern get = Pattern.compile("Strings\\.get\\(\"([^\"]+)\"\\)");
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                for (Matcher m = get.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8)); m.find();)
                    assertTrue(f + " reads " + m.group(1), pack.containsKey(m.group(1)));
            }
        }

        Map<String, String> source = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("tools/labels_EN.txt"), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            int eq = line.indexOf('=');
            source.put(line.substring(0, eq),
                    line.substring(eq + 1).replace("{0}", "\0").replace("{1}", "\1").replace("{2}", "\2"));
        }
        // Map equality fails on a key missing from either side, not only on a changed value.
        assertEquals("labels_EN.pak is stale: run java tools/MakeResources.java", source, pack);
    }
}
