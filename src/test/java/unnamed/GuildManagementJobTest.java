package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.GuildService;

/**
 * Guild management (J11), as the leader of a guild of its own with one of the world's own backers
 * as member and the reserves a first upgrade needs: 帮派管理 shows the notice (0x2A0C); 帮派公告
 * changes it (0x8117); 邀请加入 invites 阿花 (0x1200 level 20), who accepts; 护法任免 lists the
 * members (0x2A15) and appoints her officer (0x810E); 踢出帮派 kicks the backer (0x8119); 升级帮派
 * raises the guild to level 2 (0x8124); 帮主传位 hands the lead over to 阿花 (0x8132). Kicked out by
 * her while the menu is still open, 帮主传位 shows an empty list.
 */
public class GuildManagementJobTest {
    @Test
    public void editsInvitesAppointsKicksUpgradesAndHandsOver() {
        String own = GuildSteps.ownGuild();
        Client.onServer(w -> {
            GuildService.Guild g = GuildService.guilds(w).byName(own);
            g.notice = "欢迎";
            // The four values are set to the upgrade cost, so 升级帮派 later has what it needs.
            g.popularity = g.upgradeCost();
            g.fund = g.upgradeCost();
            g.weapon = g.upgradeCost();
            g.material = g.upgradeCost();
            return null;
        });
        // The backer's name is needed to find its row in the member list for the kick.
        String backer = Client.onServer(w -> w.role(GuildSteps.backer(GuildSteps.guild())).name);

        GuildSteps.openMenu();
        GuildSteps.choose(GuildSteps.MANAGE);
        Client.waitUntil("the notice", () -> NpcWindows.mode() == 21 && "欢迎".equals(GuildData2.getNotice()));

        // Entry rows: 0 notice, 1 officers, 2 invite, 3 kick, 4 upgrade, 6 handover. 阿花 is invited
        // before the appointment so that she is already a member.
        entry(0);
        GuildSteps.input("输入要修改的帮派公告", "今晚集合");
        GuildSteps.expectBox("guildManager", "state", 1, "公告修改成功");
        assertEquals("今晚集合", GuildSteps.guild().notice);
        Client.press(Client.FIRE);

        entry(2);
        GuildSteps.input("请输入您要邀请加入帮会的玩家名称", "阿花");
        int hua = GuildSteps.role("阿花").id;
        // Her acceptance arrives later, so this polls the server's ranks.
        Client.waitUntil("阿花 in the guild", () -> Client.onServer(w -> GuildSteps.guild().ranks.containsKey(hua)));
        // The invitation must be over before the next entry is picked.
        Client.waitUntil("the answer shown", () -> !InviteManager.isWaiting());

        entry(1);
        Client.waitUntil("the members", () -> GuildSteps.state("officerMenu", "mode") == 0);
        GuildSteps.rowTo("officerMenu", "selectedIndex", GuildSteps.memberRow("阿花"));
        Client.press(Client.FIRE);
        GuildSteps.fireAt("officerMenu", "mode", 1);
        GuildSteps.expectBox("officerMenu", "mode", 2, "阿花现在是护法");
        // Rank 1 is officer.
        assertEquals(1, GuildSteps.role("阿花").guildRank);
        Client.press(Client.FIRE);
        Client.pressUntil(Client.RIGHT_SOFT, "the management menu", () -> NpcWindows.mode() == 21);

        entry(3);
        Client.waitUntil("the members", () -> GuildSteps.state("memberList", "state") == 0);
        GuildSteps.rowTo("memberList", "selectedIndex", GuildSteps.memberRow(backer));
        Client.press(Client.FIRE);
        GuildSteps.fireAt("memberList", "state", 5);
        GuildSteps.expectBox("memberList", "state", 1, "踢出成功");
        assertEquals(0, GuildSteps.role(backer).guildId);
        Client.press(Client.FIRE);
        Client.pressUntil(Client.RIGHT_SOFT, "the management menu", () -> NpcWindows.mode() == 21);

        // The level is read before the upgrade; the box and the server must both show one more.
        int level = GuildSteps.guild().level;
        entry(4);
        GuildSteps.fireAt("guildManager", "state", 4);
        GuildSteps.expectBox("guildManager", "state", 1, "帮派升级成功,当前帮派等级为" + (level + 1));
        assertEquals(level + 1, GuildSteps.guild().level);
        Client.press(Client.FIRE);

        entry(6);
        Client.waitUntil("the members", () -> GuildSteps.state("leaderHandover", "state") == 0);
        GuildSteps.rowTo("leaderHandover", "selectedIndex", GuildSteps.memberRow("阿花"));
        Client.press(Client.FIRE);
        GuildSteps.expectBox("leaderHandover", "state", 2, "您成功的把帮主之位传给了阿花");
        // After the handover the role's rank is 0, as a plain member.
        assertEquals(0, GuildData2.getRank());
        GuildService.Guild g = GuildSteps.guild();
        assertEquals(hua, g.leaderId);
        assertEquals(0, (int) g.ranks.get(Client.role().id));
        Client.press(Client.FIRE);
        Client.pressUntil(Client.RIGHT_SOFT, "the management menu", () -> NpcWindows.mode() == 21);

        // The kick comes while the management menu is open, so 帮主传位 must cope with a guild the
        // role no longer has.
        GuildSteps.kickedOut();
        entry(6);
        Client.waitUntil("the members", () -> GuildSteps.state("leaderHandover", "state") == 0);
        assertEquals("none: the role is in no guild", 0, GuildData2.getMemberCount());
        // An exception while drawing the empty list fails the test.
        GuildSteps.paint();
        Client.backToFieldMap();
    }

    /** On the management menu (GuildMenu): picks the entry. */
    private static void entry(int entry) {
        // Both conditions must hold, so a box still on screen is not taken for the menu.
        Client.waitUntil("the management menu",
                () -> NpcWindows.mode() == 21 && GuildSteps.state("guildManager", "state") == 0);
        GuildSteps.rowTo("guildManager", "cursor", entry);
        Client.press(Client.FIRE);
    }
}
