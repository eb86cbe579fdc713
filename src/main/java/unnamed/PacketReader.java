package unnamed;

public final class PacketReader {

   public short slot = -1;
   public int nid = 0;
   public short messageId = 0;
   public byte opcode = -1;
   public byte component = -1;
   public byte itemStatus = 0;
   /**
    * Read offset into pktBuffer. Each read moves it forward by the bytes it consumed.
    */
   public short cursor = 0;

   public byte[] pktBuffer;

   public static byte getVersion() {
      return 7;
   }

   public final byte readByte() {
      // Nothing here checks bounds, so reading past pktBuffer throws
      // ArrayIndexOutOfBoundsException.
      byte val = pktBuffer[cursor];
      cursor++;
      return val;
   }

   public final short readShort() {
      short val = ByteCodec.readShort(cursor, pktBuffer);
      cursor = (short)(cursor + 2);
      return val;
   }

   public final int readUnsignedShort() {
      // The mask turns the signed short into an unsigned value. For example, -1 becomes 65535.
      return (int)readShort() & 0xFFFF;
   }

   public final int readInt() {
      int val = ByteCodec.readInt(cursor, pktBuffer);
      cursor += 4;
      return val;
   }

   // the first byte is the unsigned length; the cursor skips it and one more byte
   public final String readText() {
      String str = ByteCodec.readString(cursor, pktBuffer);
      int len = pktBuffer[cursor];
      if (len < 0) len += 256;
      cursor = (short)(cursor + len + 2);
      return str;
   }

   /**
    * The cursor moves the same way as in readText: length byte plus two.
    */
   public final String readPrefixedText() {
      String str = ByteCodec.readPlainString(cursor, pktBuffer);
      int len = pktBuffer[cursor];
      if (len < 0) len += 256;
      cursor = (short)(cursor + len + 2);
      return str;
   }

   /**
    * The cursor is a short, so offsets above 32767 wrap around to negative values.
    */
   public final byte[] readBytes(short count) {
      byte[] result = new byte[count];
      System.arraycopy(pktBuffer, (int)cursor, result, 0, count);
      cursor = (short)(cursor + count);
      return result;
   }
}
