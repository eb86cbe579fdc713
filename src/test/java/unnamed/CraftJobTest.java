package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The crafting job (J24): at the smith, 合成 -> 合成 with three 铁矿石 in the 矿石 slot and a 戒指图纸
 * in the 图纸 slot makes a 铜戒指 for 50 copper (0x8400 -> 0x8401); at the equipment NPC the crystal
 * craft (the same screen with the 女娲晶石 / 盘古晶石 / 黑钻原石 / 装备 slots) makes a 铁剑 +1 out of a
 * 铁剑 for 100 copper. Bags and money agree with the server's afterwards. Short of the fee, the
 * server answers with the money needed and nothing is used up.
 */
public class CraftJobTest {
    /**
     * Item ids as the server knows them; counts are read through these before and after each
     * craft.
     */
    private static final int ORE = 11;
    private static final int RING_PLAN = 14;
    private static final int RING = 7;
    private static final int SWORD = 1;

    @Test
    public void craftsARingFromOreAndItsBlueprint() {
        Client.fieldMap();
        NpcWindows.setUp(NpcWindows.give(ORE, 3).andThen(NpcWindows.give(RING_PLAN, 1))
                .andThen(NpcWindows.money(100)));
        // Counts are read after setUp, so the checks below are relative and hold whatever the bags
        // held before.
        int ore = NpcWindows.count(ORE);
        int plans = NpcWindows.count(RING_PLAN);
        int rings = NpcWindows.count(RING);
        int money = NpcWindows.money();

        craftRing("恭喜您,您成功合成了物品铜戒指*1,花费50铜");
        assertEquals(ore - 3, NpcWindows.count(ORE));
        assertEquals(plans - 1, NpcWindows.count(RING_PLAN));
        assertEquals(rings + 1, NpcWindows.count(RING));
        assertEquals(money - 50, NpcWindows.money());
        // Checks the server's money as well as the client's, so a client that only guessed the fee
        // would fail here.
        assertEquals(money - 50, NpcWindows.serverMoney());
        assertTrue("the bags differ", NpcWindows.bagsAlike());
        Client.backToFieldMap();
    }

    @Test
    public void refusesWithTooLittleMoney() {
        Client.fieldMap();
        int money = NpcWindows.serverMoney();
        // 49 is one copper short of the 50 fee, the smallest shortfall.
        NpcWindows.setUp(NpcWindows.give(ORE, 3).andThen(NpcWindows.give(RING_PLAN, 1)).andThen(role -> role.money = 49));
        int ore = NpcWindows.count(ORE);
        int plans = NpcWindows.count(RING_PLAN);

        craftRing("钱不够，需要50铜");
        assertEquals(ore, NpcWindows.count(ORE));
        assertEquals(plans, NpcWindows.count(RING_PLAN));
        // The refused craft must leave the 49 untouched on both sides.
        assertEquals(49, NpcWindows.money());
        assertEquals(49, NpcWindows.serverMoney());
        assertTrue("the bags differ", NpcWindows.bagsAlike());
        Client.backToFieldMap();
        NpcWindows.setUp(role -> role.money = money);
    }

    /** At the smith: 合成 -> 合成 with three 铁矿石 and a 戒指图纸, then waits for the answer's text. */
    private static void craftRing(String answer) {
        NpcWindows.open(2, 0, 11);
        Client.pressUntil(Client.FIRE, "the craft screen", () -> NpcWindows.mode() == 1);
        Object craft = Client.get(GameCanvas2.getInstance(), "craftMenu");
        pick(craft, 0, 0, 0);
        // Three ore, matching the three the success test expects to be used up.
        NpcWindows.typeNumber(3);
        Client.press(Client.FIRE);
        pick(craft, 1, 1, 0);
        compose(craft);
        NpcWindows.awaitMessage(answer);
    }

    @Test
    public void craftsAnEquipmentOneLevelUpWithCrystals() {
        Client.fieldMap();
        NpcWindows.setUp(NpcWindows.give(4621, 1).andThen(NpcWindows.give(4623, 1))
                .andThen(NpcWindows.give(3845, 1)).andThen(NpcWindows.give(SWORD, 1))
                .andThen(NpcWindows.money(200)));
        int money = NpcWindows.money();
        // Counts the bag's equipment, which sets the position of the last equipment in the
        // equipment slot's list.
        int equipment = 0;
        GameState2 gs = GameState2.getInstance();
        for (int i = 0; i < gs.bagCount; i++) {
            equipment += gs.bagItems[i].isEquipment() ? 1 : 0;
        }

        NpcWindows.open(5, 4, 1);
        Object craft = Client.get(GameCanvas2.getInstance(), "craftMenu");
        pick(craft, 0, 0, 0);
        pick(craft, 0, 1, 0);
        pick(craft, 1, 0, 0);
        // Picks the last equipment in the list, expected to be the 铁剑 given last in setUp.
        pick(craft, 1, 1, equipment - 1);
        compose(craft);
        NpcWindows.awaitMessage("恭喜您,您成功合成了物品铁剑*1,花费100铜");
        // The crafted item is expected to be appended at the end of the bag.
        Item2 made = gs.bagItems[gs.bagCount - 1];
        assertEquals(SWORD, made.itemId);
        assertEquals(1, made.enhanceLevel);
        assertEquals(money - 100, NpcWindows.money());
        assertEquals(money - 100, NpcWindows.serverMoney());
        assertTrue("the bags differ", NpcWindows.bagsAlike());
        Client.backToFieldMap();
    }

    /** Moves to the slot (row, column), opens its list and picks its candidate at the position. */
    private static void pick(Object craft, int row, int col, int position) {
        cursor(craft, row, col);
        // State 1 means the slot's candidate list is open.
        Client.pressUntil(Client.FIRE, "the slot's list", () -> (Byte) Client.get(craft, "state") == 1);
        NpcWindows.gridTo(position);
        Client.press(Client.FIRE);
    }

    /** The 合成 button: the first of the row under the slots. */
    private static void compose(Object craft) {
        cursor(craft, 2, 0);
        // Cleared before the press, so awaitMessage cannot match an answer from an earlier craft.
        NpcWindows.clearMessages();
        Client.press(Client.FIRE);
    }

    private static void cursor(Object craft, int row, int col) {
        // DOWN until at or past the row, then UP until exactly on it, so this works from above or
        // below; from row 0 to row 2 it presses DOWN twice and UP not at all.
        Client.pressUntil(Client.DOWN, "row " + row, () -> (Byte) Client.get(craft, "cursorRow") >= row);
        Client.pressUntil(Client.UP, "row " + row, () -> (Byte) Client.get(craft, "cursorRow") == row);
        Client.pressUntil(Client.RIGHT, "column " + col, () -> (Byte) Client.get(craft, "cursorCol") >= col);
        Client.pressUntil(Client.LEFT, "column " + col, () -> (Byte) Client.get(craft, "cursorCol") == col);
    }
}
