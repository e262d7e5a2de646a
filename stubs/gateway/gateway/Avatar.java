// Stand-in for the messenger's gateway server (written for this project, not the real one):
// draws a user's avatar (a colour from the user id plus its initial) as a PNG of the asked size.
package gateway;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Avatar {
  static byte[] png(String user, int width, int height, int version) throws IOException {
    BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    int hash = user.hashCode() * 31 + version * 0x3c6ef35f;
    g.setColor(Color.getHSBColor(((hash >>> 8) & 0xffff) / 65536f, 0.6f, 0.75f));
    g.fillRect(0, 0, width, height);
    String initial = "?";
    for (int i = 0; i < user.length(); i++)
      if (Character.isLetterOrDigit(user.charAt(i))) {
        initial = user.substring(i, i + 1).toUpperCase();
        break;
      }
    g.setColor(Color.WHITE);
    try {
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(1, Math.min(width, height) * 2 / 3)));
      FontMetrics fm = g.getFontMetrics();
      g.drawString(initial, (width - fm.stringWidth(initial)) / 2, (height - fm.getHeight()) / 2 + fm.getAscent());
    } catch (Throwable t) { // no fonts on this machine: a plain mark instead
      g.fillOval(width / 4, height / 4, width / 2, height / 2);
    }
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "png", out);
    return out.toByteArray();
  }
}
