/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The equipment
 * NPC's job area (type 6, 装备师): refining with 女娲晶石 (0x8D01 -> 0x8D02) and tempering a +9
 * equipment with 淬炼石 (0x8D09 -> 0x8D0A), upgrading an equipment to the next one with a 盘古晶石
 * (0x8D03 -> 0x8D04) or with money (the costs 0x8D05 -> 0x8D06, the upgrade 0x8D07 -> 0x8D08). The
 * equipment and the stone are named by their bag index and checked against the bag.
 */
package standin;

public final class EquipmentNpcService implements Service {
    /** The upgrades: {from id, to id, the level of the from item (its item.bin level), money cost}. */
    static final int[][] UPGRADES = {{1, 4, 1, 300}};
    static final int TOP_REFINE = 9;

    public boolean handle(Session s, Request r, Replies out) {
        int slot = r.slot;
        if (slot != 0x8D01 && slot != 0x8D09 && slot != 0x8D03 && slot != 0x8D05 && slot != 0x8D07) {
            return false;
        }
        Role role = s.role;
        if (role == null) {
            return true;
        }
        boolean npc = NpcShopService.npc(s.world, role, r.i16(), 6) != null;
        if (slot == 0x8D05) {
            costs(npc, out);
            return true;
        }
        int index = r.u8();
        Item equip = r.item();
        if (slot == 0x8D07) {
            moneyUpgrade(s.world, role, npc, index, equip, out);
            return true;
        }
        int stoneIndex = r.u8();
        Item stone = r.item();
        Item held = npc ? ItemLists.at(role.bag, index, equip.id, 1) : null;
        Item stoneHeld = ItemLists.at(role.bag, stoneIndex, stone.id, 1);
        if (slot == 0x8D03) {
            gemUpgrade(s.world, role, index, held, stoneIndex, stoneHeld, out);
        } else {
            refine(s.world, role, slot == 0x8D09, index, held, stoneIndex, stoneHeld, out);
        }
        return true;
    }

    /**
     * 0x8D01 / 0x8D09 (i16 npc, u8 bag index, the equipment, u8 bag index, the stone) -> 0x8D02 /
     * 0x8D0A: 0 and the item; 1 failed (the stone is gone); 2 no equipment there; 3 not the stone;
     * 4 at the top already; 5 not refinable this way; 6 failed and the item one level lower.
     * Refining (女娲晶石 4620/4621) raises the "+N" below +9, with a chance of (10 - N) in 10; a
     * miss from +5 up costs a level. Tempering (淬炼石 4642) takes a +9 item one grade up.
     */
    private static void refine(World world, Role role, boolean temper, int index, Item held, int stoneIndex,
            Item stone, Replies out) {
        int reply = temper ? 0x8D0A : 0x8D02;
        int result;
        Item made = null;
        if (held == null || !ItemLists.equipment(held)) {
            result = 2;
        } else if (stone == null || (temper ? stone.id != 4642 : stone.id != 4620 && stone.id != 4621)) {
            result = 3;
        } else if (temper) {
            if (held.enhance < TOP_REFINE) {
                result = 5;
            } else if (held.grade >= 3) {
                result = 4;
            } else {
                made = better(held);
                made.grade++;
                result = 0;
            }
        } else if (held.enhance >= TOP_REFINE) {
            result = 4;
        } else if (world.random.nextInt(10) < 10 - held.enhance) {
            made = better(held);
            made.enhance++;
            result = 0;
        } else if (held.enhance >= 5) {
            made = held.copy();
            made.enhance--;
            result = 6;
        } else {
            result = 1;
        }
        if (result == 0 || result == 1 || result == 6) {
            if (made != null) {
                role.bag.set(index, made);
            }
            ItemLists.take(role.bag, stoneIndex, stone.id, 1);
        }
        Packet p = out.add(reply, result);
        if (made != null) {
            p.item(made);
        }
    }

    /** The item with each of its stats one higher. */
    private static Item better(Item it) {
        Item b = it.copy();
        b.minAttack += b.minAttack > 0 ? 1 : 0;
        b.maxAttack += b.maxAttack > 0 ? 1 : 0;
        b.minMagicAttack += b.minMagicAttack > 0 ? 1 : 0;
        b.maxMagicAttack += b.maxMagicAttack > 0 ? 1 : 0;
        b.defense += b.defense > 0 ? 1 : 0;
        b.dodge += b.dodge > 0 ? 1 : 0;
        return b;
    }

    /** The upgrade of the item id, or null. */
    private static int[] upgrade(int id) {
        for (int[] u : UPGRADES) {
            if (u[0] == id) {
                return u;
            }
        }
        return null;
    }

    /** The next equipment: a new one of the upgrade's id that keeps the item's "+N" and grade. */
    private static Item upgraded(World world, Item held, int[] u) {
        Item made = world.item(u[1], 1);
        made.enhance = held.enhance;
        made.grade = Math.max(made.grade, held.grade);
        return made;
    }

    /**
     * 0x8D03 (i16 npc, u8 bag index, the equipment, u8 bag index, the gem) -> 0x8D04: 0 and the
     * new equipment (the gem is used up), 2 no equipment there, 3 not a gem (盘古晶石 4622/4623),
     * 4 the equipment has no upgrade.
     */
    private static void gemUpgrade(World world, Role role, int index, Item held, int gemIndex, Item gem, Replies out) {
        int[] u = held == null ? null : upgrade(held.id);
        if (held == null || !ItemLists.equipment(held)) {
            out.add(0x8D04, 2);
        } else if (gem == null || gem.id != 4622 && gem.id != 4623) {
            out.add(0x8D04, 3);
        } else if (u == null) {
            out.add(0x8D04, 4);
        } else {
            Item made = upgraded(world, held, u);
            role.bag.set(index, made);
            ItemLists.take(role.bag, gemIndex, gem.id, 1);
            out.add(0x8D04, 0).item(made);
        }
    }

    /** 0x8D05 (i16 npc) -> 0x8D06: u8 n, per upgrade u8 the level of the equipment, i32 its cost. */
    private static void costs(boolean npc, Replies out) {
        Packet p = out.add(0x8D06).u8(npc ? UPGRADES.length : 0);
        for (int i = 0; npc && i < UPGRADES.length; i++) {
            p.u8(UPGRADES[i][2]).i32(UPGRADES[i][3]);
        }
    }

    /**
     * 0x8D07 (i16 npc, u8 bag index, the equipment) -> 0x8D08: 0, i32 the money left, the new
     * equipment; 2 no equipment there; 3 not enough money; 4 the equipment has no upgrade.
     */
    private static void moneyUpgrade(World world, Role role, boolean npc, int index, Item equip, Replies out) {
        Item held = npc ? ItemLists.at(role.bag, index, equip.id, 1) : null;
        int[] u = held == null ? null : upgrade(held.id);
        if (held == null || !ItemLists.equipment(held)) {
            out.add(0x8D08, 2);
        } else if (u == null) {
            out.add(0x8D08, 4);
        } else if (role.money < u[3]) {
            out.add(0x8D08, 3);
        } else {
            role.money -= u[3];
            Item made = upgraded(world, held, u);
            role.bag.set(index, made);
            out.add(0x8D08, 0).i32(role.money).item(made);
        }
    }
}
