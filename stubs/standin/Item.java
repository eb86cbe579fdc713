/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. One item a role
 * holds, field for field the 28-byte record of PacketCodec (the client's Item2). What the client
 * knows of an item id (name, slots, requirements) is in its bin/item.bin; World.items holds the
 * server's copy of each id (type, durability, price, stats) that new items are made from.
 */
package standin;

public final class Item {
    public int id;
    /**
     * As the client reads it (Item2, CraftMenu...): 0-9 equipment (its kind of equip slot), 16 and
     * 19 other wearables, 10 used up at once, 11 teleport, 12 quest, 13 ore, 14 charm, 15 auxiliary,
     * 17 blueprint, 18 used with the position (skill books), 20 pet food; 21 (World's choice) none of
     * these, used by its id.
     */
    public int type;
    public int count = 1;
    public int durability;
    public int enhance;
    public int grade;
    public int variant;
    public int bonusType;
    public final int[] bonus = new int[2];
    public int price;
    public int minAttack;
    public int maxAttack;
    public int minMagicAttack;
    public int maxMagicAttack;
    public int defense;
    public int dodge;
    /** Effect kinds as UiPanel.buildItemDescription reads them (1 restore hp, 3 restore mp...). */
    public final int[] effectTypes = new int[2];
    public final int[] effectValues = new int[2];

    public Item copy() {
        Item it = new Item();
        it.id = id;
        it.type = type;
        it.count = count;
        it.durability = durability;
        it.enhance = enhance;
        it.grade = grade;
        it.variant = variant;
        it.bonusType = bonusType;
        it.bonus[0] = bonus[0];
        it.bonus[1] = bonus[1];
        it.price = price;
        it.minAttack = minAttack;
        it.maxAttack = maxAttack;
        it.minMagicAttack = minMagicAttack;
        it.maxMagicAttack = maxMagicAttack;
        it.defense = defense;
        it.dodge = dodge;
        for (int i = 0; i < 2; i++) {
            it.effectTypes[i] = effectTypes[i];
            it.effectValues[i] = effectValues[i];
        }
        return it;
    }
}
