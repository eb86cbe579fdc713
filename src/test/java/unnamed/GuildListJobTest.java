package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.GuildService;

/**
 * The guild list and guild information (J10), as the leader of a guild of its own: the guild NPC's
 * 帮派列表 lists the founded guilds (0x810A level 1); picking 青龙帮 shows its information (0x8126
 * -> 0x8127) with its reserves hidden, as it is another guild; the user menu's 角色 -> 帮派 -> 属性
 * shows the role's own guild (0x2A26 -> 0x2A27) with its reserves.
 */
public class GuildListJobTest {
    @Test
    public void listsTheGuildsAndShowsAGuildAndOwnGuild() {
        String own = GuildSteps.ownGuild();
        Client.onServer(w -> {
            GuildService.Guild g = GuildService.guilds(w).byName(own);
            // Each reserve gets its own value, so the suffix check below ties every label to the
            // right field.
            g.popularity = 7;
            g.material = 10;
            g.fund = 30;
            g.weapon = 20;
            return null;
        });

        GuildSteps.openMenu();
        GuildSteps.choose(GuildSteps.LIST);
        Client.waitUntil("the founded guilds", () -> GuildSteps.state("guildList", "state") == 1);
        assertTrue("the own guild listed", GuildSteps.guildRow(own) >= 0);
        int row = GuildSteps.guildRow("青龙帮");
        GuildSteps.rowTo("guildList", "selectedIndex", row);
        Client.press(Client.FIRE);
        Client.waitUntil("the guild's information", () -> GuildSteps.state("guildList", "state") == 5);
        // 青龙帮 is another guild, so its three reserves show as ??.
        assertEquals(info("青龙帮", false), GuildSteps.listText());
        Client.backToFieldMap();

        GuildSteps.openGuildPage();
        // Row 1 of the guild page is 属性.
        GuildSteps.cursorTo(() -> ScreenManager.getInstance().guildMenu.selected, 1);
        Client.pressUntil(Client.FIRE, "the guild's 属性", () -> GuildSteps.screen() == 23);
        Object page = Client.get(ScreenManager.getInstance(), "guildInfo");
        Client.waitUntil("the own guild's information", () -> ((Number) Client.get(page, "state")).intValue() == 1);
        assertEquals(info(own, true), GuildSteps.listText());
        // This spells the numbers out, so a wrong field in info() cannot pass by matching itself.
        assertTrue(GuildSteps.listText().endsWith("|人气值:7|物资储备:10|资金储备:30|兵器储备:20|"));
        Client.backToFieldMap();
    }

    /** The lines the information page shows of the guild, as the server has it. */
    private static String info(String name, boolean reserves) {
        // Example: for the own guild this ends "|人气值:7|物资储备:10|资金储备:30|兵器储备:20|"; for 青龙帮 each
        // reserve is "??".
        GuildService.Guild g = Client.onServer(w -> GuildService.guilds(w).byName(name));
        return name + "|等级:" + g.level + "级|人数:" + g.ranks.size() + "/" + g.maxMembers() + "|护法:"
                + g.officers() + "/" + g.maxOfficers() + "|人气值:" + g.popularity + "|物资储备:"
                + (reserves ? g.material : "??") + "|资金储备:" + (reserves ? g.fund : "??") + "|兵器储备:"
                + (reserves ? g.weapon : "??") + "|";
    }
}
