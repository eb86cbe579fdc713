package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.Item;

/**
 * The warehouse job (J22): at the warehouse NPC the 1 key opens the deposit screen, where three
 * 红药水 go from the bag into the warehouse (0x1524, answered by the server's bag, 0x1525); back in
 * the warehouse the 3 key takes two of them out again (0x8B10 -> 0x8B11). Bag and warehouse agree
 * with the server's after each move. A piece of equipment taken out from before the last place
 * and put in again shows as the warehouse's last item.
 */
public class WarehouseJobTest {
    /**
     * Item ids used here: 3 is the 红药水 stack; 1 and 7 are pieces of equipment.
     */
    private static final int POTION = 3;
    private static final int SWORD = 1;
    private static final int RING = 7;

    @Test
    public void depositsAndTakesOutAStack() {
        Client.fieldMap();
        // Five potions, so that three can go in.
        NpcWindows.setUp(NpcWindows.give(POTION, 5));
        int potions = NpcWindows.count(POTION);
        int stored = stored();

        NpcWindows.open(1, 0, 10);
        // Key 1 opens the deposit screen (mode 9); the warehouse itself is mode 10.
        Client.pressUntil('1', "the deposit screen", () -> NpcWindows.mode() == 9);
        NpcWindows.gridTo(NpcWindows.inBag(POTION));
        Client.press(Client.FIRE);
        NpcWindows.typeNumber(3);
        Client.press(Client.FIRE);
        NpcWindows.awaitMessage("成功");
        // With 5 potions and none stored: 2 left in the bag and 3 stored.
        assertEquals(potions - 3, NpcWindows.count(POTION));
        assertEquals(stored + 3, stored());
        Client.waitUntil("the deposit on the server", () -> serverStored() == stored + 3);
        assertEquals(potions - 3, NpcWindows.serverCount(POTION));
        assertTrue(NpcWindows.bagsAlike());

        // One RIGHT_SOFT leaves the message, and further presses return to the warehouse.
        Client.press(Client.RIGHT_SOFT);
        Client.pressUntil(Client.RIGHT_SOFT, "the warehouse", () -> NpcWindows.mode() == 10);
        // The warehouse uses the second grid, so its own selection is followed.
        NpcWindows.gridTo(inWarehouse(POTION), UiPanel::getGrid2Selected);
        // Old messages are cleared so that the 成功 awaited next is the take-out's.
        NpcWindows.clearMessages();
        Client.press('3');
        NpcWindows.typeNumber(2);
        Client.press(Client.FIRE);
        NpcWindows.awaitMessage("成功");
        // 3 in and 2 out leaves the bag 1 short and the warehouse 1 up.
        assertEquals(potions - 1, NpcWindows.count(POTION));
        assertEquals(stored + 1, stored());
        Client.waitUntil("the take-out on the server", () -> serverStored() == stored + 1);
        assertEquals(potions - 1, NpcWindows.serverCount(POTION));
        assertTrue(NpcWindows.bagsAlike());
        Client.backToFieldMap();
    }

    @Test
    public void aPlaceFreedByATakeOutHoldsTheNextDeposit() {
        Client.fieldMap();
        NpcWindows.setUp(role -> {
            // At least one of each is present, so both deposits have something to put in.
            RoleMenus.atLeast(role, RING, 1);
            RoleMenus.atLeast(role, SWORD, 1);
        });
        NpcWindows.open(1, 0, 10);
        deposit(SWORD);
        deposit(RING);

        // the sword, now second to last, goes back to the bag and then into the warehouse again
        NpcWindows.gridTo(GameState2.getInstance().warehouseCount - 2, UiPanel::getGrid2Selected);
        NpcWindows.clearMessages();
        // Equipment is taken out at once, with no count to type.
        Client.press('3');
        NpcWindows.awaitMessage("成功");
        Client.press(Client.RIGHT_SOFT);
        deposit(SWORD);
        // The sword put in again lands at the end, not in the place it left.
        assertEquals("the last item", SWORD,
                GameState2.getInstance().warehouseItems[GameState2.getInstance().warehouseCount - 1].itemId);
        Client.waitUntil("the warehouse as the server has it", () -> Client.onServer(w -> {
            GameState2 gs = GameState2.getInstance();
            // Same size first, then the same ids in the same order.
            if (gs.warehouseCount != Client.role().warehouse.size()) {
                return false;
            }
            for (int i = 0; i < gs.warehouseCount; i++) {
                if (gs.warehouseItems[i].itemId != Client.role().warehouse.get(i).id) {
                    return false;
                }
            }
            return true;
        }));
        Client.backToFieldMap();
    }

    /** From the warehouse: the deposit screen, the first piece of the equipment put in, back. */
    private static void deposit(int id) {
        Client.pressUntil('1', "the deposit screen", () -> NpcWindows.mode() == 9);
        NpcWindows.gridTo(NpcWindows.inBag(id));
        NpcWindows.clearMessages();
        Client.press(Client.FIRE);
        NpcWindows.awaitMessage("成功");
        // One RIGHT_SOFT leaves the message, and further presses return to the warehouse.
        Client.press(Client.RIGHT_SOFT);
        Client.pressUntil(Client.RIGHT_SOFT, "the warehouse", () -> NpcWindows.mode() == 10);
    }

    /** 红药水 in the client's warehouse. */
    private static int stored() {
        GameState2 gs = GameState2.getInstance();
        int n = 0;
        for (int i = 0; i < gs.warehouseCount; i++) {
            // Stacks of the potion are summed, however many places they take.
            n += gs.warehouseItems[i].itemId == POTION ? gs.warehouseItems[i].count : 0;
        }
        return n;
    }

    private static int inWarehouse(int id) {
        GameState2 gs = GameState2.getInstance();
        for (int i = 0; i < gs.warehouseCount; i++) {
            if (gs.warehouseItems[i].itemId == id) {
                return i;
            }
        }
        // -1 when the warehouse holds no such item.
        return -1;
    }

    private static int serverStored() {
        return Client.onServer(w -> {
            int n = 0;
            for (Item it : Client.role().warehouse) {
                n += it.id == POTION ? it.count : 0;
            }
            return n;
        });
    }
}
