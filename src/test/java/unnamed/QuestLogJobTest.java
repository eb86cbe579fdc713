package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.Role;
import standin.TaskService;

/**
 * The quest log job (the user menu's 角色 -> 任务记录, screen 9): the role holds the guard's task
 * 猎狼 with one of its two wolves killed; the log lists it (0x2401), its account shows the kills
 * counted so far (0x2403), and the '1' key abandons it (0x2405): it leaves the list and the
 * server's tasks.
 */
public class QuestLogJobTest {
    @Test
    public void listsATaskShowsItsKillsAndAbandonsIt() {
        Client.fieldMap();
        Role role = Client.role();
        // On the server, task 2 leaves the done set and is put back as accepted with one kill, so
        // the log can list it even after a run that finished it.
        Client.onServer(w -> {
            TaskService.log(role).done.remove(2);
            return TaskService.log(role).accepted.put(2, 1);
        });

        Client.pressUntil(Client.LEFT_SOFT, "the user menu", () -> GameController.sceneId == 2);
        ScreenManager menus = ScreenManager.getInstance();
        byte[] features = (byte[]) Client.getStatic(UserMenu2.class, "visibleItems");
        // The menu may keep its cursor from before, so go to the first entry. 角色 is there only
        // when the first visible feature is 0; otherwise the next entry is taken as 角色.
        Client.pressUntil(Client.UP, "the first entry", () -> UserMenu2.pageIndex == 0);
        if (features[0] != 0) {
            Client.pressUntil(Client.DOWN, "角色", () -> UserMenu2.pageIndex == 1);
        }
        Client.pressUntil(Client.FIRE, "the 角色 menu", () -> menus.screenId == 1);
        // Going down to at least 2 and then up to exactly 2 reaches 任务记录 from any start, even past
        // it.
        Client.pressUntil(Client.DOWN, "任务记录", () -> UserMenu.selectedIndex >= 2);
        Client.pressUntil(Client.UP, "任务记录", () -> UserMenu.selectedIndex == 2);
        Client.pressUntil(Client.FIRE, "the quest log", () -> menus.screenId == 9);
        Object log = Client.get(menus, "questLog");
        Client.waitUntil("the quests", () -> mode(log) == 0);
        assertArrayEquals(new String[] {"猎狼"}, BattleInfo.getQuestNames());
        assertFalse("not done yet", BattleInfo.isQuestDone((byte) 0));

        // Press until the mode leaves 0, then wait for 1, so a second FIRE cannot land on the
        // account.
        Client.pressUntil(Client.FIRE, "the quest's account", () -> mode(log) != 0);
        Client.waitUntil("the quest's account", () -> mode(log) == 1);
        assertTrue(BattleInfo.buildKillSummary(), BattleInfo.buildKillSummary().endsWith("现在已经杀死1个野狼。"));

        Client.pressUntil(Client.RIGHT_SOFT, "the quests", () -> mode(log) == 0);
        Client.pressUntil('1', "the question", () -> mode(log) == 4);
        Client.pressUntil(Client.FIRE, "the quest abandoned", () -> mode(log) == 2);
        assertEquals("任务已放弃", NpcWindows.message());
        assertEquals(0, BattleInfo.getQuestCount());
        // The client's list empties before the server is known to agree, so poll the server.
        Client.waitUntil("the quest abandoned on the server",
                () -> !Client.onServer(w -> TaskService.log(role).accepted.containsKey(2)));
        Client.backToFieldMap();
    }

    private static int mode(Object log) {
        return (Byte) Client.get(log, "mode");
    }
}
