package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.evrabex.tumo2.Tumo2MIDlet;

import standin.Role;

/**
 * The players on the current map (user menu 地图玩家, PlayerMenu): the list shows the map's other
 * players as the server has them (0x1700), and an action acts on the player selected: 聊天 opens
 * the chat form on the private channel to that player, whose message (0x1300) that player answers
 * (0x1302), the answer showing on the field map.
 */
public class MapPlayersJobTest {
    @Test
    public void listsTheMapsPlayersAndTalksToOne() {
        Client.village();
        Players.openPlayers();
        List<String> onMap = Client.onServer(w -> {
            List<String> names = new ArrayList<String>();
            // The server's roles on map 1, seen from the player's role, in the order the client's
            // list must show them.
            for (Role r : w.rolesOn(1, w.role(GameState2.getInstance().roleId))) {
                names.add(r.name);
            }
            return names;
        });
        // List equality also checks order, so the client must list the players in the server's
        // order.
        assertEquals(onMap, Arrays.asList(Players.listedPlayers()));

        Players.act(Players.AHUA, 0);
        Client.waitUntil("the chat form", () -> Tumo2MIDlet.display.getCurrent() instanceof ChatForm);
        assertEquals(Players.AHUA, Client.field("接收人").getString());
        Client.field("请输入").setString("你好");
        Client.command("确定");
        Client.waitUntil("the field map", Client::onFieldMap);
        // The expected line ends with the player's own role name, which only the answer carries,
        // not the sent text.
        Players.awaitPanel("[密语]" + Players.AHUA + ": 你好," + GameState2.getInstance().roleName + "!");
        Client.backToFieldMap();
    }
}
