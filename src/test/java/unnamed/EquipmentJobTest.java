package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import standin.Item;
import standin.PetService;
import standin.Role;

/**
 * The equipment (user menu 装备, MenuController): on an empty slot the bag's items for it are
 * offered, and the 1 key puts the one chosen on (0x1612 slot, bag index); on a worn item the 3 key
 * takes it off into the bag (0x1612 slot, the bag's next place). The server answers with the stats
 * (0x1520), which the ring's dodge changes. The pet slot offers the role's pets (0x9104) and wears
 * the one chosen (0x1612 8, pet index; 5 takes it off).
 */
public class EquipmentJobTest {
    private static final int RING = 7;
    private static final int RING_SLOT = 5;
    private static final int PET_SLOT = 8;

    @Test
    public void putsARingOnAndTakesItOff() {
        Client.village();
        NpcWindows.setUp(role -> RoleMenus.atLeast(role, RING, 1));
        // The server's dodge before the ring, the baseline both waits below compare against.
        int dodge = Client.onServer(w -> Client.role().dodge);
        MenuController screen = equipment();
        toSlot(RING_SLOT);
        // Step 4 lists the bag's items for the slot.
        Client.pressUntil(Client.FIRE, "the rings offered", () -> RoleMenus.state(screen, "step") == 4);
        Item2[] offered = (Item2[]) Client.get(screen, "candidates");
        assertEquals(RING, offered[0].itemId);
        Client.pressUntil(Client.FIRE, "the ring's details", () -> RoleMenus.state(screen, "step") == 5);
        // The 1 key puts the ring on; step 3 shows the result message.
        Client.pressUntil('1', "the ring put on", () -> RoleMenus.state(screen, "step") == 3);
        assertEquals("物品装备成功！", NpcWindows.message());
        Client.waitUntil("the ring worn on the server", () -> worn(RING_SLOT) != null && worn(RING_SLOT).id == RING);
        // The expected gain is the ring's dodge plus bonus[1], both read from the item the server
        // now holds in the slot.
        int ringDodge = worn(RING_SLOT).dodge + worn(RING_SLOT).bonus[1];
        // Waits because the stats arrive in a separate 0x1520 after the equip answer.
        Client.waitUntil("the stats 0x1520 brought", () -> GameState2.getInstance().baseStats.dodge == dodge + ringDodge);
        assertEquals(RING, GameState2.getInstance().equipSlots[RING_SLOT].itemId);
        assertTrue(NpcWindows.bagsAlike());

        // FIRE goes back to the slot view (step 1) before the worn ring is opened.
        Client.pressUntil(Client.FIRE, "the slot view", () -> RoleMenus.state(screen, "step") == 1);
        Client.pressUntil(Client.FIRE, "the worn ring's details", () -> RoleMenus.state(screen, "step") == 2);
        Client.pressUntil('3', "the ring taken off", () -> RoleMenus.state(screen, "step") == 3);
        assertEquals("物品已经收入背包！", NpcWindows.message());
        Client.waitUntil("the ring off on the server", () -> worn(RING_SLOT) == null);
        Client.waitUntil("the stats 0x1520 brought", () -> GameState2.getInstance().baseStats.dodge == dodge);
        // After removal the server's dodge must be back to the baseline exactly.
        assertEquals(dodge, (int) Client.onServer(w -> Client.role().dodge));
        assertTrue(NpcWindows.bagsAlike());
        Client.backToFieldMap();
    }

    @Test
    public void wearsAPetAndTakesItOff() {
        Client.village();
        // Starting with no pets makes the one exchanged here the only pet, as the count of 1
        // asserts.
        RoleMenus.noPets();
        RoleMenus.setUp(role -> RoleMenus.atLeast(role, PetService.STONE, PetService.KINDS[0].stones));
        RoleMenus.exchangePets(0, 1);
        MenuController screen = equipment();
        toSlot(PET_SLOT);
        // Step 7 is the pet list offered for the pet slot.
        RoleMenus.answer(Client.FIRE, screen, "step", 7);
        assertEquals(1, BattleState.getPetCount());
        Client.pressUntil(Client.FIRE, "the pet worn", () -> RoleMenus.state(screen, "step") == 1);
        assertTrue(BattleState.isMountWorn());
        assertEquals("灵狐", BattleState.getMountPet().name);
        Client.waitUntil("the pet worn on the server", () -> RoleMenus.serverPets().get(0).equipped);
        // The server must set the role's mount when the pet is worn.
        assertTrue("the mount of 0x2100", Client.onServer(w -> Client.role().mount != null));

        Client.pressUntil(Client.FIRE, "the worn pet's details", () -> RoleMenus.state(screen, "step") == 2);
        Client.pressUntil('3', "the pet taken off", () -> RoleMenus.state(screen, "step") == 3);
        assertEquals("宠物已经卸下！", NpcWindows.message());
        assertFalse(BattleState.isMountWorn());
        Client.waitUntil("the pet off on the server", () -> !RoleMenus.serverPets().get(0).equipped);
        assertNull(Client.onServer(w -> Client.role().mount));
        Client.backToFieldMap();
    }

    /** From the field map: the equipment screen, loaded. */
    private static MenuController equipment() {
        RoleMenus.openFeature(RoleMenus.EQUIPMENT, 2);
        MenuController screen = ScreenManager.getInstance().equipScreen;
        RoleMenus.awaitState(screen, "step", 1);
        return screen;
    }

    /** Moves the slot cursor to the slot, along the screen's own neighbour tables (MenuController.navigate). */
    private static void toSlot(int slot) {
        // The key is recomputed after every press, since one press may land on a slot other than
        // the planned one.
        while (MenuController.selected != slot) {
            Client.press(firstKey(MenuController.selected, slot));
        }
    }

    /**
     * Breadth-first search over navigate, returning the first key of a shortest path; throws if
     * the target cannot be reached.
     */
    private static int firstKey(int from, int to) {
        int[] keys = {Client.UP, Client.DOWN, Client.LEFT, Client.RIGHT};
        // Direction codes passed to navigate, paired by index with keys: UP 3, DOWN 1, LEFT 0,
        // RIGHT 2.
        int[] directions = {3, 1, 0, 2};
        Map<Integer, Integer> first = new HashMap<Integer, Integer>();
        ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
        // The start is marked seen with -1 so it is never queued again.
        first.put(from, -1);
        queue.add(from);
        while (!queue.isEmpty()) {
            int at = queue.poll();
            for (int i = 0; i < 4; i++) {
                int next = MenuController.navigate(directions[i], (byte) at);
                if (!first.containsKey(next)) {
                    // Neighbours of the start take their own key; every slot further away inherits
                    // the key its path began with.
                    first.put(next, at == from ? keys[i] : first.get(at));
                    if (next == to) {
                        return first.get(next);
                    }
                    queue.add(next);
                }
            }
        }
        throw new AssertionError("no way from slot " + from + " to " + to);
    }

    /** The item the role wears in the slot on the server. */
    private static Item worn(int slot) {
        return Client.onServer(w -> {
            Role role = Client.role();
            return role.equipment[slot];
        });
    }
}
