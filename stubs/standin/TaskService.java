/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The NPC task
 * job area: the tasks an NPC offers or takes back (0x8706 -> 0x8707), accepting one (0x8702 ->
 * 0x8703) and submitting one with the reward chosen (0x8700 -> 0x8701), and the NPCs' task marks
 * (the map snapshot's flag byte, and 0x870C whenever they change). The village guard (NPC 4)
 * gives the tasks; each names the NPC that takes it back. A role's accepted tasks are also its
 * quest log (QuestLogService) and count its kills (BattleService).
 */
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TaskService implements Service {
    /** One task of the village: who gives it, who takes it back, what it asks and what it gives. */
    public static final class Task {
        public final int id;
        public final String name;
        /** The NPC indices on the village map (World.TOWN). */
        public final int giver;
        public final int taker;
        /** Shown before accepting, while it is not done, and once it is done. */
        public final String intro;
        public final String pending;
        public final String complete;
        /** Handed over on accepting and taken back on submitting (0 none): the task is done while the bag holds it. */
        public int item;
        /** Monsters of this code (GameText.getMonsterName) to kill, and how many; -1 none. */
        public int monster = -1;
        public int kills;
        /** Rewards: all of rewards, and one of choices, as {item id, count} (id 0: an empty slot). */
        public int[][] rewards = {};
        public int[][] choices = {};
        public int gold;
        public int exp;

        Task(int id, String name, int giver, int taker, String intro, String pending, String complete) {
            this.id = id;
            this.name = name;
            this.giver = giver;
            this.taker = taker;
            this.intro = intro;
            this.pending = pending;
            this.complete = complete;
        }
    }

    /** A role's tasks: the accepted ones in order, with the kills counted for each, and the submitted ones. */
    public static final class Log {
        public final Map<Integer, Integer> accepted = new LinkedHashMap<Integer, Integer>();
        public final Set<Integer> done = new HashSet<Integer>();
    }

    /** How many tasks a role can hold at once (TaskPanel2's "任务列表已满"). */
    public static final int MAX_ACCEPTED = 10;
    public static final int GUARD = 4;
    public static final int SMITH = 2;
    public static final Task[] TASKS;

    static {
        Task hide = new Task(1, "送狼皮", GUARD, SMITH, "铁匠要一张狼皮做护腕,替我把这张狼皮送给铁匠吧。",
                "狼皮不见了,再去野外打一张回来交给铁匠吧。", "这张狼皮正是我要的,多谢!");
        hide.item = 10;
        hide.rewards = new int[][] {{3, 2}};
        hide.choices = new int[][] {{11, 3}, {0, 0}, {12, 1}};
        hide.gold = 100;
        hide.exp = 30;
        Task wolves = new Task(2, "猎狼", GUARD, GUARD, "野外的野狼常来骚扰村子,去杀死2只野狼。",
                "还没有杀够2只野狼。", "野狼少了,村子安宁多了!");
        wolves.monster = 0;
        wolves.kills = 2;
        wolves.rewards = new int[][] {{3, 3}};
        wolves.gold = 200;
        wolves.exp = 60;
        TASKS = new Task[] {hide, wolves};
    }

    public static Log log(Role r) {
        return r.ext("tasks", Log::new);
    }

    public static Task task(int id) {
        for (Task t : TASKS) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    /** Accepted, and what it asks is there: the task item in the bag, the kills counted. */
    public static boolean isComplete(Role r, Task t) {
        Integer kills = log(r).accepted.get(t.id);
        return kills != null && (t.item == 0 || Rewards.count(r, t.item) > 0) && (t.monster < 0 || kills >= t.kills);
    }

    /** The snapshot's flag byte of village NPC npc for the role: 0x80 a task to accept, 0x40 one to submit. */
    public static int flags(Role r, int npc) {
        Log log = log(r);
        int flags = 0;
        for (Task t : TASKS) {
            if (t.giver == npc && !log.accepted.containsKey(t.id) && !log.done.contains(t.id)) {
                flags |= 0x80;
            }
            if (t.taker == npc && isComplete(r, t)) {
                flags |= 0x40;
            }
        }
        return flags;
    }

    /** A monster of the code killed in a fight: counts for the tasks that ask for it; 0x2407 and 0x870C when one is done. */
    public static void killed(Session s, Role r, int monster) {
        Log log = log(r);
        for (Task t : TASKS) {
            Integer kills = log.accepted.get(t.id);
            if (kills != null && t.monster == monster && kills < t.kills) {
                log.accepted.put(t.id, kills + 1);
                if (kills + 1 == t.kills) {
                    s.push(new Packet(0x2407).txt(t.name));
                    if (r.mapId == World.TOWN) {
                        s.push(Rewards.npcMarks(s.world, r));
                    }
                }
            }
        }
    }

    public void start(World world) {
        GameMap village = world.map(World.TOWN);
        for (Task t : TASKS) {
            for (int npc : new int[] {t.giver, t.taker}) {
                village.npcs.get(npc).flags = r -> flags(r, npc);
            }
        }
    }

    public boolean handle(Session s, Request r, Replies out) {
        if (r.slot != 0x8706 && r.slot != 0x8702 && r.slot != 0x8700) {
            return false;
        }
        Role role = s.role;
        if (role == null) {
            return true;
        }
        int npc = r.i16();
        if (r.slot == 0x8706) {
            list(role, npc, r.level, out);
        } else if (r.slot == 0x8702) {
            accept(s, role, npc, task(r.i16()), out);
        } else {
            submit(s, role, npc, task(r.i16()), r.i8(), out);
        }
        return true;
    }

    /**
     * 0x8707 (MessageHandler.applyTaskList): u8 n, then per task i16 id, u8 form; form 0 (to
     * accept) txt name, txt intro; form 1 (to submit) txt name, txt text, u8 1 done / 0 not; both
     * then 5 + 5 reward records (i16 item, u8 count, u8 pad).
     */
    private static void list(Role role, int npc, int level, Replies out) {
        Log log = log(role);
        List<Task> tasks = new ArrayList<Task>();
        for (Task t : TASKS) {
            boolean offered = level == 0 && t.giver == npc && !log.accepted.containsKey(t.id) && !log.done.contains(t.id);
            boolean held = level == 1 && t.taker == npc && log.accepted.containsKey(t.id);
            if (role.mapId == World.TOWN && (offered || held)) {
                tasks.add(t);
            }
        }
        Packet p = out.add(0x8707).u8(tasks.size());
        for (Task t : tasks) {
            p.i16(t.id).u8(level).txt(t.name);
            if (level == 0) {
                p.txt(t.intro);
            } else {
                boolean complete = isComplete(role, t);
                p.txt(complete ? t.complete : t.pending).u8(complete ? 1 : 0);
            }
            records(p, t.rewards);
            records(p, t.choices);
        }
    }

    private static void records(Packet p, int[][] items) {
        for (int i = 0; i < 5; i++) {
            if (i < items.length) {
                p.i16(items[i][0]).u8(items[i][1]).u8(0);
            } else {
                p.i16(0).u8(0).u8(0);
            }
        }
    }

    /**
     * 0x8702 (i16 npc, i16 task) -> 0x8703: 0 accepted (and the task item handed over with 0x1502),
     * 1 the list is full, 2 done before, 3 no room for the task item, 4 already accepted; 5 (any
     * other) not this NPC's task. Then the NPCs' new marks.
     */
    private static void accept(Session s, Role role, int npc, Task t, Replies out) {
        Log log = log(role);
        int result;
        if (t == null || t.giver != npc || role.mapId != World.TOWN) {
            result = 5;
        } else if (log.done.contains(t.id)) {
            result = 2;
        } else if (log.accepted.containsKey(t.id)) {
            result = 4;
        } else if (log.accepted.size() >= MAX_ACCEPTED) {
            result = 1;
        } else if (t.item != 0 && !Rewards.add(role, s.world.item(t.item, 1))) {
            result = 3;
        } else {
            result = 0;
        }
        out.add(0x8703, result);
        if (result == 0) {
            log.accepted.put(t.id, 0);
            if (t.item != 0) {
                out.add(Rewards.bagChange(0, java.util.Collections.singletonList(s.world.item(t.item, 1))));
            }
            out.add(Rewards.npcMarks(s.world, role));
        }
    }

    /**
     * 0x8700 (i16 npc, i16 task, u8 the chosen reward's slot) -> 0x8701: 0 with i32 gold, i32
     * experience gained, i32 experience afterwards; 1 refused (not held, not this NPC's, no valid
     * choice), 2 not done, 3 no room for the rewards, 4 the task item is not in the bag. On 0 the
     * task item goes (0x1502 level 1), the rewards come (0x1502 level 0), a level-up (0x1613) and
     * the NPCs' new marks follow.
     */
    private static void submit(Session s, Role role, int npc, Task t, int choice, Replies out) {
        Log log = log(role);
        List<Item> rewards = new ArrayList<Item>();
        if (t != null) {
            for (int[] reward : t.rewards) {
                rewards.add(s.world.item(reward[0], reward[1]));
            }
            if (choice >= 0 && choice < t.choices.length && t.choices[choice][0] != 0) {
                rewards.add(s.world.item(t.choices[choice][0], t.choices[choice][1]));
            }
        }
        int result;
        if (t == null || t.taker != npc || !log.accepted.containsKey(t.id) || role.mapId != World.TOWN
                || t.choices.length > 0 && (choice < 0 || choice >= t.choices.length || t.choices[choice][0] == 0)) {
            result = 1;
        } else if (t.item != 0 && Rewards.count(role, t.item) == 0) {
            result = 4;
        } else if (!isComplete(role, t)) {
            result = 2;
        } else if (role.bag.size() - (t.item != 0 && Rewards.count(role, t.item) == 1 ? 1 : 0)
                + Rewards.slotsNeeded(role, rewards) > Rewards.BAG_SIZE) {
            result = 3;
        } else {
            result = 0;
        }
        if (result != 0) {
            out.add(0x8701, result);
            return;
        }
        log.accepted.remove(t.id);
        log.done.add(t.id);
        if (t.item != 0) {
            Rewards.remove(role, t.item, 1);
        }
        for (Item it : rewards) {
            Rewards.add(role, it);
        }
        role.money += t.gold;
        Replies after = new Replies();
        Rewards.gainExp(role, t.exp, after);
        out.add(0x8701).i32(t.gold).i32(t.exp).i32(role.exp);
        if (t.item != 0) {
            out.add(Rewards.bagChange(1, java.util.Collections.singletonList(s.world.item(t.item, 1))));
        }
        if (!rewards.isEmpty()) {
            out.add(Rewards.bagChange(0, rewards));
        }
        for (Packet p : after.packets) {
            out.add(p);
        }
        out.add(Rewards.npcMarks(s.world, role));
    }
}
