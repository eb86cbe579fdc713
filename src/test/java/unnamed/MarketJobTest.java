/*
 * Drives the client's consignment market by key presses and checks each step against both the
 * client's state and the server's. Progress is read by reflection from the market controller (its
 * state, menuIndex, shelfIndex, priceValue and confirming fields), which shop() fetches afresh
 * from MainMenu's marketScreen field on each call. The first test runs buying, putting on sale and
 * taking back in that order, so each section starts from the bag and money the one before it left.
 * The second test sets the money to 1000 and checks that a refused purchase changes neither the
 * money, the bag nor the market on the server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.MarketService;
import standin.Role;

/**
 * The consignment market (寄售), from the system menu: buying 小明's potions off the consumables
 * shelf (0x3007, 0x3003) puts them in the bag for the price, which goes to 小明; putting two of them
 * on sale (0x3001) takes them from the bag for the fee; taking them back (0x3009, 0x3005) puts them in
 * the bag again. Buying goods dearer than the money one holds is refused.
 */
public class MarketJobTest {
    private static final int POTION = 3;
    private static final int SWORD = 4;

    @Test
    public void buysPutsOnSaleAndTakesBackGoods() {
        Client.fieldMap();
        // The money is set to 2000 so the sums below are fixed: 2000 - 60 for the potions gives
        // 1940, and 1940 - 500 for the fee gives 1440.
        SystemMenu.setUp(role -> role.money = 2000);
        Role seller = Client.onServer(w -> w.roleNamed("小明"));
        // Read before buying, so the seller's payment can be checked as a difference of 60.
        int sellerMoney = Client.onServer(w -> seller.money);
        int potions = NpcWindows.count(POTION);
        SystemMenu.open(SystemMenu.CONSIGN);
        Client.waitUntil("the consignment menu", () -> SystemMenu.state() == 1 && state() == 0);

        // 购买: the consumables shelf (3), 小明's five potions for 60
        mode(0);
        Client.pressUntil(Client.FIRE, "the shelves", () -> state() == 10);
        // Only DOWN is pressed, so the shelf cursor must start at shelf 3 or before it.
        while ((Integer) Client.get(shop(), "shelfIndex") < 3) {
            Client.press(Client.DOWN);
        }
        Client.pressUntil(Client.FIRE, "the goods", () -> state() == 11);
        int at = indexOf(POTION);
        assertTrue("no potions on the shelf", at >= 0);
        gridTo(at);
        Client.pressUntil(Client.FIRE, "the good's details", () -> state() == 4);
        assertTrue(SystemMenu.list(), SystemMenu.list().contains("所有者：小明"));
        Client.press('1');
        NpcWindows.awaitMessage("购买成功");
        assertEquals(potions + 5, NpcWindows.count(POTION));
        assertEquals(potions + 5, SystemMenu.serverCount(POTION));
        assertEquals(1940, NpcWindows.money());
        assertEquals(1940, NpcWindows.serverMoney());
        // The cast unboxes the lambda's Integer so that both sides compare as ints.
        assertEquals("the price goes to the seller", sellerMoney + 60, (int) Client.onServer(w -> seller.money));
        Client.pressUntil(Client.FIRE, "the shelves", () -> state() == 10);
        Client.pressUntil(Client.RIGHT_SOFT, "the consignment menu", () -> state() == 0);

        // 寄售: two of the potions for 100, the fee 500
        mode(1);
        // Choosing 寄售 shows a warning (state 12) before the bag (state 11).
        Client.pressUntil(Client.FIRE, "the warning", () -> state() == 12);
        Client.pressUntil(Client.FIRE, "the bag", () -> state() == 11);
        gridTo(NpcWindows.inBag(POTION));
        Client.pressUntil(Client.FIRE, "the item's details", () -> state() == 4);
        Client.pressUntil('1', "the count asked", () -> state() == 9);
        // Types the count of potions to put on sale.
        Client.press('2');
        Client.pressUntil(Client.FIRE, "the price asked", () -> state() == 5);
        // The price input starts at 0; the keys 1, 0, 0 below build 100 digit by digit.
        assertEquals(0, (int) (Integer) Client.get(shop(), "priceValue"));
        Client.press('1');
        Client.press('0');
        Client.press('0');
        assertEquals(100, (int) (Integer) Client.get(shop(), "priceValue"));
        // The fee is shown with confirming set; the FIRE after it puts the goods on sale.
        Client.pressUntil(Client.FIRE, "the fee shown", () -> (Boolean) Client.get(shop(), "confirming"));
        Client.press(Client.FIRE);
        NpcWindows.awaitMessage("物品已上架");
        // Five potions bought and two put on sale leave potions + 5 - 2 = potions + 3.
        assertEquals(potions + 3, NpcWindows.count(POTION));
        assertEquals(potions + 3, SystemMenu.serverCount(POTION));
        // Only the fee of 500 is taken: 1940 - 500 = 1440; the price of 100 is not charged.
        assertEquals(1440, NpcWindows.money());
        assertEquals(1440, NpcWindows.serverMoney());
        MarketService.Good good = own();
        assertNotNull("not on sale", good);
        assertEquals(2, good.item.count);
        assertEquals(100, good.price);
        Client.pressUntil(Client.FIRE, "the bag", () -> state() == 11);
        Client.pressUntil(Client.RIGHT_SOFT, "the consignment menu", () -> state() == 0);

        // 下架: the role's own goods, the potions back
        mode(2);
        Client.pressUntil(Client.FIRE, "the role's goods", () -> state() == 11);
        // With exactly one good listed, FIRE at the grid's starting cursor picks it without
        // moving.
        assertEquals(1, SessionData.getGoodsCount());
        Client.pressUntil(Client.FIRE, "the good's details", () -> state() == 4);
        Client.press('1');
        NpcWindows.awaitMessage("物品已下架");
        assertEquals(potions + 5, NpcWindows.count(POTION));
        assertEquals(potions + 5, SystemMenu.serverCount(POTION));
        assertNull("still on sale", own());
        Client.backToFieldMap();
    }

    @Test
    public void refusesGoodsDearerThanTheMoney() {
        Client.fieldMap();
        SystemMenu.setUp(role -> role.money = 1000);
        SystemMenu.open(SystemMenu.CONSIGN);
        Client.waitUntil("the consignment menu", () -> SystemMenu.state() == 1 && state() == 0);
        mode(0);
        Client.pressUntil(Client.FIRE, "the shelves", () -> state() == 10);
        // Only UP is pressed here, back to shelf 0, where the sword is expected.
        while ((Integer) Client.get(shop(), "shelfIndex") > 0) {
            Client.press(Client.UP);
        }
        Client.pressUntil(Client.FIRE, "the goods", () -> state() == 11);
        assertTrue("no sword on sale", indexOf(SWORD) >= 0);
        gridTo(indexOf(SWORD));
        // The server's sword count is read before the attempt, to show it is unchanged afterwards.
        int swords = SystemMenu.serverCount(SWORD);
        Client.pressUntil(Client.FIRE, "the good's details", () -> state() == 4);
        Client.press('1');
        NpcWindows.awaitMessage("您的金钱不足");
        assertEquals(1000, NpcWindows.serverMoney());
        assertEquals(swords, SystemMenu.serverCount(SWORD));
        // A refused purchase must leave the sword on the market's list.
        assertTrue("the sword left the market", Client.onServer(w -> {
            for (MarketService.Good g : MarketService.goods(w).list) {
                if (g.item.id == SWORD) {
                    return true;
                }
            }
            return false;
        }));
        Client.backToFieldMap();
    }

    private static ShopController shop() {
        return (ShopController) Client.get(MainMenu.getInstance(), "marketScreen");
    }

    private static int state() {
        return (Integer) Client.get(shop(), "state");
    }

    /** Moves the consignment menu's cursor to 0 购买, 1 寄售 or 2 下架. */
    private static void mode(int mode) {
        while ((Integer) Client.get(shop(), "menuIndex") != mode) {
            Client.press(Client.DOWN);
        }
    }

    /** The index of the item id among the goods shown, or -1. */
    private static int indexOf(int id) {
        Item2[] goods = SessionData.getGoodsItems();
        // Only the first getGoodsCount entries of the array are scanned.
        for (int i = 0; i < SessionData.getGoodsCount(); i++) {
            if (goods[i].itemId == id) {
                return i;
            }
        }
        return -1;
    }

    /** Moves the grid cursor (four to a row) to the index. */
    private static void gridTo(int index) {
        // Example: for index 6 from cursor 1, row 6 / 4 = 1 is below row 1 / 4 = 0, so DOWN is
        // pressed; once the cursor is at 5 in the same row, 6 > 5 gives RIGHT. After 40 presses
        // without reaching the index, the test fails.
        for (int i = 0; UiPanel.getGridSelected() != index; i++) {
            assertTrue("the grid cursor stays on " + UiPanel.getGridSelected(), i < 40);
            int at = UiPanel.getGridSelected();
            Client.press(index / 4 > at / 4 ? Client.DOWN : index / 4 < at / 4 ? Client.UP
                    : index > at ? Client.RIGHT : Client.LEFT);
        }
    }

    /** What the player has on sale on the server, or null. */
    private static MarketService.Good own() {
        return Client.onServer(w -> {
            for (MarketService.Good g : MarketService.goods(w).list) {
                // The seller is matched by identity with the role object Client.role() returns.
                if (g.seller == Client.role()) {
                    return g;
                }
            }
            return null;
        });
    }
}
