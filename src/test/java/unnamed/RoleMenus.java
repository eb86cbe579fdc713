package unnamed;

import java.util.function.Consumer;

import standin.CharacterService;
import standin.Item;
import standin.Packet;
import standin.PetService;
import standin.Rewards;
import standin.Role;

/**
 * What the character and pet job tests (bag, equipment, attributes, skills, talent, pets) share:
 * opening the user menu's screens by keys, the role's bag and stats changed on the server and sent
 * to the client, and the role's pets (got at the pet NPC, as the game gives them).
 */
final class RoleMenus {
    /** UserMenu2's features. */
    static final int ROLE = 0;
    static final int BAG = 1;
    static final int EQUIPMENT = 2;
    static final int PETS = 7;
    /** UserMenu's entries (人物属性, 技能, 任务记录, 帮派, 神赋) and their screens. */
    static final int ATTRIBUTES = 0;
    static final int SKILLS = 1;
    static final int TALENT = 4;
    /** The pet NPC of the village, and its functions (GameCanvas2: 宠物进化, 宠物转生, 宠物兑换). */
    static final int PET_NPC = 9;
    static final int EVOLVE = 0;
    static final int REBIRTH = 1;
    static final int EXCHANGE = 2;

    private RoleMenus() {
    }

    /**
     * From the field map: the user menu (left soft key), the cursor onto the feature (UserMenu2's
     * feature ids) and select, which opens its screen; as Players.openFeature, a key at a time.
     */
    static void openFeature(int feature, int screen) {
        Client.pressUntil(Client.LEFT_SOFT, "the user menu", () -> Players.screen() == 0);
        byte[] items = (byte[]) Client.getStatic(UserMenu2.class, "visibleItems");
        int at = 0;
        // A feature missing from the visible items runs the index past the array and throws.
        while (items[at] != feature) {
            at++;
        }
        // One key at a time, rereading the cursor each time. A press the menu does not take is
        // simply repeated.
        while (UserMenu2.pageIndex != at) {
            Client.press(at > UserMenu2.pageIndex ? Client.DOWN : Client.UP);
        }
        Client.pressUntil(Client.FIRE, "screen " + screen, () -> Players.screen() == screen);
    }

    /** From the field map: the bag (ItemBagMenu, screen 11). */
    static ItemBagMenu bag() {
        openFeature(BAG, 11);
        return ScreenManager.getInstance().bagScreen;
    }

    /** From the field map: the 角色 menu's entry (UserMenu), which opens the screen. */
    static void roleMenu(int entry, int screen) {
        openFeature(ROLE, 1);
        // Same stepping for the 角色 menu's entries.
        while (UserMenu.selectedIndex != entry) {
            Client.press(entry > UserMenu.selectedIndex ? Client.DOWN : Client.UP);
        }
        Client.pressUntil(Client.FIRE, "screen " + screen, () -> Players.screen() == screen);
    }

    /** A private field of a screen, as a number (the screens' state bytes). */
    static int state(Object screen, String field) {
        // Number covers byte, short and int state fields alike.
        return ((Number) Client.get(screen, field)).intValue();
    }

    /**
     * Presses the key until the screen's state field leaves the value it has (the key taken: a
     * request sent), then waits until the state is the one the answer brings. Pressing on while
     * the screen waits could land a key on the answer's state.
     */
    static void answer(int key, Object screen, String field, int answered) {
        // Read before pressing; the press loop ends on any change from it.
        final int from = state(screen, field);
        Client.pressUntil(key, "the request", () -> state(screen, field) != from);
        Client.waitUntil("the answer", () -> state(screen, field) == answered);
    }

    /** Waits until the screen's state field has the value. */
    static void awaitState(Object screen, String field, int value) {
        Client.waitUntil(field + " " + value, () -> state(screen, field) == value);
    }

    /**
     * Changes the role on the server (its bag, its stats) and waits until the client holds the
     * same, which the server sends to its next poll: the bag reload (0x1525 level 1, as after a
     * deposit) and the stats refresh (0x1520).
     */
    static void setUp(Consumer<Role> change) {
        Client.onServer(w -> {
            Role role = Client.role();
            change.accept(role);
            // The whole bag is sent, so the client's bag is replaced, not merged.
            Packet bag = new Packet(0x1525, 1).u8(role.bag.size());
            for (Item it : role.bag) {
                bag.item(it);
            }
            Client.server().push(role, bag);
            // Stats are pushed after the bag, so attribute points, skill points, strength and
            // money reach the client too.
            Client.server().push(role, CharacterService.stats(role));
            return null;
        });
        // Only the bag and these four stats are compared; other stat changes are not waited for.
        Client.waitUntil("the role from the server", () -> NpcWindows.bagsAlike() && Client.onServer(w -> {
            Role role = Client.role();
            PlayerStats current = GameState2.getInstance().currentStats;
            return current.attrPoints == role.attrPoints && current.skillPoints == role.skillPoints
                    && current.strength == role.strength && current.money == role.money;
        }));
    }

    /** Gives the role n of the item id on the server when its bag holds fewer (for setUp). */
    static void atLeast(Role role, int id, int n) {
        // Only tops up to n, giving the difference; it never takes items away.
        int has = Rewards.count(role, id);
        if (has < n) {
            NpcWindows.give(id, n - has).accept(role);
        }
    }

    /** The role's pets on the server. */
    static java.util.List<PetService.Pet> serverPets() {
        // Copied into a new list, so later changes on the server do not show in what the caller
        // holds.
        return Client.onServer(w -> new java.util.ArrayList<PetService.Pet>(PetService.pets(Client.role())));
    }

    /**
     * The known state the pet tests start from: the role has no pet (none worn) and the money for
     * what it grows them with.
     */
    static void noPets() {
        Client.onServer(w -> {
            Role role = Client.role();
            PetService.pets(role).clear();
            role.mount = null;
            // Enough money for the growing that the pet tests do.
            role.money = 10000;
            return null;
        });
    }

    /**
     * From the field map: the way the game gives a pet, the pet NPC's 宠物兑换 (PetExchangeMenu):
     * the offer of the index exchanged for the 精炼石 it costs (the role holds them), as many times
     * as asked; then back on the field map.
     */
    static void exchangePets(int offer, int times) {
        // Counted first, so each exchange is checked as exactly one more pet.
        final int before = serverPets().size();
        PetExchangeMenu menu = openPetNpc(EXCHANGE, 44, "petExchangeMenu");
        awaitState(menu, "state", 1);
        petGridTo(offer);
        for (int i = 1; i <= times; i++) {
            final int pets = before + i;
            Client.pressUntil(Client.FIRE, "the confirm box", () -> state(menu, "state") == 2);
            answer(Client.FIRE, menu, "state", 4);
            // A refused exchange would only time out on the wait below; failing here names the
            // message shown.
            if (!"宠物兑换成功!".equals(NpcWindows.message())) {
                throw new AssertionError("the exchange shows " + NpcWindows.message());
            }
            Client.waitUntil("the pet on the server", () -> serverPets().size() == pets);
            // Back to the offers, for the next round.
            Client.pressUntil(Client.FIRE, "the offers", () -> state(menu, "state") == 1);
        }
        Client.backToFieldMap();
    }

    /** From the field map: the pet NPC's function (EVOLVE, REBIRTH, EXCHANGE), its screen and the screen object. */
    @SuppressWarnings("unchecked")
    static <T> T openPetNpc(int function, int screen, String field) {
        Client.talkTo(PET_NPC);
        npcFunction(function, screen);
        return (T) Client.get(GameCanvas2.getInstance(), field);
    }

    /** On an NPC's functions: the cursor onto the function and select, which opens the screen. */
    static void npcFunction(int function, int screen) {
        // One key at a time until the function cursor is on it.
        while (GameCanvas2.FunctionMenu.cursor != function) {
            Client.press(function > GameCanvas2.FunctionMenu.cursor ? Client.DOWN : Client.UP);
        }
        Client.pressUntil(Client.FIRE, "NPC screen " + screen, () -> NpcWindows.mode() == screen);
    }

    /** Moves the pet grid's cursor (PetGridView, four to a row) to the index. */
    static void petGridTo(int index) {
        NpcWindows.gridTo(index, PetGridView::getSelectedIndex);
    }
}
