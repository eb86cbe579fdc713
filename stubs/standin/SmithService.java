/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The smith job
 * area (the smith NPC, type 3: NpcMenu's 合成 and 修理; the equipment NPC, type 6, opens the same
 * craft screen with its crystal slots): repairing bag or worn items (0x8C01 -> 0x8C02) and crafting
 * (0x8400 -> 0x8401). Costs are computed as the client quotes them, and the materials used up are
 * the ones CraftMenu takes out of its own bag, so that both bags stay alike.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class SmithService implements Service {
    /** 3 铁矿石 (slot 0) and 戒指图纸 (slot 3), and a fee, make a 铜戒指; 火符 / 灵砂 raise its grade. */
    static final int ORE = 11;
    static final int CHARM = 12;
    static final int SAND = 13;
    static final int RING_PLAN = 14;
    static final int RING = 7;
    static final int CRAFT_FEE = 50;
    /** 女娲晶石, 盘古晶石 and 黑钻原石 with an equipment (below +9), and a fee, give the equipment +1. */
    static final int NUWA = 4621;
    static final int PANGU = 4623;
    static final int BLACK_DIAMOND = 3845;
    static final int CRYSTAL_FEE = 100;

    public boolean handle(Session s, Request r, Replies out) {
        if (r.slot != 0x8C01 && r.slot != 0x8400) {
            return false;
        }
        Role role = s.role;
        if (role == null) {
            return true;
        }
        int key = r.i16();
        if (r.slot == 0x8C01) {
            boolean smith = NpcShopService.npc(s.world, role, key, 3) != null;
            int scope = r.u8();
            int where = r.u8();
            int slot = r.u8();
            out.add(0x8C02, smith ? repair(s.world, role, scope, where == 1, slot) : 2);
        } else {
            boolean smith = NpcShopService.npc(s.world, role, key, 3) != null
                    || NpcShopService.npc(s.world, role, key, 6) != null;
            int[] indexes = new int[4];
            Item[] items = new Item[4];
            for (int i = 0; i < 4; i++) {
                indexes[i] = r.i8();
            }
            for (int i = 0; i < 4; i++) {
                items[i] = r.item();
            }
            craft(s.world, role, smith, indexes, items, out);
        }
        return true;
    }

    // ------------------------------------------------------------------ repair

    /**
     * 0x8C01 (i16 npc, u8 scope: 0 the one item, 1 all; u8 1 bag / 0 worn; u8 bag index or equip
     * slot) -> 0x8C02: 0 repaired (durability back to the maximum, the cost paid), 1 not enough
     * money, 2 not repairable. Each item costs price x 30% x the durability lost / the maximum,
     * as UiPanel.getRepairPrice quotes it.
     */
    private static int repair(World world, Role role, int scope, boolean bag, int slot) {
        List<Item> targets = new ArrayList<Item>();
        if (scope == 0) {
            Item it = bag ? (slot < role.bag.size() ? role.bag.get(slot) : null)
                    : (slot < role.equipment.length ? role.equipment[slot] : null);
            if (it == null || !ItemLists.wearable(it)) {
                return 2;
            }
            targets.add(it);
        } else {
            for (Item it : bag ? role.bag.toArray(new Item[0]) : role.equipment) {
                if (it != null && it.id != 0 && ItemLists.wearable(it)) {
                    targets.add(it);
                }
            }
        }
        int cost = 0;
        for (Item it : targets) {
            int max = world.items.get(it.id).durability;
            if (max == 0) {
                return 2;
            }
            cost += it.price * (max - it.durability) * 30 / (max * 100);
        }
        if (role.money < cost) {
            return 1;
        }
        for (Item it : targets) {
            it.durability = world.items.get(it.id).durability;
        }
        role.money -= cost;
        return 0;
    }

    // ------------------------------------------------------------------ craft

    /**
     * 0x8400 (i16 npc, 4 x i8 bag index (-1 empty), 4 x item with the count put in) -> 0x8401: 0
     * and the item made; 1 too few materials; 2 no blueprint; 4 no room in the bag; 5 and the money
     * needed; 6 materials that fit no recipe; then always i32 the money afterwards. Slots 0-3 hold
     * 矿石, 符咒, 辅助, 图纸, or in the crystal mode 女娲晶石, 盘古晶石, 黑钻原石, 装备.
     */
    private static void craft(World world, Role role, boolean smith, int[] indexes, Item[] items, Replies out) {
        Item[] held = new Item[4];
        boolean enough = true;
        for (int i = 0; i < 4; i++) {
            if (indexes[i] >= 0) {
                held[i] = ItemLists.at(role.bag, indexes[i], items[i].id, items[i].count);
                enough &= held[i] != null;
            }
        }
        int result;
        int fee = 0;
        Item made = null;
        if (!smith) {
            result = 6;
        } else if (!enough) {
            result = 1;
        } else if (held[0] != null && held[0].id == NUWA) {
            // the crystal mode: all four, the equipment below +9
            if (held[1] == null || held[1].id != PANGU || held[2] == null || held[2].id != BLACK_DIAMOND
                    || held[3] == null || !ItemLists.equipment(held[3]) || held[3].enhance >= 9) {
                result = 6;
            } else {
                fee = CRYSTAL_FEE;
                made = held[3].copy();
                made.enhance++;
                result = 0;
            }
        } else if (held[3] == null || held[3].id != RING_PLAN) {
            result = 2;
        } else if (held[0] == null || held[0].id != ORE
                || held[1] != null && held[1].id != CHARM || held[2] != null && held[2].id != SAND) {
            result = 6;
        } else if (items[0].count < 3) {
            result = 1;
        } else {
            fee = CRAFT_FEE;
            made = world.item(RING, 1);
            made.grade = Math.min(3, made.grade + (held[1] != null ? 1 : 0) + (held[2] != null ? 1 : 0));
            result = 0;
        }
        if (result == 0 && role.money < fee) {
            out.add(0x8401, 5).i32(fee).i32(role.money);
            return;
        }
        if (result == 0) {
            List<Item> after = new ArrayList<Item>();
            for (Item it : role.bag) {
                after.add(it.copy());
            }
            use(after, indexes, items);
            if (!ItemLists.fits(after, ItemLists.BAG_SIZE, made)) {
                result = 4;
            } else {
                use(role.bag, indexes, items);
                ItemLists.add(role.bag, made);
                role.money -= fee;
            }
        }
        Packet p = out.add(0x8401, result);
        if (result == 0) {
            p.item(made);
        }
        p.i32(role.money);
    }

    /**
     * Takes the slots' materials out of the bag as CraftMenu does on success: each slot its count
     * (an equipment itself), but slot 0 in threes (8 use 6; so the one 女娲晶石 of the crystal
     * mode stays), unless it is alone and holds 4620 or 4622; then the emptied places close up.
     */
    private static void use(List<Item> bag, int[] indexes, Item[] items) {
        boolean alone = indexes[0] >= 0 && indexes[1] < 0 && indexes[2] < 0 && indexes[3] < 0
                && (items[0].id == 4620 || items[0].id == 4622);
        for (int i = 0; i < 4; i++) {
            if (indexes[i] < 0) {
                continue;
            }
            Item it = bag.get(indexes[i]);
            int count = items[i].count;
            if (i == 0 && !alone) {
                count -= count % 3;
            }
            if (!ItemLists.stackable(it)) {
                bag.set(indexes[i], null);
            } else {
                it.count -= count;
                if (it.count <= 0) {
                    bag.set(indexes[i], null);
                }
            }
        }
        bag.removeIf(Objects::isNull);
    }
}
