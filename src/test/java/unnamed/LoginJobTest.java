package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.Role;

/**
 * The login job, from the title screen: a phone number the server does not know is refused with the
 * server's text; it registers; a wrong password is refused; the right one reaches the server list;
 * the account has no role, so one is created; selecting it enters the world: the field map of the
 * role's map, with the role's snapshot and the map's players and NPCs, and the server has it online.
 * An answer that a slow network brings in pieces is read whole. The settings go back to where they
 * were opened: the title screen ('2') or the login menu.
 */
public class LoginJobTest {
    @Test
    public void registersCreatesARoleAndEntersTheWorld() {
        // A phone number of its own, so the first login meets an account the server does not know,
        // whatever earlier tests registered.
        final String phone = "13900000002";
        Client.openLoginMenu();
        assertFalse("an unknown phone logged in", Client.logIn(phone, "654321"));
        // The refusal shows the server's text as it comes, so the client must not put its own
        // wording in its place.
        assertEquals("帐号不存在,请先注册", LoginScreen.getInstance().errorMessage);

        Client.register(phone, "654321");
        assertTrue("not registered", Client.onServer(w -> w.account(phone) != null));
        assertFalse("a wrong password logged in", Client.logIn(phone, "111111"));
        assertTrue("the login was refused", Client.logIn(phone, "654321"));

        Client.chooseServer();
        // A fresh account has no roles, so the role created next is the only one; it is then found
        // by name rather than by index.
        assertEquals(0, LoginScreen.roleIds.length);
        Client.createRole(3, "阿青");
        Role role = Client.onServer(w -> w.roleNamed("阿青"));
        assertEquals(phone, role.account);
        assertEquals("祭师 is race 2, gender 2", 2, role.race);
        assertEquals(2, role.gender);

        Client.selectRole(Client.roleIndex("阿青"));
        GameState2 gs = GameState2.getInstance();
        assertEquals(role.id, gs.roleId);
        assertTrue("the server has the role offline", Client.onServer(w -> role.online));
        assertEquals("阿青", gs.roleName);
        assertEquals(role.mapId, gs.currentMapId);
        // The client's position must match the role's saved coordinates, in the order x then y.
        assertArrayEquals(new int[] {role.x, role.y}, Client.at());
        assertEquals(role.money, gs.currentStats.money);
        assertEquals(3, gs.bagItems[0].itemId);
        assertEquals(5, gs.bagItems[0].count);
        assertEquals(1, gs.equipSlots[0].itemId);
        assertEquals("the village's other players", 2, CharacterList.getInstance().ids.length);
        assertEquals("the village's NPCs", 10, EquipUpgradeData.getNpcTypes().length);
    }

    @Test
    public void logsInWhenTheAnswersComeInPieces() {
        Client.openLoginMenu();
        // A nonzero piece makes the test server send its answers in pieces. The finally puts it
        // back to 0, so later tests get whole answers even when this one fails.
        Client.server().piece = 4;
        try {
            Client.register("13900000003", "654321");
            assertTrue("the login was refused", Client.logIn("13900000003", "654321"));
            LoginScreen s = LoginScreen.getInstance();
            assertArrayEquals(new String[] {"一号服务器"}, s.serverNames);
            assertArrayEquals(new String[] {"127.0.0.1"}, s.serverHosts);
            assertArrayEquals(new int[] {Client.server().port()}, s.serverPorts);
        } finally {
            Client.server().piece = 0;
        }
    }

    @Test
    public void settingsGoBackToWhereTheyWereOpened() {
        Client.toTitle();
        // '2' on the title screen opens the settings (state 7); pressUntil presses again until the
        // state is reached.
        Client.pressUntil('2', "the settings", () -> GameFlowController.state == 7);
        Client.screen(7, "the settings");
        Client.pressUntil(Client.RIGHT_SOFT, "the title screen", () -> GameFlowController.state != 7);
        Client.screen(14, "the title screen");

        Client.openLoginMenu();
        // Login menu entry 5 opens the same settings screen, but its RIGHT_SOFT must go back to
        // the login menu (screen 2), not the title screen.
        Client.menu(5);
        Client.screen(7, "the settings");
        Client.pressUntil(Client.RIGHT_SOFT, "the login menu", () -> GameFlowController.state != 7);
        Client.screen(2, "the login menu");
    }
}
