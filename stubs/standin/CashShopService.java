/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The cash shop
 * job area (商店: the system menu's SysMenuPanel and PurchaseScreen): the goods of a category with
 * the role's 开天币 balance (0x2804 -> 0x2805) and buying (0x2800 -> 0x2801). The balance is kept per
 * role and starts at nothing; only recharging adds to it, and recharging bills through the phone
 * (the client's SMS billing, which the server never sees), so nothing here ever raises it.
 */
package standin;

public final class CashShopService implements Service {
    /** role.ext key: the role's 开天币 balance, {balance}. */
    static final String BALANCE = "cashshop.balance";

    /**
     * The goods of each category code PurchaseScreen sends (SysMenuPanel.getLastChoice): 1 技能,
     * 2 图纸, 3 消耗, 4 符咒, 5 矿石, 6 宝物, 7 特卖; sold one at a time (stackables in a count
     * chosen) at the server's price, in 开天币.
     */
    static final int[][] GOODS = {
        {},
        {9, 4608, 4609},
        {14},
        {3, 8, 15},
        {12, 13},
        {11},
        {4612, 4621, 4623, 4611},
        {4615, 4627},
    };

    public static int[] balance(Role role) {
        return role.ext(BALANCE, () -> new int[1]);
    }

    public boolean handle(Session s, Request r, Replies out) {
        if (r.slot != 0x2804 && r.slot != 0x2800) {
            return false;
        }
        Role role = s.role;
        if (role == null) {
            return true;
        }
        int category = r.u8();
        if (r.slot == 0x2804) {
            list(s.world, role, category, out);
        } else {
            out.add(0x2801, buy(s.world, role, category, r.item()));
        }
        return true;
    }

    /**
     * 0x2805: 0 with i32 the balance, u8 n, the n goods (count 1), then their n i32 prices; 1 no
     * such category.
     */
    private static void list(World world, Role role, int category, Replies out) {
        if (category < 1 || category >= GOODS.length) {
            out.add(0x2805, 1);
            return;
        }
        int[] ids = GOODS[category];
        Packet p = out.add(0x2805).i32(balance(role)[0]).u8(ids.length);
        for (int id : ids) {
            p.item(world.item(id, 1));
        }
        for (int id : ids) {
            p.i32(world.items.get(id).price);
        }
    }

    /**
     * 0x2800 (u8 category, the good with the count wanted) -> 0x2801: 0 bought, 1 not enough
     * 开天币, 2 the bag is full, 3 no such good. A stack costs count x price, anything else its price.
     */
    private static int buy(World world, Role role, int category, Item wanted) {
        if (category < 1 || category >= GOODS.length || !sells(GOODS[category], wanted.id)) {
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
        int[] balance = balance(role);
        if (balance[0] < cost) {
            return 1;
        }
        if (!ItemLists.fits(role.bag, ItemLists.BAG_SIZE, it)) {
            return 2;
        }
        balance[0] -= cost;
        ItemLists.add(role.bag, it);
        return 0;
    }

    private static boolean sells(int[] ids, int id) {
        for (int good : ids) {
            if (good == id) {
                return true;
            }
        }
        return false;
    }
}
