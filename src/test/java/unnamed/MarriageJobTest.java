package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.Role;

/**
 * Marriage, at the marriage NPC (map 1's NPC 7): the player proposes to 阿花, the world's own woman
 * of the other race, who says yes: they are engaged, for a 姻缘红线 and a 通婚令牌 (0x1200 kind 21,
 * 0x8F02); he holds the wedding at the one site for its 时空灵石 (0x8F03, 0x8F05): the couple goes to
 * the site's map and, the ceremony over (0x8F0B, 0x8F0C), they are married; back in the village a
 * 休书 divorces them (0x8F0D). Without a 通婚令牌 the NPC refuses a bride of the other race.
 */
public class MarriageJobTest {
    private static final int RED_THREAD = 5386;
    private static final int TOKEN = 4634;
    private static final int STONE = 4624;
    private static final int LETTER = 4625;

    @Test
    public void proposesMarriesAndDivorces() {
        Client.village();
        Role bride = Client.onServer(w -> w.roleNamed("阿花"));
        // Both roles must be unmarried (0) or divorced (3). Engaged (1) or married (2) would stop
        // the proposal.
        assertTrue("the player can't marry now", Client.onServer(w -> free(Client.role()) && free(bride)));
        // One of each item the job spends: the thread and the token at the proposal, the stone at
        // the wedding, the letter at the divorce.
        SystemMenu.setUp(SystemMenu.give(RED_THREAD, 1).andThen(SystemMenu.give(TOKEN, 1))
                .andThen(SystemMenu.give(STONE, 1)).andThen(SystemMenu.give(LETTER, 1)));
        int threads = NpcWindows.count(RED_THREAD);
        int tokens = NpcWindows.count(TOKEN);

        // 求婚
        MarriagePanel panel = propose();
        Client.waitUntil("the confirmation", () -> (Byte) Client.get(panel, "state") == 6);
        assertTrue(NpcWindows.confirmText(), NpcWindows.confirmText().contains("你确定要向阿花求婚吗"));
        Client.press(Client.FIRE);
        Client.waitUntil("the engagement", () -> PlayerStatus.getMarriageState() == 1);
        assertEquals("阿花", PlayerStatus.getSpouseName());
        Client.waitUntil("the answer shown", () -> SystemMenu.mapLines().contains("你的求婚请求已经被答应"));
        // The engagement takes exactly one thread and one token.
        assertEquals(threads - 1, NpcWindows.count(RED_THREAD));
        assertEquals(tokens - 1, NpcWindows.count(TOKEN));
        assertTrue("the bags differ", SystemMenu.bagsAlike());
        // The server has the bride engaged (1) as well.
        assertEquals(1, (int) Client.onServer(w -> bride.marriage));
        Client.pressUntil(Client.RIGHT_SOFT, "the NPC's menu", () -> NpcWindows.mode() == 0);

        // 婚宴 while the bride is away: refused; back, she is asked again
        Client.onServer(w -> bride.online = false);
        SystemMenu.function(1, 32);
        WeddingMenu refused = (WeddingMenu) Client.get(GameCanvas2.getInstance(), "weddingMenu");
        Client.waitUntil("the refusal", () -> (Byte) Client.get(refused, "state") == 1);
        assertTrue(NpcWindows.message(), NpcWindows.message().contains("配偶已下线"));
        Client.pressUntil(Client.FIRE, "the NPC's menu", () -> NpcWindows.mode() == 0);
        Client.onServer(w -> bride.online = true);

        // 婚宴: the site's map, the ceremony, married
        SystemMenu.function(1, 32);
        WeddingMenu wedding = (WeddingMenu) Client.get(GameCanvas2.getInstance(), "weddingMenu");
        Client.waitUntil("the sites", () -> (Byte) Client.get(wedding, "state") == 0);
        Client.pressUntil(Client.FIRE, "the wedding's cost", () -> (Byte) Client.get(wedding, "state") == 4);
        assertTrue(NpcWindows.confirmText(), NpcWindows.confirmText().contains("1个时空灵石"));
        Client.press(Client.FIRE);
        // Map 2 is the site's map the couple goes to.
        Client.waitUntil("the wedding map", () -> Client.onFieldMap() && GameState2.getInstance().currentMapId == 2);
        Client.waitUntil("the ceremony over", () -> PlayerStatus.getMarriageState() == 2);
        assertEquals(Client.ROLE, PlayerStatus.getGroomName());
        assertEquals("阿花", PlayerStatus.getBrideName());
        // The single stone given is spent.
        assertEquals(0, NpcWindows.count(STONE));
        assertEquals(2, (int) Client.onServer(w -> Client.role().marriage));
        assertEquals(2, (int) Client.onServer(w -> bride.marriage));

        // back in the village: 离婚
        Client.walkTo(5, 8);
        Client.step(1);
        SystemMenu.npc(7, 2, 33);
        assertTrue(NpcWindows.confirmText(), NpcWindows.confirmText().contains("你确定要离婚吗"));
        Client.press(Client.FIRE);
        Client.waitUntil("the divorce", () -> PlayerStatus.getMarriageState() == 3);
        assertEquals(0, NpcWindows.count(LETTER));
        assertEquals(0, SystemMenu.serverCount(LETTER));
        // Divorced (3) on both sides, which free() counts as able to marry, so the job can run
        // again.
        assertEquals(3, (int) Client.onServer(w -> Client.role().marriage));
        assertEquals(3, (int) Client.onServer(w -> bride.marriage));
        Client.backToFieldMap();
    }

    @Test
    public void noBrideOfTheOtherRaceWithoutAToken() {
        Client.village();
        SystemMenu.setUp(role -> {
            // Every token is taken out, and a thread is given only when none is held, so the
            // refusal can come only from the missing token.
            role.bag.removeIf(it -> it.id == TOKEN);
            if (role.bag.stream().noneMatch(it -> it.id == RED_THREAD)) {
                SystemMenu.give(RED_THREAD, 1).accept(role);
            }
        });
        int threads = SystemMenu.serverCount(RED_THREAD);
        MarriagePanel panel = propose();
        // State 8 is the refusal. It is read at once, because propose() returns as soon as the
        // state leaves 0.
        assertEquals(8, (byte) (Byte) Client.get(panel, "state"));
        assertTrue(NpcWindows.message(), NpcWindows.message().contains("没有通婚令牌"));
        // The refusal must keep the thread.
        assertEquals("the 姻缘红线 went", threads, SystemMenu.serverCount(RED_THREAD));
        Client.backToFieldMap();
    }

    private static boolean free(Role role) {
        return role.marriage == 0 || role.marriage == 3;
    }

    /** Opens 求婚 at the marriage NPC, puts the cursor on 阿花 and proposes. */
    private static MarriagePanel propose() {
        SystemMenu.npc(7, 0, 30);
        MarriagePanel panel = (MarriagePanel) Client.get(GameCanvas2.getInstance(), "marriagePanel");
        Client.waitUntil("the women on the map", () -> (Byte) Client.get(panel, "state") == 0);
        String[] names = (String[]) Client.get(panel, "names");
        // The cursor moves only DOWN to this index, so it must start at or above it.
        int bride = java.util.Arrays.asList(names).indexOf("阿花");
        assertTrue("阿花 is not on the list", bride >= 0);
        while ((Integer) Client.get(panel, "selectedIndex") != bride) {
            Client.press(Client.DOWN);
        }
        // Waits for any answer, yes or refusal, so both tests can use it.
        Client.pressUntil(Client.FIRE, "an answer to the proposal", () -> (Byte) Client.get(panel, "state") != 0);
        return panel;
    }
}
