/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. One reply as the
 * client reads it (PacketReader, PacketCodec): a slot, a result code (the header's level) and a body
 * written field by field, little-endian. GameServer frames it; a service only fills the body.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class Packet {
    /** The slot, 0 to 0xFFFF (0x8101 and up are negative shorts to the client). */
    public final int slot;
    /** The result code the handler receives (header byte 10); for an 0xA0 batch, the count. */
    public final int level;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public Packet(int slot) {
        this(slot, 0);
    }

    public Packet(int slot, int level) {
        this.slot = slot & 0xFFFF;
        this.level = level;
    }

    public Packet u8(int v) {
        body.write(v);
        return this;
    }

    public Packet i16(int v) {
        body.write(v);
        body.write(v >> 8);
        return this;
    }

    public Packet i32(int v) {
        i16(v);
        return i16(v >> 16);
    }

    /** Text as PacketReader.readText reads it: u8 length, UTF-8 bytes, one pad byte. */
    public Packet txt(String s) {
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        int n = Math.min(b.length, 255);
        u8(n);
        body.write(b, 0, n);
        return u8('E');
    }

    public Packet bytes(byte[] b) {
        body.write(b, 0, b.length);
        return this;
    }

    /** The 28-byte item record of PacketCodec.readItem; null is an empty slot (all zeros). */
    public Packet item(Item it) {
        if (it == null) {
            return bytes(new byte[28]);
        }
        i16(it.id).u8(it.type).u8(it.count).i16(it.durability).u8(it.enhance).u8(it.grade).u8(it.variant)
                .u8(it.bonusType).u8(it.bonus[0]).u8(it.bonus[1]).i32(it.price);
        u8(it.minAttack).u8(it.maxAttack).u8(it.minMagicAttack).u8(it.maxMagicAttack).u8(it.defense).u8(it.dodge);
        for (int i = 0; i < 2; i++) {
            u8(it.effectTypes[i]).i16(it.effectValues[i]);
        }
        return this;
    }

    /** The 56-byte player record of PacketCodec.readStats. */
    public Packet stats(Stats s) {
        i32(s.roleId).u8(s.race).u8(s.gender).u8(s.level).u8(s.grade).i16(s.mapId);
        i32(s.exp).i32(s.money).i32(s.reputation);
        i16(s.skillPoints).i16(s.attrPoints).i16(s.strength).i16(s.agility).i16(s.wisdom).i16(s.maxHp).i16(s.maxMp);
        i16(s.minAttack).i16(s.maxAttack).i16(s.minMagicAttack).i16(s.maxMagicAttack).i16(s.defense).i16(s.dodge);
        i16(s.hit).i16(s.power);
        return i32(s.progress);
    }

    /**
     * A player on the map as 0x1700's list and 0x1609 carry it (MessageHandler.applyMapData):
     * i32 id, two unused bytes, u8 x, u8 y, u8 facing, txt name, u8 race, u8 gender, i16 guild id,
     * txt guild name, u8 team, u8 pk, u8 rank.
     */
    public Packet player(Role r) {
        i32(r.id).u8(0).u8(0).u8(r.x).u8(r.y).u8(r.facing).txt(r.name).u8(r.race).u8(r.gender);
        return i16(r.guildId).txt(r.guildName).u8(r.teamFlag).u8(r.pkFlag).u8(r.rankFlag);
    }

    public byte[] body() {
        return body.toByteArray();
    }

    public int size() {
        return body.size();
    }

    public String toString() {
        return String.format("%04X/%d(%d bytes)", slot, level, size());
    }
}
