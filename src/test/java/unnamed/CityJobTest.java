package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.CityService;

/**
 * The city siege (凤凰城), from the city NPC (map 1's NPC 8): 城市信息 names the guild that holds the
 * city (0x9009), 攻城资格排名 lists the guilds that applied to besiege it (0x900B), and 提取税收
 * (0x9003) is refused to anyone but the leader of the city's guild, the tax staying in the city;
 * 申请攻城 (0x9010) takes the money its question names.
 */
public class CityJobTest {
    @Test
    public void showsTheLordAndTheApplicantsAndKeepsTheTaxFromOthers() {
        Client.village();
        // Read from the server first, so the client's texts can be compared with the world as it
        // stands.
        String lord = Client.onServer(w -> CityService.city(w).lord);
        int applicants = Client.onServer(w -> CityService.city(w).applicants.size());
        int tax = Client.onServer(w -> CityService.city(w).tax);

        SystemMenu.npc(8, 0, 34);
        Client.waitUntil("the city's information", () -> SystemMenu.list().contains("凤凰城拥有者"));
        assertEquals(lord, GameState.getLordGuildName());
        assertTrue(SystemMenu.list(), SystemMenu.list().contains(lord));
        Client.pressUntil(Client.RIGHT_SOFT, "the NPC's menu", () -> NpcWindows.mode() == 0);

        SystemMenu.function(6, 40);
        // Either the ranking's text or, with no applicants, the text that says so.
        Client.waitUntil("the ranking's text",
                () -> SystemMenu.list().startsWith("参与") || SystemMenu.list().equals("目前没有人申请攻城"));
        assertEquals(applicants, GameState.getRankTotal());
        if (applicants == 0) {
            assertEquals("目前没有人申请攻城", SystemMenu.list());
        }
        Client.pressUntil(Client.RIGHT_SOFT, "the NPC's menu", () -> NpcWindows.mode() == 0);

        SystemMenu.function(2, 36);
        assertTrue(NpcWindows.confirmText(), NpcWindows.confirmText().contains("确定要提取税收吗"));
        Client.press(Client.FIRE);
        NpcWindows.awaitMessage("不是城主，无法提取税收！");
        // The refusal must leave the tax in the city on the server.
        assertEquals("the tax left the city", tax, (int) Client.onServer(w -> CityService.city(w).tax));
        Client.backToFieldMap();
    }

    /** 申请攻城 (0x9010), as the leader of a guild of its own: the question names what it costs. */
    @Test
    public void appliesToBesiegeForTheCostItNames() {
        GuildSteps.ownGuild();
        // At least 1000, so the application can be paid; a richer role keeps its money.
        NpcWindows.setUp(r -> r.money = Math.max(r.money, 1000));
        // The client's money must catch up with the setup before it serves as the starting amount.
        Client.waitUntil("the money shown", () -> NpcWindows.money() == NpcWindows.serverMoney());
        int money = NpcWindows.money();

        SystemMenu.npc(8, 4, 38);
        String question = NpcWindows.confirmText();
        Client.press(Client.FIRE);
        NpcWindows.awaitMessage("攻城申请成功！");
        // The cost comes from the server's drop and is then looked for in the question. For
        // example, 1000 falling to 500 gives paid 500, and the question must contain
        // formatMoney(500).
        int paid = money - NpcWindows.serverMoney();
        assertTrue(question, question.contains(UiPanel.formatMoney(paid)));
        assertEquals(money - paid, NpcWindows.money());
        Client.backToFieldMap();
    }
}
