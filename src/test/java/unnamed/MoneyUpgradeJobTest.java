package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The money upgrade job (J27): at the equipment NPC, 金钱升级 shows the costs the server sends
 * (0x8D05 -> 0x8D06: a level 1 equipment costs 300 copper); after the confirmation a 铁剑 picked
 * from the bag's equipment becomes a 精钢剑 for 300 copper (0x8D07 -> 0x8D08). With too little
 * money the server refuses and nothing changes.
 */
public class MoneyUpgradeJobTest {
    @Test
    public void upgradesASwordForMoney() {
        Client.fieldMap();
        // Gives a 铁剑 (item 1) and at least 300 copper, the level 1 cost.
        NpcWindows.setUp(NpcWindows.give(1, 1).andThen(NpcWindows.money(300)));
        int money = NpcWindows.money();
        int index = RefineJobTest.lastEquipment();

        upgrade(index);
        NpcWindows.awaitMessage("装备升级成功!当前装备为精钢剑");
        // The same bag slot now holds item 4; the upgrade replaces the item in place.
        assertEquals(4, GameState2.getInstance().bagItems[index].itemId);
        assertEquals(money - 300, NpcWindows.money());
        assertEquals(money - 300, NpcWindows.serverMoney());
        assertTrue("the bags differ", NpcWindows.bagsAlike());
        Client.backToFieldMap();
    }

    @Test
    public void refusesWithTooLittleMoney() {
        Client.fieldMap();
        // The money is kept, so it can be put back at the end for later tests.
        int money = NpcWindows.serverMoney();
        // 299 is one copper below the 300 cost.
        NpcWindows.setUp(NpcWindows.give(1, 1).andThen(role -> role.money = 299));
        int index = RefineJobTest.lastEquipment();

        upgrade(index);
        NpcWindows.awaitMessage("金钱不够!");
        // The refusal leaves both the sword and the money unchanged.
        assertEquals(1, GameState2.getInstance().bagItems[index].itemId);
        assertEquals(299, NpcWindows.money());
        assertEquals(299, NpcWindows.serverMoney());
        assertTrue("the bags differ", NpcWindows.bagsAlike());
        Client.backToFieldMap();
        NpcWindows.setUp(role -> role.money = money);
    }

    /** Opens 金钱升级, reads the costs, confirms and upgrades the bag's equipment at the index. */
    private static void upgrade(int index) {
        NpcWindows.open(5, 3, 41);
        Object screen = Client.get(GameCanvas2.getInstance(), "moneyUpgrade");
        Client.waitUntil("the costs", () -> (Byte) Client.get(screen, "state") == 2);
        assertEquals("1级装备升级需要300铜", NpcWindows.message());
        Client.pressUntil(Client.FIRE, "the confirmation", () -> (Byte) Client.get(screen, "state") == 3);
        assertEquals("确定要使用金钱升级装备吗?", NpcWindows.confirmText());
        Client.pressUntil(Client.FIRE, "the equipment list", () -> (Byte) Client.get(screen, "state") == 4);
        NpcWindows.gridTo(RefineJobTest.position(index));
        // Cleared before FIRE, so awaitMessage sees the server's answer rather than the costs text
        // still held by the box.
        NpcWindows.clearMessages();
        Client.press(Client.FIRE);
    }
}
