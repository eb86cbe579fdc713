package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.Role;

/**
 * The friends job: 加为好友 on the map players' list asks the server (0x2002), which makes the two
 * friends (0x2006: 0), and a second time refuses (2, a friend already); the friend list (user menu
 * 好友, 0x2000 -> 0x2001) shows the friend online on its map, and 剔除好友 removes it there and at
 * the server (0x2003 -> 0x2005).
 */
public class FriendsJobTest {
    @Test
    public void addsAFriendListsItAndRemovesIt() {
        Client.village();
        Players.openPlayers();
        // Action 4 on the player's entry is expected to send the add request and get 好友添加成功.
        Players.act(Players.XIAOMING, 4);
        Players.awaitPanel("好友添加成功");
        assertTrue(Client.onServer(w -> friends(w.role(GameState2.getInstance().roleId)).contains(Players.bot(Players.XIAOMING))));

        // The panel is closed (mode 0) before the same action is repeated.
        Client.pressUntil(Client.FIRE, "the message closed", () -> (Byte) Client.get(Players.playerMenu(), "mode") == 0);
        // The second request must be refused as a friend already.
        Players.act(Players.XIAOMING, 4);
        Players.awaitPanel("此玩家已经是你的好友");
        Client.pressUntil(Client.FIRE, "the message closed", () -> (Byte) Client.get(Players.playerMenu(), "mode") == 0);

        Client.pressUntil(Client.RIGHT_SOFT, "the user menu", () -> Players.screen() == 0);
        Players.openFeature(3, 3);
        // Final so the lambdas below can read it.
        final Object list = Client.get(ScreenManager.getInstance(), "friendList");
        Client.waitUntil("the friend list", () -> (Byte) Client.get(list, "mode") == 0);
        assertEquals(1, BattleInfo.getFriendCount());
        assertEquals(Players.XIAOMING, BattleInfo.getFriendName(0));
        assertEquals("online", 1, BattleInfo.getFriendOnline(0));
        // The friend is expected on map 1, the village's.
        assertEquals("on the village's map", 1, BattleInfo.getFriendMapId(0));

        Client.pressUntil(Client.FIRE, "the action bar", () -> (Byte) Client.get(list, "mode") == 1);
        // Action index 1 is 剔除好友 on the action bar.
        Client.pressUntil(Client.RIGHT, "剔除好友", () -> (Integer) Client.get(list, "actionIndex") == 1);
        // Mode 4 is the confirmation that must be accepted before removal.
        Client.pressUntil(Client.FIRE, "the confirmation", () -> (Byte) Client.get(list, "mode") == 4);
        Client.pressUntil(Client.FIRE, "the friend removed", () -> (Byte) Client.get(list, "mode") == 0);
        assertEquals(0, BattleInfo.getFriendCount());
        // FIRE on an empty list must leave the mode at 0, with no action bar opened.
        Client.press(Client.FIRE);
        assertEquals("no action bar on the empty list", 0, (byte) (Byte) Client.get(list, "mode"));
        Client.waitUntil("the friend removed at the server",
                () -> Client.onServer(w -> friends(w.role(GameState2.getInstance().roleId)).isEmpty()));
        // Removal is two-sided: the other player's list must no longer hold this role either.
        assertFalse(Client.onServer(w -> friends(w.roleNamed(Players.XIAOMING)).contains(w.role(GameState2.getInstance().roleId))));
        Client.backToFieldMap();
    }

    private static java.util.List<Role> friends(Role role) {
        return role.ext("social.friends", java.util.ArrayList::new);
    }
}
