/*
 * Drives the skill 重击 (id 5) through its whole client path by keys, checking after each step that
 * the client and the server agree. The first setUp gives the role one skill point, which is
 * exactly enough for the single upgrade. The wash then returns that point, so the counts read 1,
 * 0, 1 in turn. After that, the skill screen's state byte moves through 2, 6, 7, 8, 9 and 10 as
 * the skill goes onto the bar, and the test ends with the bar's slot 1 holding the skill on both
 * sides.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;


/**
 * The skills: 重击 is learnt from its book in the bag (0x1512 level 0 -> 0x1513 with the skill),
 * then on the skill screen (角色 menu 技能, SkillScreen) upgraded with a skill point (0x1521 up ->
 * 0x1522, 0x1520) and washed back with a 换骨水 (0x1521 wash), which gives the point back, and put
 * on the skill bar (0x1614).
 */
public class SkillsJobTest {
    private static final int BOOK = 9;
    private static final int SKILL_WASH = 4609;
    private static final int SKILL = 5;

    @Test
    public void learnsASkillFromItsBookUpgradesWashesAndPutsItOnTheBar() {
        Client.village();
        // setUp returns only once the client's bag and stats match the server's, so the counts
        // read next are current.
        RoleMenus.setUp(role -> {
            RoleMenus.atLeast(role, BOOK, 1);
            RoleMenus.atLeast(role, SKILL_WASH, 1);
            role.skillPoints = 1;
        });
        // Counted after setUp, so the count includes the book that atLeast may have given.
        int books = NpcWindows.count(BOOK);

        ItemBagMenu bag = RoleMenus.bag();
        RoleMenus.awaitState(bag, "state", 0);
        NpcWindows.gridTo(NpcWindows.inBag(BOOK));
        Client.pressUntil(Client.FIRE, "the book's menu", () -> RoleMenus.state(bag, "state") == 1);
        // The '1' key on the book's menu sends the learn request; state 6 is the answer shown.
        RoleMenus.answer('1', bag, "state", 6);
        assertEquals("成功", NpcWindows.message());
        assertTrue("重击 learnt", learnt());
        assertEquals(books - 1, NpcWindows.count(BOOK));
        assertEquals(books - 1, NpcWindows.serverCount(BOOK));
        assertEquals(1, serverLevel());
        Client.backToFieldMap();

        // Entry 1 of the 角色 menu opens screen 12.
        RoleMenus.roleMenu(RoleMenus.SKILLS, 12);
        SkillScreen screen = ScreenManager.getInstance().skillScreen;
        RoleMenus.awaitState(screen, "state", 2);
        ItemInfo2[] skills = (ItemInfo2[]) Client.get(screen, "skills");
        // The base skill (id 1) sits at index 0, so 重击 is index 1, the index the cursor and
        // level() use.
        assertEquals("the base skill first", 1, skills[0].id);
        assertEquals(SKILL, skills[1].id);
        Client.pressUntil(Client.RIGHT, "重击", () -> RoleMenus.state(screen, "selectedIndex") == 1);
        Client.pressUntil(Client.FIRE, "its details", () -> RoleMenus.state(screen, "state") == 3);
        // '1' raises the confirm flag and FIRE clears it, which sends the request; the box
        // appearing again carries the answer.
        Client.pressUntil('1', "the upgrade confirm", UiPanel::isSelectFlag);
        Client.pressUntil(Client.FIRE, "the upgrade", () -> !UiPanel.isSelectFlag());
        Client.waitUntil("the answer", UiPanel::isBoxActive);
        assertEquals("成功", NpcWindows.message());
        assertEquals(2, level(screen));
        assertEquals(2, serverLevel());
        assertEquals(0, (int) Client.onServer(w -> Client.role().skillPoints));
        // The stats refresh can arrive after the answer, so the shown points are awaited and not
        // asserted at once.
        Client.waitUntil("the points shown", () -> GameState2.getInstance().currentStats.skillPoints == 0);

        // The answer's box is closed first, so that the '3' for the wash reaches the screen.
        Client.pressUntil(Client.FIRE, "the message closed", () -> !UiPanel.isBoxActive());
        Client.pressUntil('3', "the wash confirm", UiPanel::isSelectFlag);
        Client.pressUntil(Client.FIRE, "the wash", () -> !UiPanel.isSelectFlag());
        Client.waitUntil("the answer", UiPanel::isBoxActive);
        assertEquals("成功", NpcWindows.message());
        assertEquals(1, level(screen));
        assertEquals(1, serverLevel());
        assertEquals(0, NpcWindows.count(SKILL_WASH));
        assertEquals(0, NpcWindows.serverCount(SKILL_WASH));
        assertEquals(1, (int) Client.onServer(w -> Client.role().skillPoints));
        // The wash gives the skill point back: 1 → 0 after the upgrade, then back to 1.
        Client.waitUntil("the point back", () -> GameState2.getInstance().currentStats.skillPoints == 1);

        Client.pressUntil(Client.FIRE, "the message closed", () -> !UiPanel.isBoxActive());
        Client.pressUntil(Client.FIRE, "the skill list", () -> RoleMenus.state(screen, "state") == 2);
        Client.pressUntil(Client.UP, "the bar", () -> RoleMenus.state(screen, "state") == 6);
        Client.pressUntil(Client.FIRE, "the bar mode confirm", () -> RoleMenus.state(screen, "state") == 7);
        Client.pressUntil(Client.FIRE, "the skills to put on the bar", () -> RoleMenus.state(screen, "state") == 8);
        Client.pressUntil(Client.RIGHT, "重击", () -> RoleMenus.state(screen, "selectedIndex") == 1);
        Client.pressUntil(Client.FIRE, "the confirm", () -> RoleMenus.state(screen, "state") == 9);
        Client.pressUntil(Client.FIRE, "the bar's slots", () -> RoleMenus.state(screen, "state") == 10);
        // After the confirm, the slot cursor is expected at index 1, the slot the next asserts
        // read on both sides.
        assertEquals("the first free slot", 1, RoleMenus.state(screen, "slotIndex"));
        Client.pressUntil(Client.FIRE, "the skill on the bar", () -> RoleMenus.state(screen, "state") == 2);
        assertEquals("装备成功！", NpcWindows.message());
        assertEquals(SKILL, GameState2.getInstance().slotIds[1]);
        // The server's shortcut array is polled, since the bar change reaches it asynchronously.
        Client.waitUntil("the bar on the server", () -> Client.onServer(w -> Client.role().shortcuts[1] == SKILL));
        Client.backToFieldMap();
        assertTrue("the bar on the field map", Client.onFieldMap());
    }

    /** The client holds the skill as learnt (GameState2.buffIds). */
    private static boolean learnt() {
        // Scans the client's learnt skill ids for 重击.
        for (short id : GameState2.getInstance().skillIds) {
            if (id == SKILL) {
                return true;
            }
        }
        return false;
    }

    /** The skill's level the skill screen shows. */
    private static int level(SkillScreen screen) {
        // Index 1 of the screen's levels is 重击, the entry after the base skill.
        return ((byte[]) Client.get(screen, "skillLevels"))[1];
    }

    /** The skill's level on the server, 0 when not learnt. */
    private static int serverLevel() {
        return Client.onServer(w -> {
            // The server holds each learnt skill as a pair in role.buffs, the id at [0] and the
            // level at [1].
            for (int[] b : Client.role().buffs) {
                if (b[0] == SKILL) {
                    return b[1];
                }
            }
            return 0;
        });
    }
}
