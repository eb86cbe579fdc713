package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.GuildService;

/**
 * Guild founding, supporting, joining and leaving (J9), at the guild NPC with no guild: 创建帮派
 * files an application for 100 (0x8100), which the world's own backers found at once, with the
 * role as leader; 解散帮派 ends it (0x8113); 声援帮派 lists the applications (0x810A level 0) and
 * supports 白虎帮 (0x8102), the one supporter it lacked, so it is founded with the role as member;
 * 退出帮派 leaves it (0x8111); 加入帮派 lists the founded guilds (0x810A level 1) and applies to
 * 青龙帮 (0x8104), whose leader, one of the world's own players, takes the role in at once (0x2A1D).
 */
public class GuildFoundingJobTest {
    @Test
    public void foundsDisbandsSupportsLeavesAndJoins() {
        // The tests share one role, so any guild left from an earlier test is dropped first;
        // founding needs no guild.
        GuildSteps.leaveGuild();
        GuildSteps.affordFounding();
        GuildSteps.openMenu();
        // Read after affordFounding, so the cost check starts from the money as raised.
        int money = Client.onServer(w -> Client.role().money);

        String name = GuildSteps.freeName();
        GuildSteps.create(name);
        GuildService.Guild own = GuildSteps.guild();
        assertEquals(name, own.name);
        assertTrue(own.founded);
        assertEquals(money - GuildService.FOUNDING_COST, (int) Client.onServer(w -> Client.role().money));
        // The client's shown money can lag the server, so this waits rather than asserting once.
        Client.waitUntil("the money shown", () -> NpcWindows.money() == money - GuildService.FOUNDING_COST);

        GuildSteps.choose(GuildSteps.DISBAND);
        GuildSteps.fireAt("guildScreen", "state", 6);
        GuildSteps.expectMenuBox("解散帮派成功");
        // A guild id of 0 on the client means no guild.
        assertEquals(0, GuildData2.getGuildId());
        assertNull(Client.onServer(w -> GuildService.guilds(w).byName(name)));

        GuildSteps.choose(GuildSteps.SUPPORT);
        Client.waitUntil("the applications", () -> GuildSteps.state("supportMenu", "state") == 1);
        int row = GuildSteps.guildRow("白虎帮");
        GuildSteps.rowTo("supportMenu", "selectedIndex", row);
        Client.press(Client.FIRE);
        GuildSteps.fireAt("supportMenu", "state", 3);
        GuildSteps.expectBox("supportMenu", "state", 5, "声援帮派成功");
        Client.waitUntil("白虎帮 founded", () -> "白虎帮".equals(GuildData2.getGuildName()));
        GuildService.Guild baihu = GuildSteps.guild();
        assertTrue(baihu.founded);
        // Rank 2 is the leader and rank 0 a plain member.
        assertEquals(2, (int) baihu.ranks.get(GuildSteps.role("小虎").id));
        assertEquals(0, (int) baihu.ranks.get(Client.role().id));
        // FIRE closes the success box; RIGHT_SOFT then goes back to the guild menu for the next
        // step.
        Client.press(Client.FIRE);
        Client.pressUntil(Client.RIGHT_SOFT, "the guild menu", () -> NpcWindows.mode() == GuildSteps.MENU);

        GuildSteps.choose(GuildSteps.QUIT);
        GuildSteps.fireAt("guildScreen", "state", 4);
        GuildSteps.expectMenuBox("退出帮派成功");
        assertEquals(0, GuildData2.getGuildId());
        // The role must be gone from the guild's ranks, not only from the client's guild data.
        assertFalse(baihu.ranks.containsKey(Client.role().id));

        GuildSteps.choose(GuildSteps.JOIN);
        Client.waitUntil("the founded guilds", () -> GuildSteps.state("joinMenu", "state") == 1);
        // The row is looked up again because the join list holds the founded guilds, not the
        // applications.
        row = GuildSteps.guildRow("青龙帮");
        GuildSteps.rowTo("joinMenu", "cursor", row);
        Client.press(Client.FIRE);
        GuildSteps.fireAt("joinMenu", "state", 3);
        GuildSteps.expectBox("joinMenu", "state", 5, "您的入帮申请已经提交，请等待帮主确认");
        Client.waitUntil("the guild joined", () -> "青龙帮".equals(GuildData2.getGuildName()));
        assertEquals(0, GuildData2.getRank());
        assertEquals("青龙帮", Client.onServer(w -> Client.role().guildName));
        Client.backToFieldMap();
    }
}
