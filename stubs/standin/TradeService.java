/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The trade job
 * area (the trade window, RankScreen): a trade is opened between two roles when a trade invitation
 * (kind 17, InviteService) is accepted. Each side puts in its offer (0x1100: i32 money, u8 n, n bag
 * indexes, n items), answered by 0x1101 (0 taken, 1 refused: no trade, money or items it does not
 * have), and the partner sees it as 0x1102 (i32 money, u8 n, n items). Then each side confirms or
 * cancels (0x1103, level 0 confirm, 1 cancel), answered by 0x1104; the partner gets 0x1105 (0
 * confirmed, 1 cancelled). Once both confirmed, the goods change hands and both get 0x1106 (0 done,
 * 1 failed: a bag too full). One of the world's own players trades plainly: it offers its first bag
 * item and no money once the other side has offered, and confirms once the other side has.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TradeService implements Service {
    /** world.ext key: the open trade of each role trading, by role id. */
    private static final String TRADES = "trade.open";

    static final class Trade {
        final Role[] sides;
        /** Each side's offer once put in: the money, then the bag indexes. */
        final int[][] offers = new int[2][];
        final boolean[] confirmed = new boolean[2];

        Trade(Role a, Role b) {
            sides = new Role[] {a, b};
        }

        int side(Role role) {
            return sides[0] == role ? 0 : 1;
        }
    }

    /** The world's own players carry a 号角 (item 4611) to trade. */
    public void start(World world) {
        for (Role r : world.roles.values()) {
            if (r.bot) {
                r.bag.add(world.item(4611, 1));
            }
        }
    }

    public boolean handle(Session s, Request r, Replies out) {
        if (r.slot != 0x1100 && r.slot != 0x1103) {
            return false;
        }
        Role role = s.role;
        Trade trade = role == null ? null : trades(s.world).get(role.id);
        if (r.slot == 0x1100) {
            offer(s, r, out, trade);
        } else if (trade == null) {
            out.add(0x1104, 1);
        } else if (r.level == 1) {
            close(s.world, trade);
            out.add(0x1104);
            Role partner = trade.sides[1 - trade.side(role)];
            s.server.push(partner, new Packet(0x1105, 1));
        } else {
            confirm(s, out, trade, role);
        }
        return true;
    }

    /** Whether the role is in a trade now. */
    static boolean trading(World world, Role role) {
        return trades(world).containsKey(role.id);
    }

    /** Opens a trade between the two roles. */
    static void open(World world, Role a, Role b) {
        Trade trade = new Trade(a, b);
        trades(world).put(a.id, trade);
        trades(world).put(b.id, trade);
    }

    private static void offer(Session s, Request r, Replies out, Trade trade) {
        Role role = s.role;
        int money = r.i32();
        int n = r.u8();
        int[] offer = new int[n + 1];
        offer[0] = money;
        boolean valid = trade != null && trade.offers[trade.side(role)] == null && money >= 0 && money <= role.money;
        for (int i = 0; i < n; i++) {
            int index = r.u8();
            offer[i + 1] = index;
            for (int j = 1; j <= i; j++) {
                valid &= offer[j] != index;
            }
            valid &= index < role.bag.size();
        }
        for (int i = 0; i < n && valid; i++) {
            Item it = r.item();
            Item own = role.bag.get(offer[i + 1]);
            valid = it.id == own.id && it.count == own.count;
        }
        if (!valid) {
            out.add(0x1101, 1);
            return;
        }
        int side = trade.side(role);
        trade.offers[side] = offer;
        out.add(0x1101);
        Role partner = trade.sides[1 - side];
        InviteService.send(s, out, partner, offerPacket(role, offer));
        if (partner.bot && trade.offers[1 - side] == null) {
            int[] botOffer = partner.bag.isEmpty() ? new int[] {0} : new int[] {0, 0};
            trade.offers[1 - side] = botOffer;
            out.add(offerPacket(partner, botOffer));
        }
    }

    /** 0x1102: the offer as the partner sees it. */
    private static Packet offerPacket(Role role, int[] offer) {
        Packet p = new Packet(0x1102).i32(offer[0]).u8(offer.length - 1);
        for (int i = 1; i < offer.length; i++) {
            p.item(role.bag.get(offer[i]));
        }
        return p;
    }

    private static void confirm(Session s, Replies out, Trade trade, Role role) {
        int side = trade.side(role);
        if (trade.offers[0] == null || trade.offers[1] == null) {
            out.add(0x1104, 1);
            return;
        }
        trade.confirmed[side] = true;
        out.add(0x1104);
        Role partner = trade.sides[1 - side];
        s.server.push(partner, new Packet(0x1105));
        if (partner.bot) {
            trade.confirmed[1 - side] = true;
            out.add(0x1105);
        }
        if (!trade.confirmed[1 - side]) {
            return;
        }
        close(s.world, trade);
        int result = exchange(trade) ? 0 : 1;
        for (Role r : trade.sides) {
            InviteService.send(s, out, r, new Packet(0x1106, result));
        }
    }

    /** Moves the goods of both offers; false, and nothing moved, when a bag cannot take them. */
    private static boolean exchange(Trade trade) {
        List<List<Item>> given = new ArrayList<List<Item>>();
        List<List<Item>> bags = new ArrayList<List<Item>>();
        for (int side = 0; side < 2; side++) {
            Role role = trade.sides[side];
            int[] offer = trade.offers[side];
            if (offer[0] > role.money) {
                return false;
            }
            List<Item> items = new ArrayList<Item>();
            List<Item> kept = new ArrayList<Item>();
            for (int i = 1; i < offer.length; i++) {
                items.add(role.bag.get(offer[i]));
            }
            // copies, so that a failed exchange leaves the bags as they were
            for (Item it : role.bag) {
                if (!items.contains(it)) {
                    kept.add(it.copy());
                }
            }
            given.add(items);
            bags.add(kept);
        }
        for (int side = 0; side < 2; side++) {
            for (Item it : given.get(1 - side)) {
                if (!ItemLists.fits(bags.get(side), ItemLists.BAG_SIZE, it)) {
                    return false;
                }
                ItemLists.add(bags.get(side), it);
            }
        }
        for (int side = 0; side < 2; side++) {
            Role role = trade.sides[side];
            role.bag.clear();
            role.bag.addAll(bags.get(side));
            role.money += trade.offers[1 - side][0] - trade.offers[side][0];
        }
        return true;
    }

    private static void close(World world, Trade trade) {
        for (Role r : trade.sides) {
            trades(world).remove(r.id);
        }
    }

    private static Map<Integer, Trade> trades(World world) {
        return world.ext(TRADES, HashMap::new);
    }
}
