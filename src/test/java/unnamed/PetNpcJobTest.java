package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import standin.PetService;

/**
 * The pet NPC (宠物师): two eggs are exchanged for 精炼石 (宠物兑换, PetExchangeMenu: 0x9100 the
 * offers, 0x9102 -> 0x9103), each is evolved into a grown pet with a 进化宝石, a charm and an
 * auxiliary (宠物进化, PetEvolveScreen: 0x910C -> 0x910D), and the first is reborn with the second
 * as its material, a 转生宝石 and an auxiliary (宠物转生, PetRebirthScreen: 0x910E -> 0x910F).
 */
public class PetNpcJobTest {
    private static final int EVOLVE_GEM = 4630;
    private static final int CHARM = 12;
    private static final int AUXILIARY = 13;
    private static final int REBIRTH_GEM = 4631;

    @Test
    public void exchangesTwoEggsEvolvesThemAndRebornsOneWithTheOther() {
        Client.village();
        RoleMenus.noPets();
        RoleMenus.setUp(role -> {
            // Each count is needed exactly: EVOLVE_GEM and REBIRTH_GEM are asserted to reach 0.
            // There are three auxiliaries because both evolves and the rebirth each take one.
            RoleMenus.atLeast(role, PetService.STONE, 2 * PetService.KINDS[0].stones);
            RoleMenus.atLeast(role, EVOLVE_GEM, 2);
            RoleMenus.atLeast(role, CHARM, 2);
            RoleMenus.atLeast(role, AUXILIARY, 3);
            RoleMenus.atLeast(role, REBIRTH_GEM, 1);
        });
        int stones = NpcWindows.count(PetService.STONE);
        RoleMenus.exchangePets(0, 2);
        // Two eggs of KINDS[0] cost twice its stones, and both the client and the server must show
        // it.
        assertEquals(stones - 2 * PetService.KINDS[0].stones, NpcWindows.count(PetService.STONE));
        assertEquals(stones - 2 * PetService.KINDS[0].stones, NpcWindows.serverCount(PetService.STONE));
        // Money and auxiliaries are read after the exchange, so only the evolves and the rebirth
        // count against them.
        int money = NpcWindows.serverMoney();
        int auxiliaries = NpcWindows.count(AUXILIARY);

        PetEvolveScreen evolve = RoleMenus.openPetNpc(RoleMenus.EVOLVE, 42, "petEvolveScreen");
        for (int pet = 0; pet < 2; pet++) {
            final int index = pet;
            RoleMenus.awaitState(evolve, "state", 0);
            // The slots in row 0 get their first candidates, and slot (1, 1) opens the pet grid
            // (state 3).
            slot(evolve, 0, 0);
            pickItem(evolve);
            slot(evolve, 0, 1);
            pickItem(evolve);
            slot(evolve, 1, 1);
            RoleMenus.answer(Client.FIRE, evolve, "state", 3);
            RoleMenus.petGridTo(index);
            Client.pressUntil(Client.FIRE, "the pet chosen", () -> RoleMenus.state(evolve, "state") == 0);
            // the pets looked at again, left with the cursor on the other one
            Client.pressUntil(Client.FIRE, "the pets", () -> RoleMenus.state(evolve, "state") == 3);
            RoleMenus.petGridTo(1 - index);
            Client.pressUntil(Client.RIGHT_SOFT, "the slots", () -> RoleMenus.state(evolve, "state") == 0);
            // The last item goes into slot (1, 0), and the button at (2, 0) runs the evolve. Its
            // answer is a message (state 1).
            slot(evolve, 1, 0);
            pickItem(evolve);
            slot(evolve, 2, 0);
            RoleMenus.answer(Client.FIRE, evolve, "state", 1);
            assertEquals("宠物进化成功!", NpcWindows.message());
            // Type 2 is the grown pet, on the client and on the server alike.
            assertEquals("grown", 2, BattleState.getPetTypes()[index]);
            assertEquals(2, RoleMenus.serverPets().get(index).type);
            // Dismissing the message returns to the slots (state 0), which the next pass expects.
            Client.pressUntil(Client.FIRE, "the slots", () -> RoleMenus.state(evolve, "state") == 0);
        }
        assertEquals(0, NpcWindows.count(EVOLVE_GEM));
        assertEquals(auxiliaries - 2, NpcWindows.count(AUXILIARY));
        // Two evolves, each costing EVOLVE_COST.
        assertEquals(money - 2 * PetService.EVOLVE_COST, NpcWindows.money());
        assertEquals(money - 2 * PetService.EVOLVE_COST, NpcWindows.serverMoney());
        assertTrue("the bags alike", NpcWindows.bagsAlike());

        // Back to the NPC's functions (mode 0) before the rebirth is chosen.
        Client.pressUntil(Client.RIGHT_SOFT, "the pet NPC's functions", () -> NpcWindows.mode() == 0);
        RoleMenus.npcFunction(RoleMenus.REBIRTH, 43);
        PetRebirthScreen rebirth = (PetRebirthScreen) Client.get(GameCanvas2.getInstance(), "petRebirthScreen");
        for (int pet = 0; pet < 2; pet++) {
            final int index = pet;
            // Column 0 takes the first pet, the one reborn. Column 1 takes the second, its
            // material.
            cell(rebirth, 0, pet);
            RoleMenus.answer(Client.FIRE, rebirth, "state", 3);
            RoleMenus.petGridTo(index);
            Client.pressUntil(Client.FIRE, "the pet chosen", () -> RoleMenus.state(rebirth, "state") == 0);
        }
        cell(rebirth, 1, 1);
        pickMaterial(rebirth);
        cell(rebirth, 1, 0);
        pickMaterial(rebirth);
        cell(rebirth, 2, 0);
        // The button asks for a potion (state 9). Declining with the right soft key still lets the
        // rebirth go ahead.
        Client.pressUntil(Client.FIRE, "the potion asked", () -> RoleMenus.state(rebirth, "state") == 9);
        RoleMenus.answer(Client.RIGHT_SOFT, rebirth, "state", 1);
        assertEquals("宠物转生成功!", NpcWindows.message());
        List<PetService.Pet> pets = RoleMenus.serverPets();
        assertEquals("the material pet gone", 1, pets.size());
        assertEquals(1, pets.get(0).rebirths);
        assertEquals(1, BattleState.getPetCount());
        assertEquals(1, BattleState.getBeasts()[0].rebirths);
        assertEquals(0, NpcWindows.count(REBIRTH_GEM));
        assertEquals(auxiliaries - 3, NpcWindows.count(AUXILIARY));
        // Two evolves and one rebirth, charged to money read after the exchange.
        int left = money - 2 * PetService.EVOLVE_COST - PetService.REBIRTH_COST;
        assertEquals(left, NpcWindows.serverMoney());
        assertEquals(left, NpcWindows.money());
        assertTrue("the bags alike", NpcWindows.bagsAlike());
        Client.backToFieldMap();
    }

    /** Moves the evolve screen's cursor to the row (0, 1 the slots, 2 the buttons) and column. */
    private static void slot(PetEvolveScreen screen, int tab, int slot) {
        while (RoleMenus.state(screen, "selectedTab") != tab) {
            Client.press(RoleMenus.state(screen, "selectedTab") < tab ? Client.DOWN : Client.UP);
        }
        while (RoleMenus.state(screen, "selectedSlot") != slot) {
            Client.press(RoleMenus.state(screen, "selectedSlot") < slot ? Client.RIGHT : Client.LEFT);
        }
    }

    /** From an item slot of the evolve screen: its first candidate put in. */
    private static void pickItem(PetEvolveScreen screen) {
        Client.pressUntil(Client.FIRE, "the items", () -> RoleMenus.state(screen, "state") == 5);
        Client.pressUntil(Client.FIRE, "the item put in", () -> RoleMenus.state(screen, "state") == 0);
    }

    /** Moves the rebirth screen's cursor to the row (0 the pets, 1 the items, 2 the buttons) and column. */
    private static void cell(PetRebirthScreen screen, int row, int column) {
        while (RoleMenus.state(screen, "cursorRow") != row) {
            Client.press(RoleMenus.state(screen, "cursorRow") < row ? Client.DOWN : Client.UP);
        }
        while (RoleMenus.state(screen, "cursorColumn") != column) {
            Client.press(RoleMenus.state(screen, "cursorColumn") < column ? Client.RIGHT : Client.LEFT);
        }
    }

    /** From an item cell of the rebirth screen: its first candidate put in. */
    private static void pickMaterial(PetRebirthScreen screen) {
        Client.pressUntil(Client.FIRE, "the items", () -> RoleMenus.state(screen, "state") == 5);
        Client.pressUntil(Client.FIRE, "the item put in", () -> RoleMenus.state(screen, "state") == 0);
    }
}
