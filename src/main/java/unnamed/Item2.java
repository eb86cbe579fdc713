package unnamed;

/**
 * One item as the player holds it (bag, warehouse, equipment, shop and trade lists). The static
 * data of the item (name, race, job and level requirements, maximum durability, equip slots) is in
 * its definition, ItemCache.getItem(id). An id of 0 marks an empty slot: a freshly made Item2 is
 * one, and MessageHandler's 0x2100 snapshot gives one for each free equip slot.
 *
 * On the wire an item is always 28 bytes (PacketCodec.readItem/writeItem).
 *
 * Item types: 0-9 the equipment worn in the equip slots, 16 and 19 the other wearables (type 16
 * carries a rank requirement), 10 consumables used up at once, 11 teleport scrolls, 18 items used
 * where the player stands, 12 quest items, 13-15 and 17 crafting materials (13 and 14 are also
 * used up by the count the player types), 20 pet food. Equipment and the other wearables never
 * stack; everything else stacks up to 99.
 */
public final class Item2 {
    /** Effect slots an item carries; a slot of type 0 or less is empty. */
    public static final byte EFFECT_SLOTS = 2;

    public short itemId;
    public byte type;
    /** The size of the stack; in a request, how many of the stack the action uses. */
    public byte count;
    public short durability;
    /** The "+N" level added by refining; 9 is the highest. */
    public byte enhanceLevel;
    /** The quality grade, 0-3; grades 1-3 are blessed with gems 4612-4614. */
    public byte grade;
    /** Stacks only join stacks of the same id and variant. */
    public byte variant;
    /** Where bonus goes: 1 physical attack, 2 magic attack, 3 defense (bonus[0]) and dodge (bonus[1]). */
    public byte bonusType;
    /**
     * Always two entries; copy() copies both by index.
     */
    public byte[] bonus = new byte[2];
    /** The price of one: copper in the NPC shops and stalls, 开天币 in the item shop. */
    public int price;
    public short minAttack;
    public short maxAttack;
    public short minMagicAttack;
    public short maxMagicAttack;
    public short defense;
    public short dodge;
    /** Effect kinds as in UiPanel.buildItemDescription (1 restore HP, 3 restore MP, ...). */
    public byte[] effectTypes = new byte[EFFECT_SLOTS];
    public short[] effectValues = new short[EFFECT_SLOTS];

    /**
     * Makes new bonus and effect arrays, so changing the copy's arrays leaves the original
     * untouched.
     */
    public final Item2 copy() {
        Item2 item = new Item2();
        item.itemId = itemId;
        item.type = type;
        item.count = count;
        item.durability = durability;
        item.enhanceLevel = enhanceLevel;
        item.grade = grade;
        item.variant = variant;
        item.bonusType = bonusType;
        item.bonus[0] = bonus[0];
        item.bonus[1] = bonus[1];
        item.price = price;
        item.minAttack = minAttack;
        item.maxAttack = maxAttack;
        item.minMagicAttack = minMagicAttack;
        item.maxMagicAttack = maxMagicAttack;
        item.defense = defense;
        item.dodge = dodge;
        for (int i = 0; i < EFFECT_SLOTS; i++) {
            item.effectTypes[i] = effectTypes[i];
            item.effectValues[i] = effectValues[i];
        }
        return item;
    }

    public final byte getType() {
        return type;
    }

    public final void setDurability(int value) {
        // Cast to short: values outside -32768 to 32767 wrap.
        durability = (short) value;
    }

    /** Worn in one of the eleven equip slots (weapon, helmet, ... treasure). */
    public final boolean isEquipment() {
        // Negative types fail this test and so count as stackable.
        return type >= 0 && type <= 9;
    }

    /** The other wearables (types 16 and 19); the equip screen offers them beside equipment. */
    public final boolean isOtherWearable() {
        return type == 16 || type == 19;
    }

    /**
     * Any type other than 0-9, 16 and 19, including unknown types, counts as stackable.
     */
    public final boolean isStackable() {
        return !isEquipment() && !isOtherWearable();
    }

    /** Anything that wears down can be repaired. */
    public final boolean isRepairable() {
        return isEquipment() || isOtherWearable();
    }

    public final boolean isQuest() {
        return type == 12;
    }

    /** The shops buy back anything that has a price, quest items excepted. */
    public final boolean isSellable() {
        // A price of 0 or less is never sellable.
        return !isQuest() && price > 0;
    }

    public final boolean isGiftable() {
        return !isQuest();
    }

    public final boolean isUsable() {
        // Types 10, 11 and 18 only.
        return isInstantUse() || isTeleport() || needsPosition();
    }

    /** Used up at once; its effects are applied before the server answers. */
    public final boolean isInstantUse() {
        return type == 10;
    }

    public final boolean isTeleport() {
        return type == 11;
    }

    /** Sent with the player's position and answered by the server. */
    public final boolean needsPosition() {
        return type == 18;
    }

    /** Food a pet can be raised with. */
    public final boolean isPetFood() {
        return type == 20;
    }

    /** White for plain items and empty slots, then green, blue and purple by grade. */
    public static int getNameColor(Item2 item) {
        // Null and empty slots are white whatever their grade.
        if (item == null || item.itemId == 0) {
            return 0xFFFFFF;
        }
        switch (item.grade) {
        case 1:
            return 0x00FF00;
        case 2:
            return 0x3399FF;
        case 3:
            return 0xCC66FF;
        // Grade 0 and any grade outside 1-3 fall back to white.
        default:
            return 0xFFFFFF;
        }
    }
}
