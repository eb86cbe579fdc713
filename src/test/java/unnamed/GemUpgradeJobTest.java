package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The gem upgrade job (J26): at the equipment NPC, 装备升级 with a 铁剑 in the 装备 slot and a
 * 盘古晶石 in the 宝石 slot turns the sword into a 精钢剑 and uses the gem up (0x8D03 -> 0x8D04).
 */
public class GemUpgradeJobTest {
    @Test
    public void upgradesASwordWithAGem() {
        Client.fieldMap();
        // The gem count is read after the setup, so the check at the end measures only what the
        // upgrade uses.
        NpcWindows.setUp(NpcWindows.give(1, 1).andThen(NpcWindows.give(4623, 1)));
        int gems = NpcWindows.count(4623);
        int index = RefineJobTest.lastEquipment();

        NpcWindows.open(5, 2, 28);
        Object screen = Client.get(GameCanvas2.getInstance(), "gemUpgrade");
        // State 1 is the item list and state 0 the slots again, with the picked item put in.
        Client.pressUntil(Client.FIRE, "the equipment list", () -> (Byte) Client.get(screen, "state") == 1);
        NpcWindows.gridTo(RefineJobTest.position(index));
        Client.pressUntil(Client.FIRE, "the equipment in", () -> (Byte) Client.get(screen, "state") == 0);
        Client.pressUntil(Client.RIGHT, "the gem slot", () -> (Byte) Client.get(screen, "selectedSlot") == 1);
        Client.pressUntil(Client.FIRE, "the gem list", () -> (Byte) Client.get(screen, "state") == 1);
        Client.pressUntil(Client.FIRE, "the gem in", () -> (Byte) Client.get(screen, "state") == 0);
        Client.pressUntil(Client.DOWN, "the buttons", () -> (Byte) Client.get(screen, "selectedTab") == 1);
        // Older messages are cleared so the wait below cannot match one left from an earlier step.
        NpcWindows.clearMessages();
        Client.press(Client.FIRE);
        NpcWindows.awaitMessage("装备升级成功,现在装备变为精钢剑");
        // the gem's place closes up when it was the last of its stack
        int at = RefineJobTest.lastEquipment();
        // The client and the server must both hold the upgraded item at the same bag index.
        assertEquals(4, GameState2.getInstance().bagItems[at].itemId);
        assertEquals(gems - 1, NpcWindows.count(4623));
        assertEquals(4, (int) Client.onServer(w -> Client.role().bag.get(at).id));
        assertTrue("the bags differ", NpcWindows.bagsAlike());
        Client.backToFieldMap();
    }
}
