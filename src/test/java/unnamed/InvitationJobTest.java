package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.InviteService;
import standin.Role;

/**
 * Invitations. Outgoing: a duel (切磋/决斗 on the map players' list, 0x1200 kind 16) that the other
 * player accepts (0x1203, 0x1206) starts a battle between the two (0x1000), which ends and leaves
 * the user on the field map. Incoming: one of the world's own players invites the user to a team
 * (0x1201); the invitation dialog (scene 10) takes the answer (0x1202), the team is formed (0x1800)
 * led by the inviter, and the user leaves it from the team menu (0x1801 -> 0x1802).
 */
public class InvitationJobTest {
    @Test
    public void aDuelTheOtherAcceptsStartsABattle() {
        Client.village();
        final int me = GameState2.getInstance().roleId;
        Role bot = Players.bot(Players.XIAOMING);
        Players.openPlayers();
        // The row depends on whether the two races match: 3 for the same race, 6 otherwise.
        Players.act(Players.XIAOMING, GameState2.getInstance().currentStats.race == bot.race ? 3 : 6);
        Client.waitUntil("the battle", () -> GameController.sceneId == 5);
        BattleModel battle = BattleModel.getInstance();
        assertEquals(2, battle.unitCount);
        // Unit 0 is the user and unit 1 the opponent, both by role id.
        assertEquals(me, battle.units[0].code);
        assertEquals(bot.id, battle.units[1].code);
        assertEquals(Players.XIAOMING, battle.units[1].name);
        assertTrue("a battle between players", battle.battleType != 0);
        // The accepted duel leaves no invitation waiting.
        assertFalse(InviteManager.isWaiting());

        // FIRE is pressed until the action is sent (input state 6) or the battle moves past phase
        // 0.
        Client.pressUntil(Client.FIRE, "the action sent", () -> battle.inputState == 6 || battle.phase != 0);
        // Phase 2 or more, or leaving scene 5, both count as over.
        Client.waitUntil("the battle over", () -> battle.phase >= 2 || GameController.sceneId != 5);
        // Once the battle ends, the server must drop the user's entry in duel.opponent.
        assertFalse("the duel still on at the server",
                Client.onServer(w -> w.<java.util.Map<Integer, Role>>ext("duel.opponent", java.util.HashMap::new).containsKey(me)));
        Client.backToFieldMap();
        // The user must be back on map 1.
        assertEquals(1, GameState2.getInstance().currentMapId);
    }

    @Test
    public void anInvitationFromAnotherPlayerIsAnswered() {
        Client.village();
        final int me = GameState2.getInstance().roleId;
        Role bot = Players.bot(Players.AHUA);
        Client.onServer(w -> {
            // The invitation is sent on the server as if the bot had asked for it.
            InviteService.invite(Client.server(), bot, w.role(me), 24);
            return null;
        });
        Client.waitUntil("the invitation", () -> GameController.sceneId == 10);
        // FIRE gives the dialog's answer, which accepts.
        Client.pressUntil(Client.FIRE, "the invitation accepted", () -> GameController.sceneId != 10);
        Client.waitUntil("the team formed", () -> GuildData.isInTeam() && Client.onFieldMap());
        assertEquals("the inviter leads", bot.id, GuildData.getLeaderId());
        assertTrue(Client.onServer(w -> w.role(me).teamId != 0 && w.role(me).teamId == bot.teamId));

        Players.openFeature(6, 19);
        final Object menu = Client.get(ScreenManager.getInstance(), "teamMenu");
        // The user's own row is needed to offer 离开队伍.
        Client.pressUntil(Client.DOWN, "the own row", () -> GuildData.getIdAt((Byte) Client.get(menu, "selected")) == me);
        Client.pressUntil(Client.FIRE, "the actions", () -> (Byte) Client.get(menu, "state") == 1);
        // Cursor 1 is 离开队伍.
        Client.pressUntil(Client.RIGHT, "离开队伍", () -> (Byte) Client.get(menu, "cursor") == 1);
        Client.pressUntil(Client.FIRE, "the confirmation", () -> (Byte) Client.get(menu, "state") == 2);
        Client.pressUntil(Client.FIRE, "the team left", () -> (Byte) Client.get(menu, "state") == 3);
        Client.waitUntil("the team over", () -> !GuildData.isInTeam());
        // After the user leaves, both the user and the inviter have team id 0 on the server.
        assertTrue(Client.onServer(w -> w.role(me).teamId == 0 && bot.teamId == 0));
        Client.backToFieldMap();
    }
}
