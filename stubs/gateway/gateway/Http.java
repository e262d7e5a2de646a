// Stand-in for the messenger's gateway server (written for this project, not the real one):
// a minimal HTTP/1.1 request reader and response writer (one request per connection).
package gateway;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Http {
  static final int MAX_BODY = 32 << 20;

  String method, path;
  final Map<String, String> headers = new HashMap<String, String>();
  byte[] body = new byte[0];

  /** Reads one request; null if the connection closed before a request line. */
  static Http read(InputStream in, OutputStream out) throws IOException {
    String line = line(in);
    while (line != null && line.length() == 0)
      line = line(in);
    if (line == null)
      return null;
    String[] rl = line.split(" ");
    if (rl.length < 2)
      throw new IOException("bad request line: " + line);
    Http r = new Http();
    r.method = rl[0].toUpperCase();
    String target = rl[1];
    // absolute-URI form, as sent to a proxy: drop scheme and authority
    int s = target.indexOf("://");
    if (s > 0 && s < 8) {
      int p = target.indexOf('/', s + 3);
      target = p < 0 ? "/" : target.substring(p);
    }
    int q = target.indexOf('?');
    r.path = q < 0 ? target : target.substring(0, q);
    String h;
    while ((h = line(in)) != null && h.length() > 0) {
      int c = h.indexOf(':');
      if (c > 0)
        r.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
    }
    if ("100-continue".equalsIgnoreCase(r.header("expect"))) {
      out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
      out.flush();
    }
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    if (r.header("transfer-encoding").toLowerCase().contains("chunked")) {
      for (;;) {
        String sz = line(in);
        if (sz == null)
          throw new EOFException("chunked body cut short");
        int semi = sz.indexOf(';');
        int n = Integer.parseInt((semi < 0 ? sz : sz.substring(0, semi)).trim(), 16);
        if (n == 0) {
          while ((h = line(in)) != null && h.length() > 0)
            ; // trailers
          break;
        }
        copy(in, body, n);
        line(in); // CRLF after the chunk
      }
    } else if (r.header("content-length").length() > 0) {
      copy(in, body, Integer.parseInt(r.header("content-length")));
    }
    r.body = body.toByteArray();
    return r;
  }

  String header(String name) {
    String v = headers.get(name);
    return v == null ? "" : v;
  }

  static void respond(OutputStream out, int code, String type, byte[] body) throws IOException {
    String reason = code == 200 ? "OK" : code == 404 ? "Not Found" : code == 400 ? "Bad Request" : "Error";
    String head = "HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: "
        + body.length + "\r\nConnection: close\r\n\r\n";
    out.write(head.getBytes(StandardCharsets.ISO_8859_1));
    out.write(body);
    out.flush();
  }

  private static void copy(InputStream in, ByteArrayOutputStream to, int n) throws IOException {
    if (n < 0 || to.size() + n > MAX_BODY)
      throw new IOException("body too large");
    byte[] buf = new byte[8192];
    while (n > 0) {
      int k = in.read(buf, 0, Math.min(n, buf.length));
      if (k < 0)
        throw new EOFException("body cut short");
      to.write(buf, 0, k);
      n -= k;
    }
  }

  private static String line(InputStream in) throws IOException {
    StringBuilder sb = new StringBuilder();
    int c;
    while ((c = in.read()) >= 0 && c != '\n') {
      if (sb.length() > 8192)
        throw new IOException("line too long");
      if (c != '\r')
        sb.append((char) c);
    }
    return c < 0 && sb.length() == 0 ? null : sb.toString();
  }
}
