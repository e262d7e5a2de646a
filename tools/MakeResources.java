// MakeResources: writes the messenger's bundled resources (label pack, default theme, smiley pack, icon, sounds)
// into src/main/resources from tools/labels_EN.txt and the drawing code below. Run from the project root:
// java tools/MakeResources.java
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import javax.imageio.ImageIO;
import javax.sound.sampled.*;

public class MakeResources {
    /**
     * The theme stores its images by position only, so this order decides which picture each
     * reader slot gets; each name here just picks the drawing in themeImage.
     */
    static final String[] IMAGES = { // Theme.loadImages order
        "logo", "background", "frame", "header", "arrow", "list", "scroll", "check", "focus", "menu", "ticked", "unticked",
        "dropList", "listBg", "tab", "tabFocus", "rootIcon", "scrollBar", "fileIcon", "folderIcon", "upIcon",
        "scrollBarBg", "progressBg", "box", "boxFocus", "title", "spriteSheet", "banner", "tool", "toolFocus",
        "toolPressed", "font", "note", "noteBg", "icon", "button", "cursor" };
    static final int BLUE = 0x2F6FC0, LIGHT = 0xC8DCF5, TEXT = 0x202020, GREY = 0x909090;
    /**
     * Written out in this order as 3-byte values after the header, 39 entries in all, so every
     * colour must fit in 24 bits.
     */
    static final int[] COLORS = { // Theme.loadTheme order; 0 in the three reserved slots (3, 21, 22)
        0xFFFFFF, TEXT, 0, GREY, BLUE, LIGHT, 0x1F4F99, 0xA0A0A0, 0xD0D0D0, 0xE8E8E8, LIGHT, BLUE, BLUE, 0xA0A0A0, // 1-14
        0x1F5FBF, 0xC02020, 0xC0C0C0, TEXT, LIGHT, TEXT, 0, 0, TEXT, TEXT, 0x1F4F99, TEXT, 0x808080, BLUE, // 15-28
        TEXT, 0x1F5FBF, LIGHT, GREY, TEXT, TEXT, 0x505050, TEXT, BLUE, 0x1A3A8A, 0x1E6B1E }; // 29-39
    /**
     * The index of each inner array becomes the image index stored in the code table, and face(i)
     * draws image i, so the order must match face's cases: 0 smile, 1 sad, 2 wink, 3 grin, 4
     * tongue, 5 surprised, 6 kiss, 7 sunglasses.
     */
    static final String[][] SMILEYS = { // codes per image, in table order
        { ":)", ":-)" }, { ":(", ":-(" }, { ";)", ";-)" }, { ":d", ":-d" }, { ":p", ":-p" }, { ":o", ":-o" },
        { ":*", ":-*" }, { "8-)" } };

    public static void main(String[] args) throws Exception {
        // In this mode the pack goes to the path as given, relative to the working directory, not
        // under src/main/resources, and nothing else is written.
        if (args.length == 2) { // one language pack: java tools/MakeResources.java <labels.txt> <pack.pak>
            Files.write(Paths.get(args[1]), labels(args[0]));
            return;
        }
        // Set before any AWT class is touched, so the drawing below works on a machine without a
        // display.
        System.setProperty("java.awt.headless", "true");
        write("res/l10n/labels_EN.pak", labels("tools/labels_EN.txt"));
        ByteArrayOutputStream theme = new ByteArrayOutputStream();
        // Header of three 3-byte numbers, 4, 0 and the colour count (39), ahead of the colours
        // themselves.
        for (int n : new int[] { 4, 0, COLORS.length }) put3(theme, n);
        for (int c : COLORS) put3(theme, c);
        // After the colours come the image count and then, per image, a 3-byte length and the PNG
        // bytes.
        put3(theme, IMAGES.length);
        for (String name : IMAGES) {
            byte[] p = png(themeImage(name));
            put3(theme, p.length);
            theme.write(p);
        }
        write("shm/mobile/shgui/themes/default.shtheme", theme.toByteArray());
        smileys();
        write("icon.png", png(icon()));
        // 1600 bytes is 0.2 s at 8000 samples a second, and 0x80 is the zero level of unsigned
        // 8-bit audio.
        byte[] silence = new byte[1600]; // 0.2 s, 8000 Hz, 8-bit unsigned mono
        Arrays.fill(silence, (byte) 0x80);
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        // The stream length is counted in frames; with one byte per mono 8-bit frame that is
        // silence.length.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), new AudioFormat(8000, 8, 1, false, false),
            silence.length), AudioFileFormat.Type.WAVE, wav);
        // All four sounds get the same WAV bytes.
        for (String s : new String[] { "online", "offline", "message", "buzz" }) write("res/snd/" + s + ".wav", wav.toByteArray());
    }

    /** key=value lines to writeUTF pairs; {0}..{2} become U+0000..U+0002, which Strings.format replaces. */
    static byte[] labels(String source) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        // Collects keys already written, so that a duplicate key makes add return false and the
        // line is rejected.
        Set<String> keys = new HashSet<>();
        for (String line : Files.readAllLines(Paths.get(source), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            int eq = line.indexOf('=');
            // With no '=' eq is -1, giving an empty key and the whole line as value; a line
            // starting with '=' also gives an empty key, and both are rejected below.
            String key = eq > 0 ? line.substring(0, eq) : "", v = line.substring(eq + 1);
            // Only {0} to {2} are turned into control characters; any other brace text stays as
            // written.
            v = v.replace("{0}", "\0").replace("{1}", "\1").replace("{2}", "\2");
            // Strings.format breaks on a final placeholder and on two in a row
            if (key.isEmpty() || !keys.add(key) || v.matches("(?s).*[\\x00-\\x02]|.*[\\x00-\\x02]{2}.*"))
                throw new IllegalArgumentException(source + ": " + line);
            // writeUTF throws UTFDataFormatException if a key or value needs more than 65535 bytes
            // of modified UTF-8.
            out.writeUTF(key); out.writeUTF(v);
        }
        return b.toByteArray();
    }

    /** Header: 2-byte image count, 2-byte code table length, short entry count, (UTF code, short index)*; then images. */
    static void smileys() throws IOException {
        ByteArrayOutputStream table = new ByteArrayOutputStream(), b = new ByteArrayOutputStream();
        DataOutputStream t = new DataOutputStream(table), out = new DataOutputStream(b);
        // The entry count is the number of codes, not images: 2 × 7 + 1 = 15.
        t.writeShort(Arrays.stream(SMILEYS).mapToInt(c -> c.length).sum());
        for (int i = 0; i < SMILEYS.length; i++)
            for (String code : SMILEYS[i]) { t.writeUTF(code); t.writeShort(i); }
        // For the current table this is 100: seven pairs of a 6-byte and a 7-byte entry (91), plus
        // 7 for "8-)", plus the 2-byte count.
        out.writeShort(SMILEYS.length); out.writeShort(table.size()); // the length counts the entry-count short too
        table.writeTo(out);
        // Images follow the table in index order, each with a 2-byte length; writeShort keeps only
        // the low 16 bits of the length.
        for (int i = 0; i < SMILEYS.length; i++) {
            byte[] p = png(face(i));
            out.writeShort(p.length);
            out.write(p);
        }
        write("res/img/smileys.pak", b.toByteArray());
    }

    /**
     * Any name without its own case falls to the default, a blank transparent 16x16 image, so the
     * theme still holds one image per slot.
     */
    static BufferedImage themeImage(String name) {
        switch (name) {
            case "ticked": return checkbox(true);
            case "unticked": return checkbox(false);
            case "boxFocus": { // ProgressBar draws rows 0-7 and 16-23
                BufferedImage i = img(96, 24);
                Graphics2D g = i.createGraphics();
                fill(g, 0x5A8FD8, 0, 0, 96, 8); fill(g, 0xA8C4EC, 0, 8, 96, 8); fill(g, BLUE, 0, 16, 96, 8);
                return i;
            }
            case "spriteSheet": { // four 16x16 frames of a turning arc
                BufferedImage i = img(64, 16);
                Graphics2D g = smooth(i);
                g.setStroke(new BasicStroke(2.5f));
                g.setColor(new Color(BLUE));
                // Frame f sits at x = 16f + 2 and starts its 270° arc 90° further clockwise than
                // the frame before, so stepping through the frames turns the gap.
                for (int f = 0; f < 4; f++) g.drawArc(16 * f + 2, 2, 11, 11, -90 * f, 270);
                return i;
            }
            case "rootIcon": { // file chooser: root
                BufferedImage i = img(12, 12);
                Graphics2D g = i.createGraphics();
                fill(g, 0x606060, 0, 3, 12, 7); fill(g, 0xC0C0C0, 1, 4, 10, 5); fill(g, 0x20A020, 8, 6, 2, 2);
                return i;
            }
            case "fileIcon": {
                BufferedImage i = img(12, 12);
                Graphics2D g = i.createGraphics();
                g.setColor(Color.WHITE);
                // The polygon leaves the top-right corner cut off, and the two lines below draw
                // the fold from (7,0) to (10,3).
                g.fillPolygon(new int[] { 2, 7, 10, 10, 2 }, new int[] { 0, 0, 3, 11, 11 }, 5);
                g.setColor(new Color(0x505050));
                g.drawPolygon(new int[] { 2, 7, 10, 10, 2 }, new int[] { 0, 0, 3, 11, 11 }, 5);
                g.drawLine(7, 0, 7, 3); g.drawLine(7, 3, 10, 3);
                return i;
            }
            case "folderIcon": {
                BufferedImage i = img(12, 12);
                Graphics2D g = i.createGraphics();
                fill(g, 0xA07818, 0, 1, 5, 3); fill(g, 0xA07818, 0, 3, 12, 8); fill(g, 0xF0C850, 1, 4, 10, 6);
                return i;
            }
            case "upIcon": { // ".." entry: an up arrow
                BufferedImage i = img(12, 12);
                Graphics2D g = i.createGraphics();
                g.setColor(new Color(BLUE));
                g.fillPolygon(new int[] { 6, 11, 1 }, new int[] { 0, 6, 6 }, 3);
                g.fillRect(4, 6, 4, 5);
                return i;
            }
            // These names share one nine-cell box, and only the border and inner colours differ
            // between the groups below.
            case "focus": case "tabFocus": case "toolFocus": case "title": return box9(BLUE, LIGHT);
            case "note": case "noteBg": return box9(0xB09030, 0xFFF4C0);
            case "menu": return box9(GREY, 0xF0F0F0);
            case "frame": case "banner": case "box": case "toolPressed": case "scroll": case "listBg": case "dropList":
            case "tool": case "tab": return box9(GREY, 0xFFFFFF);
            default: return img(16, 16); // blank placeholder
        }
    }

    /** 9x9 bordered box with transparent corners, 3x3 cells of 3x3 px. */
    static BufferedImage box9(int border, int inside) {
        BufferedImage i = img(9, 9);
        Graphics2D g = i.createGraphics();
        fill(g, border, 0, 0, 9, 9); fill(g, inside, 1, 1, 7, 7);
        // With TYPE_INT_ARGB, 0 is fully transparent, so the four corner pixels of the border drop
        // out and the box looks rounded.
        for (int c : new int[] { 0, 8 }) for (int r : new int[] { 0, 8 }) i.setRGB(c, r, 0);
        return i;
    }

    static BufferedImage checkbox(boolean ticked) {
        BufferedImage i = img(12, 12);
        Graphics2D g = smooth(i);
        fill(g, 0x606060, 0, 0, 12, 12); fill(g, 0xFFFFFF, 1, 1, 10, 10);
        if (ticked) {
            g.setColor(new Color(BLUE));
            g.setStroke(new BasicStroke(2f));
            g.drawPolyline(new int[] { 3, 5, 9 }, new int[] { 6, 9, 3 }, 3);
        }
        return i;
    }

    static BufferedImage face(int kind) {
        BufferedImage i = img(14, 14);
        Graphics2D g = smooth(i);
        g.setColor(new Color(0xFFD840));
        g.fillOval(0, 0, 13, 13);
        g.setColor(new Color(0x806000));
        g.drawOval(0, 0, 13, 13);
        g.setColor(new Color(0x302000));
        // The wink swaps the left eye dot for a short line, and then takes the default smile
        // below.
        if (kind == 2) g.drawLine(3, 5, 5, 5); // wink
        else g.fillRect(4, 4, 2, 2);
        g.fillRect(8, 4, 2, 2);
        switch (kind) {
            case 1: g.drawArc(3, 8, 8, 6, 20, 140); break; // sad
            case 3: g.fillArc(3, 4, 8, 6, 180, 180); break; // grin
            case 4: g.drawLine(4, 9, 9, 9); g.setColor(new Color(0xE04040)); g.fillOval(6, 9, 3, 3); break; // tongue
            case 5: g.drawOval(5, 8, 3, 3); break; // surprised
            case 6: g.setColor(new Color(0xE02040)); g.fillOval(5, 8, 4, 3); break; // kiss
            // The bar over rows 3 to 5 covers both eyes, giving the glasses.
            case 7: g.fillRect(2, 3, 10, 3); g.drawArc(3, 4, 8, 6, 200, 140); break; // sunglasses
            default: g.drawArc(3, 4, 8, 6, 200, 140); // smile, wink
        }
        return i;
    }

    static BufferedImage icon() { // a speech bubble
        BufferedImage i = img(32, 32);
        Graphics2D g = smooth(i);
        g.setColor(new Color(BLUE));
        g.fillRoundRect(1, 3, 30, 21, 10, 10);
        g.fillPolygon(new int[] { 7, 7, 15 }, new int[] { 22, 30, 22 }, 3);
        g.setColor(Color.WHITE);
        // x takes 8, 15 and 22, giving three white dots across the bubble.
        for (int x = 8; x <= 22; x += 7) g.fillOval(x, 11, 4, 4);
        return i;
    }

    /**
     * A new TYPE_INT_ARGB image starts with every pixel fully transparent, which is what the blank
     * placeholders rely on.
     */
    static BufferedImage img(int w, int h) { return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB); }

    /**
     * Only the curved drawings use anti-aliasing; fill and the pixel icons use plain
     * createGraphics, so their edges stay sharp.
     */
    static Graphics2D smooth(BufferedImage i) {
        Graphics2D g = i.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return g;
    }

    static void fill(Graphics2D g, int rgb, int x, int y, int w, int h) { g.setColor(new Color(rgb)); g.fillRect(x, y, w, h); }

    static byte[] png(BufferedImage i) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(i, "png", b);
        return b.toByteArray();
    }

    /**
     * ByteArrayOutputStream.write keeps the low 8 bits of each shifted value, so 39 becomes 00 00
     * 27 and anything above 0xFFFFFF loses its top bits.
     */
    static void put3(ByteArrayOutputStream b, int n) { // 3-byte big-endian, as Theme reads every number
        b.write(n >> 16); b.write(n >> 8); b.write(n);
    }

    static void write(String path, byte[] data) throws IOException {
        // The path is relative to the working directory, so this only reaches the project's
        // resources when run from the root; missing folders are created and an existing file is
        // overwritten.
        Path p = Paths.get("src/main/resources", path);
        Files.createDirectories(p.getParent());
        Files.write(p, data);
    }
}
