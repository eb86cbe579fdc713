/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The bag job
 * area (ItemBagMenu): using an item (0x1512 level 0: a skill book or a teleport scroll, answered
 * by 0x1513; level 1: an item used up at once, or a discard), blessing an equipment with its gem
 * (0x1500 -> 0x1509), opening a chest with its key (0x3101 -> 0x3102) and giving an item to a
 * player on the map (0x1528 -> 0x1529; the receiver hears 0x1502). Its static helpers change a
 * role's bag the way the client's GameState2 changes its copy, so the bag indexes the client
 * sends keep meaning the same item on both sides (with Rewards' count, add and remove).
 */
package standin;

import java.util.Arrays;

public final class BagService implements Service {
    /** Bless gems by the grade they bless (grade 1, 2, 3). */
    static final int[] BLESS_GEMS = {4612, 4613, 4614};
    /** Chests and their keys (ItemBagMenu), and what each chest holds. */
    static final int[][] CHESTS = {{4616, 4617, 4621}, {4643, 4644, 4621}, {4645, 4646, 4621}, {4647, 4648, 4621}};
    /** Skill books: item id, the skill it teaches. */
    static final int[][] BOOKS = {{9, 5}};

    public boolean handle(Session s, Request r, Replies out) {
        if (r.slot != 0x1512 && r.slot != 0x1500 && r.slot != 0x3101 && r.slot != 0x1528) {
            return false;
        }
        Role role = s.role;
        if (role == null) {
            return true;
        }
        if (r.slot == 0x1512) {
            use(s, role, r, out);
        } else if (r.slot == 0x1500) {
            bless(role, r.u8(), r.u8(), out);
        } else if (r.slot == 0x3101) {
            openChest(s, role, r, out);
        } else {
            gift(s, role, r, out);
        }
        return true;
    }

    /**
     * 0x1512 (u8 bag index, item with the count used; level 0 used where the role stands, 1 used
     * up or thrown away). Level 1 takes the count off the stack (a whole non-stacking item) and
     * answers 0x1513 result 0. Level 0: a skill book teaches its skill (0x1513 result 0 with i16
     * skill id; 1 level too low, 2 race, 3 class, 5 learnt already); a teleport scroll takes the
     * role back to town (0x1502 level 1 takes the scroll out of the client's bag, which does not
     * take it itself; the town's 0x1700; then 0x1513 result 0, on which the bag loads the map);
     * anything else 6. A book or scroll is used up on result 0.
     */
    private static void use(Session s, Role role, Request r, Replies out) {
        int index = r.u8();
        Item sent = r.item();
        Item it = at(role, index, sent.id);
        if (it == null) {
            out.add(0x1513, 7);
            return;
        }
        if (r.level != 0) {
            take(role, index, Rewards.stacks(it) ? Math.max(1, sent.count) : 1);
            out.add(0x1513);
            return;
        }
        if (it.type == 18) {
            int skill = 0;
            for (int[] book : BOOKS) {
                if (book[0] == it.id) {
                    skill = book[1];
                }
            }
            int refusal = CharacterService.canLearn(role, skill);
            if (refusal != 0) {
                out.add(0x1513, refusal);
                return;
            }
            role.buffs.add(new int[] {skill, 1});
            take(role, index, 1);
            out.add(0x1513).i16(skill);
        } else if (it.type == 11) {
            take(role, index, 1);
            GameMap town = s.world.map(World.TOWN);
            s.server.broadcast(role.mapId, role, new Packet(0x1609, 1).player(role));
            role.mapId = town.id;
            role.x = town.spawnX;
            role.y = town.spawnY;
            role.facing = town.spawnFacing;
            s.server.broadcast(role.mapId, role, new Packet(0x1609, 0).player(role));
            Item used = it.copy();
            used.count = 1;
            out.add(Rewards.bagChange(1, Arrays.asList(used)));
            out.add(FieldService.snapshot(s.world, role));
            out.add(0x1513);
        } else {
            out.add(0x1513, 6);
        }
    }

    /**
     * 0x1500 (u8 equipment's bag index, u8 gem's bag index) -> 0x1509: 0 with the blessed item
     * (one more point of its bonus: attack for weapons, else defence and dodge as the item has
     * them), 2 the gem is not the one of the item's grade, 3 the bonus is full (three points a
     * grade); 1 an item or gem not where the client says. The gem is used up on 0.
     */
    private static void bless(Role role, int index, int gemIndex, Replies out) {
        Item it = index < role.bag.size() ? role.bag.get(index) : null;
        Item gem = gemIndex < role.bag.size() ? role.bag.get(gemIndex) : null;
        if (it == null || gem == null || it.type > 9 || it.grade < 1 || it.grade > 3) {
            out.add(0x1509, 1);
            return;
        }
        if (gem.id != BLESS_GEMS[it.grade - 1]) {
            out.add(0x1509, 2);
            return;
        }
        if (Math.max(it.bonus[0], it.bonus[1]) >= 3 * it.grade) {
            out.add(0x1509, 3);
            return;
        }
        if (it.minAttack > 0) {
            it.bonusType = 1;
            it.bonus[0]++;
            it.bonus[1]++;
        } else if (it.minMagicAttack > 0) {
            it.bonusType = 2;
            it.bonus[0]++;
            it.bonus[1]++;
        } else {
            it.bonusType = 3;
            if (it.defense > 0) {
                it.bonus[0]++;
            }
            if (it.dodge > 0 || it.defense == 0) {
                it.bonus[1]++;
            }
        }
        take(role, gemIndex, 1);
        out.add(0x1509).item(it);
    }

    /**
     * 0x3101 (u8 chest index, chest item, u8 key index, key item) -> 0x3102: 0 with what the chest
     * held (added to the bag after the chest and the key are used up), 1 no such chest there, 2 no
     * such key there, 5 the key is not the chest's, 4 no room in the bag.
     */
    private static void openChest(Session s, Role role, Request r, Replies out) {
        int chestIndex = r.u8();
        Item chestSent = r.item();
        int keyIndex = r.u8();
        Item keySent = r.item();
        Item chest = at(role, chestIndex, chestSent.id);
        Item key = at(role, keyIndex, keySent.id);
        int[] kind = null;
        for (int[] c : CHESTS) {
            if (chest != null && c[0] == chest.id) {
                kind = c;
            }
        }
        if (kind == null) {
            out.add(0x3102, 1);
            return;
        }
        if (key == null || chestIndex == keyIndex) {
            out.add(0x3102, 2);
            return;
        }
        if (key.id != kind[1]) {
            out.add(0x3102, 5);
            return;
        }
        Item prize = s.world.item(kind[2], 1);
        if (chest.count > 1 && key.count > 1 && !Rewards.fits(role, Arrays.asList(prize))) {
            out.add(0x3102, 4);
            return;
        }
        chest.count--;
        key.count--;
        if (chest.count <= 0) {
            role.bag.remove(chest);
        }
        if (key.count <= 0) {
            role.bag.remove(key);
        }
        Rewards.add(role, prize);
        out.add(0x3102).item(prize);
    }

    /**
     * 0x1528 (u8 bag index, the item with count 1, i32 the receiver's role id) -> 0x1529: 0 given
     * (one taken off the stack; the receiver's client hears 0x1502), 1 the receiver is not online,
     * 2 no such item there, 3 a quest item, which can't be given (or no room for it).
     */
    private static void gift(Session s, Role role, Request r, Replies out) {
        int index = r.u8();
        Item sent = r.item();
        Role to = s.world.role(r.i32());
        Item it = at(role, index, sent.id);
        if (to == null || !to.online || to == role) {
            out.add(0x1529, 1);
        } else if (it == null) {
            out.add(0x1529, 2);
        } else if (it.type == 12) {
            out.add(0x1529, 3);
        } else {
            Item given = it.copy();
            given.count = 1;
            if (!give(s.server, to, given)) {
                out.add(0x1529, 3);
                return;
            }
            take(role, index, 1);
            out.add(0x1529);
        }
    }

    // ------------------------------------------------------------------ the bag, as the client keeps it
    // (Rewards has the rest: count, add, remove)

    /** The bag item at the index when it is of the id, else null. */
    public static Item at(Role role, int index, int id) {
        if (index < 0 || index >= role.bag.size() || role.bag.get(index).id != id) {
            return null;
        }
        return role.bag.get(index);
    }

    /** Takes n off the stack at the index, or the whole non-stacking item (GameState2.reduceItemAt). */
    public static void take(Role role, int index, int n) {
        Item it = role.bag.get(index);
        it.count -= Rewards.stacks(it) ? n : it.count;
        if (it.count <= 0) {
            role.bag.remove(index);
        }
    }

    /**
     * Hands the role an item outside any request of its own (a gift, a reward): into the bag, and
     * to its client as 0x1502 (result 0: u8 n, n items, which GameState2.addItem takes) on its next
     * poll. False (and nothing given) when the bag has no room for them.
     */
    public static boolean give(GameServer server, Role role, Item... items) {
        if (!Rewards.fits(role, Arrays.asList(items))) {
            return false;
        }
        for (Item it : items) {
            Rewards.add(role, it);
        }
        server.push(role, Rewards.bagChange(0, Arrays.asList(items)));
        return true;
    }
}
