package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.Item;

/**
 * The warehouse job (J22): at the warehouse NPC the 1 key opens the deposit screen, where three
 * 红药水 go from the bag into the warehouse (0x1524, answered by the server's bag, 0x1525); back in
 * the warehouse the 3 key takes two of them out again (0x8B10 -> 0x8B11). Bag and warehouse agree
 * with the server's after each move.
 */
public class WarehouseJobTest {
    private static final int POTION = 3;

    @Test
    public void depositsAndTakesOutAStack() {
        Client.fieldMap();
        NpcWindows.setUp(NpcWindows.give(POTION, 5));
        int potions = NpcWindows.count(POTION);
        int stored = stored();

        NpcWindows.open(1, 0, 10);
        Client.pressUntil('1', "the deposit screen", () -> NpcWindows.mode() == 9);
        NpcWindows.gridTo(NpcWindows.inBag(POTION));
        Client.press(Client.FIRE);
        NpcWindows.typeNumber(3);
        Client.press(Client.FIRE);
        NpcWindows.awaitMessage("成功");
        assertEquals(potions - 3, NpcWindows.count(POTION));
        assertEquals(stored + 3, stored());
        Client.waitUntil("the deposit on the server", () -> serverStored() == stored + 3);
        assertEquals(potions - 3, NpcWindows.serverCount(POTION));
        assertTrue(NpcWindows.bagsAlike());

        Client.press(Client.RIGHT_SOFT);
        Client.pressUntil(Client.RIGHT_SOFT, "the warehouse", () -> NpcWindows.mode() == 10);
        NpcWindows.gridTo(inWarehouse(POTION), UiPanel::getGrid2Selected);
        NpcWindows.clearMessages();
        Client.press('3');
        NpcWindows.typeNumber(2);
        Client.press(Client.FIRE);
        NpcWindows.awaitMessage("成功");
        assertEquals(potions - 1, NpcWindows.count(POTION));
        assertEquals(stored + 1, stored());
        Client.waitUntil("the take-out on the server", () -> serverStored() == stored + 1);
        assertEquals(potions - 1, NpcWindows.serverCount(POTION));
        assertTrue(NpcWindows.bagsAlike());
        Client.backToFieldMap();
    }

    /** 红药水 in the client's warehouse. */
    private static int stored() {
        GameState2 gs = GameState2.getInstance();
        int n = 0;
        for (int i = 0; i < gs.warehouseCount; i++) {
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
