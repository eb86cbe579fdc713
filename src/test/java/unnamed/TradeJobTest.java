package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.Role;

/**
 * Player-to-player trade: 交易 on the map players' list invites the player (0x1200 kind 17), who
 * accepts (0x1206), and the trade window opens (RankScreen); the user puts in an item of the bag
 * and some money (0x1100), the partner's offer comes back (0x1102), the user confirms (0x1103), the
 * partner too (0x1105), and the trade is done (0x1106): the goods change hands in the client's bag
 * and money and at the server.
 */
public class TradeJobTest {
    /** 精炼石, which the test gives the role to trade; no other job test counts it. */
    private static final int STONE = 4633;

    @Test
    public void tradesAnItemAndMoneyForThePartnersItem() {
        Client.village();
        // Gives the stone offered below, with money(50) for the 50 put in.
        NpcWindows.setUp(NpcWindows.give(STONE, 1).andThen(NpcWindows.money(50)));
        GameState2 gs = GameState2.getInstance();
        final int money = gs.currentStats.money;
        final int botMoney = Client.onServer(w -> w.roleNamed(Players.XIAOMING).money);
        // The partner's first bag item, which its offer is expected to carry.
        final int botItem = Client.onServer(w -> w.roleNamed(Players.XIAOMING).bag.get(0).id);
        Players.openPlayers();
        // Action 2 on the players' list is 交易; screen 15 is the trade window.
        Players.act(Players.XIAOMING, 2);
        Client.waitUntil("the trade window", () -> Players.screen() == 15);
        final Object window = Client.get(ScreenManager.getInstance(), "tradeWindow");

        // Key 1 opens the bag (state 1) and key 3 the money entry (state 2); RIGHT_SOFT or FIRE
        // return to the offers (state 0).
        Client.pressUntil('1', "the bag", () -> (Byte) Client.get(window, "state") == 1);
        NpcWindows.gridTo(NpcWindows.inBag(STONE));
        Client.pressUntil(Client.FIRE, "the stone put in", () -> (Integer) Client.get(window, "offerCount") == 1);
        Client.pressUntil(Client.RIGHT_SOFT, "the offers", () -> (Byte) Client.get(window, "state") == 0);
        Client.pressUntil('3', "the money entry", () -> (Byte) Client.get(window, "state") == 2);
        // Typing 5 and then 0 enters 50.
        Client.press('5');
        Client.press('0');
        assertEquals(50, (int) (Integer) Client.get(window, "money"));
        Client.pressUntil(Client.FIRE, "the offers", () -> (Byte) Client.get(window, "state") == 0);

        // Submitting sends the offer; the partner's offer then comes back.
        Client.pressUntil(Client.FIRE, "the offer put in", () -> (Boolean) Client.get(window, "submitted"));
        Client.waitUntil("the partner's offer", () -> SessionState.isOfferReceived());
        assertEquals(botItem, SessionState.getPartnerItems()[0].itemId);
        Client.pressUntil(Client.FIRE, "the trade confirmed", () -> (Boolean) Client.get(window, "confirmed"));
        // State 4 is the trade done.
        Client.waitUntil("the trade done", () -> (Byte) Client.get(window, "state") == 4);
        assertEquals("交易成功", NpcWindows.message());

        // The 50 moves from the user to the partner, on the client and at the server.
        assertEquals(money - 50, gs.currentStats.money);
        Role role = Client.role();
        Role bot = Players.bot(Players.XIAOMING);
        assertEquals(money - 50, role.money);
        assertEquals(botMoney + 50, bot.money);
        assertTrue(bot.bag.stream().anyMatch(it -> it.id == STONE));
        assertTrue(role.bag.stream().anyMatch(it -> it.id == botItem));
        assertTrue("the client's bag is not the server's", NpcWindows.bagsAlike());
        // FIRE on the finished trade closes the window onto the field map.
        Client.pressUntil(Client.FIRE, "the window closed", Client::onFieldMap);
    }
}
