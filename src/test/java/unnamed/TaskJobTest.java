package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.Role;
import standin.TaskService;

/**
 * The NPC task job: the village guard shows a 任务 entry in its function menu while it has a task
 * to give (the map snapshot's marks); through the task submenu (16) its list (0x8706 level 0) is
 * shown, the deliver task 送狼皮 accepted (0x8702: the 狼皮 comes into the bag), and the smith,
 * who now shows a 任务 entry for the task to hand in (0x870C), takes it back (0x8706 level 1, the
 * completion text, the reward chosen, 0x8700: the last choice, which follows an empty slot): the
 * 狼皮 goes, the rewards, gold and experience come, and the smith's entry goes.
 */
public class TaskJobTest {
    @Test
    public void acceptsTheGuardsTaskAndHandsItInAtTheSmith() {
        Client.fieldMap();
        toVillage();
        GameState2 gs = GameState2.getInstance();
        Role role = Client.role();
        int money = gs.currentStats.money;
        // Item 10 is the 狼皮 and item 12 the reward, counted before the task so the checks below
        // work on differences.
        int hides = gs.countItem((short) 10);
        int charms = gs.countItem((short) 12);

        Client.talkTo(TaskService.GUARD);
        // The guard's quest flag is 1 while it has a task to give.
        assertEquals("the guard has a task to give", 1, EquipUpgradeData.getNpcQuestFlag(TaskService.GUARD));
        openTaskMenu(1);
        Client.pressUntil(Client.FIRE, "接受任务", () -> canvas().mode == 2);
        waitFor("the guard's tasks", "acceptPanel", 0);
        assertEquals("送狼皮", EquipUpgradeData.getTaskNames()[0]);
        assertEquals("猎狼", EquipUpgradeData.getTaskNames()[1]);
        // The accept panel goes 0 (list), then 2 (rewards), then 4 (accepted).
        advance(Client.FIRE, "the task's rewards", "acceptPanel", 0, 2);
        advance(Client.FIRE, "the task accepted", "acceptPanel", 2, 4);
        assertEquals("任务接受成功！", NpcWindows.message());
        Client.waitUntil("the 狼皮 handed over", () -> gs.countItem((short) 10) == hides + 1);
        assertTrue(Client.onServer(w -> TaskService.log(role).accepted.containsKey(1)));
        // The smith's done flag must be set before it is talked to, or it shows no 任务 entry.
        Client.waitUntil("the smith's mark for the task to hand in", () -> EquipUpgradeData.getNpcDoneFlag(TaskService.SMITH) == 1);
        Client.backToFieldMap();

        Client.talkTo(TaskService.SMITH);
        openTaskMenu(1);
        // Task cursor 1 is 提交任务; 0 is 接受任务.
        Client.pressUntil(Client.DOWN, "提交任务", () -> ((Integer) Client.get(canvas(), "taskCursor")) == 1);
        Client.pressUntil(Client.FIRE, "提交任务", () -> canvas().mode == 15);
        waitFor("the tasks to hand in", "submitPanel", 3);
        assertTrue("送狼皮 is done", EquipUpgradeData.isTaskDone(0));
        // The submit panel goes 3 (list), 5 (completion text), 6 (reward choice), then 2 once
        // handed in.
        advance(Client.FIRE, "the completion text", "submitPanel", 3, 5);
        advance(Client.FIRE, "the reward choice", "submitPanel", 5, 6);
        // Choice 1 is the last reward and comes preselected.
        assertEquals("the last reward preselected", 1, UiPanel.getChoiceSelected());
        advance('1', "the task handed in", "submitPanel", 6, 2);
        // Result code 0 means the hand-in succeeded.
        assertEquals(0, EquipUpgradeData.getResultCode());
        Client.waitUntil("the rewards in the bag", () -> gs.countItem((short) 12) == charms + 1);
        assertEquals("the 狼皮 taken back", hides, gs.countItem((short) 10));
        // The task pays 100 gold, equal on the client and at the server.
        assertEquals(money + 100, gs.currentStats.money);
        assertEquals(money + 100, Client.onServer(w -> role.money).intValue());
        assertEquals(Client.onServer(w -> role.exp).intValue(), gs.currentStats.experience);
        assertEquals(charms + 1, Client.onServer(w -> standin.Rewards.count(role, 12)).intValue());
        assertTrue(Client.onServer(w -> TaskService.log(role).done.contains(1)));
        assertFalse("nothing left to hand in", GameCanvas2.hasTasks());
        Client.backToFieldMap();
    }

    /** From the NPC's function menu: its entry (the 任务 one follows the NPC's own functions) and the task submenu. */
    static void openTaskMenu(int entry) {
        // The 任务 entry follows the NPC's own functions, so it is reached with DOWN from the top.
        Client.pressUntil(Client.DOWN, "the 任务 entry", () -> GameCanvas2.FunctionMenu.cursor == entry);
        Client.pressUntil(Client.FIRE, "the task submenu", () -> canvas().mode == 16);
    }

    /** Presses the key until the NPC panel in the GameCanvas2 field leaves the state from, then waits for the state to. */
    static void advance(int key, String what, String panel, int from, int to) {
        Client.pressUntil(key, what, () -> state(panel) != from);
        waitFor(what, panel, to);
    }

    static void waitFor(String what, String panel, int state) {
        Client.waitUntil(what, () -> state(panel) == state);
    }

    /** The state of the NPC panel in the GameCanvas2 field, or -1 while there is none. */
    static int state(String panel) {
        Object p = Client.get(canvas(), panel);
        // The panel's state is a Byte field; -1 stands for no panel at all.
        return p == null ? -1 : ((Byte) Client.get(p, "state")).intValue();
    }

    static GameCanvas2 canvas() {
        return GameCanvas2.getInstance();
    }

    /** Back from the wilds, where a fight may have left the player. */
    static void toVillage() {
        // In the wilds (map 2), tile 5,8 lies next to the exit, and step 1 leads onto it and back
        // to the village (map 1).
        if (GameState2.getInstance().currentMapId == 2) {
            Client.walkTo(5, 8);
            Client.step(1);
        }
        assertEquals(1, GameState2.getInstance().currentMapId);
    }
}
