package unnamed;

/**
 * Reads and writes the records that several packets share: items, the player record, a pet, a
 * mount beast, the map location, battle effects and skills. Each reader moves packet.offset over
 * exactly its record, so the fields after it are read from the right place; all numbers are
 * little-endian as in ByteCodec.
 *
 * Item, 28 bytes, the same in both directions (offset: field): 0 i16 itemId, 2 u8 type, 3 u8 count,
 * 4 i16 durability, 6 u8 enhanceLevel, 7 u8 grade, 8 u8 variant, 9 u8 bonusType, 10 i8 bonus[0],
 * 11 i8 bonus[1], 12 i32 price, 16-21 u8 minAttack, maxAttack, minMagicAttack, maxMagicAttack,
 * defense, dodge (unsigned, 0-255), 22 i8 effectTypes[0], 23 i16 effectValues[0],
 * 25 i8 effectTypes[1], 26 i16 effectValues[1].
 */
public final class PacketCodec {
    /** Reads one item; an id of 0 is an empty slot. */
    public static Item2 readItem(PacketReader packet) {
        // Moves the offset exactly 28 bytes: 2+1+1+2+4×1+2×1+4+6×1+2×(1+2).
        Item2 item = new Item2();
        item.itemId = packet.readShort();
        item.type = packet.readByte();
        item.count = packet.readByte();
        item.durability = packet.readShort();
        item.enhanceLevel = packet.readByte();
        item.grade = packet.readByte();
        item.variant = packet.readByte();
        item.bonusType = packet.readByte();
        item.bonus[0] = packet.readByte();
        item.bonus[1] = packet.readByte();
        item.price = packet.readInt();
        // The six stats are sent as unsigned bytes, 0 to 255.
        item.minAttack = (short) (packet.readByte() & 0xFF);
        item.maxAttack = (short) (packet.readByte() & 0xFF);
        item.minMagicAttack = (short) (packet.readByte() & 0xFF);
        item.maxMagicAttack = (short) (packet.readByte() & 0xFF);
        item.defense = (short) (packet.readByte() & 0xFF);
        item.dodge = (short) (packet.readByte() & 0xFF);
        for (int i = 0; i < Item2.EFFECT_SLOTS; i++) {
            item.effectTypes[i] = packet.readByte();
            item.effectValues[i] = packet.readShort();
        }
        return item;
    }

    /**
     * Writes the item into packet.data from packet.offset, which the caller sets, and moves the
     * offset past it, so several items can follow one another. A null item is written as an
     * empty slot.
     */
    public static void writeItem(Item2 item, PacketReader packet) {
        if (item == null) {
            // A fresh Item2 has every field zero, so 28 zero bytes are written.
            item = new Item2();
        }
        putShort(packet, item.itemId);
        putByte(packet, item.type);
        putByte(packet, item.count);
        putShort(packet, item.durability);
        putByte(packet, item.enhanceLevel);
        putByte(packet, item.grade);
        putByte(packet, item.variant);
        putByte(packet, item.bonusType);
        putByte(packet, item.bonus[0]);
        putByte(packet, item.bonus[1]);
        // The price goes through ByteCodec, so its byte order matches readInt.
        putBytes(packet, ByteCodec.intToBytes(item.price));
        // Only the low 8 bits are sent: a stat of 300 arrives as 44.
        putByte(packet, (byte) item.minAttack);
        putByte(packet, (byte) item.maxAttack);
        putByte(packet, (byte) item.minMagicAttack);
        putByte(packet, (byte) item.maxMagicAttack);
        putByte(packet, (byte) item.defense);
        putByte(packet, (byte) item.dodge);
        // Type and value are interleaved for each slot, as readItem reads them.
        for (int i = 0; i < Item2.EFFECT_SLOTS; i++) {
            putByte(packet, item.effectTypes[i]);
            putShort(packet, item.effectValues[i]);
        }
    }

    /**
     * The player record, 56 bytes: i32 roleId, u8 race, u8 gender, u8 level, u8 grade, i16 mapId,
     * i32 experience, i32 money, i32 reputation, i16 skillPoints, i16 attrPoints, i16 strength,
     * i16 agility, i16 wisdom, i16 maxHp, i16 maxMp, i16 minAttack, i16 maxAttack,
     * i16 minMagicAttack, i16 maxMagicAttack, i16 defense, i16 dodge, i16 hit, i16 power, i32 mp.
     */
    public static PlayerStats readStats(PacketReader packet) {
        // Moves the offset exactly 56 bytes: 4 + 4×1 + 2 + 3×4 + 15×2 + 4.
        PlayerStats stats = new PlayerStats();
        stats.roleId = packet.readInt();
        stats.race = packet.readByte();
        stats.gender = packet.readByte();
        stats.level = packet.readByte();
        stats.setGrade(packet.readByte());
        stats.mapId = packet.readShort();
        stats.experience = packet.readInt();
        stats.money = packet.readInt();
        stats.reputation = packet.readInt();
        stats.skillPoints = packet.readShort();
        stats.attrPoints = packet.readShort();
        stats.strength = packet.readShort();
        stats.agility = packet.readShort();
        stats.wisdom = packet.readShort();
        stats.maxHp = packet.readShort();
        stats.maxMp = packet.readShort();
        stats.minAttack = packet.readShort();
        stats.maxAttack = packet.readShort();
        stats.minMagicAttack = packet.readShort();
        stats.maxMagicAttack = packet.readShort();
        stats.defense = packet.readShort();
        stats.dodge = packet.readShort();
        stats.hit = packet.readShort();
        stats.power = packet.readShort();
        // Read as four bytes, unlike maxMp, which is two.
        stats.mp = packet.readInt();
        return stats;
    }

    /**
     * A pet (mount types 0 and 1): txt name, i8 rank, i32 exp, i32 maxExp, seven bytes feedsLeft,
     * strength, maxStrength, agility, maxAgility, intelligence, maxIntelligence, then u8 isNamed
     * (the pet that is out) and u8 locked (identified) (1 = true).
     */
    public static PetData readPetInfo(PacketReader packet) {
        PetData pet = new PetData();
        pet.name = packet.readText();
        pet.rank = packet.readByte();
        pet.exp = packet.readInt();
        pet.maxExp = packet.readInt();
        pet.feedsLeft = packet.readByte();
        pet.strength = packet.readByte();
        pet.maxStrength = packet.readByte();
        pet.agility = packet.readByte();
        pet.maxAgility = packet.readByte();
        pet.intelligence = packet.readByte();
        pet.maxIntelligence = packet.readByte();
        // Any value other than 1 reads as false.
        pet.isNamed = packet.readByte() == 1;
        pet.locked = packet.readByte() == 1;
        return pet;
    }

    /**
     * A mount beast (every other mount type): txt name, i8 level, i32 exp, i32 maxExp, seven i16
     * skillId, physicalAttack, magicAttack, hit, dodge, hp, mp, u8 flagged (the beast that is
     * out, 1 = true), i8 rebirths.
     */
    public static ItemInfo readBeastInfo(PacketReader packet) {
        ItemInfo beast = new ItemInfo();
        beast.name = packet.readText();
        beast.level = packet.readByte();
        beast.exp = packet.readInt();
        beast.maxExp = packet.readInt();
        beast.skillId = packet.readShort();
        beast.physicalAttack = packet.readShort();
        beast.magicAttack = packet.readShort();
        beast.hit = packet.readShort();
        beast.dodge = packet.readShort();
        beast.hp = packet.readShort();
        beast.mp = packet.readShort();
        beast.flagged = packet.readByte() == 1;
        beast.rebirths = packet.readByte();
        return beast;
    }

    /** The player's location: one i16. */
    public static PlayerInfo readLocation(PacketReader packet) {
        PlayerInfo location = new PlayerInfo();
        // Only location is set; every other PlayerInfo field keeps its default.
        location.location = packet.readShort();
        return location;
    }

    /** One unit's change in a battle round: i16 hp change, i16 mp change (values[0], values[1]). */
    public static ItemRecord readEffect(PacketReader packet) {
        ItemRecord effect = new ItemRecord();
        effect.values[0] = packet.readShort();
        effect.values[1] = packet.readShort();
        return effect;
    }

    /** A skill the player has learnt: i16 id, i8 level. */
    public static ItemRecord readSkill(PacketReader packet) {
        ItemRecord skill = new ItemRecord();
        skill.id = packet.readShort();
        skill.level = packet.readByte();
        return skill;
    }

    private static void putByte(PacketReader packet, byte value) {
        // No bounds check: writing past the end of data throws ArrayIndexOutOfBoundsException.
        packet.data[packet.offset] = value;
        packet.offset++;
    }

    private static void putShort(PacketReader packet, short value) {
        putBytes(packet, ByteCodec.shortToBytes(value));
    }

    private static void putBytes(PacketReader packet, byte[] bytes) {
        System.arraycopy(bytes, 0, packet.data, packet.offset, bytes.length);
        // The offset is a short, so a record must end within the first 32767 bytes.
        packet.offset = (short) (packet.offset + bytes.length);
    }
}
