package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The refine / temper job (J25): at the equipment NPC, 精炼 with a fresh 铁剑 in the 装备 slot and
 * a 女娲晶石 in the 宝石 slot makes it 铁剑 +1 and uses the stone up (0x8D01 -> 0x8D02); 淬炼 takes
 * a 铁剑 +9 with a 淬炼石 one grade up (0x8D09 -> 0x8D0A). The bags agree with the server's.
 */
public class RefineJobTest {
    private static final int SWORD = 1;

    @Test
    public void refinesASwordToPlusOne() {
        Client.fieldMap();
        NpcWindows.setUp(NpcWindows.give(SWORD, 1).andThen(NpcWindows.give(4621, 1)));
        // Counted after setUp, so the stone just given is included.
        int stones = NpcWindows.count(4621);
        // Read before refining; the stone's removal may shift the sword's index afterwards.
        int index = lastEquipment();

        NpcWindows.open(5, 0, 24);
        fill(index, "精炼成功");
        // the stone's place closes up when it was the last of its stack
        int at = lastEquipment();
        Item2 sword = GameState2.getInstance().bagItems[at];
        assertEquals(SWORD, sword.itemId);
        assertEquals(1, sword.enhanceLevel);
        assertEquals(stones - 1, NpcWindows.count(4621));
        // The server's bag is taken to be in the same order as the client's.
        assertEquals(1, (int) Client.onServer(w -> Client.role().bag.get(at).enhance));
        assertTrue("the bags differ", NpcWindows.bagsAlike());
        Client.backToFieldMap();
    }

    @Test
    public void tempersAPlusNineSwordOneGradeUp() {
        Client.fieldMap();
        // Enhance 9 goes on the last bag entry, the sword just given, before the stone is added
        // after it.
        NpcWindows.setUp(NpcWindows.give(SWORD, 1).andThen(role -> role.bag.get(role.bag.size() - 1).enhance = 9)
                .andThen(NpcWindows.give(4642, 1)));
        int index = lastEquipment();
        int grade = GameState2.getInstance().bagItems[index].grade;

        NpcWindows.open(5, 1, 24);
        fill(index, "淬炼成功");
        assertEquals(grade + 1, GameState2.getInstance().bagItems[lastEquipment()].grade);
        // Zero only when the role held no other stone of this id than the one given.
        assertEquals(0, NpcWindows.count(4642));
        assertTrue("the bags differ", NpcWindows.bagsAlike());
        Client.backToFieldMap();
    }

    /** The bag index of the last equipment: the sword the test gave. */
    static int lastEquipment() {
        GameState2 gs = GameState2.getInstance();
        // -1 when the bag holds no equipment.
        int last = -1;
        for (int i = 0; i < gs.bagCount; i++) {
            last = gs.bagItems[i].isEquipment() ? i : last;
        }
        return last;
    }

    /** The position of the bag index among the bag's equipment (the 装备 slot's list). */
    static int position(int index) {
        GameState2 gs = GameState2.getInstance();
        int n = 0;
        // Counts the equipment before the index. For a bag [equipment, stone, equipment], index 2
        // gives position 1.
        for (int i = 0; i < index; i++) {
            n += gs.bagItems[i].isEquipment() ? 1 : 0;
        }
        return n;
    }

    /** Puts the bag's equipment at the index and the first stone in, presses 精炼, and waits for the text. */
    private static void fill(int index, String result) {
        Object panel = Client.get(GameCanvas2.getInstance(), "refinePanel");
        // Each step waits on the panel's mode, cursor or row, so keys do not pile up on a screen
        // still changing.
        Client.pressUntil(Client.FIRE, "the equipment list", () -> (Byte) Client.get(panel, "mode") == 1);
        NpcWindows.gridTo(position(index));
        Client.pressUntil(Client.FIRE, "the equipment in", () -> (Byte) Client.get(panel, "mode") == 0);
        Client.pressUntil(Client.RIGHT, "the stone slot", () -> (Byte) Client.get(panel, "cursor") == 1);
        Client.pressUntil(Client.FIRE, "the stone list", () -> (Byte) Client.get(panel, "mode") == 1);
        Client.pressUntil(Client.FIRE, "the stone in", () -> (Byte) Client.get(panel, "mode") == 0);
        Client.pressUntil(Client.DOWN, "the buttons", () -> (Byte) Client.get(panel, "row") == 1);
        // Old messages are cleared first, so an earlier success text cannot satisfy the wait.
        NpcWindows.clearMessages();
        Client.press(Client.FIRE);
        NpcWindows.awaitMessage(result);
    }
}
