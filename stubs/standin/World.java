/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The small
 * in-memory world the replies are computed from: accounts and their roles (one account still to be
 * activated by text message), the maps (the client's own map files), the NPCs of map 1 (one of each
 * NPC type, at the map file's NPC places), two players of the world's own standing in the village,
 * and the server's copy of each item id of the client's bin/item.bin. A job area adds what it needs
 * in its Service.start, and keeps its own world-wide state in ext(...).
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Supplier;

public final class World {
    /** One login: a phone number, its password and its roles (at most four: the role select screen). */
    public static final class Account {
        public final String phone;
        public String password;
        public final List<Role> roles = new ArrayList<Role>();
        /** Text messages still to send before it may log in (0: none); no message reaches this server. */
        public int activationMessages;

        Account(String phone, String password) {
            this.phone = phone;
            this.password = password;
        }
    }

    /** The town: where new roles start and where going back to town (0x1604) leads. */
    public static final int TOWN = 1;

    public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /** Every role by id, the world's own players included. */
    public final Map<Integer, Role> roles = new LinkedHashMap<Integer, Role>();
    public final Map<Integer, GameMap> maps = new HashMap<Integer, GameMap>();
    /** The server's copy of each item id (count 1); item(id, n) makes new ones from it. */
    public final Map<Integer, Item> items = new HashMap<Integer, Item>();
    /** What the shop NPC (商人, NPC 0) sells, in this order: every item but the quest item 狼皮 (10). */
    public static final int[] SHOP_GOODS = {3, 8, 9, 1, 4, 5, 6, 7, 2, 11, 12, 13, 14, 15, 4608, 4609, 4611, 4612,
        4615, 4616, 4617, 4621, 4623, 4642, 3845, 4627, 4628, 4632, 4630, 4631, 4641, 4633, 3188, 3295, 5386, 4634,
        4624, 4625};
    public final Random random = new Random();
    private int nextRoleId = 1001;
    private final Map<String, Object> ext = new HashMap<String, Object>();

    public World() {
        GameMap village = addMap(1);
        village.spawnX = 6;
        village.spawnY = 7;
        village.spawnFacing = 1;
        GameMap wilds = addMap(2);
        wilds.spawnX = 5;
        wilds.spawnY = 5;
        // The village's exit (the gap in the top wall) and the wilds' exit (the gap in the bottom wall).
        village.link(0, 2, 5, 8, 3);
        wilds.link(0, 1, 6, 1, 1);

        // NPC i is the map file's NPC place i; one NPC of each type of GameCanvas2's table.
        String[] names = {"商人", "仓库管理员", "铁匠", "答题官", "守卫", "装备师", "帮派总管", "月老", "城主", "宠物师"};
        for (int i = 0; i < names.length; i++) {
            GameMap.Npc npc = new GameMap.Npc(i + 1, names[i]);
            npc.id = i + 1;
            village.addNpc(npc);
        }
        GameMap.Npc guard = village.npcs.get(4);
        guard.attrs = 0x20;
        guard.title = "要和我切磋一下吗?";

        item(1, 0, 100, 100).minAttack = 5;
        items.get(1).maxAttack = 10;
        item(2, 2, 100, 80).defense = 5;
        Item potion = item(3, 10, 0, 10);
        potion.effectTypes[0] = 1;
        potion.effectValues[0] = 50;
        // The other items the jobs need, as in the client's bin/item.bin (same id); the item table
        // (client fields, types, which job uses each id and how) is in the project notes' items.md.
        // Equipment: type = its kind of equip slot; durability = the item.bin maximum.
        item(4, 0, 150, 500).minAttack = 12;            // 精钢剑, level 10: 铁剑 upgraded with money
        items.get(4).maxAttack = 20;
        item(5, 0, 100, 300).minMagicAttack = 8;        // 法杖, 人族法师 only
        items.get(5).maxMagicAttack = 14;
        item(6, 1, 80, 200).defense = 4;                // 骨盔, 魔族 only
        Item ring = item(7, 5, 60, 150);                // 铜戒指, either ring slot; green (grade 1): blessable
        ring.dodge = 2;
        ring.grade = 1;
        item(8, 11, 0, 30);                             // 回城卷轴: teleport
        item(9, 18, 0, 200);                            // 重击秘籍: used with the position; teaches skill 5
        item(10, 12, 0, 0);                             // 狼皮: quest item
        item(11, 13, 0, 10);                            // 铁矿石: craft 矿石
        item(12, 14, 0, 20);                            // 火符: craft 符咒, pet evolve 符咒
        item(13, 15, 0, 20);                            // 灵砂: craft 辅助, pet evolve and rebirth 辅助
        item(14, 17, 0, 50);                            // 戒指图纸: craft 图纸
        item(15, 20, 0, 10);                            // 宠物口粮: pet food
        // Ids the client checks by number; type 21 = none of Item2's kinds (stacks, used by id).
        int[][] byId = {{3188, 50}, {3295, 50}, {3845, 50}, {4608, 50}, {4609, 50}, {4611, 20}, {4612, 100},
            {4615, 30}, {4616, 50}, {4617, 30}, {4621, 100}, {4623, 100}, {4624, 100}, {4625, 20}, {4627, 50},
            {4628, 50}, {4630, 100}, {4631, 100}, {4632, 30}, {4633, 50}, {4634, 100}, {4641, 50}, {4642, 100},
            {5386, 50}};
        for (int[] idPrice : byId) {
            item(idPrice[0], 21, 0, idPrice[1]);
        }

        // An account that must still activate by two text messages before it may log in.
        register("13800000009", "123456").activationMessages = 2;

        bot("小明", 1, 1, 4, 11, 2);
        bot("阿花", 2, 2, 8, 11, 0);
    }

    private GameMap addMap(int id) {
        GameMap map = new GameMap(id);
        maps.put(id, map);
        return map;
    }

    private Item item(int id, int type, int durability, int price) {
        Item it = new Item();
        it.id = id;
        it.type = type;
        it.durability = durability;
        it.price = price;
        items.put(id, it);
        return it;
    }

    private void bot(String name, int race, int gender, int x, int y, int facing) {
        Role r = new Role(nextRoleId++, "", name, race, gender);
        r.mapId = TOWN;
        r.x = x;
        r.y = y;
        r.facing = facing;
        r.level = 10;
        r.bot = true;
        r.online = true;
        roles.put(r.id, r);
    }

    /** A new item of the id from its server copy; count is the stack size. */
    public Item item(int id, int count) {
        Item template = items.get(id);
        if (template == null) {
            throw new IllegalArgumentException("no item " + id + " in World.items");
        }
        Item it = template.copy();
        it.count = count;
        return it;
    }

    public Account account(String phone) {
        return accounts.get(phone);
    }

    public Account register(String phone, String password) {
        Account a = new Account(phone, password);
        accounts.put(phone, a);
        return a;
    }

    /** A new role of the account in the town, with the starting equipment, bag and money. */
    public Role createRole(Account a, String name, int race, int gender) {
        Role r = new Role(nextRoleId++, a.phone, name, race, gender);
        GameMap town = map(TOWN);
        r.mapId = TOWN;
        r.x = town.spawnX;
        r.y = town.spawnY;
        r.facing = town.spawnFacing;
        r.money = 1000;
        r.equipment[0] = item(1, 1);
        r.equipment[2] = item(2, 1);
        r.bag.add(item(3, 5));
        // For the bag and equipment jobs: a spare sword, a ring to bless with its gem, a chest and its key.
        r.bag.add(item(1, 1));
        r.bag.add(item(7, 1));
        r.bag.add(item(4612, 1));
        r.bag.add(item(4616, 1));
        r.bag.add(item(4617, 1));
        a.roles.add(r);
        roles.put(r.id, r);
        return r;
    }

    public Role role(int id) {
        return roles.get(id);
    }

    public Role roleNamed(String name) {
        for (Role r : roles.values()) {
            if (r.name.equals(name)) {
                return r;
            }
        }
        return null;
    }

    public GameMap map(int id) {
        return maps.get(id);
    }

    /** The roles in the world on the map (online ones and the world's own), but the one left out. */
    public List<Role> rolesOn(int mapId, Role except) {
        List<Role> list = new ArrayList<Role>();
        for (Role r : roles.values()) {
            if (r.online && r.mapId == mapId && r != except) {
                list.add(r);
            }
        }
        return list;
    }

    /** A job area's own world-wide state, made by init the first time. */
    @SuppressWarnings("unchecked")
    public <T> T ext(String key, Supplier<T> init) {
        Object v = ext.get(key);
        if (v == null) {
            v = init.get();
            ext.put(key, v);
        }
        return (T) v;
    }
}
