/*
 * Presents an HTTP request body and its response as a StreamConnection. Writes go to the given
 * output stream. openInputStream writes a 254 marker, closes the output and returns the HTTP
 * response stream, and close writes the closing markers and closes the HTTP connection.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;

public final class WrappedStreamConnection implements StreamConnection {
	private final OutputStream output;
	private final HttpConnection http;

	WrappedStreamConnection(HttpSession session, OutputStream oos, HttpConnection con) {
		output = oos;
		http = con;
	}

	public final void close() throws IOException {
		// Locking output keeps these marker writes from interleaving with the ones in
		// openInputStream. Write failures, such as on an output already closed by openInputStream,
		// are ignored so http.close still runs.
		synchronized (output) {
			// end-of-stream markers (255 and 254, each followed by four zero bytes)
			try {
				output.write(255);
				output.write(0);
				output.write(0);
				output.write(0);
				output.write(0);
				output.write(254);
				output.write(0);
				output.write(0);
				output.write(0);
				output.write(0);
				output.close();
			} catch (Exception ignored) {
			}
			http.close();
		}
	}

	public final DataOutputStream openDataOutputStream() {
		return null;
	}

	public final OutputStream openOutputStream() {
		return output;
	}

	public final DataInputStream openDataInputStream() {
		return null;
	}

	public final InputStream openInputStream() throws IOException {
		synchronized (output) {
			output.write(254);
			output.write(0);
			output.write(0);
			output.write(0);
			output.write(0);
			output.close();
		}

		return http.openInputStream();
	}
}
