package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The attributes (角色 menu 人物属性, AbilityWashView): a free point added to strength (0x1506 add)
 * is the server's at once, its stats refresh (0x150A, 0x1520) shows it; washing it back (0x1506
 * wash -> 0x150A 0) costs a 易筋水 and frees the point again; washing strength below its minimum
 * is refused (0x150A 2) and costs nothing.
 */
public class AttributesJobTest {
    private static final int WASH_POTION = 4608;

    @Test
    public void addsAPointAndWashesItBackButNotBelowTheMinimum() {
        Client.village();
        RoleMenus.setUp(role -> {
            // At least two potions, so one is left after the paid wash and the refused wash still
            // has one it could wrongly take.
            RoleMenus.atLeast(role, WASH_POTION, 2);
            // Strength 5 with 2 free points: adding makes 6 and 1 point, washing makes 5 and 2
            // again, and a second wash from 5 is refused as below the minimum.
            role.strength = 5;
            role.attrPoints = 2;
        });
        int potions = NpcWindows.count(WASH_POTION);
        RoleMenus.roleMenu(RoleMenus.ATTRIBUTES, 8);
        AbilityWashView screen = (AbilityWashView) Client.get(ScreenManager.getInstance(), "attributeScreen");
        // Key '1' opens the attribute cursor, which starts on strength.
        Client.pressUntil('1', "the attribute cursor", () -> RoleMenus.state(screen, "mode") == 1);
        assertEquals("strength", 0, RoleMenus.state(screen, "statIndex"));

        Client.pressUntil(Client.RIGHT, "add", () -> RoleMenus.state(screen, "menuPos") == 1);
        Client.pressUntil(Client.FIRE, "the number asked", () -> RoleMenus.state(screen, "mode") == 2);
        Client.pressUntil(Client.FIRE, "the point added", () -> RoleMenus.state(screen, "mode") == 4);
        assertEquals("加点成功！", NpcWindows.message());
        // The server's values are checked first. The client's are waited for because they only
        // change when the stats refresh arrives.
        Client.waitUntil("the point on the server", () -> Client.onServer(w -> Client.role().strength == 6));
        assertEquals(1, (int) Client.onServer(w -> Client.role().attrPoints));
        Client.waitUntil("the strength shown", () -> GameState2.getInstance().baseStats.strength == 6);
        assertEquals(1, GameState2.getInstance().currentStats.attrPoints);

        Client.pressUntil(Client.FIRE, "the attribute cursor", () -> RoleMenus.state(screen, "mode") == 1);
        Client.pressUntil(Client.LEFT, "wash", () -> RoleMenus.state(screen, "menuPos") == 0);
        wash(screen);
        assertEquals("洗点成功", NpcWindows.message());
        // The potion is gone both in the client's bag and on the server.
        assertEquals(potions - 1, NpcWindows.count(WASH_POTION));
        assertEquals(potions - 1, NpcWindows.serverCount(WASH_POTION));
        assertEquals(5, (int) Client.onServer(w -> Client.role().strength));
        Client.waitUntil("the strength shown", () -> GameState2.getInstance().baseStats.strength == 5);
        assertEquals(2, GameState2.getInstance().currentStats.attrPoints);

        Client.pressUntil(Client.FIRE, "the attribute cursor", () -> RoleMenus.state(screen, "mode") == 1);
        wash(screen);
        assertEquals("洗点失败，扣除装备附加属性后的属性点不可低于最低值", NpcWindows.message());
        // The refused wash leaves the potion count unchanged on both sides, and strength stays at
        // 5.
        assertEquals(potions - 1, NpcWindows.count(WASH_POTION));
        assertEquals(potions - 1, NpcWindows.serverCount(WASH_POTION));
        assertEquals(5, (int) Client.onServer(w -> Client.role().strength));
        Client.backToFieldMap();
    }

    /** From the attribute cursor on wash: one point of the attribute washed, and the answer shown. */
    private static void wash(AbilityWashView screen) {
        Client.pressUntil(Client.FIRE, "the wash confirm", () -> RoleMenus.state(screen, "mode") == 5);
        Client.pressUntil(Client.FIRE, "the number asked", () -> RoleMenus.state(screen, "mode") == 3);
        RoleMenus.answer(Client.FIRE, screen, "mode", 4);
    }
}
