/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. One request as
 * the client sends it (ByteCodec.encodeRecord, or one record of an 0xA1 batch): the slot, the amount
 * (the role id in the game, 0 before a role is chosen), the level and the body, read field by field
 * in the client's little-endian layout.
 */
package standin;

import java.nio.charset.StandardCharsets;

public final class Request {
    /** The slot, 0 to 0xFFFF: compare with hex literals (r.slot == 0x8101). */
    public final int slot;
    public final int amount;
    public final int level;
    public final byte[] body;
    private int pos;

    public Request(int slot, int amount, int level, byte[] body) {
        this.slot = slot & 0xFFFF;
        this.amount = amount;
        this.level = level;
        this.body = body;
    }

    public int u8() {
        return body[pos++] & 0xFF;
    }

    public int i8() {
        return body[pos++];
    }

    public int i16() {
        int v = (body[pos] & 0xFF) | body[pos + 1] << 8;
        pos += 2;
        return (short) v;
    }

    public int u16() {
        return i16() & 0xFFFF;
    }

    public int i32() {
        int v = (body[pos] & 0xFF) | (body[pos + 1] & 0xFF) << 8 | (body[pos + 2] & 0xFF) << 16 | body[pos + 3] << 24;
        pos += 4;
        return v;
    }

    /** Text as ByteCodec.encodeString writes it: u8 length, UTF-8 bytes, one pad byte. */
    public String txt() {
        int n = u8();
        String s = new String(body, pos, n, StandardCharsets.UTF_8);
        pos += n + 1;
        return s;
    }

    /** The 28-byte item record of PacketCodec.writeItem. */
    public Item item() {
        Item it = new Item();
        it.id = i16();
        it.type = u8();
        it.count = u8();
        it.durability = i16();
        it.enhance = u8();
        it.grade = u8();
        it.variant = u8();
        it.bonusType = u8();
        it.bonus[0] = i8();
        it.bonus[1] = i8();
        it.price = i32();
        it.minAttack = u8();
        it.maxAttack = u8();
        it.minMagicAttack = u8();
        it.maxMagicAttack = u8();
        it.defense = u8();
        it.dodge = u8();
        for (int i = 0; i < 2; i++) {
            it.effectTypes[i] = i8();
            it.effectValues[i] = i16();
        }
        return it;
    }

    /** Body bytes not read yet. */
    public int remaining() {
        return body.length - pos;
    }

    public String toString() {
        return String.format("%04X/%d amount %d (%d bytes)", slot, level, amount, body.length);
    }
}
