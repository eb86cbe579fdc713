/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. What the task,
 * quiz and battle areas give and take: items in a role's bag (stacked as the client's GameState2
 * stacks them), experience with its level-up (0x1613), and the packets that tell the client of a
 * bag change (0x1502) and of the task marks of the map's NPCs (0x870C).
 */
package standin;

import java.util.List;

public final class Rewards {
    /** GameState2.bagItems holds 40. */
    public static final int BAG_SIZE = 40;

    private Rewards() {
    }

    /** Types that stack (Item2.isStackable): all but equipment and the other wearables. */
    public static boolean stacks(Item it) {
        return !(it.type >= 0 && it.type <= 9 || it.type == 16 || it.type == 19);
    }

    /** How many of the id the bag holds (a stack counts its count, anything else one). */
    public static int count(Role r, int id) {
        int n = 0;
        for (Item it : r.bag) {
            if (it.id == id) {
                n += stacks(it) ? it.count : 1;
            }
        }
        return n;
    }

    /** The bag slots the items would need, after topping up the stacks already there. */
    public static int slotsNeeded(Role r, List<Item> items) {
        int slots = 0;
        for (Item it : items) {
            int left = stacks(it) ? it.count : 1;
            if (stacks(it)) {
                for (Item b : r.bag) {
                    if (b.id == it.id && b.variant == it.variant) {
                        left -= Math.min(left, 99 - b.count);
                    }
                }
            }
            slots += left > 0 ? 1 : 0;
        }
        return slots;
    }

    /** Whether the bag takes all the items. */
    public static boolean fits(Role r, List<Item> items) {
        return r.bag.size() + slotsNeeded(r, items) <= BAG_SIZE;
    }

    /** Puts the item into the bag as GameState2.addItem does; false (and nothing added) when it is full. */
    public static boolean add(Role r, Item it) {
        if (!fits(r, java.util.Collections.singletonList(it))) {
            return false;
        }
        int left = it.count;
        if (stacks(it)) {
            for (Item b : r.bag) {
                if (b.id == it.id && b.variant == it.variant && left > 0) {
                    int n = Math.min(left, 99 - b.count);
                    b.count += n;
                    left -= n;
                }
            }
        }
        if (left > 0 || !stacks(it)) {
            Item copy = it.copy();
            copy.count = stacks(it) ? left : it.count;
            r.bag.add(copy);
        }
        return true;
    }

    /** Takes n of the id out of the bag, as GameState2.removeItem does; false when it holds fewer. */
    public static boolean remove(Role r, int id, int n) {
        if (count(r, id) < n) {
            return false;
        }
        for (int i = 0; i < r.bag.size() && n > 0; i++) {
            Item it = r.bag.get(i);
            if (it.id != id) {
                continue;
            }
            int take = stacks(it) ? Math.min(n, it.count) : 1;
            it.count -= stacks(it) ? take : 0;
            n -= take;
            if (!stacks(it) || it.count == 0) {
                r.bag.remove(i--);
            }
        }
        return true;
    }

    /**
     * 0x1502 (MessageHandler.applyItemList): level 0 adds the items to the client's bag, level 1
     * takes them out by id and count; u8 n, then n item records.
     */
    public static Packet bagChange(int level, List<Item> items) {
        Packet p = new Packet(0x1502, level).u8(items.size());
        for (Item it : items) {
            p.item(it);
        }
        return p;
    }

    /**
     * Adds experience; a full level goes up (one skill point each, the next level needing 100 more)
     * and out gets 0x1613 (u8 level, u8 grade, i16 skill points, i32 experience, i32 experience
     * needed) after the caller's own reply.
     */
    public static void gainExp(Role r, int exp, Replies after) {
        r.exp += exp;
        boolean up = false;
        while (r.exp >= r.expNeeded) {
            r.exp -= r.expNeeded;
            r.level++;
            r.skillPoints++;
            r.expNeeded = 100 * r.level;
            up = true;
        }
        if (up) {
            after.add(0x1613).u8(r.level).u8(r.grade).i16(r.skillPoints).i32(r.exp).i32(r.expNeeded);
        }
    }

    /**
     * 0x870C: the task marks (GameMap.Npc.flags: 0x80 a task to accept, 0x40 one to submit) of
     * every NPC of the role's map, as u8 n, then per NPC i16 index, u8 flags.
     */
    public static Packet npcMarks(World world, Role r) {
        GameMap map = world.map(r.mapId);
        Packet p = new Packet(0x870C).u8(map.npcs.size());
        for (int i = 0; i < map.npcs.size(); i++) {
            p.i16(i).u8(map.npcs.get(i).flags.applyAsInt(r));
        }
        return p;
    }
}
