/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The consignment
 * market job area (寄售: the system menu's ShopController): the goods of one of seven shelves
 * (0x3007 -> 0x3008), buying (0x3003 -> 0x3004; the seller gets the price and, when online, the sold
 * notice 0x300B), putting a bag item on sale for a fee (0x3001 -> 0x3002), the role's own goods
 * (0x3009 -> 0x3006) and taking one back into the bag (0x3005 -> 0x300A). Goods unsold after
 * MINUTES minutes go back to the seller's warehouse, or are lost when it is full. The result code
 * goes in the reply's level, as ShopController's message tables read it.
 */
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MarketService implements Service {
    /** world.ext key: the goods on sale. */
    static final String GOODS = "market.goods";
    /** How long goods stay on sale (ShopController sends it with each listing). */
    static final int MINUTES = 30;
    /** Goods one shelf holds, and goods one role may have on sale. */
    static final int SHELF_SIZE = 40;
    static final int PER_ROLE = 5;

    /** One good on sale. */
    public static final class Good {
        public final int id;
        public final Role seller;
        public final Item item;
        public final int price;
        public final int fee;
        public final int shelf;
        public final long until;

        Good(int id, Role seller, Item item, int price, int fee, long until) {
            this.id = id;
            this.seller = seller;
            this.item = item;
            this.price = price;
            this.fee = fee;
            this.shelf = shelf(item);
            this.until = until;
        }
    }

    /** The market: the goods in the order they were put on sale. */
    public static final class Goods {
        public final List<Good> list = new ArrayList<Good>();
        private int nextId = 1;

        public Good byId(int id) {
            for (Good g : list) {
                if (g.id == id) {
                    return g;
                }
            }
            return null;
        }

        Good add(Role seller, Item item, int price, int fee, long until) {
            Good g = new Good(nextId++, seller, item, price, fee, until);
            list.add(g);
            return g;
        }
    }

    public static Goods goods(World world) {
        return world.ext(GOODS, Goods::new);
    }

    /**
     * Which of the seven shelves (ShopController's item grid) an item goes on: 0 weapons, 1 armour
     * (helmet, armour, shoes, bracers), 2 jewellery and the other wearables, 3 what is used up
     * (potions, scrolls, skill books, pet food), 4 crafting stuff (ore, charms, auxiliaries,
     * blueprints), 5 gems, keys and tokens (used by id), 6 anything else.
     */
    static int shelf(Item it) {
        int t = it.type;
        if (t == 0) {
            return 0;
        } else if (t >= 1 && t <= 4) {
            return 1;
        } else if (t >= 5 && t <= 9 || t == 16 || t == 19) {
            return 2;
        } else if (t == 10 || t == 11 || t == 18 || t == 20) {
            return 3;
        } else if (t == 13 || t == 14 || t == 15 || t == 17) {
            return 4;
        } else if (t == 21) {
            return 5;
        }
        return 6;
    }

    /** ShopController's fee: a twentieth of the price, kept between 500 and 10000. */
    static int fee(int price) {
        return Math.max(500, Math.min(10000, price / 20));
    }

    /** What 小明, one of the world's own players, has on sale: potions, a ring and a dear sword. */
    public void start(World world) {
        Role seller = world.roleNamed("小明");
        Goods goods = goods(world);
        long until = Long.MAX_VALUE;
        goods.add(seller, world.item(3, 5), 60, fee(60), until);
        goods.add(seller, world.item(7, 1), 300, fee(300), until);
        goods.add(seller, world.item(4, 1), 50000, fee(50000), until);
    }

    public boolean handle(Session s, Request r, Replies out) {
        int slot = r.slot;
        if (slot != 0x3001 && slot != 0x3003 && slot != 0x3005 && slot != 0x3007 && slot != 0x3009) {
            return false;
        }
        Role role = s.role;
        if (role == null) {
            return true;
        }
        Goods goods = goods(s.world);
        expire(goods);
        switch (slot) {
        case 0x3007:
            r.u8();
            list(goods, r.u8(), null, 0x3008, out);
            break;
        case 0x3009:
            list(goods, -1, role, 0x3006, out);
            break;
        case 0x3003: {
            Good g = goods.byId(r.u16());
            buy(s, role, goods, g, out);
            break;
        }
        case 0x3005: {
            Good g = goods.byId(r.u16());
            takeBack(role, goods, g, out);
            break;
        }
        default: {
            int index = r.u8();
            Item it = r.item();
            int price = r.i32();
            r.i16();
            sell(role, goods, index, it, price, out);
            break;
        }
        }
        return true;
    }

    /** Goods past their time go back to the seller's warehouse, or are lost when it is full. */
    private static void expire(Goods goods) {
        long now = System.currentTimeMillis();
        for (Iterator<Good> i = goods.list.iterator(); i.hasNext(); ) {
            Good g = i.next();
            if (g.until <= now) {
                i.remove();
                if (ItemLists.fits(g.seller.warehouse, ItemLists.WAREHOUSE_SIZE, g.item)) {
                    ItemLists.add(g.seller.warehouse, g.item);
                }
            }
        }
    }

    /**
     * 0x3008 (one shelf) and 0x3006 (the role's own goods), level 0: u8 n, per good i16 id, the
     * item, txt title, i32 price, i32 fee, txt seller, i16 and i16 (the level bounds, unused).
     */
    private static void list(Goods goods, int shelf, Role seller, int slot, Replies out) {
        List<Good> shown = new ArrayList<Good>();
        for (Good g : goods.list) {
            if (seller == null ? g.shelf == shelf : g.seller == seller) {
                shown.add(g);
            }
        }
        int n = Math.min(shown.size(), SHELF_SIZE);
        Packet p = out.add(slot).u8(n);
        for (int i = 0; i < n; i++) {
            Good g = shown.get(i);
            p.i16(g.id).item(g.item).txt("").i32(g.price).i32(g.fee).txt(g.seller.name).i16(0).i16(0);
        }
    }

    /**
     * 0x3003 (i16 good id, the item) -> 0x3004: 0 with i32 the money left, 1 already sold, 2 not
     * enough money, 3 the bag is full. The seller is paid and told (0x300B: the item, i32 its money).
     */
    private static void buy(Session s, Role role, Goods goods, Good g, Replies out) {
        if (g == null) {
            out.add(0x3004, 1);
        } else if (role.money < g.price) {
            out.add(0x3004, 2);
        } else if (!ItemLists.fits(role.bag, ItemLists.BAG_SIZE, g.item)) {
            out.add(0x3004, 3);
        } else {
            goods.list.remove(g);
            role.money -= g.price;
            ItemLists.add(role.bag, g.item);
            g.seller.money += g.price;
            s.server.push(g.seller, new Packet(0x300B).item(g.item).i32(g.seller.money));
            out.add(0x3004).i32(role.money);
        }
    }

    /**
     * 0x3001 (u8 bag index, the item with the count put on sale, i32 price, i16 minutes) -> 0x3002:
     * 0 with i32 the money left after the fee, 1 the shelf is full, 2 no such item in the bag (or
     * one that can't be sold), 3 not enough money for the fee, 4 the role has PER_ROLE goods on sale.
     */
    private static void sell(Role role, Goods goods, int index, Item it, int price, Replies out) {
        Item held = ItemLists.at(role.bag, index, it.id, it.count);
        int fee = fee(price);
        int onShelf = 0;
        int own = 0;
        for (Good g : goods.list) {
            onShelf += held != null && g.shelf == shelf(held) ? 1 : 0;
            own += g.seller == role ? 1 : 0;
        }
        if (held == null || held.type == 12 || held.price <= 0 || price <= 0) {
            out.add(0x3002, 2);
        } else if (onShelf >= SHELF_SIZE) {
            out.add(0x3002, 1);
        } else if (role.money < fee) {
            out.add(0x3002, 3);
        } else if (own >= PER_ROLE) {
            out.add(0x3002, 4);
        } else {
            Item taken = ItemLists.take(role.bag, index, held.id, it.count);
            role.money -= fee;
            goods.add(role, taken, price, fee, System.currentTimeMillis() + MINUTES * 60000L);
            out.add(0x3002).i32(role.money);
        }
    }

    /**
     * 0x3005 (i16 good id, the item) -> 0x300A: 0 with the item, back in the bag; 1 already sold (or
     * not the role's); 2 no room for it.
     */
    private static void takeBack(Role role, Goods goods, Good g, Replies out) {
        if (g == null || g.seller != role) {
            out.add(0x300A, 1);
        } else if (!ItemLists.fits(role.bag, ItemLists.BAG_SIZE, g.item)) {
            out.add(0x300A, 2);
        } else {
            goods.list.remove(g);
            ItemLists.add(role.bag, g.item);
            out.add(0x300A).item(g.item);
        }
    }
}
