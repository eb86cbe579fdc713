/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The item rules
 * the NPC areas (shop, warehouse, smith, equipment) apply to a role's bag and warehouse, the same
 * rules the client applies to its own copy (GameState2.addItem, reduceItemAt, isBagFull), so that
 * both stay alike: equipment never stacks; other items stack by id and variant up to 99.
 */
package standin;

import java.util.List;

final class ItemLists {
    /** GameState2.bagItems and warehouseItems. */
    static final int BAG_SIZE = 40;
    static final int WAREHOUSE_SIZE = 50;
    static final int STACK = 99;

    private ItemLists() {
    }

    /** Item2.isStackable: everything but equipment (0-9) and the other wearables (16, 19). */
    static boolean stackable(Item it) {
        return !(it.type >= 0 && it.type <= 9 || it.type == 16 || it.type == 19);
    }

    /** Item2.isRepairable. */
    static boolean wearable(Item it) {
        return !stackable(it);
    }

    /** Item2.isEquipment: worn in one of the equip slots. */
    static boolean equipment(Item it) {
        return it.type >= 0 && it.type <= 9;
    }

    /** Whether the item fits into the list: a free slot, or room in its stacks. */
    static boolean fits(List<Item> list, int size, Item it) {
        if (list.size() < size) {
            return true;
        }
        if (!stackable(it)) {
            return false;
        }
        int room = 0;
        for (Item held : list) {
            if (held.id == it.id && held.variant == it.variant) {
                room += STACK - held.count;
            }
        }
        return room >= it.count;
    }

    /**
     * Adds the item: a stackable one tops up the stacks of its id and variant to 99 first, the rest
     * takes a new slot. Call fits first.
     */
    static void add(List<Item> list, Item it) {
        Item rest = it.copy();
        if (stackable(rest)) {
            for (Item held : list) {
                if (rest.count > 0 && held.id == rest.id && held.variant == rest.variant) {
                    int moved = Math.min(STACK - held.count, rest.count);
                    held.count += moved;
                    rest.count -= moved;
                }
            }
            if (rest.count == 0) {
                return;
            }
        }
        list.add(rest);
    }

    /**
     * Takes count of the item at the index (the whole item when it does not stack) and returns
     * what was taken, or null when the index holds no such item or fewer than count.
     */
    static Item take(List<Item> list, int index, int id, int count) {
        if (index < 0 || index >= list.size() || list.get(index).id != id) {
            return null;
        }
        Item held = list.get(index);
        if (!stackable(held)) {
            list.remove(index);
            return held;
        }
        if (count <= 0 || count > held.count) {
            return null;
        }
        Item taken = held.copy();
        taken.count = count;
        held.count -= count;
        if (held.count == 0) {
            list.remove(index);
        }
        return taken;
    }

    /** The item at the index when it has the id and at least count of it; else null. */
    static Item at(List<Item> list, int index, int id, int count) {
        if (index < 0 || index >= list.size()) {
            return null;
        }
        Item held = list.get(index);
        if (held.id != id || stackable(held) && (count <= 0 || count > held.count)) {
            return null;
        }
        return held;
    }

    /** The 0x1525 bag reload (level 1): u8 n, n items. */
    static Packet bag(Role role) {
        Packet p = new Packet(0x1525, 1).u8(role.bag.size());
        for (Item it : role.bag) {
            p.item(it);
        }
        return p;
    }
}
