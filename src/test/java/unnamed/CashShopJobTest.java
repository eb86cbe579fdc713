package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.CashShopService;

/**
 * The cash shop (商店), from the system menu: a category's goods come with the role's 开天币 balance
 * (0x2804). The balance only grows by recharging, which bills through the phone and is never paid
 * here, so a role has none: buying is refused with "开天币不够" before anything is sent, and the
 * bag and the balance stay as they were.
 */
public class CashShopJobTest {
    @Test
    public void showsTheGoodsAndRefusesThemWithoutBalance() {
        Client.fieldMap();
        // Read before the shop opens, so the end can show that nothing was added.
        int potions = SystemMenu.serverCount(3);
        SystemMenu.open(SystemMenu.SHOP);
        Client.waitUntil("the categories", () -> SystemMenu.state() == 5);
        SysMenuPanel categories = MainMenu.getInstance().categoryScreen;
        // 消耗, the fourth category
        while ((Integer) Client.get(categories, "selected") < 3) {
            Client.press(Client.DOWN);
        }
        Client.pressUntil(Client.FIRE, "the goods", () -> SystemMenu.state() == 3 && state() == 0);
        assertEquals(3, SysMenuPanel.getLastChoice());
        // The client's balance must equal the server's, and both are 0 because recharging is never
        // paid here.
        assertEquals("the balance", (int) Client.onServer(w -> CashShopService.balance(Client.role())[0]),
                SessionData.getBalance());
        assertEquals(0, SessionData.getBalance());
        Item2[] goods = SessionData.getShopItems();
        assertEquals(3, goods.length);
        assertEquals(3, goods[0].itemId);
        assertEquals("the price in 开天币", 10, goods[0].price);

        Client.pressUntil(Client.FIRE, "the details", () -> state() == 1);
        // Key 1 buys; the refusal comes before anything is sent.
        Client.press('1');
        NpcWindows.awaitMessage("开天币不够");
        // State 4 is the refusal message.
        assertEquals(4, state());
        assertEquals(0, (int) Client.onServer(w -> CashShopService.balance(Client.role())[0]));
        // The potions are unchanged on both sides: nothing was bought or billed.
        assertEquals(potions, SystemMenu.serverCount(3));
        assertEquals(potions, NpcWindows.count(3));
        Client.backToFieldMap();
    }

    private static int state() {
        // The cash shop screen and its state are private fields, read reflectively.
        return (Integer) Client.get(Client.get(MainMenu.getInstance(), "cashShopScreen"), "state");
    }
}
