package unnamed;

public final class PacketReader {

   public short slot = -1;
   public int roleId = 0;
   public short length = 0;
   public byte flags = -1;
   public byte level = -1;
   public byte kind = 0;
   /**
    * Read offset into data. Each read moves it forward by the bytes it consumed.
    */
   public short offset = 0;

   public byte[] data;

   public static byte getVersion() {
      return 7;
   }

   public final byte readByte() {
      // Nothing here checks bounds, so reading past data throws
      // ArrayIndexOutOfBoundsException.
      byte val = data[offset];
      offset++;
      return val;
   }

   public final short readShort() {
      short val = ByteCodec.readShort(offset, data);
      offset = (short)(offset + 2);
      return val;
   }

   public final int readUnsignedShort() {
      // The mask turns the signed short into an unsigned value. For example, -1 becomes 65535.
      return readShort() & 0xFFFF;
   }

   public final int readInt() {
      int val = ByteCodec.readInt(offset, data);
      offset += 4;
      return val;
   }

   // the first byte is the unsigned length; the offset skips it and one more byte
   public final String readText() {
      String str = ByteCodec.readString(offset, data);
      int len = data[offset];
      if (len < 0) len += 256;
      offset = (short)(offset + len + 2);
      return str;
   }

   /**
    * The offset moves the same way as in readText: length byte plus two.
    */
   public final String readPrefixedText() {
      String str = ByteCodec.readPlainString(offset, data);
      int len = data[offset];
      if (len < 0) len += 256;
      offset = (short)(offset + len + 2);
      return str;
   }

   /**
    * The offset is a short, so offsets above 32767 wrap around to negative values.
    */
   public final byte[] readBytes(short count) {
      byte[] result = new byte[count];
      System.arraycopy(data, offset, result, 0, count);
      offset = (short)(offset + count);
      return result;
   }
}
