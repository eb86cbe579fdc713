/*
 * Tests the byte codec for shared records against hand-built buffers, checking each decoded field
 * and where the reader's offset ends up. Items are written with writeItem and read back with
 * readItem, starting at offset 4 of a buffer, and each item advances the offset by 28 bytes. The
 * stats, pet, beast, location and effect readers are each run over a buffer laid out field by
 * field with the ByteCodec encoders. The readers are called one after another on the same
 * PacketReader, so every record has to consume exactly its own bytes for the next reader to start
 * in the right place. Item2 copying and its type predicates are checked too.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The shared records: an item is 28 bytes and reads back as written, from wherever the sender put
 * it; each reader moves the offset over exactly its record.
 */
public class PacketCodecTest {

    /**
     * Builds an item with every field set to a distinct value. 200 and 255 are above a signed
     * byte's maximum of 127, and -2 and -3 are negative, so a round trip only passes if both width
     * and sign survive.
     */
    private static Item2 sampleItem() {
        Item2 item = new Item2();
        item.itemId = 4612;
        item.type = 3;
        item.count = 1;
        item.durability = 57;
        item.enhanceLevel = 4;
        item.grade = 2;
        item.variant = 1;
        item.bonusType = 3;
        item.bonus[0] = 5;
        item.bonus[1] = -2;
        item.price = 123456;
        item.minAttack = 12;
        item.maxAttack = 200;
        item.minMagicAttack = 0;
        item.maxMagicAttack = 255;
        item.defense = 30;
        item.dodge = 7;
        item.effectTypes[0] = 1;
        item.effectValues[0] = 500;
        item.effectTypes[1] = 29;
        item.effectValues[1] = -3;
        return item;
    }

    /**
     * Compares field by field. The bonus array is checked only at indices 0 and 1, while the
     * effect arrays are checked over all Item2.EFFECT_SLOTS entries.
     */
    private static void assertSameItem(Item2 expected, Item2 actual) {
        assertEquals(expected.itemId, actual.itemId);
        assertEquals(expected.type, actual.type);
        assertEquals(expected.count, actual.count);
        assertEquals(expected.durability, actual.durability);
        assertEquals(expected.enhanceLevel, actual.enhanceLevel);
        assertEquals(expected.grade, actual.grade);
        assertEquals(expected.variant, actual.variant);
        assertEquals(expected.bonusType, actual.bonusType);
        assertEquals(expected.bonus[0], actual.bonus[0]);
        assertEquals(expected.bonus[1], actual.bonus[1]);
        assertEquals(expected.price, actual.price);
        assertEquals(expected.minAttack, actual.minAttack);
        assertEquals(expected.maxAttack, actual.maxAttack);
        assertEquals(expected.minMagicAttack, actual.minMagicAttack);
        assertEquals(expected.maxMagicAttack, actual.maxMagicAttack);
        assertEquals(expected.defense, actual.defense);
        assertEquals(expected.dodge, actual.dodge);
        // Effect slots beyond 1 are left at their defaults in sampleItem, so this loop also checks
        // that unset slots read back as they were written.
        for (int i = 0; i < Item2.EFFECT_SLOTS; i++) {
            assertEquals(expected.effectTypes[i], actual.effectTypes[i]);
            assertEquals(expected.effectValues[i], actual.effectValues[i]);
        }
    }

    @Test
    public void itemsAre28BytesAndReadBackAsWritten() {
        // The layout of send8400: key, one index byte per item, then the items one after another.
        Item2 first = sampleItem();
        Item2 second = sampleItem();
        // The second item differs in id, type and count, so reading the items back in the wrong
        // order would fail.
        second.itemId = 4620;
        second.type = 13;
        second.count = 99;
        PacketReader packet = new PacketReader();
        // The buffer is 60 bytes: 4 leading bytes plus two 28-byte items. Starting at offset 4
        // leaves the first four bytes untouched.
        packet.data = new byte[2 + 2 + 2 * 28];
        packet.offset = 4;
        PacketCodec.writeItem(first, packet);
        // 4 + 28 = 32, so one writeItem call advanced the offset by exactly one record.
        assertEquals(32, packet.offset);
        PacketCodec.writeItem(second, packet);
        // 32 + 28 = 60, the full buffer, so the second item ends exactly at its end.
        assertEquals(packet.data.length, packet.offset);

        PacketReader reader = new PacketReader();
        // The reader shares the writer's array and starts at the same offset 4, so the items are
        // read in place from where the sender put them.
        reader.data = packet.data;
        reader.offset = 4;
        assertSameItem(first, PacketCodec.readItem(reader));
        assertEquals(32, reader.offset);
        assertSameItem(second, PacketCodec.readItem(reader));
        assertEquals(packet.data.length, reader.offset);
    }

    @Test
    public void anEmptySlotReadsAsIdZero() {
        PacketReader reader = new PacketReader();
        // A buffer of 28 zero bytes is one empty slot. The reader still consumes the whole 28
        // bytes.
        reader.data = new byte[28];
        Item2 item = PacketCodec.readItem(reader);
        assertEquals(0, item.itemId);
        assertEquals(28, reader.offset);
    }

    @Test
    public void copyKeepsEveryValueApart() {
        Item2 item = sampleItem();
        Item2 copy = item.copy();
        assertSameItem(item, copy);
        // Changing the copy's array elements must leave the original's values, 5 and 500, as they
        // were. This shows that copy() gives the copy arrays of its own.
        copy.bonus[0] = 9;
        copy.effectValues[0] = 1;
        assertEquals(5, item.bonus[0]);
        assertEquals(500, item.effectValues[0]);
    }

    @Test
    public void equipmentDoesNotStack() {
        Item2 item = sampleItem();
        // sampleItem has type 3, which counts as equipment that is repairable and does not stack.
        assertTrue(item.isEquipment());
        assertFalse(item.isStackable());
        assertTrue(item.isRepairable());
        // Type 10 is both stackable and instant-use, and type 12 is a quest item that cannot be
        // sold.
        item.type = 10;
        assertTrue(item.isStackable());
        assertTrue(item.isInstantUse());
        item.type = 12;
        assertTrue(item.isQuest());
        assertFalse(item.isSellable());
    }

    @Test
    public void statsAre56BytesInTheirOrder() {
        // 56 bytes of stats plus 3 bytes for a following buff record (a short id and a byte
        // level).
        byte[] data = new byte[56 + 3];
        int at = 0;
        at = put(data, at, ByteCodec.intToBytes(70001));
        data[at++] = 2;
        data[at++] = 1;
        data[at++] = 35;
        data[at++] = 3;
        // The offset so far is 4 (roleId) + 4 bytes (race, gender, level, grade) + 2 (mapId) = 10.
        // After the three ints that follow it is 22.
        at = put(data, at, ByteCodec.shortToBytes((short) 1021));
        at = put(data, at, ByteCodec.intToBytes(4500));
        at = put(data, at, ByteCodec.intToBytes(98765));
        at = put(data, at, ByteCodec.intToBytes(321));
        // Fifteen shorts with values 101 to 115, taking the offset from 22 to 52. Each asserted
        // stat below is matched to its position by its value, so 104, 109 and 110 are written but
        // not checked.
        for (short s = 1; s <= 15; s++) {
            at = put(data, at, ByteCodec.shortToBytes((short) (100 + s)));
        }
        // The final int takes the offset to 56, the size of the record.
        at = put(data, at, ByteCodec.intToBytes(777));
        assertEquals(56, at);
        // A buff follows the record.
        at = put(data, at, ByteCodec.shortToBytes((short) 42));
        // The last byte, at index 58, is written without advancing the offset, because it fills
        // the buffer.
        data[at] = 3;

        PacketReader reader = new PacketReader();
        reader.data = data;
        PlayerStats stats = PacketCodec.readStats(reader);
        assertEquals(70001, stats.roleId);
        assertEquals(2, stats.race);
        assertEquals(1, stats.gender);
        assertEquals(35, stats.level);
        assertEquals(3, stats.getGrade());
        assertEquals(1021, stats.mapId);
        assertEquals(4500, stats.experience);
        assertEquals(98765, stats.money);
        assertEquals(321, stats.reputation);
        assertEquals(101, stats.skillPoints);
        assertEquals(102, stats.attrPoints);
        assertEquals(103, stats.strength);
        assertEquals(105, stats.wisdom);
        assertEquals(106, stats.maxHp);
        assertEquals(107, stats.maxMp);
        assertEquals(108, stats.minAttack);
        assertEquals(111, stats.maxMagicAttack);
        assertEquals(112, stats.defense);
        assertEquals(113, stats.dodge);
        assertEquals(114, stats.hit);
        assertEquals(115, stats.power);
        assertEquals(777, stats.mp);
        assertEquals(56, reader.offset);

        ItemRecord buff = PacketCodec.readSkill(reader);
        assertEquals(42, buff.id);
        assertEquals(3, buff.level);
        // The buff reader consumed 3 bytes, 56 + 3 = 59, which is the whole buffer.
        assertEquals(data.length, reader.offset);
    }

    @Test
    public void petBeastLocationAndEffectReadTheirFields() {
        byte[] name = ByteCodec.encodeString("pet");
        // Pet record: the name, then 1 + 4 + 4 + 7 + 2 = 18 bytes. Beast record: the name, then 1
        // + 4 + 4 + 14 + 2 = 25 bytes. Location takes 2 bytes and the effect takes two shorts (4
        // bytes).
        byte[] data = new byte[name.length + 18 + name.length + 25 + 2 + 4];
        int at = put(data, 0, name);
        data[at++] = 4;
        at = put(data, at, ByteCodec.intToBytes(50));
        at = put(data, at, ByteCodec.intToBytes(80));
        // Seven bytes with values 1 to 7. Only the first (feedsLeft = 1) and the last
        // (maxIntelligence = 7) are asserted.
        for (byte b = 1; b <= 7; b++) {
            data[at++] = b;
        }
        // A 1 and then a 0, which read back as isNamed true and locked false.
        data[at++] = 1;
        data[at++] = 0;
        at = put(data, at, name);
        data[at++] = 9;
        at = put(data, at, ByteCodec.intToBytes(60));
        at = put(data, at, ByteCodec.intToBytes(90));
        // Seven shorts with values 10 to 70. The beast's skillId is the first of them and its mp
        // the last.
        for (short s = 1; s <= 7; s++) {
            at = put(data, at, ByteCodec.shortToBytes((short) (10 * s)));
        }
        data[at++] = 1;
        data[at++] = 2;
        at = put(data, at, ByteCodec.shortToBytes((short) 1021));
        // The effect's first value is negative, so it checks that the effect reader keeps the sign
        // of a short.
        at = put(data, at, ByteCodec.shortToBytes((short) -35));
        at = put(data, at, ByteCodec.shortToBytes((short) 12));
        assertEquals(data.length, at);

        PacketReader reader = new PacketReader();
        reader.data = data;
        PetData pet = PacketCodec.readPetInfo(reader);
        assertEquals("pet", pet.name);
        assertEquals(4, pet.rank);
        assertEquals(50, pet.exp);
        assertEquals(80, pet.maxExp);
        assertEquals(1, pet.feedsLeft);
        assertEquals(7, pet.maxIntelligence);
        assertTrue(pet.isNamed);
        assertFalse(pet.locked);
        ItemInfo beast = PacketCodec.readBeastInfo(reader);
        assertEquals("pet", beast.name);
        assertEquals(9, beast.level);
        assertEquals(60, beast.exp);
        assertEquals(90, beast.maxExp);
        assertEquals(10, beast.skillId);
        assertEquals(70, beast.mp);
        assertTrue(beast.flagged);
        assertEquals(2, beast.rebirths);
        // The four readers run back to back on one reader, so each one has to stop at the first
        // byte of the next record.
        assertEquals(1021, PacketCodec.readLocation(reader).location);
        ItemRecord effect = PacketCodec.readEffect(reader);
        assertEquals(-35, effect.values[0]);
        assertEquals(12, effect.values[1]);
        assertEquals(data.length, reader.offset);
    }

    /**
     * Copies the bytes into data at the given offset and returns the offset just past them, so
     * layout steps can be chained.
     */
    private static int put(byte[] data, int at, byte[] bytes) {
        System.arraycopy(bytes, 0, data, at, bytes.length);
        return at + bytes.length;
    }
}
