/*
 * Converts between Java values and little-endian byte arrays for network packets. Shorts and ints
 * are read and written low byte first, and strings carry a one-byte unsigned length prefix. The
 * two record encoders lay a fixed header built from a PacketReader's fields in front of its
 * payload bytes. The read methods take a start index and check no bounds, so an index or length
 * past the array end throws an index exception.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class ByteCodec {
    public static short readShort(int index, byte[] packet) {
        // The byte at index is the low byte and the next one the high byte, so {0x34, 0x12} reads
        // as 0x1234.
        return combineShort(packet[index++], packet[index]);
    }


    public static String readString(int index, byte[] packet) {
        int len = packet[index++];
        // Java bytes are signed, so adding 256 maps -128..-1 to 128..255, and lengths run from 0
        // to 255.
        if (len < 0) {
            len += 256;
        }
        String str = null;
        try {
            // trim drops leading and trailing characters at or below space; if decoding fails, a
            // fixed placeholder string is returned instead of null.
            str = (new String(packet, index, len, "UTF-8")).trim();
        } catch (Exception ex) {
            ex.printStackTrace();
            str = "待辨识";
        }
        return str;
    }


    public static String readPlainString(int index, byte[] packet) {
        int len = packet[index++];
        if (len < 0) {
            len += 256;
        }
        // Same length-prefixed layout as readString, but it decodes with the platform default
        // charset and has no fallback on failure.
        return new String(packet, index, len).trim();
    }

    public static byte[] shortToBytes(short s) {
        byte[] buf = new byte[2];
        // Low byte first, matching readShort: 0x1234 becomes {0x34, 0x12}.
        buf[0] = (byte) (s & 0xFF);
        buf[1] = (byte) (s >> 8 & 0xFF);
        return buf;
    }

    private static short combineShort(byte lo, byte hi) {
        // Masking lo with 0xFF stops its sign extension from filling the high byte, while hi's
        // sign carries into the result; lo=0x80 and hi=0x01 give 0x0180.
        return (short) (hi << 8 | lo & 0xFF);
    }

    // Length-prefixed UTF-8 bytes followed by an 'E' terminator.
    public static byte[] encodeString(String text) {
        byte[] textBytes = null;
        try {
            textBytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] encoded = new byte[1 + textBytes.length + 1];
        // The cast keeps only the low eight bits of the length, which readString reads back as 0
        // to 255.
        encoded[0] = (byte) textBytes.length;
        System.arraycopy(textBytes, 0, encoded, 1, textBytes.length);
        encoded[encoded.length - 1] = 'E';
        return encoded;
    }

    public static byte[] byteToBytes(byte b) {
        byte[] bytes = new byte[1];
        bytes[0] = b;
        return bytes;
    }

    public static byte[] encodeRecord(PacketReader packet) {
        // Twelve header bytes: slot(2), data length(2), role id(4), then version, flags, level and
        // kind, one byte each; packet.length sets the payload size.
        byte[] buf = new byte[6 + 6 + packet.length];
        System.arraycopy(shortToBytes(packet.slot), 0, buf, 0, 2);
        if (packet.data != null) {
            // The length field comes from data.length, while the copied payload size comes from
            // packet.length; with null data the field is 0 and the payload bytes stay zero.
            System.arraycopy(shortToBytes((short) packet.data.length), 0, buf, 2, 2);
        } else {
            System.arraycopy(shortToBytes((short) 0), 0, buf, 2, 2);
        }
        System.arraycopy(intToBytes(packet.roleId), 0, buf, 4, 4);

        buf[8] = PacketReader.getVersion();
        buf[9] = packet.flags;
        buf[10] = packet.level;
        buf[11] = packet.kind;
        if (packet.data != null) {
            // Copies packet.length bytes, so data must hold at least that many.
            System.arraycopy(packet.data, 0, buf, 6 + 6, buf.length - 6 - 6);
        }
        return buf;
    }

    public static byte[] encodeCompactRecord(PacketReader packet) {
        // Nine header bytes: data length(2), slot(2), role id(4), level(1); here the length comes
        // before the slot.
        byte[] buf = new byte[3 + 6 + packet.length];
        if (packet.data != null) {
            System.arraycopy(shortToBytes((short) packet.data.length), 0, buf, 0, 2);
        } else {
            System.arraycopy(shortToBytes((short) 0), 0, buf, 0, 2);
        }
        System.arraycopy(shortToBytes(packet.slot), 0, buf, 2, 2);
        System.arraycopy(intToBytes(packet.roleId), 0, buf, 4, 4);

        buf[8] = packet.level;
        if (packet.data != null) {
            // The payload starts at offset 9, right after the nine-byte header.
            System.arraycopy(packet.data, 0, buf, 3 + 6, buf.length - 3 - 6);
        }
        return buf;
    }

    public static byte[] intToBytes(int value) {
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            // Each pass keeps the low eight bits and then shifts, so 0x01020304 becomes {4, 3, 2,
            // 1}, the inverse of readInt.
            b[i] = new Integer(value & 255).byteValue();
            value = value >> 8;
        }
        return b;
    }

    public static int readInt(int index, byte[] packet) {
        // Each byte is shifted and then masked, which clears the sign extension from byte
        // promotion; {4, 3, 2, 1} reads as 0x01020304.
        return packet[index++] & 0xFF | packet[index++] << 8 & 0xFF00 | packet[index++] << 16 & 0xFF0000 | packet[index] << 24 & 0xFF000000;
    }
}
