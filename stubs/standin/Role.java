/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. One role
 * (character) in the in-memory world: what the login snapshot 0x2100 and the map snapshot 0x1700
 * carry of it, and where it stands. A job area keeps its own per-role state in ext(...) rather
 * than in new fields here.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class Role {
    public final int id;
    /** The account (phone number) the role belongs to; "" for the world's own players. */
    public final String account;
    public String name;
    /** 1 人族, 2 魔族; the gender (1, 2) is also the class within the race. */
    public int race;
    public int gender;
    public int level = 1;
    public int grade;

    public int mapId = 1;
    public int x;
    public int y;
    /** 0 left, 1 down, 2 right, 3 up. */
    public int facing = 1;

    /** Experience gained in this level, and what the level needs. */
    public int exp;
    public int expNeeded = 100;
    /** In copper (10000 make one gold). */
    public int money;
    public int reputation;
    public int skillPoints;
    public int attrPoints;
    public int strength = 5;
    public int agility = 5;
    public int wisdom = 5;
    public int maxHp = 100;
    public int maxMp = 50;
    public int minAttack = 5;
    public int maxAttack = 10;
    public int minMagicAttack = 5;
    public int maxMagicAttack = 10;
    public int defense = 5;
    public int dodge = 5;
    public int hit = 5;
    public int power = 10;
    public int progress;
    public int progressMax = 100;

    /** The eleven equip slots (0 weapon, 1 helmet, 2 armour, 3 shoes, 4 bracers, 5-6 rings, 7 necklace, 8 mount, 9-10 treasures); null is empty. */
    public final Item[] equipment = new Item[11];
    /** At most 40 (GameState2.bagItems). */
    public final List<Item> bag = new ArrayList<Item>();
    /** At most 50. */
    public final List<Item> warehouse = new ArrayList<Item>();
    /** Buffs as {id, level}. */
    public final List<int[]> buffs = new ArrayList<int[]>();
    /** The four skill shortcuts; the client sets the first from race and gender. */
    public final int[] shortcuts = new int[4];
    /** The 0x2100 "location" short (PacketCodec.readLocation). */
    public int location;

    public int guildId;
    public String guildName = "";
    public int guildRank;
    public int marriage;
    public int spouseId;
    public String spouseName = "";
    /**
     * The mount 0x2100 carries, or null for none: writes u8 type, then a pet (types 0, 1:
     * PacketCodec.readPetInfo) or a beast (other types: readBeastInfo).
     */
    public Consumer<Packet> mount;
    /** The team the role is in (0 none): team chat goes to the roles of the same team. */
    public int teamId;
    /** The three flag bytes at the end of the map player record (team, pk, rank). */
    public int teamFlag;
    public int pkFlag;
    public int rankFlag;

    /** The session key sent in 0x2100; every 0x2500 carries seed() of it. */
    public int key;
    /** In the world now: a chosen role with an open session, or one of the world's own players. */
    public boolean online;
    /** One of the world's own players, with no client behind it. */
    public boolean bot;

    private final Map<String, Object> ext = new HashMap<String, Object>();

    public Role(int id, String account, String name, int race, int gender) {
        this.id = id;
        this.account = account;
        this.name = name;
        this.race = race;
        this.gender = gender;
    }

    /** A job area's own state for this role, made by init the first time. */
    @SuppressWarnings("unchecked")
    public <T> T ext(String key, Supplier<T> init) {
        Object v = ext.get(key);
        if (v == null) {
            v = init.get();
            ext.put(key, v);
        }
        return (T) v;
    }

    /** The value the client echoes in every 0x2500 (GameState2.setSeed of key). */
    public int seed() {
        int k = (short) key;
        return (short) (23 * (k / 39 + k % 70) + 17 * (k % 37 + k / 100));
    }

    /** The base record (current false: maxima, experience needed) or the current one. */
    public Stats stats(boolean current) {
        Stats s = new Stats();
        s.roleId = id;
        s.race = race;
        s.gender = gender;
        s.level = level;
        s.grade = grade;
        s.mapId = mapId;
        s.exp = current ? exp : expNeeded;
        s.money = money;
        s.reputation = reputation;
        s.skillPoints = skillPoints;
        s.attrPoints = attrPoints;
        s.strength = strength;
        s.agility = agility;
        s.wisdom = wisdom;
        s.maxHp = maxHp;
        s.maxMp = maxMp;
        s.minAttack = minAttack;
        s.maxAttack = maxAttack;
        s.minMagicAttack = minMagicAttack;
        s.maxMagicAttack = maxMagicAttack;
        s.defense = defense;
        s.dodge = dodge;
        s.hit = hit;
        s.power = power;
        s.progress = current ? progress : progressMax;
        return s;
    }

    public String toString() {
        return "role " + id + " " + name + " on map " + mapId + " at " + x + "," + y;
    }
}
