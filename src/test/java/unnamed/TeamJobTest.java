/*
 * A single test drives the whole team flow by keys: inviting from the players' list, waiting for
 * client and server to agree on the team, then working TeamMenu by reading its selected, state and
 * cursor bytes after each press. The menu walk first opens and backs out of 查看 and the own 离开队伍
 * confirmation, so the team is still whole when the leader finally kicks the other member.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import standin.Role;

/**
 * The team job: 组队 on the map players' list invites the player (0x1200 kind 24), who accepts, and
 * the server forms the team (0x1800) led by the inviter; the user menu then offers 队伍 (TeamMenu),
 * where the leader kicks the member (0x1805 -> 0x1802), which ends a team of two.
 */
public class TeamJobTest {
    @Test
    public void formsATeamAndKicksTheMember() {
        Client.village();
        // The own role id, for the leader check and for the server lookups through w.role.
        final int me = GameState2.getInstance().roleId;
        final String other = Players.sameRace();
        Players.openPlayers();
        Players.act(other, 1);
        // InviteManager must also stop waiting, so the invite exchange is finished before the
        // team's data is read.
        Client.waitUntil("the team formed", () -> GuildData.isInTeam() && !InviteManager.isWaiting());
        Players.awaitPanel("组队成功");
        assertEquals(2, GuildData.getCount());
        assertArrayEquals(new String[] {GameState2.getInstance().roleName, other},
                Arrays.copyOf(GuildData.getNames(), 2));
        assertEquals("the inviter leads", me, GuildData.getLeaderId());
        Role bot = Players.bot(other);
        // Server side: both roles share one nonzero teamId; 0 means no team, as the final wait
        // shows.
        assertTrue(Client.onServer(w -> w.role(me).teamId != 0 && w.role(me).teamId == bot.teamId));

        Client.pressUntil(Client.RIGHT_SOFT, "the user menu", () -> Players.screen() == 0);
        Players.openFeature(6, 19);
        final Object menu = Client.get(ScreenManager.getInstance(), "teamMenu");
        Client.pressUntil(Client.DOWN, other, () -> (Byte) Client.get(menu, "selected") == 1);
        Client.pressUntil(Client.FIRE, "the actions", () -> (Byte) Client.get(menu, "state") == 1);
        // Cursor 2 reaches 查看 without firing it; the right soft key then backs out to the member
        // list.
        Client.pressUntil(Client.RIGHT, "查看", () -> (Byte) Client.get(menu, "cursor") == 2);
        Client.pressUntil(Client.RIGHT_SOFT, "the members", () -> (Byte) Client.get(menu, "state") == 0);
        Client.pressUntil(Client.UP, "the own row", () -> (Byte) Client.get(menu, "selected") == 0);
        Client.pressUntil(Client.FIRE, "the own actions", () -> (Byte) Client.get(menu, "state") == 1);
        // The own row's action asks 离开队伍 (state 2), which the two right soft presses cancel,
        // keeping the team of two.
        Client.pressUntil(Client.FIRE, "离开队伍 asked", () -> (Byte) Client.get(menu, "state") == 2);
        Client.pressUntil(Client.RIGHT_SOFT, "the actions", () -> (Byte) Client.get(menu, "state") == 1);
        Client.pressUntil(Client.RIGHT_SOFT, "the members", () -> (Byte) Client.get(menu, "state") == 0);
        Client.pressUntil(Client.DOWN, other, () -> (Byte) Client.get(menu, "selected") == 1);
        Client.pressUntil(Client.FIRE, "the actions", () -> (Byte) Client.get(menu, "state") == 1);
        Client.pressUntil(Client.RIGHT, "踢出此人", () -> (Byte) Client.get(menu, "cursor") == 1);
        // Cursor 1 is 踢出此人; state 4 is its confirmation and state 5 follows the kick.
        Client.pressUntil(Client.FIRE, "the confirmation", () -> (Byte) Client.get(menu, "state") == 4);
        Client.pressUntil(Client.FIRE, "the member kicked", () -> (Byte) Client.get(menu, "state") == 5);
        assertFalse("the team of two is over", GuildData.isInTeam());
        // The client drops the team at once, but the server's teamIds reach 0 later, so this check
        // is waited for.
        Client.waitUntil("the team over at the server", () -> Client.onServer(w -> w.role(me).teamId == 0 && bot.teamId == 0));
        Client.backToFieldMap();
    }
}
