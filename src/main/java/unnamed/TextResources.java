/*
 * Loads text and binary resources from the application archive through one lazily created shared
 * instance. Item names and descriptions come from bin/item.bin, where strings are stored as lists
 * of indices into bin/word.table. That table is read on the first readCompressedString call and
 * kept in words. The item lookups return null when no record matches or an IOException occurs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TextResources {

	private static TextResources instance;

	private String[] words;

	/**
	 * Skips the first two bytes, then builds one char from each following byte pair, low byte
	 * first; if the resource can't be read, the result is null.
	 */
	public final String readUtf16Text(String file) {
		String info = null;
		byte[] buf;
		if ((buf = readResource(file)) != null) {
			int len = buf.length;
			StringBuffer sb = new StringBuffer("");
			for (int i = 2; i < len; i += 2) {
				char c = (char) ((buf[i] & 255) + ((buf[i + 1] & 255) << 8));
				sb.append(c);
			}
			info = sb.toString();
		}
		return info;
	}

	public static TextResources getInstance() {
		if (instance == null) {
			instance = new TextResources();
		}
		return instance;
	}

	private byte[] readResource(String resPath) {
		try {
			// Copies the whole resource through a 128-byte buffer; any exception during the read
			// makes the method return null.
			InputStream is = getClass().getResourceAsStream(new StringBuffer("/").append(resPath).toString());
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
			byte[] buf = new byte[128];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			buf = bos.toByteArray();
			is.close();
			bos.close();
			return buf;
		} catch (Exception e) {
			return null;
		}
	}

	public final DataInputStream openStream(boolean binDir, String name) {
		DataInputStream dis;
		// With binDir set, the stream reads /bin/name from the archive. Otherwise the bytes come
		// from DrawUtil.readBytes, and a null from that call gives null here.
		if (!binDir) {
			byte[] buf;
			if ((buf = DrawUtil.readBytes(name)) == null) {
				return null;
			}
			dis = new DataInputStream(new ByteArrayInputStream(buf));
		} else {
			dis = new DataInputStream(getClass().getResourceAsStream(new StringBuffer("/bin/").append(name).toString()));
		}
		return dis;
	}

	public final DataInputStream openResource(String resourcePath) {
		return new DataInputStream(getClass().getResourceAsStream(new StringBuffer("/").append(resourcePath)
				.toString()));
	}

	/**
	 * Walks item.bin one record at a time: id, name, ten bytes, a counted list of 2-byte entries,
	 * description, four bytes, then counted lists of 1-byte and 8-byte entries. Every field must
	 * be consumed to reach the next id. Returns the name of the first record whose id matches.
	 */
	public final String findItemName(short itemId) {
		try {
			DataInputStream dis = getInstance().openStream(true, "item.bin");
			short itemCount = dis.readShort();
			for (short i = 0; i < itemCount; i++) {
				short id = dis.readShort();
				if (id == itemId) {
					String name = readCompressedString(dis);
					dis.close();
					return name;
				}
				readCompressedString(dis);
				dis.skip(10L);
				byte bornCount = dis.readByte();
				for (byte j = 0; j < bornCount; j++) {
					dis.skip(2L);
				}
				readCompressedString(dis);
				dis.skip(4L);
				byte typeCount = dis.readByte();
				for (byte j = 0; j < typeCount; j++) {
					dis.skip(1L);
				}
				byte pseCount = dis.readByte();
				for (byte j = 0; j < pseCount; j++) {
					dis.skip(8L);
				}
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public final String findItemDescription(short itemId) {
		try {
			DataInputStream dis = getInstance().openStream(true, "item.bin");
			short itemCount = dis.readShort();
			for (short i = 0; i < itemCount; i++) {
				short id = dis.readShort();
				// Same walk as findItemName, but on a match it reads past the name and the fields
				// before the description, then returns the description.
				if (id == itemId) {
					readCompressedString(dis);
					dis.skip(10L);
					byte bornCount = dis.readByte();
					for (byte j = 0; j < bornCount; j++) {
						dis.skip(2L);
					}
					String desc = readCompressedString(dis);
					dis.close();
					return desc;
				}
				readCompressedString(dis);
				dis.skip(10L);
				byte bornCount = dis.readByte();
				for (byte j = 0; j < bornCount; j++) {
					dis.skip(2L);
				}
				readCompressedString(dis);
				dis.skip(4L);
				byte typeCount = dis.readByte();
				for (byte j = 0; j < typeCount; j++) {
					dis.skip(1L);
				}
				byte pseCount = dis.readByte();
				for (byte j = 0; j < pseCount; j++) {
					dis.skip(8L);
				}
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public final String readCompressedString(DataInputStream dis) {
		StringBuffer sb = new StringBuffer();
		if (words == null) {
			words = loadWordTable();
		}
		try {
			short len;
			// negative length bytes encode lengths above 128
			if ((len = dis.readByte()) < 0) {
				// For example, a length byte of -5 gives 5 + 128 = 133 word indices.
				len = (short) (Math.abs(len) + 128);
			}
			short[] wordIds = new short[len];
			for (short i = 0; i < len; i++) {
				wordIds[i] = dis.readShort();
				// Each index is a short into the word table, and the matching entries are appended
				// in order.
				sb.append(words[wordIds[i]]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private String[] loadWordTable() {
		String[] table = null;
		// The table is a short count followed by that many strings in DrawUtil.readString's
		// format.
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/bin/word.table"));
		try {
			short count = dis.readShort();
			table = new String[count];
			for (short i = 0; i < count; i++) {
				table[i] = DrawUtil.readString(dis);
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return table;
	}
}
