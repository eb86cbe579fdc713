/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The NPC shop
 * job area (the shop NPC, type 1; ShopMenu, PurchaseMenu, SellPanel): the goods (0x8504 -> 0x8505),
 * buying (0x8500 -> 0x8501) and selling (0x8502 -> 0x8503). Every NPC request carries the NPC's
 * index in the map snapshot; the shop sells World.SHOP_GOODS at the server's prices and buys back
 * at the client's sell rate.
 */
package standin;

public final class NpcShopService implements Service {
    /** GameCanvas2.getSellRate: the percentage of an item's price paid when it is sold. */
    static final int SELL_RATE = 50;

    public boolean handle(Session s, Request r, Replies out) {
        if (r.slot != 0x8504 && r.slot != 0x8500 && r.slot != 0x8502) {
            return false;
        }
        Role role = s.role;
        if (role == null) {
            return true;
        }
        boolean shop = npc(s.world, role, r.i16(), 1) != null;
        if (r.slot == 0x8504) {
            goods(s.world, shop, out);
        } else if (r.slot == 0x8500) {
            r.u8();
            out.add(0x8501, shop ? buy(s.world, role, r.item()) : 3);
        } else {
            int index = r.u8();
            out.add(0x8503, shop ? sell(s.world, role, index, r.item()) : 1);
        }
        return true;
    }

    /**
     * The NPC at the index of the snapshot of the role's map (the key of every NPC request) when
     * it is of the type; null otherwise.
     */
    static GameMap.Npc npc(World world, Role role, int key, int type) {
        GameMap map = world.map(role.mapId);
        if (key < 0 || key >= map.npcs.size() || map.npcs.get(key).type != type) {
            return null;
        }
        return map.npcs.get(key);
    }

    /** 0x8505: u8 n, n items of count 1 at the server's prices; none from anyone but a shop. */
    private static void goods(World world, boolean shop, Replies out) {
        Packet p = out.add(0x8505);
        if (!shop) {
            p.u8(0);
            return;
        }
        p.u8(World.SHOP_GOODS.length);
        for (int id : World.SHOP_GOODS) {
            p.item(world.item(id, 1));
        }
    }

    /**
     * 0x8500 (i16 npc, u8 flag, the good with the count wanted) -> 0x8501: 0 bought, 1 not enough
     * money, 2 the bag is full, 3 no such good. A stack costs count x price, anything else its
     * price.
     */
    private static int buy(World world, Role role, Item wanted) {
        if (!sells(wanted.id)) {
            return 3;
        }
        Item it = world.item(wanted.id, 1);
        if (ItemLists.stackable(it)) {
            if (wanted.count < 1 || wanted.count > ItemLists.STACK) {
                return 3;
            }
            it.count = wanted.count;
        }
        int cost = ItemLists.stackable(it) ? it.count * it.price : it.price;
        if (role.money < cost) {
            return 1;
        }
        if (!ItemLists.fits(role.bag, ItemLists.BAG_SIZE, it)) {
            return 2;
        }
        role.money -= cost;
        ItemLists.add(role.bag, it);
        return 0;
    }

    private static boolean sells(int id) {
        for (int good : World.SHOP_GOODS) {
            if (good == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * 0x8502 (i16 npc, u8 bag index, the item with the count sold) -> 0x8503: 0 sold, 1 refused
     * (not that item, too few, a quest item or one without a price). Paid as SellPanel credits it:
     * price x rate% x durability / maximum durability (the server copy's), times the count of a
     * stack.
     */
    private static int sell(World world, Role role, int index, Item sold) {
        Item held = ItemLists.at(role.bag, index, sold.id, sold.count);
        if (held == null || held.type == 12 || held.price <= 0) {
            return 1;
        }
        int max = world.items.get(held.id).durability;
        int durability = held.durability;
        if (max == 0) {
            max = 1;
            durability = 1;
        }
        int count = ItemLists.stackable(held) ? sold.count : 1;
        int paid = held.price * SELL_RATE * durability / (100 * max) * count;
        ItemLists.take(role.bag, index, held.id, count);
        role.money += paid;
        return 0;
    }
}
