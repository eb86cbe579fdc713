/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The pet job
 * area: the role's pets (0x9104 -> 0x9105), the pet panel's identify (0x9112 -> 0x9113), feed
 * (0x9108 -> 0x9109), upgrade (0x910A -> 0x910B), rename (0x9114 -> 0x9115) and discard (0x9110
 * -> 0x9111), and the pet NPC's exchange (0x9100 -> 0x9101 the pets on offer, 0x9102 -> 0x9103),
 * evolve (0x910C -> 0x910D) and rebirth (0x910E -> 0x910F). A pet is first an egg (卵生: type 0
 * before it is identified, 1 after), fed and upgraded; evolving makes it a grown pet (成熟, type
 * 2), which can be reborn by feeding it another grown pet of its kind. The worn pet (equip slot 8,
 * CharacterService) is the role's mount in 0x2100. Layouts as MessageHandler and PacketCodec read
 * them.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public final class PetService implements Service {
    /** role.ext key: the role's pets, in the order of the pet list. */
    static final String PETS = "pets";
    /** A role keeps at most this many pets (the pet grid's four places). */
    public static final int MAX_PETS = 4;
    /** Items the pet screens check by id. */
    public static final int STONE = 4633;
    static final int IDENTIFY_SCROLL = 4627;
    static final int RENAME_GEM = 4628;
    static final int EVOLVE_GEM = 4630;
    static final int REBIRTH_GEM = 4631;
    static final int MATCH_POTION = 4641;
    static final int[] FEED_POTIONS = {4632, 4638, 4639, 4640};
    /** What growing costs, in copper: an egg's upgrade (times its level), evolving, rebirth. */
    public static final int UPGRADE_COST = 50;
    public static final int EVOLVE_COST = 100;
    public static final int REBIRTH_COST = 200;
    /** An egg's top level, and a grown pet's. */
    static final int EGG_TOP = 5;
    static final int PET_TOP = 60;

    /** A kind of pet the pet NPC exchanges for 精炼石: its name, the stones it costs, its egg's stats and their maxima. */
    public static final class Kind {
        public final String name;
        public final int stones;
        final int[] stats;
        final int[] maxima;

        Kind(String name, int stones, int[] stats, int[] maxima) {
            this.name = name;
            this.stones = stones;
            this.stats = stats;
            this.maxima = maxima;
        }
    }

    public static final Kind[] KINDS = {
        new Kind("灵狐", 1, new int[] {3, 5, 4}, new int[] {10, 12, 11}),
        new Kind("玄龟", 2, new int[] {5, 2, 3}, new int[] {12, 8, 9}),
        new Kind("火凤", 3, new int[] {4, 4, 6}, new int[] {11, 11, 14}),
    };

    /** One pet of a role. */
    public static final class Pet {
        /** 0 an egg not identified, 1 an identified egg, 2 a grown pet. */
        public int type;
        /** Its index in KINDS. */
        public int kind;
        public String name;
        /** The egg's level (rank) or the grown pet's. */
        public int level = 1;
        public int exp;
        public int maxExp = 100;
        /** Feeds the egg has left. */
        public int feedsLeft = 10;
        /** The egg's strength, agility, intelligence and their maxima. */
        public final int[] stats = new int[3];
        public final int[] maxima = new int[3];
        /** The grown pet's skill, physical and magic attack, hit, dodge, hp, mp. */
        public int skillId;
        public int attack;
        public int magicAttack;
        public int hit;
        public int dodge;
        public int hp;
        public int mp;
        public int rebirths;
        /** Worn in equip slot 8. */
        public boolean equipped;

        boolean isEgg() {
            return type == 0 || type == 1;
        }

        /** u8 type, then the egg (PacketCodec.readPetInfo) or the grown pet (readBeastInfo). */
        void write(Packet p) {
            p.u8(type).txt(name).u8(level).i32(exp).i32(maxExp);
            if (isEgg()) {
                p.u8(feedsLeft);
                for (int i = 0; i < 3; i++) {
                    p.u8(stats[i]).u8(maxima[i]);
                }
                p.u8(equipped ? 1 : 0).u8(type == 1 ? 1 : 0);
            } else {
                p.i16(skillId).i16(attack).i16(magicAttack).i16(hit).i16(dodge).i16(hp).i16(mp);
                p.u8(equipped ? 1 : 0).u8(rebirths);
            }
        }
    }

    public boolean handle(Session s, Request r, Replies out) {
        if (r.slot != 0x9100 && r.slot != 0x9102 && r.slot != 0x9104 && r.slot != 0x9108 && r.slot != 0x910A
                && r.slot != 0x910C && r.slot != 0x910E && r.slot != 0x9110 && r.slot != 0x9112 && r.slot != 0x9114) {
            return false;
        }
        Role role = s.role;
        if (role == null) {
            return true;
        }
        List<Pet> pets = pets(role);
        switch (r.slot) {
        case 0x9100:
            Packet offer = out.add(0x9101).u8(KINDS.length);
            for (Kind k : KINDS) {
                offer.txt(k.name).u8(k.stones);
            }
            break;
        case 0x9102:
            exchange(role, pets, r.u8(), out);
            break;
        case 0x9104:
            Packet list = out.add(0x9105).u8(pets.size());
            for (Pet p : pets) {
                p.write(list);
            }
            break;
        case 0x9108:
            feed(role, pets, r, out);
            break;
        case 0x910A:
            upgrade(role, pets, r.u8(), out);
            break;
        case 0x910C:
            evolve(role, pets, r, out);
            break;
        case 0x910E:
            rebirth(role, pets, r, out);
            break;
        case 0x9110:
            discard(pets, r.u8(), out);
            break;
        case 0x9112:
            identify(role, pets, r.u8(), out);
            break;
        default:
            rename(role, pets, r.u8(), r.txt(), out);
            break;
        }
        return true;
    }

    /** The role's pets. */
    public static List<Pet> pets(Role role) {
        return role.ext(PETS, ArrayList::new);
    }

    private static Pet pet(List<Pet> pets, int index) {
        return index >= 0 && index < pets.size() ? pets.get(index) : null;
    }

    /**
     * 0x9102 (u8 the offer's index) -> 0x9103: 0 a new egg of that kind (the stones it costs are
     * taken), 1 no room for another pet, 2 no such offer, 3 not enough stones.
     */
    private static void exchange(Role role, List<Pet> pets, int index, Replies out) {
        if (index >= KINDS.length) {
            out.add(0x9103, 2);
            return;
        }
        Kind k = KINDS[index];
        if (pets.size() >= MAX_PETS) {
            out.add(0x9103, 1);
            return;
        }
        if (Rewards.count(role, STONE) < k.stones) {
            out.add(0x9103, 3);
            return;
        }
        Rewards.remove(role, STONE, k.stones);
        Pet p = new Pet();
        p.kind = index;
        p.name = k.name;
        for (int i = 0; i < 3; i++) {
            p.stats[i] = k.stats[i];
            p.maxima[i] = k.maxima[i];
        }
        pets.add(p);
        out.add(0x9103);
    }

    /**
     * 0x9112 (u8 pet index) -> 0x9113: 0 with the identified egg (one 鉴定卷轴 used), 1 no such
     * pet, 2 identified already (or grown), 3 no scroll.
     */
    private static void identify(Role role, List<Pet> pets, int index, Replies out) {
        Pet p = pet(pets, index);
        if (p == null) {
            out.add(0x9113, 1);
        } else if (p.type != 0) {
            out.add(0x9113, 2);
        } else if (Rewards.count(role, IDENTIFY_SCROLL) == 0) {
            out.add(0x9113, 3);
        } else {
            Rewards.remove(role, IDENTIFY_SCROLL, 1);
            p.type = 1;
            p.write(out.add(0x9113));
        }
    }

    /**
     * 0x9108 (u8 pet index, u8 food's bag index, the food, u8 1 with a potion, then u8 its bag
     * index and the potion) -> 0x9109: 0 with the fed egg (50 experience, 100 with a potion, and a
     * point on each stat up to its maximum; one food and one potion used), 1 no such pet, 2 not an
     * identified egg or no feeds left, 3 no food there, 4 no potion there, 5 the pet is worn.
     */
    private static void feed(Role role, List<Pet> pets, Request r, Replies out) {
        Pet p = pet(pets, r.u8());
        int foodIndex = r.u8();
        Item food = BagService.at(role, foodIndex, r.item().id);
        int potionIndex = -1;
        Item potion = null;
        if (r.remaining() > 0 && r.u8() == 1) {
            potionIndex = r.u8();
            potion = BagService.at(role, potionIndex, r.item().id);
        }
        if (p == null) {
            out.add(0x9109, 1);
        } else if (p.type != 1 || p.feedsLeft <= 0) {
            out.add(0x9109, 2);
        } else if (food == null || food.type != 20) {
            out.add(0x9109, 3);
        } else if (potionIndex >= 0 && (potion == null || !isFeedPotion(potion.id) || potionIndex == foodIndex)) {
            out.add(0x9109, 4);
        } else if (p.equipped) {
            out.add(0x9109, 5);
        } else {
            p.exp += potion != null ? 100 : 50;
            p.feedsLeft--;
            for (int i = 0; i < 3; i++) {
                p.stats[i] = Math.min(p.stats[i] + 1, p.maxima[i]);
            }
            useUp(role, food, potion);
            p.write(out.add(0x9109));
        }
    }

    /**
     * One of each bag item used up, as the client does it (GameState2.consumeItem on each, then
     * compactBag): all taken first, then the emptied places closed up.
     */
    private static void useUp(Role role, Item... items) {
        for (Item it : items) {
            if (it != null) {
                it.count -= Rewards.stacks(it) ? 1 : it.count;
            }
        }
        for (Item it : items) {
            if (it != null && it.count <= 0) {
                role.bag.remove(it);
            }
        }
    }

    private static boolean isFeedPotion(int id) {
        for (int potion : FEED_POTIONS) {
            if (potion == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * 0x910A (u8 pet index) -> 0x910B: 0 with the pet a level up and i32 the money left (the
     * experience of the level and UPGRADE_COST times the level taken), 1 no such pet (or not
     * identified, or too little money), 2 at its top level, 3 not enough experience, 4 worn.
     */
    private static void upgrade(Role role, List<Pet> pets, int index, Replies out) {
        Pet p = pet(pets, index);
        int cost = p == null ? 0 : UPGRADE_COST * p.level;
        if (p == null || p.type == 0 || role.money < cost) {
            out.add(0x910B, 1);
        } else if (p.level >= (p.isEgg() ? EGG_TOP : PET_TOP)) {
            out.add(0x910B, 2);
        } else if (p.exp < p.maxExp) {
            out.add(0x910B, 3);
        } else if (p.equipped) {
            out.add(0x910B, 4);
        } else {
            role.money -= cost;
            p.exp -= p.maxExp;
            p.level++;
            p.maxExp += 100;
            Packet reply = out.add(0x910B);
            p.write(reply);
            reply.i32(role.money);
        }
    }

    /**
     * 0x910C (u8 pet index, 3 x u8 bag index, 3 items: the 进化宝石, a charm (type 14), an
     * auxiliary (type 15), each with the count used) -> 0x910D: 0 with i32 the money left and the
     * grown pet (its stats from the egg's; the items and EVOLVE_COST taken), 1 no such pet, 2 an
     * item not where the client says, 3 not an egg, 4 the items are not gem, charm and
     * auxiliary, 5 too little money, 9 the pet is worn.
     */
    private static void evolve(Role role, List<Pet> pets, Request r, Replies out) {
        Pet p = pet(pets, r.u8());
        int[] index = {r.u8(), r.u8(), r.u8()};
        Item[] sent = {r.item(), r.item(), r.item()};
        Item[] items = new Item[3];
        for (int i = 0; i < 3; i++) {
            items[i] = BagService.at(role, index[i], sent[i].id);
        }
        if (p == null) {
            out.add(0x910D, 1);
        } else if (items[0] == null || items[1] == null || items[2] == null) {
            out.add(0x910D, 2);
        } else if (!p.isEgg()) {
            out.add(0x910D, 3);
        } else if (items[0].id != EVOLVE_GEM || items[1].type != 14 || items[2].type != 15) {
            out.add(0x910D, 4);
        } else if (role.money < EVOLVE_COST) {
            out.add(0x910D, 5);
        } else if (p.equipped) {
            out.add(0x910D, 9);
        } else {
            role.money -= EVOLVE_COST;
            useUp(role, items);
            p.type = 2;
            p.level = 1;
            p.exp = 0;
            p.maxExp = 100;
            p.attack = 10 + 2 * p.stats[0];
            p.magicAttack = 10 + 2 * p.stats[2];
            p.hit = 2 * p.stats[1];
            p.dodge = 2 * p.stats[1];
            p.hp = 100 + 10 * p.stats[0];
            p.mp = 50 + 10 * p.stats[2];
            Packet reply = out.add(0x910D).i32(role.money);
            p.write(reply);
        }
    }

    /**
     * 0x910E (u8 pet index, u8 the material pet's index, 2 x u8 bag index, 2 items: the 转生宝石
     * and an auxiliary (type 15), u8 1 with a 匹配药剂) -> 0x910F: 0 with i32 the money left and
     * the pet reborn (a rebirth more, back to level 1, a tenth more on each stat; the material pet,
     * the items, the potion and REBIRTH_COST taken). Refusals: 1 no such pet, 2 an item not where
     * the client says, 3 the pet not grown, 4 not gem and auxiliary, 5 too little money, 9 the
     * same pet twice, 10 no such material pet, 11 the material not grown, 13 not of one kind, 14
     * a pet is worn, 15 no 匹配药剂.
     */
    private static void rebirth(Role role, List<Pet> pets, Request r, Replies out) {
        int first = r.u8();
        int second = r.u8();
        Pet p = pet(pets, first);
        Pet material = pet(pets, second);
        int[] index = {r.u8(), r.u8()};
        Item[] sent = {r.item(), r.item()};
        boolean potion = r.u8() == 1;
        Item gem = BagService.at(role, index[0], sent[0].id);
        Item aux = BagService.at(role, index[1], sent[1].id);
        int code = 0;
        if (p == null) {
            code = 1;
        } else if (material == null) {
            code = 10;
        } else if (first == second) {
            code = 9;
        } else if (gem == null || aux == null) {
            code = 2;
        } else if (p.isEgg()) {
            code = 3;
        } else if (material.isEgg()) {
            code = 11;
        } else if (gem.id != REBIRTH_GEM || aux.type != 15) {
            code = 4;
        } else if (p.kind != material.kind) {
            code = 13;
        } else if (p.equipped || material.equipped) {
            code = 14;
        } else if (potion && Rewards.count(role, MATCH_POTION) == 0) {
            code = 15;
        } else if (role.money < REBIRTH_COST) {
            code = 5;
        }
        if (code != 0) {
            out.add(0x910F, code);
            return;
        }
        role.money -= REBIRTH_COST;
        useUp(role, gem, aux);
        if (potion) {
            Rewards.remove(role, MATCH_POTION, 1);
        }
        pets.remove(material);
        p.rebirths++;
        p.level = 1;
        p.exp = 0;
        p.maxExp = 100;
        p.attack += p.attack / 10;
        p.magicAttack += p.magicAttack / 10;
        p.hit += p.hit / 10;
        p.dodge += p.dodge / 10;
        p.hp += p.hp / 10;
        p.mp += p.mp / 10;
        Packet reply = out.add(0x910F).i32(role.money);
        p.write(reply);
    }

    /** 0x9110 (u8 pet index) -> 0x9111: 0 the pet is gone, 1 no such pet, 2 it is worn. */
    private static void discard(List<Pet> pets, int index, Replies out) {
        Pet p = pet(pets, index);
        if (p == null) {
            out.add(0x9111, 1);
        } else if (p.equipped) {
            out.add(0x9111, 2);
        } else {
            pets.remove(index);
            out.add(0x9111);
        }
    }

    /**
     * 0x9114 (u8 pet index, txt the name) -> 0x9115: 0 with txt the new name and u8 1 (one
     * 更名宝石 used), 1 no such pet (or no name), 2 no 更名宝石, 3 the pet is worn.
     */
    private static void rename(Role role, List<Pet> pets, int index, String name, Replies out) {
        Pet p = pet(pets, index);
        if (p == null || name.isEmpty()) {
            out.add(0x9115, 1);
        } else if (Rewards.count(role, RENAME_GEM) == 0) {
            out.add(0x9115, 2);
        } else if (p.equipped) {
            out.add(0x9115, 3);
        } else {
            Rewards.remove(role, RENAME_GEM, 1);
            p.name = name;
            out.add(0x9115).txt(name).u8(1);
        }
    }

    /**
     * Wears the pet of the index in equip slot 8 (-1: takes the worn one off); the worn pet is the
     * role's mount in 0x2100. False when there is no such pet.
     */
    static boolean equip(Role role, int index) {
        List<Pet> pets = pets(role);
        if (index >= pets.size()) {
            return false;
        }
        for (Pet p : pets) {
            p.equipped = false;
        }
        if (index < 0) {
            role.mount = null;
            return true;
        }
        Pet worn = pets.get(index);
        worn.equipped = true;
        role.mount = worn::write;
        return true;
    }

    /** The worn pet's level, 0 when none is worn (the role talent). */
    static int equippedLevel(Role role) {
        for (Pet p : pets(role)) {
            if (p.equipped) {
                return p.level;
            }
        }
        return 0;
    }
}
