package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import lib.RecordStore;

/**
 * Reads image records (a big-endian length, 3 bytes in themes and 2 in the smiley pack, then that
 * many bytes of PNG) from a shared stream. Also keeps tables and blobs in record stores, one
 * record per store; a table is writeUTF(key), writeUTF(value) pairs, like a label pack.
 */
public final class ImageLoader {
	private final DataInputStream in;

	/**
	 * True for 3-byte record lengths (themes), false for 2-byte lengths (smiley pack).
	 */
	private final boolean longLengths;

	public ImageLoader(InputStream in, boolean longLengths) {
		// DataInputStream does not buffer, so the caller's stream stays in step
		this.in = in instanceof DataInputStream ? (DataInputStream) in : new DataInputStream(in);
		this.longLengths = longLengths;
	}

	private int readLength() throws IOException {
		int len = in.readUnsignedShort();
		// Big-endian. With 3 bytes, 0x01 0x02 0x03 gives 0x010203 = 66051; the maximum is
		// 16777215, or 65535 with 2 bytes.
		return longLengths ? len << 8 | in.readUnsignedByte() : len;
	}

	public Image readImage() throws IOException {
		int len = readLength();
		byte[] data = new byte[len];
		in.readFully(data);
		return Image.createImage(data, 0, len);
	}

	/** The stream stands at the first record; skips index records and reads the next one. */
	public static Image load(InputStream in, int index, boolean longLengths) throws IOException {
		ImageLoader loader = new ImageLoader(in, longLengths);
		for (int i = 0; i < index; i++) {
			for (int n = loader.readLength(); n > 0;) {
				// skipBytes may skip fewer bytes than asked, or none. When it skips none, one byte
				// is read to tell end of stream apart from a stall.
				int s = loader.in.skipBytes(n);
				if (s <= 0) {
					if (loader.in.read() < 0)
						throw new EOFException();
					s = 1;
				}
				n -= s;
			}
		}
		// Leaves the stream just after this image, at the next record.
		return loader.readImage();
	}

	public static Hashtable loadTable(String store) {
		Hashtable t = new Hashtable();
		byte[] data = loadBytes(store);
		if (data != null) {
			try {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				// available() on a byte array stream is the count of bytes left, so this reads
				// pairs until the record ends.
				while (dis.available() > 0) {
					String k = dis.readUTF();
					t.put(k, dis.readUTF());
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A damaged record yields an empty table rather than a partial one.
				t = new Hashtable();
			}
		}
		return t;
	}

	public static void saveTable(String store, Hashtable t) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytes);
			// Keys and values are written via toString. A write failure here leaves the existing
			// store untouched, since saveBytes is never reached.
			for (Enumeration e = t.keys(); e.hasMoreElements();) {
				Object k = e.nextElement();
				dos.writeUTF(k.toString());
				dos.writeUTF(t.get(k).toString());
			}
			byte[] data = bytes.toByteArray();
			saveBytes(store, data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The store's single record, or null when the store is missing or empty. */
	public static byte[] loadBytes(String store) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(store, false);
			// Record 1 is the single record that saveBytes adds to a freshly created store.
			return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
		} catch (Exception e) {
			return null;
		} finally {
			close(rs);
		}
	}

	public static void saveBytes(String store, byte[] data, int off, int len) {
		RecordStore rs = null;
		try {
			try {
				// Deleting and recreating keeps exactly one record per store. If the add then
				// fails, the old data is already gone.
				RecordStore.deleteRecordStore(store);
			} catch (Exception e) {
				// not there yet
			}
			rs = RecordStore.openRecordStore(store, true);
			rs.addRecord(data, off, len);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(rs);
		}
	}

	private static void close(RecordStore rs) {
		// Close errors are ignored so they never replace the load or save result.
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}
}
