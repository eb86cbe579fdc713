/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The guild job
 * area: the guild NPC's screens (GameCanvas2 17-27 and 46) and the user menu's guild pages. Every
 * NPC request starts with the i16 key of the guild NPC talked to; the result code goes in the
 * reply's level.
 *
 * Founding (0x8100 -> 0x8101) costs 100 and files an application; a guild is founded once it has
 * SUPPORT_NEEDED supporters (0x8102 -> 0x8103, from the list 0x810A level 0 -> 0x810B). The world's
 * own players in Guilds.backers support a client's application at once, so a player alone can
 * found a guild. Founding, being accepted and being invited tell the role 0x2A1D. Joining
 * (0x8104 -> 0x8105) is an application to the guild's leader or an officer: one of the world's own
 * players accepts at once, a client gets 0x2A1B and answers 0x2A1C. Leaving 0x8111 -> 0x8112,
 * disbanding 0x8113 -> 0x8114 (0x2A1E to the others). Guild info 0x8126 -> 0x8127 and 0x2A26 ->
 * 0x2A27, members 0x2A15 -> 0x2A16, notice 0x2A0C -> 0x2A0D and 0x8117 -> 0x8118, officers 0x810E
 * -> 0x8110, kick 0x8119 -> 0x811A, upgrade 0x8124 -> 0x8125, hand over 0x8132 -> 0x8133, the
 * leader's reward 0x8122 -> 0x8123, reserve coupons 0x8128 -> 0x8129, and the guild invite 0x1200
 * level 20 (the target one of the world's own players: 0x1203, then its answer 0x1206). What the
 * other members must see goes to them as 0x2A20 (level = 0 joined, 3 left, 4 officer, 5 member
 * again, 6 new leader).
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GuildService implements Service {
    /** world.ext key: the guilds. */
    static final String GUILDS = "guild.guilds";
    /** Supporters a guild needs to be founded. */
    public static final int SUPPORT_NEEDED = 1;
    public static final int FOUNDING_COST = 100;
    /** Guild names longer than this are refused (0x8101 result 1). */
    static final int NAME_LENGTH = 6;
    public static final int MAX_LEVEL = 5;
    /** Each reserve coupon adds this much to its reserve and this much popularity. */
    public static final int COUPON_STOCK = 10;
    public static final int COUPON_POPULARITY = 5;
    /** The reserve coupons (ItemExchange): category 0 资金, 1 武器 (兵器), 2 物资. */
    static final int[] COUPONS = {3188, 3186, 3187};
    /** What a guild's leader may claim once (GuildRewardPage), per level above 1: 资金储券. */
    static final int REWARD_ITEM = 3188;

    /** One guild, founded or still an application. */
    public static final class Guild {
        public final int id;
        public String name;
        /** The leader, or the founder of an application. */
        public int leaderId;
        public boolean founded;
        /** Member role id -> rank (0 member, 1 officer, 2 leader), in joining order. */
        public final Map<Integer, Integer> ranks = new LinkedHashMap<Integer, Integer>();
        /** An application's supporters. */
        public final List<Integer> supporters = new ArrayList<Integer>();
        public int level = 1;
        public int popularity;
        public int fund;
        public int weapon;
        public int material;
        public String notice = "";
        public boolean rewardClaimed;
        /** What each reserve (COUPONS order) gained from coupons; at most dailyStock(). */
        public final int[] exchanged = new int[3];

        Guild(int id, String name, int leaderId) {
            this.id = id;
            this.name = name;
            this.leaderId = leaderId;
        }

        public int maxMembers() {
            return 10 * level;
        }

        public int maxOfficers() {
            return level;
        }

        public int officers() {
            int n = 0;
            for (int rank : ranks.values()) {
                n += rank == 1 ? 1 : 0;
            }
            return n;
        }

        /** What coupons may add to one reserve in a day. */
        public int dailyStock() {
            return 100 * level;
        }

        /** What each of popularity and the three reserves must reach to go up from this level. */
        public int upgradeCost() {
            return 50 * level;
        }
    }

    /** The world's guilds. */
    public static final class Guilds {
        public final List<Guild> list = new ArrayList<Guild>();
        /** The world's own players who support a client's new application at once. */
        public final List<Integer> backers = new ArrayList<Integer>();
        private int nextId = 1;

        public Guild byId(int id) {
            for (Guild g : list) {
                if (g.id == id) {
                    return g;
                }
            }
            return null;
        }

        public Guild byName(String name) {
            for (Guild g : list) {
                if (g.name.equals(name)) {
                    return g;
                }
            }
            return null;
        }

        Guild add(String name, int leaderId) {
            Guild g = new Guild(nextId++, name, leaderId);
            list.add(g);
            return g;
        }
    }

    public static Guilds guilds(World world) {
        return world.ext(GUILDS, Guilds::new);
    }

    /**
     * The world's guilds: 青龙帮, led by 小明 with the offline 老张 as officer; 白虎帮, the offline
     * 小虎's application with no supporter yet; and three offline players of the world's own who
     * back a client's application.
     */
    public void start(World world) {
        Guilds guilds = guilds(world);
        int id = 90001;
        Role zhang = offline(world, id++, "老张", 1, 1);
        Role hu = offline(world, id++, "小虎", 2, 1);
        for (String name : new String[] {"大壮", "二丫", "石头"}) {
            guilds.backers.add(offline(world, id++, name, 1, name.equals("二丫") ? 2 : 1).id);
        }
        Guild qinglong = guilds.add("青龙帮", world.roleNamed("小明").id);
        qinglong.founded = true;
        qinglong.level = 2;
        qinglong.popularity = 120;
        qinglong.fund = 150;
        qinglong.weapon = 60;
        qinglong.material = 80;
        qinglong.notice = "青龙帮招收新人";
        join(qinglong, world.roleNamed("小明"), 2);
        join(qinglong, zhang, 1);
        guilds.add("白虎帮", hu.id);
    }

    private static Role offline(World world, int id, String name, int race, int gender) {
        Role r = new Role(id, "", name, race, gender);
        r.mapId = World.TOWN;
        r.level = 10;
        r.bot = true;
        world.roles.put(id, r);
        return r;
    }

    public boolean handle(Session s, Request r, Replies out) {
        int slot = r.slot;
        boolean npc = slot == 0x8100 || slot == 0x8102 || slot == 0x8104 || slot == 0x810A || slot == 0x810E
                || slot == 0x8111 || slot == 0x8113 || slot == 0x8117 || slot == 0x8119 || slot == 0x8122
                || slot == 0x8124 || slot == 0x8126 || slot == 0x8128 || slot == 0x8132;
        boolean menu = slot == 0x2A0C || slot == 0x2A15 || slot == 0x2A1C || slot == 0x2A26
                || slot == 0x1200 && r.level == 20;
        if (!npc && !menu) {
            return false;
        }
        Role role = s.role;
        if (role == null) {
            return true;
        }
        Guilds guilds = guilds(s.world);
        Guild own = role.guildId > 0 ? guilds.byId(role.guildId) : null;
        if (npc) {
            int key = r.i16();
            List<GameMap.Npc> npcs = s.world.map(role.mapId).npcs;
            if (key < 0 || key >= npcs.size() || npcs.get(key).type != 7) {
                // not the guild NPC: "意外错误" on the screens that show a result
                out.add(slot == 0x810E ? 0x8110 : slot + 1, 99).u8(0);
                return true;
            }
        }
        switch (slot) {
        case 0x8100:
            create(s, r.txt().trim(), guilds, own, out);
            break;
        case 0x810A:
            list(guilds, r.u8() == 1, out);
            break;
        case 0x8102:
            support(s, guilds, guilds.byId(r.i16()), own, out);
            break;
        case 0x8104:
            apply(s, guilds, guilds.byId(r.i16()), own, out);
            break;
        case 0x2A1C:
            answer(s, r.u8() == 0, s.world.role(r.i32()), own, out);
            break;
        case 0x8111:
            quit(s, own, out);
            break;
        case 0x8113:
            disband(s, guilds, own, out);
            break;
        case 0x8126:
            info(guilds.byId(r.i16()), 0x8127, out);
            break;
        case 0x2A26:
            info(own, 0x2A27, out);
            break;
        case 0x2A15:
            members(s.world, own, out);
            break;
        case 0x2A0C:
            out.add(0x2A0D).txt(own == null ? "" : own.notice);
            break;
        case 0x8117:
            notice(role, own, r.txt(), out);
            break;
        case 0x810E: {
            int target = r.i32();
            officer(s, own, s.world.role(target), r.u8() == 1, out);
            break;
        }
        case 0x8119:
            kick(s, own, s.world.role(r.i32()), out);
            break;
        case 0x8124:
            upgrade(role, own, out);
            break;
        case 0x8132:
            handOver(s, own, s.world.role(r.i32()), out);
            break;
        case 0x8122:
            reward(s.world, role, own, out);
            break;
        case 0x8128: {
            int index = r.u8();
            exchange(role, own, index, r.item(), out);
            break;
        }
        default:
            r.u8();
            invite(s, own, s.world.roleNamed(r.txt()), out);
            break;
        }
        return true;
    }

    /**
     * 0x8101: 0 filed (and founded at once when the backers suffice), 1 the name is too long, 3 too
     * little money, 4 the name is taken, 5 already in a guild. Filing drops the role's earlier
     * application or support.
     */
    private static void create(Session s, String name, Guilds guilds, Guild own, Replies out) {
        Role role = s.role;
        if (own != null) {
            out.add(0x8101, 5);
        } else if (name.isEmpty() || name.length() > NAME_LENGTH) {
            out.add(0x8101, 1);
        } else if (guilds.byName(name) != null) {
            out.add(0x8101, 4);
        } else if (role.money < FOUNDING_COST) {
            out.add(0x8101, 3);
        } else {
            dropBacking(guilds, role);
            role.money -= FOUNDING_COST;
            Guild g = guilds.add(name, role.id);
            for (int id : guilds.backers) {
                Role backer = s.world.role(id);
                if (g.supporters.size() < SUPPORT_NEEDED && backer.guildId == 0 && backing(guilds, backer) == null) {
                    g.supporters.add(id);
                }
            }
            out.add(0x8101);
            out.add(new Packet(0x1520).stats(role.stats(true)).stats(role.stats(false)).i16(role.location));
            if (g.supporters.size() >= SUPPORT_NEEDED) {
                found(s, g, out);
            }
        }
    }

    /** 0x810B: u8 n, n x (i16 id, txt name) of the founded guilds, or of the applications. */
    private static void list(Guilds guilds, boolean founded, Replies out) {
        List<Guild> shown = new ArrayList<Guild>();
        for (Guild g : guilds.list) {
            if (g.founded == founded) {
                shown.add(g);
            }
        }
        Packet p = out.add(0x810B).u8(shown.size());
        for (Guild g : shown) {
            p.i16(g.id).txt(g.name);
        }
    }

    /**
     * 0x8103: 0 supported (the application may be founded by it), 1 in a guild, 2 no such
     * application, 3 supports or filed it already, 4 founded already.
     */
    private static void support(Session s, Guilds guilds, Guild g, Guild own, Replies out) {
        Role role = s.role;
        if (own != null) {
            out.add(0x8103, 1);
        } else if (g == null) {
            out.add(0x8103, 2);
        } else if (g.founded) {
            out.add(0x8103, 4);
        } else if (backing(guilds, role) == g) {
            out.add(0x8103, 3);
        } else {
            dropBacking(guilds, role);
            g.supporters.add(role.id);
            out.add(0x8103);
            if (g.supporters.size() >= SUPPORT_NEEDED) {
                found(s, g, out);
            }
        }
    }

    /**
     * 0x8105: 0 sent to the leader or an officer, 1 in a guild, 2 no such guild, 3 not founded,
     * 5 none of them online, 6 full. One of the world's own players accepts at once; a client
     * gets 0x2A1B (i32 id, txt name, u8 level, u8 race, u8 gender) and answers with 0x2A1C.
     */
    private static void apply(Session s, Guilds guilds, Guild g, Guild own, Replies out) {
        Role role = s.role;
        Role manager = null;
        if (g != null) {
            for (Map.Entry<Integer, Integer> m : g.ranks.entrySet()) {
                Role r = s.world.role(m.getKey());
                if (manager == null && m.getValue() > 0 && r.online) {
                    manager = r;
                }
            }
        }
        if (own != null) {
            out.add(0x8105, 1);
        } else if (g == null) {
            out.add(0x8105, 2);
        } else if (!g.founded) {
            out.add(0x8105, 3);
        } else if (g.ranks.size() >= g.maxMembers()) {
            out.add(0x8105, 6);
        } else if (manager == null) {
            out.add(0x8105, 5);
        } else {
            dropBacking(guilds, role);
            out.add(0x8105);
            if (manager.bot) {
                admit(s, g, role, out);
            } else {
                Packet p = new Packet(0x2A1B).i32(role.id).txt(role.name).u8(role.level).u8(role.race);
                s.server.push(manager, p.u8(role.gender));
            }
        }
    }

    /** 0x2A1C (u8 0 accept / 1 refuse, i32 applicant): a manager's answer to an application. */
    private static void answer(Session s, boolean accept, Role applicant, Guild own, Replies out) {
        if (applicant == null || own == null || own.ranks.get(s.role.id) == 0) {
            return;
        }
        if (!accept) {
            s.server.push(applicant, new Packet(0x2A21, 3));
        } else if (applicant.guildId != 0) {
            return;
        } else if (own.ranks.size() >= own.maxMembers()) {
            s.server.push(applicant, new Packet(0x2A21, 7));
        } else {
            dropBacking(guilds(s.world), applicant);
            admit(s, own, applicant, out);
        }
    }

    /** 0x8112: 0 left, 1 the leader cannot leave, 2 in no guild. */
    private static void quit(Session s, Guild own, Replies out) {
        Role role = s.role;
        if (own == null) {
            out.add(0x8112, 2);
        } else if (own.leaderId == role.id) {
            out.add(0x8112, 1);
        } else {
            leave(own, role);
            out.add(0x8112);
            tellMembers(s, own, new Packet(0x2A20, 3).i32(role.id).txt(role.name), out);
        }
    }

    /** 0x8114: 0 disbanded (0x2A1E to the other members), 1 not the leader, 2 in no guild. */
    private static void disband(Session s, Guilds guilds, Guild own, Replies out) {
        Role role = s.role;
        if (own == null) {
            out.add(0x8114, 2);
        } else if (own.leaderId != role.id) {
            out.add(0x8114, 1);
        } else {
            out.add(0x8114);
            for (int id : new ArrayList<Integer>(own.ranks.keySet())) {
                Role member = s.world.role(id);
                leave(own, member);
                if (member != role) {
                    s.server.push(member, new Packet(0x2A1E));
                }
            }
            guilds.list.remove(own);
        }
    }

    /**
     * 0x8127 / 0x2A27: 0 with u8 level, u8 members, u8 most members, u8 officers, u8 most officers,
     * i32 popularity, i32 material, i32 fund, i32 weapon reserves; 1 no such guild.
     */
    private static void info(Guild g, int slot, Replies out) {
        if (g == null || !g.founded) {
            out.add(slot, 1);
            return;
        }
        out.add(slot).u8(g.level).u8(g.ranks.size()).u8(g.maxMembers()).u8(g.officers()).u8(g.maxOfficers())
                .i32(g.popularity).i32(g.material).i32(g.fund).i32(g.weapon);
    }

    /** 0x2A16: u8 n, n x (i32 id, txt name, u8 rank, u8 online); none outside a guild. */
    private static void members(World world, Guild own, Replies out) {
        if (own == null) {
            out.add(0x2A16).u8(0);
            return;
        }
        Packet p = out.add(0x2A16).u8(own.ranks.size());
        for (Map.Entry<Integer, Integer> m : own.ranks.entrySet()) {
            Role r = world.role(m.getKey());
            p.i32(r.id).txt(r.name).u8(m.getValue()).u8(r.online ? 1 : 0);
        }
    }

    /** 0x8118: 0 the notice changed, 1 a plain member (or none) may not. */
    private static void notice(Role role, Guild own, String text, Replies out) {
        if (own == null || own.ranks.get(role.id) == 0) {
            out.add(0x8118, 1);
            return;
        }
        own.notice = text;
        out.add(0x8118);
    }

    /**
     * 0x8110: 0 done, 1 not the leader, 2 not a member, 3 no officer place left, 4 the member has
     * that rank already, 5 the leader cannot be appointed.
     */
    private static void officer(Session s, Guild own, Role target, boolean appoint, Replies out) {
        Role role = s.role;
        Integer rank = own == null || target == null ? null : own.ranks.get(target.id);
        if (own == null || own.leaderId != role.id) {
            out.add(0x8110, 1);
        } else if (rank == null) {
            out.add(0x8110, 2);
        } else if (rank == 2) {
            out.add(0x8110, 5);
        } else if (rank == (appoint ? 1 : 0)) {
            out.add(0x8110, 4);
        } else if (appoint && own.officers() >= own.maxOfficers()) {
            out.add(0x8110, 3);
        } else {
            setRank(own, target, appoint ? 1 : 0);
            out.add(0x8110);
            tellMembers(s, own, new Packet(0x2A20, appoint ? 4 : 5).i32(target.id).txt(target.name), null);
        }
    }

    /** 0x811A: 0 kicked, 1 not the leader, 2 not a member, 3 the leader, 4 oneself. */
    private static void kick(Session s, Guild own, Role target, Replies out) {
        Role role = s.role;
        if (own == null || own.leaderId != role.id) {
            out.add(0x811A, 1);
        } else if (target == role) {
            out.add(0x811A, 4);
        } else if (target == null || !own.ranks.containsKey(target.id)) {
            out.add(0x811A, 2);
        } else if (target.id == own.leaderId) {
            out.add(0x811A, 3);
        } else {
            Packet gone = new Packet(0x2A20, 3).i32(target.id).txt(target.name);
            s.server.push(target, gone);
            leave(own, target);
            out.add(0x811A);
            tellMembers(s, own, gone, null);
        }
    }

    /**
     * 0x8125: 0 with u8 the new level, u8 most members, u8 most officers; 1 not the leader, 2 too
     * little popularity, 4 the highest level, 6 fund, 7 weapon, 8 material reserve short. Going up
     * uses upgradeCost() of each reserve.
     */
    private static void upgrade(Role role, Guild own, Replies out) {
        int cost = own == null ? 0 : own.upgradeCost();
        if (own == null || own.leaderId != role.id) {
            out.add(0x8125, 1);
        } else if (own.level >= MAX_LEVEL) {
            out.add(0x8125, 4);
        } else if (own.popularity < cost) {
            out.add(0x8125, 2);
        } else if (own.fund < cost) {
            out.add(0x8125, 6);
        } else if (own.weapon < cost) {
            out.add(0x8125, 7);
        } else if (own.material < cost) {
            out.add(0x8125, 8);
        } else {
            own.fund -= cost;
            own.weapon -= cost;
            own.material -= cost;
            own.level++;
            out.add(0x8125).u8(own.level).u8(own.maxMembers()).u8(own.maxOfficers());
        }
    }

    /** 0x8133: 0 handed over, 1 not the leader, 2 the new leader is not online, 3 not a member. */
    private static void handOver(Session s, Guild own, Role target, Replies out) {
        Role role = s.role;
        if (own == null || own.leaderId != role.id) {
            out.add(0x8133, 1);
        } else if (target == null || !own.ranks.containsKey(target.id)) {
            out.add(0x8133, 3);
        } else if (!target.online || target == role) {
            out.add(0x8133, 2);
        } else {
            setRank(own, role, 0);
            setRank(own, target, 2);
            own.leaderId = target.id;
            out.add(0x8133);
            tellMembers(s, own, new Packet(0x2A20, 6).i32(target.id).txt(target.name), out);
        }
    }

    /**
     * 0x8123: 0 with u8 n, n items put into the bag (n = 0 below level 2: the level is too low), 1
     * not the leader, 2 claimed already, 3 no room in the bag. The client adds the items itself.
     */
    private static void reward(World world, Role role, Guild own, Replies out) {
        if (own == null || own.leaderId != role.id) {
            out.add(0x8123, 1);
        } else if (own.rewardClaimed) {
            out.add(0x8123, 2);
        } else if (own.level < 2) {
            out.add(0x8123).u8(0);
        } else {
            Item prize = world.item(REWARD_ITEM, 2 * (own.level - 1));
            if (!ItemLists.fits(role.bag, ItemLists.BAG_SIZE, prize)) {
                out.add(0x8123, 3);
                return;
            }
            ItemLists.add(role.bag, prize);
            own.rewardClaimed = true;
            out.add(0x8123).u8(1).item(prize);
        }
    }

    /**
     * 0x8129: 0 with u8 category (0 资金, 1 武器, 2 物资), i32 reserve gained, i32 popularity
     * gained, the coupons taken from the bag; 1 no such coupon at that bag index; 2 today's
     * coupons have filled that reserve.
     */
    private static void exchange(Role role, Guild own, int index, Item sent, Replies out) {
        int category = -1;
        for (int i = 0; i < COUPONS.length; i++) {
            category = COUPONS[i] == sent.id ? i : category;
        }
        if (own == null || category < 0 || ItemLists.at(role.bag, index, sent.id, sent.count) == null) {
            out.add(0x8129, 1);
            return;
        }
        int stock = COUPON_STOCK * sent.count;
        int popularity = COUPON_POPULARITY * sent.count;
        if (own.exchanged[category] + stock > own.dailyStock()) {
            out.add(0x8129, 2);
            return;
        }
        ItemLists.take(role.bag, index, sent.id, sent.count);
        own.exchanged[category] += stock;
        own.popularity += popularity;
        if (category == 0) {
            own.fund += stock;
        } else if (category == 1) {
            own.weapon += stock;
        } else {
            own.material += stock;
        }
        out.add(0x8129).u8(category).i32(stock).i32(popularity);
    }

    /**
     * 0x1200 level 20 (u8 1, txt name) -> 0x1203: 0 sent, 2 no such player online, 3 the player is
     * busy (a client: only the world's own players answer here), 5 not a leader or officer, or the
     * guild is full; after 0 the target's answer 0x1206: 0 it joins, 1 it refuses (it has a guild).
     */
    private static void invite(Session s, Guild own, Role target, Replies out) {
        Role role = s.role;
        if (own == null || own.ranks.get(role.id) == 0 || own.ranks.size() >= own.maxMembers()) {
            out.add(0x1203, 5);
        } else if (target == null || !target.online || target == role) {
            out.add(0x1203, 2);
        } else if (!target.bot) {
            out.add(0x1203, 3);
        } else {
            out.add(0x1203);
            if (target.guildId != 0) {
                out.add(0x1206, 1);
            } else {
                dropBacking(guilds(s.world), target);
                out.add(0x1206);
                admit(s, own, target, out);
            }
        }
    }

    // ------------------------------------------------------------------ membership

    /** The application the role filed or supports, or null. */
    private static Guild backing(Guilds guilds, Role role) {
        for (Guild g : guilds.list) {
            if (!g.founded && (g.leaderId == role.id || g.supporters.contains(role.id))) {
                return g;
            }
        }
        return null;
    }

    /** A new application, support or join overrides the role's earlier one. */
    private static void dropBacking(Guilds guilds, Role role) {
        Guild g = backing(guilds, role);
        if (g == null) {
            return;
        }
        if (g.leaderId == role.id) {
            guilds.list.remove(g);
        } else {
            g.supporters.remove((Integer) role.id);
        }
    }

    /** The application becomes a guild: the founder leads it, the supporters are its members. */
    private static void found(Session s, Guild g, Replies out) {
        g.founded = true;
        join(g, s.world.role(g.leaderId), 2);
        for (int id : g.supporters) {
            join(g, s.world.role(id), 0);
        }
        g.supporters.clear();
        for (int id : g.ranks.keySet()) {
            tell(s, s.world.role(id), joined(g, id), out);
        }
    }

    /** An applicant or an invited player joins as a member; the members hear of it. */
    private static void admit(Session s, Guild g, Role role, Replies out) {
        join(g, role, 0);
        tell(s, role, joined(g, role.id), out);
        Packet news = new Packet(0x2A20, 0).i32(role.id).txt(role.name);
        for (int id : g.ranks.keySet()) {
            if (id != role.id) {
                tell(s, s.world.role(id), news, out);
            }
        }
    }

    /** 0x2A1D: i16 guild id, txt name, u8 rank. */
    private static Packet joined(Guild g, int roleId) {
        return new Packet(0x2A1D).i16(g.id).txt(g.name).u8(g.ranks.get(roleId));
    }

    private static void join(Guild g, Role role, int rank) {
        g.ranks.put(role.id, rank);
        role.guildId = g.id;
        role.guildName = g.name;
        role.guildRank = rank;
    }

    private static void leave(Guild g, Role role) {
        g.ranks.remove(role.id);
        role.guildId = 0;
        role.guildName = "";
        role.guildRank = 0;
    }

    private static void setRank(Guild g, Role role, int rank) {
        g.ranks.put(role.id, rank);
        role.guildRank = rank;
    }

    /** To every member of the guild: the session's own role gets it in out (none: not at all). */
    private static void tellMembers(Session s, Guild g, Packet p, Replies out) {
        for (int id : g.ranks.keySet()) {
            Role member = s.world.role(id);
            if (member != s.role || out != null) {
                tell(s, member, p, out);
            }
        }
    }

    /** The session's own role gets the packet with the replies, any other on its next poll. */
    private static void tell(Session s, Role to, Packet p, Replies out) {
        if (to == s.role) {
            out.add(p);
        } else {
            s.server.push(to, p);
        }
    }
}
