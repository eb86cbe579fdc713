/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The battle job
 * area (player against monsters or an NPC; duels are the invitations' area): a step onto the
 * wolves' ground of the wilds (map 2, rows 1-4) meets a wolf (0x2500 answered by 0x1000), and
 * the village guard (an NPC of type 5) fights whoever confirms its window (0x8901 -> 0x8902 and
 * 0x1000). Each action (0x1001: skill, item, defend, flee) is answered with 0x1002; the round it
 * makes (0x1004: the player's action, then each enemy's bite) comes on the next poll, and after
 * the last one the end (0x1007: durability, then loot, experience and gold from monsters or
 * reputation from the NPC) and the map (0x1700). The damage is plain: the player's attack plus 10
 * a skill level against the enemy, the enemy's attack less the player's defense (halved while
 * defending) against the player.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public final class BattleService implements Service {
    public static final int WILDS = 2;
    /** The wolves' ground: the wilds' rows up to this one. */
    public static final int WOLF_ROWS = 4;
    /** The mana a skill costs (bin/skill.bin: 5 for each). */
    public static final int SKILL_MP = 5;

    /** One kind of enemy: its unit code (a monster's GameText id, or the NPC index), hit points, attack and spoils. */
    public static final class Foe {
        public final int code;
        public final int hp;
        public final int attack;
        /** Loot item (0 none), experience and gold (monsters) or reputation (NPCs). */
        public final int loot;
        public final int exp;
        public final int gold;
        public final int reputation;

        Foe(int code, int hp, int attack, int loot, int exp, int gold, int reputation) {
            this.code = code;
            this.hp = hp;
            this.attack = attack;
            this.loot = loot;
            this.exp = exp;
            this.gold = gold;
            this.reputation = reputation;
        }
    }

    /** 野狼: monster 0 of txt/monster.txt; drops a 狼皮 (10). */
    public static final Foe WOLF = new Foe(0, 20, 8, 10, 10, 20, 0);

    /** A fight in progress: its enemies (unit ids from 2) and the round to come. */
    public static final class Battle {
        /** True against an NPC (kind 2, no fleeing, reputation), false against monsters (kind 1). */
        public final boolean npc;
        public final List<Foe> foes = new ArrayList<Foe>();
        public final List<Integer> hp = new ArrayList<Integer>();
        public int round;
        /** The client's session it was started in; a fight left by a client that logged in again is over. */
        final Session session;

        Battle(boolean npc, Session session) {
            this.npc = npc;
            this.session = session;
        }

        boolean won() {
            for (int h : hp) {
                if (h > 0) {
                    return false;
                }
            }
            return true;
        }
    }

    /** A role's hit points and mana between fights (-1: full), and its fight, if any. */
    public static final class Fighter {
        public int hp = -1;
        public int mp = -1;
        public Battle battle;
    }

    public static Fighter fighter(Role r) {
        Fighter f = r.ext("battle", Fighter::new);
        if (f.hp < 0) {
            f.hp = r.maxHp;
        }
        if (f.mp < 0) {
            f.mp = r.maxMp;
        }
        return f;
    }

    /** Full hp and mp, as the client has them when the role enters the world or goes back to town. */
    public static void restore(Role r) {
        Fighter f = fighter(r);
        f.hp = r.maxHp;
        f.mp = r.maxMp;
    }

    private static Fighter fighter(Session s) {
        Fighter f = fighter(s.role);
        if (f.battle != null && f.battle.session != s) {
            f.battle = null;
        }
        return f;
    }

    public boolean handle(Session s, Request r, Replies out) {
        Role role = s.role;
        if (r.slot == 0x2500) {
            if (role == null || role.mapId != WILDS) {
                return false;
            }
            Fighter f = fighter(s);
            if (f.battle == null && FieldService.step(s, r) && role.y <= WOLF_ROWS) {
                Battle b = new Battle(false, s);
                b.foes.add(WOLF);
                out.add(start(role, f, b));
            }
            return true;
        }
        if (r.slot != 0x8901 && r.slot != 0x1001) {
            return false;
        }
        if (role == null) {
            return true;
        }
        Fighter f = fighter(s);
        if (r.slot == 0x8901) {
            int npc = r.i16();
            GameMap map = s.world.map(role.mapId);
            if (f.battle != null || npc < 0 || npc >= map.npcs.size() || map.npcs.get(npc).type != 5) {
                out.add(0x8902, 1);
                return true;
            }
            Battle b = new Battle(true, s);
            b.foes.add(new Foe(npc, 10, 10, 0, 0, 0, 10));
            out.add(0x8902);
            out.add(start(role, f, b));
        } else if (f.battle != null) {
            act(s, role, f, r.u8(), r.i16(), r.i16(), r.u8(), out);
        } else {
            // not a fight of this area (a duel's action, say)
            return false;
        }
        return true;
    }

    /**
     * 0x1000 (level 0, a fight against monsters or an NPC): u8 n units, each i16 unit id, i16 hp,
     * u8 kind; the player (kind 0, unit 1) then i32 role id, txt name, u8 race, u8 gender; the
     * enemies (kind 1 monster, 2 NPC; units 2...) i16 code.
     */
    private static Packet start(Role role, Fighter f, Battle b) {
        f.battle = b;
        Packet p = new Packet(0x1000, 0).u8(1 + b.foes.size());
        p.i16(1).i16(f.hp).u8(0).i32(role.id).txt(role.name).u8(role.race).u8(role.gender);
        for (int i = 0; i < b.foes.size(); i++) {
            Foe foe = b.foes.get(i);
            b.hp.add(foe.hp);
            p.i16(2 + i).i16(foe.hp).u8(b.npc ? 2 : 1).i16(foe.code);
        }
        return p;
    }

    /** The skill every role has from its race and class (GameState2's shortcut slot 0). */
    static int baseSkill(Role r) {
        return (r.race == 1 ? 1 : 3) + (r.gender == 1 ? 0 : 1);
    }

    private static boolean knows(Role r, int skill) {
        if (skill == baseSkill(r)) {
            return true;
        }
        for (int[] b : r.buffs) {
            if (b[0] == skill) {
                return true;
            }
        }
        return false;
    }

    /**
     * 0x1001 (u8 kind: 0 skill, 1 item, 2 defend, 3 flee; i16 skill or item id; i16 target unit;
     * u8 skill level or bag index) -> 0x1002: 0 taken, 1 wrong target or item, 2 skill not
     * learnt, 3 too little mana, 7 fled (the map follows), 8 fleeing failed (an NPC
     * does not let go; the round goes on). A taken action makes the round, pushed for the next
     * poll with the end and the map when the fight is over.
     */
    private static void act(Session s, Role role, Fighter f, int kind, int key, int target, int flag, Replies out) {
        Battle b = f.battle;
        int foe = target - 2;
        boolean foeAlive = foe >= 0 && foe < b.foes.size() && b.hp.get(foe) > 0;
        Item item = kind == 1 && flag >= 0 && flag < role.bag.size() ? role.bag.get(flag) : null;
        int result = 0;
        if (kind == 0 && !knows(role, key)) {
            result = 2;
        } else if (kind == 0 && !foeAlive || kind == 1 && (item == null || item.id != key || item.type != 10 || target != 1)) {
            result = 1;
        } else if (kind == 0 && f.mp < SKILL_MP) {
            result = 3;
        } else if (kind == 3) {
            result = b.npc ? 8 : 7;
        } else if (kind < 0 || kind > 3) {
            result = 1;
        }
        out.add(0x1002, result);
        if (result == 7) {
            f.battle = null;
            s.push(FieldService.snapshot(s.world, role));
            return;
        }
        if (result != 0 && result != 8) {
            return;
        }
        // the round: the player's cast first, then each enemy still standing bites the player
        Packet round = new Packet(0x1004).u8(b.round++).u8(0);
        List<int[]> casts = new ArrayList<int[]>();
        if (kind == 0) {
            int damage = role.maxAttack + 10 * flag;
            b.hp.set(foe, b.hp.get(foe) - damage);
            f.mp -= SKILL_MP;
            casts.add(new int[] {1, flag, key, target, -damage});
        } else if (kind == 1) {
            int heal = 0;
            for (int i = 0; i < 2; i++) {
                if (item.effectTypes[i] == 1) {
                    heal += item.effectValues[i];
                }
            }
            heal = Math.min(heal, role.maxHp - f.hp);
            f.hp += heal;
            Rewards.remove(role, item.id, 1);
            casts.add(new int[] {1, 0, 0, 1, heal});
        }
        for (int i = 0; i < b.foes.size(); i++) {
            if (b.hp.get(i) > 0 && f.hp > 0) {
                int damage = Math.max(1, b.foes.get(i).attack - role.defense);
                if (kind == 2) {
                    damage = Math.max(1, damage / 2);
                }
                f.hp = Math.max(0, f.hp - damage);
                casts.add(new int[] {2 + i, 0, 0, 1, -damage});
            }
        }
        round.u8(casts.size());
        for (int[] c : casts) {
            round.i16(c[0]).u8(c[1]).i16(c[2]).u8(1).i16(c[3]).i16(c[4]).i16(0);
        }
        s.push(round);
        if (b.won() || f.hp <= 0) {
            end(s, role, f, b);
        }
    }

    /**
     * 0x1007: 11 x i16 the equipment's durability (each fight wears the weapon by one); level 0
     * won, then u8 1 with u8 n x (u8 bag slot, item) loot, i32 experience gained, i32 experience
     * afterwards, i32 gold (monsters), or u8 0 with i16 reputation (an NPC); level 1 lost. Then
     * the map, 0x1700, which closes the fight; a level-up 0x1613 after it.
     */
    private static void end(Session s, Role role, Fighter f, Battle b) {
        f.battle = null;
        Item weapon = role.equipment[0];
        if (weapon != null && weapon.durability > 0) {
            weapon.durability--;
        }
        boolean won = f.hp > 0;
        Packet p = new Packet(0x1007, won ? 0 : 1);
        for (Item it : role.equipment) {
            p.i16(it == null ? 0 : it.durability);
        }
        Replies after = new Replies();
        if (won && b.npc) {
            int reputation = 0;
            for (Foe foe : b.foes) {
                reputation += foe.reputation;
            }
            role.reputation += reputation;
            p.u8(0).i16(reputation);
        } else if (won) {
            List<Item> loot = new ArrayList<Item>();
            List<Integer> slots = new ArrayList<Integer>();
            int exp = 0;
            int gold = 0;
            for (Foe foe : b.foes) {
                exp += foe.exp;
                gold += foe.gold;
                if (foe.loot != 0) {
                    Item it = s.world.item(foe.loot, 1);
                    int before = role.bag.size();
                    if (Rewards.add(role, it)) {
                        loot.add(it);
                        slots.add(Math.min(before, role.bag.size() - 1));
                    }
                }
            }
            role.money += gold;
            Rewards.gainExp(role, exp, after);
            p.u8(1).u8(loot.size());
            for (int i = 0; i < loot.size(); i++) {
                p.u8(slots.get(i)).item(loot.get(i));
            }
            p.i32(exp).i32(role.exp).i32(gold);
        }
        s.push(p);
        s.push(FieldService.snapshot(s.world, role));
        for (Packet level : after.packets) {
            s.push(level);
        }
        if (won && !b.npc) {
            for (Foe foe : b.foes) {
                TaskService.killed(s, role, foe.code);
            }
        }
    }
}
