package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The NPC shop job (J21): the shop NPC's 买入 lists the goods the server sends (0x8504 -> 0x8505);
 * buying three 红药水 (0x8500) puts them in the bag and takes their price on both sides; 卖出 of two
 * of them (0x8502) pays half their price back on both sides.
 */
public class NpcShopJobTest {
    private static final int POTION = 3;

    @Test
    public void buysAndSellsAStack() {
        Client.fieldMap();
        // At least 1000, which is enough for the three potions.
        NpcWindows.setUp(NpcWindows.money(1000));
        int money = NpcWindows.money();
        int potions = NpcWindows.count(POTION);
        assertEquals(money, NpcWindows.serverMoney());

        NpcWindows.open(0, 0, 3);
        // Both must hold: mode 8 is the goods screen, and the server's list has arrived, so the
        // list checks below read real goods.
        Client.pressUntil(Client.FIRE, "the goods", () -> NpcWindows.mode() == 8 && EquipUpgradeData.isListReady());
        assertEquals("the shop's goods", 38, EquipUpgradeData.getListCount());
        assertEquals(POTION, EquipUpgradeData.getStockItem(0).itemId);
        // A price of 10, so three potions cost 30.
        assertEquals(10, EquipUpgradeData.getStockItem(0).price);

        NpcWindows.gridTo(0);
        Client.press(Client.FIRE);
        // '1' opens the count input; typeNumber fails unless it shows 3.
        Client.press('1');
        NpcWindows.typeNumber(3);
        Client.press(Client.FIRE);
        NpcWindows.awaitMessage("购买完毕，花费30铜");
        assertEquals(potions + 3, NpcWindows.count(POTION));
        assertEquals(money - 30, NpcWindows.money());
        // Waited for rather than asserted, because the server's bag may change after the client
        // shows the message.
        Client.waitUntil("the purchase on the server", () -> NpcWindows.serverCount(POTION) == potions + 3);
        assertEquals(money - 30, NpcWindows.serverMoney());

        // The first RIGHT_SOFT leaves the message; further presses go back until the shop menu
        // (3).
        Client.press(Client.RIGHT_SOFT);
        Client.pressUntil(Client.RIGHT_SOFT, "the shop menu", () -> NpcWindows.mode() == 3);
        Client.press(Client.DOWN);
        Client.pressUntil(Client.FIRE, "the sell screen", () -> NpcWindows.mode() == 7);
        NpcWindows.gridTo(NpcWindows.inBag(POTION));
        Client.press(Client.FIRE);
        Client.press('1');
        NpcWindows.typeNumber(2);
        Client.press(Client.FIRE);
        // Half of 10 per potion: 2 × 5 = 10.
        NpcWindows.awaitMessage("出售完毕，获得10铜");
        assertEquals(potions + 1, NpcWindows.count(POTION));
        // money - 30 + 10 = money - 20.
        assertEquals(money - 20, NpcWindows.money());
        Client.waitUntil("the sale on the server", () -> NpcWindows.serverCount(POTION) == potions + 1);
        assertEquals(money - 20, NpcWindows.serverMoney());
        assertTrue(NpcWindows.bagsAlike());
        Client.backToFieldMap();
    }
}
