/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The character
 * job area of the user menu: equipping and taking off items and the pet (0x1612, answered by the
 * stats refresh 0x1520), adding and washing attribute points (0x1506 -> 0x150A and 0x1520),
 * upgrading and washing skills (0x1521 -> 0x1522 and 0x1520), putting a skill on the skill bar
 * (0x1614 -> 0x1615) and the role talent list (0x1526 -> 0x1527). The role's stat fields are its
 * totals, equipment included: equipping adds an item's stats, taking it off takes them away.
 */
package standin;

public final class CharacterService implements Service {
    /** An attribute can't be washed below this (what a new role starts with). */
    static final int MIN_ATTRIBUTE = 5;
    /** Washes an attribute point, one potion a point (AbilityWashView). */
    static final int WASH_POTION = 4608;
    /** Washes a skill level (SkillScreen). */
    static final int SKILL_WASH = 4609;
    /**
     * The skills of bin/skill.bin: id, race, class (3 both), level needed, points a level, levels.
     * Ids 1-4 are the races' and classes' base skills.
     */
    static final int[][] SKILLS = {
        {1, 1, 1, 1, 1, 3}, {2, 1, 2, 1, 1, 3}, {3, 2, 1, 1, 1, 3}, {4, 2, 2, 1, 1, 3}, {5, 1, 3, 1, 1, 3},
    };
    /** The pet's equip slot, and the target index that takes the pet off. */
    static final int PET_SLOT = 8;
    static final int PET_OFF = 5;

    public boolean handle(Session s, Request r, Replies out) {
        if (r.slot != 0x1612 && r.slot != 0x1506 && r.slot != 0x1521 && r.slot != 0x1614 && r.slot != 0x1526) {
            return false;
        }
        Role role = s.role;
        if (role == null) {
            return true;
        }
        switch (r.slot) {
        case 0x1612:
            equip(role, r.u8(), r.u8(), out);
            break;
        case 0x1506:
            attributes(role, r.i16(), r.i16(), r.i16(), r.u8(), out);
            break;
        case 0x1521:
            skill(role, r.i16(), r.u8(), out);
            break;
        case 0x1614:
            shortcut(role, r.u8(), r.i16(), out);
            break;
        default:
            talent(role, out);
            break;
        }
        return true;
    }

    /**
     * 0x1612 (u8 equip slot, u8 target). The pet slot: the target is the pet's index in the pet
     * list, or PET_OFF to take the pet off. Other slots: a target below the bag's size puts that
     * bag item on (the one worn goes to its place in the bag), the bag's size takes the worn item
     * off into the bag's next place. Answered by 0x1520 (result 1 when the item doesn't fit the
     * slot or there is nothing to take off).
     */
    private static void equip(Role role, int slot, int target, Replies out) {
        if (slot == PET_SLOT) {
            if (!PetService.equip(role, target == PET_OFF ? -1 : target)) {
                out.add(0x1520, 1);
                return;
            }
        } else if (slot >= role.equipment.length) {
            out.add(0x1520, 1);
            return;
        } else if (target < role.bag.size()) {
            Item it = role.bag.get(target);
            if (!fits(it, slot)) {
                out.add(0x1520, 1);
                return;
            }
            Item worn = role.equipment[slot];
            wear(role, it, 1);
            role.equipment[slot] = it;
            if (worn != null) {
                wear(role, worn, -1);
                role.bag.set(target, worn);
            } else {
                role.bag.remove(target);
            }
        } else if (role.equipment[slot] != null && role.bag.size() < Rewards.BAG_SIZE) {
            Item worn = role.equipment[slot];
            wear(role, worn, -1);
            role.equipment[slot] = null;
            role.bag.add(worn);
        } else {
            out.add(0x1520, 1);
            return;
        }
        stats(role, out);
    }

    /** The item's type is its kind of slot; rings and treasures have two slots each. */
    private static boolean fits(Item it, int slot) {
        if (it.type == 16 || it.type == 19) {
            return slot != PET_SLOT;
        }
        return it.type == slot || it.type == 5 && slot == 6 || it.type == 9 && slot == 10;
    }

    /** Adds (sign 1) or takes away (-1) the item's stats, its blessing bonus included. */
    private static void wear(Role role, Item it, int sign) {
        int low = 0;
        int high = 0;
        if (it.bonusType == 1 || it.bonusType == 2) {
            low = it.bonus[0];
            high = it.bonus[1];
        }
        role.minAttack += sign * (it.minAttack + (it.bonusType == 1 ? low : 0));
        role.maxAttack += sign * (it.maxAttack + (it.bonusType == 1 ? high : 0));
        role.minMagicAttack += sign * (it.minMagicAttack + (it.bonusType == 2 ? low : 0));
        role.maxMagicAttack += sign * (it.maxMagicAttack + (it.bonusType == 2 ? high : 0));
        role.defense += sign * (it.defense + (it.bonusType == 3 ? it.bonus[0] : 0));
        role.dodge += sign * (it.dodge + (it.bonusType == 3 ? it.bonus[1] : 0));
    }

    /** 0x1520: the current record, the base record, then i16 the location (MessageHandler.applyAttributes). */
    static void stats(Role role, Replies out) {
        out.add(stats(role));
    }

    public static Packet stats(Role role) {
        return new Packet(0x1520).stats(role.stats(true)).stats(role.stats(false)).i16(role.location);
    }

    /**
     * 0x1506 (i16 strength, i16 agility, i16 wisdom, u8 1 add / 0 wash). Adding takes the points
     * from the free ones; washing gives them back, one wash potion a point, and leaves no
     * attribute below MIN_ATTRIBUTE. 0x150A: 0 done, 1 not enough potions (or free points), 2
     * below the minimum; then 0x1520 when done.
     */
    private static void attributes(Role role, int str, int agi, int wis, int add, Replies out) {
        int sum = str + agi + wis;
        if (str < 0 || agi < 0 || wis < 0 || sum == 0) {
            out.add(0x150A, 3);
            return;
        }
        if (add == 1) {
            if (role.attrPoints < sum) {
                out.add(0x150A, 1);
                return;
            }
            role.attrPoints -= sum;
            role.strength += str;
            role.agility += agi;
            role.wisdom += wis;
        } else {
            if (Rewards.count(role, WASH_POTION) < sum) {
                out.add(0x150A, 1);
                return;
            }
            if (role.strength - str < MIN_ATTRIBUTE || role.agility - agi < MIN_ATTRIBUTE
                    || role.wisdom - wis < MIN_ATTRIBUTE) {
                out.add(0x150A, 2);
                return;
            }
            Rewards.remove(role, WASH_POTION, sum);
            role.attrPoints += sum;
            role.strength -= str;
            role.agility -= agi;
            role.wisdom -= wis;
        }
        out.add(0x150A);
        stats(role, out);
    }

    /** The skill's row of SKILLS, or null. */
    private static int[] skillDef(int id) {
        for (int[] def : SKILLS) {
            if (def[0] == id) {
                return def;
            }
        }
        return null;
    }

    /** The role's {id, level} of the skill, or null when it hasn't learnt it. */
    private static int[] learnt(Role role, int id) {
        for (int[] b : role.buffs) {
            if (b[0] == id) {
                return b;
            }
        }
        return null;
    }

    /**
     * Whether the role may learn the skill (a skill book, 0x1513's codes): 0 yes, 1 its level is
     * too low, 2 another race's, 3 another class's, 5 learnt already; 6 no such skill.
     */
    static int canLearn(Role role, int id) {
        int[] def = skillDef(id);
        if (def == null) {
            return 6;
        }
        if (learnt(role, id) != null) {
            return 5;
        }
        if (def[1] != role.race) {
            return 2;
        }
        if (def[2] != 3 && def[2] != role.gender) {
            return 3;
        }
        return role.level < def[3] ? 1 : 0;
    }

    /**
     * 0x1521 (i16 skill id, u8 1 upgrade / 0 wash) -> 0x1522. Upgrade: 0 one level up for the
     * skill's points, 1 not enough points, 2 at its last level, 3 not learnt. Wash: 0 one level
     * down for one SKILL_WASH, the points given back, 1 no SKILL_WASH, 2 at level 1, 3 not learnt.
     * Then 0x1520 with the points left, when done.
     */
    private static void skill(Role role, int id, int up, Replies out) {
        int[] def = skillDef(id);
        int[] has = learnt(role, id);
        if (def == null || has == null) {
            out.add(0x1522, 3);
            return;
        }
        if (up == 1) {
            if (has[1] >= def[5]) {
                out.add(0x1522, 2);
                return;
            }
            if (role.skillPoints < def[4]) {
                out.add(0x1522, 1);
                return;
            }
            role.skillPoints -= def[4];
            has[1]++;
        } else {
            if (Rewards.count(role, SKILL_WASH) == 0) {
                out.add(0x1522, 1);
                return;
            }
            if (has[1] <= 1) {
                out.add(0x1522, 2);
                return;
            }
            Rewards.remove(role, SKILL_WASH, 1);
            role.skillPoints += def[4];
            has[1]--;
        }
        out.add(0x1522);
        stats(role, out);
    }

    /**
     * 0x1614 (u8 bar slot 1-3, i16 skill id): a learnt skill goes on the bar (slot 0 is always
     * the base skill). 0x1615 result 0, or 1 refused.
     */
    private static void shortcut(Role role, int slot, int id, Replies out) {
        if (slot < 1 || slot >= role.shortcuts.length || learnt(role, id) == null) {
            out.add(0x1615, 1);
            return;
        }
        for (int i = 1; i < role.shortcuts.length; i++) {
            if (role.shortcuts[i] == id) {
                role.shortcuts[i] = 0;
            }
        }
        role.shortcuts[slot] = id;
        out.add(0x1615);
    }

    /**
     * 0x1527, the role talent 神赋 (PetStatsScreen): u8 from the level (the level), u8 from
     * refining (the lowest "+N" of the worn items), u8 from quality (the worn items' grades), u8
     * from the pet (its level), u8 from the guild title (the guild rank), then i16 their sum.
     */
    private static void talent(Role role, Replies out) {
        int refine = -1;
        int quality = 0;
        for (int i = 0; i < role.equipment.length; i++) {
            Item it = role.equipment[i];
            if (it != null && i != PET_SLOT) {
                refine = refine < 0 ? it.enhance : Math.min(refine, it.enhance);
                quality += it.grade;
            }
        }
        refine = Math.max(refine, 0);
        int pet = PetService.equippedLevel(role);
        int total = role.level + refine + quality + pet + role.guildRank;
        out.add(0x1527).u8(role.level).u8(refine).u8(quality).u8(pet).u8(role.guildRank).i16(total);
    }
}
