/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The city siege
 * job area (the city NPC, type 9: 凤凰城): the city's lord and the war memo (0x9009 -> 0x900A), the
 * siege qualification ranking (0x900B -> 0x900C), a guild leader's siege application (0x9010 ->
 * 0x9011) and siege flags (0x9001 -> 0x9002), the lord's tax (0x9003 -> 0x9004) and tribute (0x9005
 * -> 0x9006, claimed with 0x9007 -> 0x9008), and entering the war map (0x900D -> 0x900E). The lord is
 * the guild of GuildService that holds the city, and its leader acts for it; the applicants are
 * ranked by the flags they handed in. The challenger is named at 20:00 from the ranking; this
 * stand-in's world has no war map and never holds the war, so no challenger is named and the war
 * map is never open. The result code goes in the reply's level, as the city screens read it.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CityService implements Service {
    /** world.ext key: the city. */
    static final String CITY = "city.state";
    /** What applying costs (SiegeApplyPage takes the same from the client's money). */
    static final int APPLY_COST = 500;
    /** SiegeFlagMenu's limit for one hand-in. */
    static final int MAX_FLAGS = 99;
    /** The siege flag (攻城令旗). */
    static final int FLAG = 3295;
    static final int DAY_MS = 24 * 3600 * 1000;

    /** 凤凰城. */
    public static final class City {
        public final int id = 1;
        /** The name of the lord's guild (GuildService), "" for none. */
        public String lord = "";
        /** When the lord took the city; tribute comes by the days held. */
        public long since;
        /** The tax gathered for the lord since it was last collected. */
        public int tax;
        /** The day (since the epoch) the tribute was last claimed, -1 never. */
        public long tributeDay = -1;
        /** Applicant guild id -> the flags it handed in, in applying order. */
        public final Map<Integer, Integer> applicants = new LinkedHashMap<Integer, Integer>();
        /** Guilds that lost a siege of the city and may not apply again. */
        public final List<Integer> losers = new ArrayList<Integer>();
    }

    /** The tribute: {item id, count} each day held, and the bonus once the city is held BONUS_DAYS. */
    static final int[][] TRIBUTE = {{4621, 2}, {4623, 1}};
    static final int BONUS_DAYS = 7;
    static final int[][] BONUS = {{4612, 1}};
    /** Money and experience of a claimed tribute. */
    static final int TRIBUTE_MONEY = 2000;
    static final int TRIBUTE_EXP = 100;

    public static City city(World world) {
        return world.ext(CITY, City::new);
    }

    /** 青龙帮, the guild of the world's own 小明, has held the city for three days and gathered tax. */
    public void start(World world) {
        City city = city(world);
        city.lord = "青龙帮";
        city.since = System.currentTimeMillis() - 3L * DAY_MS;
        city.tax = 5000;
    }

    public boolean handle(Session s, Request r, Replies out) {
        int slot = r.slot;
        if (slot != 0x9001 && slot != 0x9003 && slot != 0x9005 && slot != 0x9007 && slot != 0x9009 && slot != 0x900B
                && slot != 0x900D && slot != 0x9010) {
            return false;
        }
        Role role = s.role;
        if (role == null) {
            return true;
        }
        City city = city(s.world);
        GuildService.Guild lord = GuildService.guilds(s.world).byName(city.lord);
        GuildService.Guild own = role.guildId > 0 ? GuildService.guilds(s.world).byId(role.guildId) : null;
        if (own != null && !own.founded) {
            own = null;
        }
        boolean leader = own != null && own.leaderId == role.id;
        boolean isLord = leader && own == lord;
        switch (slot) {
        case 0x9009:
            info(s.world, city, lord, out);
            break;
        case 0x900B:
            ranking(s.world, city, out);
            break;
        case 0x9010:
            apply(role, city, own, leader, lord, out);
            break;
        case 0x9001:
            flags(s, role, city, own, leader, lord, r.u8(), out);
            break;
        case 0x9003:
            tax(role, city, isLord, out);
            break;
        case 0x9005:
            tribute(city, isLord, out);
            break;
        case 0x9007:
            claim(s, role, city, isLord, out);
            break;
        default:
            // 0x900D -> 0x900E: 1 not the war's time (for the lord's and the applicants' members),
            // 2 neither attacker nor defender
            boolean side = own != null && (own == lord || city.applicants.containsKey(own.id));
            out.add(0x900E, side ? 1 : 2);
            break;
        }
        return true;
    }

    /**
     * 0x900A: 0 with i32 the lord's guild id, i16 its level, txt its leader, txt its name, u8 the
     * days held, i32 the tax gathered, u8 0 (no challenger named); 1 the city has no lord.
     */
    private static void info(World world, City city, GuildService.Guild lord, Replies out) {
        if (lord == null) {
            out.add(0x900A, 1);
            return;
        }
        Role leader = world.role(lord.leaderId);
        out.add(0x900A).i32(lord.id).i16(lord.level).txt(leader == null ? "" : leader.name).txt(lord.name)
                .u8(daysHeld(city)).i32(city.tax).u8(0);
    }

    /** 0x900C: 0 with u8 n and the n applicant guilds' names, most flags first (at most 20). */
    private static void ranking(World world, City city, Replies out) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int id : city.applicants.keySet()) {
            int at = 0;
            while (at < ids.size() && city.applicants.get(ids.get(at)) >= city.applicants.get(id)) {
                at++;
            }
            ids.add(at, id);
        }
        int n = Math.min(ids.size(), 20);
        Packet p = out.add(0x900C).u8(n);
        for (int i = 0; i < n; i++) {
            GuildService.Guild g = GuildService.guilds(world).byId(ids.get(i));
            p.txt(g == null ? "" : g.name);
        }
    }

    /**
     * 0x9010 -> 0x9011: 0 with i32 the city id; 1 no guild, 2 not its leader, 3 the lord already,
     * 4 the challenger is named, 5 applied already, 6 lost to the city before, 7 not enough money.
     */
    private static void apply(Role role, City city, GuildService.Guild own, boolean leader,
            GuildService.Guild lord, Replies out) {
        int result = refusal(city, own, leader, lord);
        if (result == 0 && city.applicants.containsKey(own.id)) {
            result = 5;
        } else if (result == 0 && role.money < APPLY_COST) {
            result = 7;
        }
        if (result != 0) {
            out.add(0x9011, result);
            return;
        }
        role.money -= APPLY_COST;
        city.applicants.put(own.id, 0);
        out.add(0x9011).i32(city.id);
    }

    /** The refusals applying and handing in flags share (codes as apply's). */
    private static int refusal(City city, GuildService.Guild own, boolean leader, GuildService.Guild lord) {
        if (own == null) {
            return 1;
        } else if (!leader) {
            return 2;
        } else if (own == lord) {
            return 3;
        } else if (city.losers.contains(own.id)) {
            return 6;
        }
        return 0;
    }

    /**
     * 0x9001 (u8 count) -> 0x9002: 0 handed in (the flags leave the bag: 0x1502 level 1), codes 1-6
     * as applying's but 5 = not applied, 7 too few flags in the bag.
     */
    private static void flags(Session s, Role role, City city, GuildService.Guild own, boolean leader,
            GuildService.Guild lord, int count, Replies out) {
        int result = refusal(city, own, leader, lord);
        if (result == 0 && !city.applicants.containsKey(own.id)) {
            result = 5;
        } else if (result == 0 && (count < 1 || count > MAX_FLAGS || count(role, FLAG) < count)) {
            result = 7;
        }
        out.add(0x9002, result);
        if (result == 0) {
            remove(role, FLAG, count);
            out.add(0x1502, 1).u8(1).item(s.world.item(FLAG, count));
            city.applicants.put(own.id, city.applicants.get(own.id) + count);
        }
    }

    /** 0x9003 -> 0x9004: 0 with i32 the tax collected and i32 what is left (0); 1 not the lord. */
    private static void tax(Role role, City city, boolean isLord, Replies out) {
        if (!isLord) {
            out.add(0x9004, 1);
            return;
        }
        int amount = city.tax;
        city.tax = 0;
        role.money += amount;
        out.add(0x9004).i32(amount).i32(city.tax);
    }

    /**
     * 0x9006: 0 with u8 the days held, i32, i32 (unused), u8 n and n times (i16 item, u8 count): the
     * tribute; then u8 1, u8 the days the bonus needs, i32, i32, u8 m and m times (i16, u8): the
     * bonus; 1 not the lord.
     */
    private static void tribute(City city, boolean isLord, Replies out) {
        if (!isLord) {
            out.add(0x9006, 1);
            return;
        }
        Packet p = out.add(0x9006).u8(daysHeld(city)).i32(0).i32(0).u8(TRIBUTE.length);
        for (int[] t : TRIBUTE) {
            p.i16(t[0]).u8(t[1]);
        }
        p.u8(1).u8(BONUS_DAYS).i32(0).i32(0).u8(BONUS.length);
        for (int[] t : BONUS) {
            p.i16(t[0]).u8(t[1]);
        }
    }

    /**
     * 0x9007 -> 0x9008: 0 with i32 the money and i32 the experience gained, the items coming as
     * 0x1502 level 0 (with the bonus once the city is held BONUS_DAYS); 1 not the lord, 2 held less
     * than a day or claimed today, 3 the bag is full.
     */
    private static void claim(Session s, Role role, City city, boolean isLord, Replies out) {
        long today = System.currentTimeMillis() / DAY_MS;
        List<Item> items = new ArrayList<Item>();
        for (int[] t : TRIBUTE) {
            items.add(s.world.item(t[0], t[1]));
        }
        if (daysHeld(city) >= BONUS_DAYS) {
            for (int[] t : BONUS) {
                items.add(s.world.item(t[0], t[1]));
            }
        }
        if (!isLord) {
            out.add(0x9008, 1);
        } else if (daysHeld(city) < 1 || city.tributeDay == today) {
            out.add(0x9008, 2);
        } else if (role.bag.size() + items.size() > ItemLists.BAG_SIZE) {
            out.add(0x9008, 3);
        } else {
            city.tributeDay = today;
            role.money += TRIBUTE_MONEY;
            role.exp += TRIBUTE_EXP;
            Packet added = new Packet(0x1502, 0).u8(items.size());
            for (Item it : items) {
                ItemLists.add(role.bag, it);
                added.item(it);
            }
            out.add(0x9008).i32(TRIBUTE_MONEY).i32(TRIBUTE_EXP);
            out.add(added);
        }
    }

    private static int daysHeld(City city) {
        return (int) Math.min(255, (System.currentTimeMillis() - city.since) / DAY_MS);
    }

    /** The count of the item id in the role's bag. */
    static int count(Role role, int id) {
        int n = 0;
        for (Item it : role.bag) {
            n += it.id == id ? (ItemLists.stackable(it) ? it.count : 1) : 0;
        }
        return n;
    }

    /** Takes count of the item id from the role's bag, from its first stacks on. */
    static void remove(Role role, int id, int count) {
        for (int i = 0; i < role.bag.size() && count > 0; ) {
            Item it = role.bag.get(i);
            if (it.id != id) {
                i++;
                continue;
            }
            int taken = ItemLists.stackable(it) ? Math.min(it.count, count) : 1;
            it.count -= taken;
            count -= taken;
            if (!ItemLists.stackable(it) || it.count == 0) {
                role.bag.remove(i);
            } else {
                i++;
            }
        }
    }
}
