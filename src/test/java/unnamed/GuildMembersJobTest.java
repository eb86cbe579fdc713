package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import standin.GuildService;
import standin.Role;

/**
 * The guild's members from the user menu (J13), as the leader of a guild of its own with one of
 * the world's own backers, who is offline: 角色 -> 帮派 -> 成员 lists the members with their ranks
 * and whether they are online (0x2A15), then puts the guild's notice into the chat log (0x2A0C);
 * an offline member only offers 加为好友, which asks the server (0x2002) and, asked again, claims no
 * success the server refuses.
 */
public class GuildMembersJobTest {
    @Test
    public void listsTheMembersAndLogsTheNotice() {
        String own = GuildSteps.ownGuild();
        // The notice is set before the page opens, so the notice the client receives carries it.
        Client.onServer(w -> GuildService.guilds(w).byName(own).notice = "明日攻城");
        // Read once; the backer's id is taken from it twice below.
        GuildService.Guild g = GuildSteps.guild();

        GuildSteps.openGuildPage();
        GuildSteps.cursorTo(() -> ScreenManager.getInstance().guildMenu.selected, 0);
        Client.pressUntil(Client.FIRE, "the members", () -> GuildSteps.screen() == 21);
        Object list = Client.get(ScreenManager.getInstance(), "guildMembers");
        Client.waitUntil("the member list", () -> ((Number) Client.get(list, "mode")).intValue() == 0);
        int n = GuildData2.getMemberCount();
        assertEquals(g.ranks.size(), n);
        String me = Client.role().name;
        int self = GuildSteps.memberRow(me);
        // The role is the leader (rank 2) and online (1).
        assertEquals(2, GuildData2.getMemberRanks()[self]);
        assertEquals(1, GuildData2.getMemberOnline()[self]);
        int other = GuildSteps.memberRow(Client.onServer(w -> w.role(GuildSteps.backer(g)).name));
        // The backer plays no client, so the list shows it offline.
        assertEquals("the offline backer", 0, GuildData2.getMemberOnline()[other]);
        assertEquals(0, GuildData2.getMemberRanks()[other]);
        Vector<?> log = (Vector<?>) Client.getStatic(ChatLog.class, "texts");
        Client.waitUntil("the notice in the chat log", () -> log.contains("[帮派]: 帮会公告：明日攻城"));

        GuildSteps.cursorTo(() -> (Integer) Client.get(list, "selectedIndex"), other);
        Client.pressUntil(Client.FIRE, "the actions", () -> ((Number) Client.get(list, "mode")).intValue() == 1);
        assertArrayEquals("offline: 加为好友 only", new int[] {1}, (int[]) Client.get(list, "actions"));

        // Both roles are read first, so the friend checks compare the same server objects.
        Role role = Client.role();
        Role backer = Client.onServer(w -> w.role(GuildSteps.backer(g)));
        Client.press(Client.FIRE);
        Client.waitUntil("the backer a friend", () -> Client.onServer(w -> friends(role).contains(backer)));
        // FIRE closes the success box; the actions are opened again to ask a second time.
        Client.pressUntil(Client.FIRE, "the box closed", () -> ((Number) Client.get(list, "mode")).intValue() == 0);
        Client.pressUntil(Client.FIRE, "the actions", () -> ((Number) Client.get(list, "mode")).intValue() == 1);
        Client.press(Client.FIRE);
        Client.waitUntil("the box", () -> ((Number) Client.get(list, "mode")).intValue() == 2);
        // The box shows 请求已发送 only, with no success text.
        assertEquals("no success claimed: the server refuses a friend already", "请求已发送", NpcWindows.message());
        // The friendship is removed on both sides, so later tests start without it.
        Client.onServer(w -> friends(role).remove(backer) && friends(backer).remove(role));
        Client.backToFieldMap();
    }

    private static List<Role> friends(Role role) {
        // The role's friend list on the server, kept under the extension key social.friends.
        return role.ext("social.friends", ArrayList::new);
    }

    /** A member of 青龙帮 kicked out while on the guild page: 成员 shows an empty list. */
    @Test
    public void showsAnEmptyListOnceKickedOut() {
        // Joining 青龙帮 needs the role in no guild first.
        GuildSteps.leaveGuild();
        GuildSteps.openMenu();
        GuildSteps.choose(GuildSteps.JOIN);
        Client.waitUntil("the founded guilds", () -> GuildSteps.state("joinMenu", "state") == 1);
        GuildSteps.rowTo("joinMenu", "cursor", GuildSteps.guildRow("青龙帮"));
        Client.press(Client.FIRE);
        GuildSteps.fireAt("joinMenu", "state", 3);
        // Both the id and the name must have arrived before the guild page can show the guild.
        Client.waitUntil("青龙帮 joined", () -> GuildData2.getGuildId() > 0 && "青龙帮".equals(GuildData2.getGuildName()));

        GuildSteps.openGuildPage();
        // The kick comes after the page is open, so 成员 must handle a guild the role has left.
        GuildSteps.kickedOut();
        GuildSteps.cursorTo(() -> ScreenManager.getInstance().guildMenu.selected, 0);
        Client.pressUntil(Client.FIRE, "the members", () -> GuildSteps.screen() == 21);
        Object list = Client.get(ScreenManager.getInstance(), "guildMembers");
        Client.waitUntil("the member list", () -> ((Number) Client.get(list, "mode")).intValue() == 0);
        assertEquals(0, GuildData2.getMemberCount());
        GuildSteps.paint();
        Client.backToFieldMap();
    }
}
