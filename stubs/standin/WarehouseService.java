/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The warehouse
 * job area (the warehouse NPC, type 2; StorageMenu and GameCanvas2's deposit screen 9): taking an
 * item out into the bag or discarding it (0x8B10 -> 0x8B11), and putting a bag item in (0x1524,
 * answered by the bag as the server has it, 0x1525). Role.warehouse is the role's locker.
 */
package standin;

public final class WarehouseService implements Service {
    public boolean handle(Session s, Request r, Replies out) {
        if (r.slot != 0x8B10 && r.slot != 0x1524) {
            return false;
        }
        Role role = s.role;
        if (role == null) {
            return true;
        }
        if (r.slot == 0x8B10) {
            boolean locker = NpcShopService.npc(s.world, role, r.i16(), 2) != null;
            int kind = r.u8();
            int slot = r.u8();
            out.add(0x8B11, locker ? move(role, kind, slot, r.item()) : 2);
        } else {
            deposit(role, r.u8(), r.item(), out);
        }
        return true;
    }

    /**
     * 0x8B10 (i16 npc, u8 kind: 1 take out, 2 discard; u8 warehouse slot; the item with the count
     * moved) -> 0x8B11: 0 done, 1 the bag is full, 2 no such item.
     */
    private static int move(Role role, int kind, int slot, Item moved) {
        Item held = ItemLists.at(role.warehouse, slot, moved.id, moved.count);
        if (held == null || kind != 1 && kind != 2) {
            return 2;
        }
        int count = ItemLists.stackable(held) ? moved.count : 1;
        if (kind == 1) {
            Item out = held.copy();
            out.count = count;
            if (!ItemLists.fits(role.bag, ItemLists.BAG_SIZE, out)) {
                return 1;
            }
            ItemLists.add(role.bag, out);
        }
        ItemLists.take(role.warehouse, slot, held.id, count);
        return 0;
    }

    /**
     * 0x1524 (u8 bag index, the item with the count put in): moves it from the bag into the
     * warehouse when it holds that much and the warehouse has room; the answer is the bag either
     * way (0x1525, level 1), which the client loads over its own.
     */
    private static void deposit(Role role, int index, Item put, Replies out) {
        Item held = ItemLists.at(role.bag, index, put.id, put.count);
        if (held != null) {
            Item in = held.copy();
            in.count = ItemLists.stackable(held) ? put.count : 1;
            if (ItemLists.fits(role.warehouse, ItemLists.WAREHOUSE_SIZE, in)) {
                ItemLists.take(role.bag, index, held.id, in.count);
                ItemLists.add(role.warehouse, in);
            }
        }
        out.add(ItemLists.bag(role));
    }
}
