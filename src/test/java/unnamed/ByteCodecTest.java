/*
 * Checks ByteCodec's encoders against the reads of PacketReader and ByteCodec: each test encodes
 * known values, reads them back and compares, so both sides must agree on byte order, string
 * layout and header layout. readerOf turns a plain array into a reader the way a received packet
 * would look, and the batch test replays record reads one after another on a single reader.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The byte rules the packet layer rests on: little-endian numbers, length-prefixed strings with
 * an 'E' terminator, the 12-byte record header and the 9-byte compact header of a batch.
 */
public class ByteCodecTest {

    /**
     * Sets the length to the array size, so reads see the whole array as the packet body.
     */
    private static PacketReader readerOf(byte[] data) {
        PacketReader reader = new PacketReader();
        reader.data = data;
        reader.length = (short) data.length;
        return reader;
    }

    @Test
    public void shortsAreLowByteFirst() {
        assertArrayEquals(new byte[] {0x34, 0x12}, ByteCodec.shortToBytes((short) 0x1234));
        // Covers the sign boundaries and 0x8101, whose high byte has its top bit set, so readShort
        // must rebuild negatives from both bytes.
        short[] values = {0, 1, -1, 0x7FFF, -32768, (short) 0x8101, 5000};
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], ByteCodec.readShort(0, ByteCodec.shortToBytes(values[i])));
        }
    }

    @Test
    public void intsAreLowByteFirst() {
        assertArrayEquals(new byte[] {4, 3, 2, 1}, ByteCodec.intToBytes(0x01020304));
        int[] values = {0, 1, -1, Integer.MAX_VALUE, Integer.MIN_VALUE, 0x00FF00FF, 123456789};
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], ByteCodec.readInt(0, ByteCodec.intToBytes(values[i])));
        }
    }

    @Test
    public void stringsRoundTripThroughReadText() {
        byte[] first = ByteCodec.encodeString("abc");
        // The layout is one length byte (3), the characters, then the 'E' terminator.
        assertArrayEquals(new byte[] {3, 'a', 'b', 'c', 'E'}, first);
        // The encoded length of these two characters is not asserted here, so reading them back
        // depends only on the prefix the encoder wrote.
        byte[] second = ByteCodec.encodeString("\u5e2e\u6d3e");
        byte[] both = new byte[first.length + second.length + 2];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        // A short after the two strings shows that readText leaves the offset just past each 'E';
        // if it stopped anywhere else, -2 would be misread.
        System.arraycopy(ByteCodec.shortToBytes((short) -2), 0, both, first.length + second.length, 2);
        PacketReader reader = readerOf(both);
        assertEquals("abc", reader.readText());
        assertEquals("\u5e2e\u6d3e", reader.readText());
        assertEquals(-2, reader.readShort());
        assertEquals(both.length, reader.offset);
    }

    @Test
    public void recordHeaderIsTwelveBytes() {
        PacketReader packet = new PacketReader();
        packet.slot = (short) 0x8100;
        packet.roleId = 77;
        packet.level = 3;
        packet.data = new byte[] {9, 8, 7};
        packet.length = 3;
        byte[] record = ByteCodec.encodeRecord(packet);
        // 12 header bytes plus 3 data bytes gives 15. Slot sits at 0, length at 2, roleId at 4,
        // version at 8, -1 at 9, level at 10, 0 at 11, and data from 12.
        assertEquals(15, record.length);
        assertEquals((short) 0x8100, ByteCodec.readShort(0, record));
        assertEquals(3, ByteCodec.readShort(2, record));
        assertEquals(77, ByteCodec.readInt(4, record));
        assertEquals(PacketReader.getVersion(), record[8]);
        assertEquals(-1, record[9]);
        assertEquals(3, record[10]);
        assertEquals(0, record[11]);
        assertEquals(9, record[12]);
        assertEquals(7, record[14]);
    }

    @Test
    public void compactRecordsReadBackInBatchOrder() {
        PacketReader first = new PacketReader();
        first.slot = 0x19;
        first.roleId = 5;
        first.level = 0;
        PacketReader second = new PacketReader();
        second.slot = 0x2100;
        second.roleId = 6;
        second.level = 2;
        second.data = new byte[] {1, 2, 3, 4};
        second.length = 4;
        byte[] a = ByteCodec.encodeCompactRecord(first);
        byte[] b = ByteCodec.encodeCompactRecord(second);
        // The compact header is 9 bytes: a 2-byte length, a 2-byte slot, a 4-byte roleId and a
        // 1-byte level. An empty record is 9 bytes; one with 4 data bytes is 13.
        assertEquals(9, a.length);
        assertEquals(13, b.length);
        byte[] body = new byte[a.length + b.length];
        System.arraycopy(a, 0, body, 0, a.length);
        System.arraycopy(b, 0, body, a.length, b.length);
        // The same reads, in the same order, as PacketBuilder.unpackBatch.
        PacketReader batch = readerOf(body);
        PacketReader[] inner = new PacketReader[2];
        for (int i = 0; i < 2; i++) {
            inner[i] = new PacketReader();
            inner[i].length = batch.readShort();
            inner[i].slot = batch.readShort();
            inner[i].roleId = batch.readInt();
            inner[i].level = batch.readByte();
            // With length 0 this reads an empty array (asserted below), so the next record starts
            // right after the first header.
            inner[i].data = batch.readBytes(inner[i].length);
        }
        assertEquals(0x19, inner[0].slot);
        assertEquals(5, inner[0].roleId);
        assertEquals(0, inner[0].data.length);
        assertEquals(0x2100, inner[1].slot);
        assertEquals(6, inner[1].roleId);
        assertEquals(2, inner[1].level);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, inner[1].data);
        // Ending exactly at the body's end shows that no byte is skipped or left over between
        // records.
        assertEquals(body.length, batch.offset);
    }
}
