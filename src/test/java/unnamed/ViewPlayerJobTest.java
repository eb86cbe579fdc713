package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.Role;

/**
 * Viewing another player (查看信息 on the map players' list, PlayFlow): the request (0x1504) brings
 * the player's record and equipment (0x1505), which the screen shows slot by slot, and key 1 shows
 * the player's data; back returns to the list.
 */
public class ViewPlayerJobTest {
    @Test
    public void showsAnotherPlayersEquipmentAndData() {
        Client.village();
        Players.openPlayers();
        // Action 5 on the players' list is 查看信息; screen 20 with view state 3 shows the equipment.
        Players.act(Players.XIAOMING, 5);
        final Object view = Client.get(ScreenManager.getInstance(), "playerView");
        Client.waitUntil("the equipment shown", () -> Players.screen() == 20 && (Byte) Client.get(view, "state") == 3);
        Role bot = Players.bot(Players.XIAOMING);
        // All 11 slots are compared; an empty slot shows id 0.
        for (int slot = 0; slot < 11; slot++) {
            int id = bot.equipment[slot] == null ? 0 : bot.equipment[slot].id;
            assertEquals("slot " + slot, id, MenuController.equipSlots[slot].itemId);
        }
        // Slot 0 must hold item 1, so a view left entirely empty cannot pass the loop.
        assertEquals("the weapon", 1, MenuController.equipSlots[0].itemId);

        // Key 1 switches to the data (state 0); RIGHT_SOFT goes back to the equipment (3), then to
        // the list (screen 5).
        Client.pressUntil('1', "the player's data", () -> (Byte) Client.get(view, "state") == 0);
        String data = BattleInfo.buildViewInfo().toString();
        assertTrue(data, data.contains("等级:" + bot.level));
        assertTrue(data, data.contains("力量:" + bot.strength));
        Client.pressUntil(Client.RIGHT_SOFT, "the equipment again", () -> (Byte) Client.get(view, "state") == 3);
        Client.pressUntil(Client.RIGHT_SOFT, "the map players' list", () -> Players.screen() == 5);
        Client.backToFieldMap();
    }
}
