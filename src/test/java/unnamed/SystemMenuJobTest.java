/*
 * Each test starts on the field map through Client.fieldMap and opens one system menu entry with
 * SystemMenu.open. It then drives the resulting screen by keys, form commands or ChoiceGroup
 * selections, and checks both the client's fields and the server's role through Client.onServer.
 * Most tests end with Client.backToFieldMap so the next one finds the same starting point; the
 * exit test instead ends with Client.fieldMap after the role has gone offline. Browser requests
 * are observed only through the static requested list, which the emulator's message listener fills
 * for the whole class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evrabex.tumo2.Tumo2MIDlet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import standin.CashShopService;

/**
 * The system menu's other entries, from the field map's right soft key: recharging (在线冲点) bills
 * through the phone's SMS billing, which answers unpaid, so the 开天币 balance stays as it was; help
 * shows the help text, which scrolls; the options form saves the settings and applies them; the
 * official site is handed to the device's browser and the game goes on; recommending a friend is not
 * open yet; and 退出 leaves the game for the title screen.
 */
public class SystemMenuJobTest {
    /**
     * Wrapped in a synchronized list so the listener's adds and the test's clear and toString
     * don't interleave; it keeps every message since class load, so the site test clears it before
     * its own request.
     */
    private static final List<String> requested = Collections.synchronizedList(new ArrayList<String>());

    static {
        // MicroEmulator's headless device reports each platformRequest as an info message
        org.microemu.app.ui.Message.addListener((level, title, text, e) -> requested.add(String.valueOf(text)));
    }

    @Test
    public void rechargeBillsThroughThePhoneAndAddsNothingUnpaid() {
        Client.fieldMap();
        // Baseline: slot 0 of the server's balance array, read before the menu opens, must come
        // back unchanged after the unpaid bill.
        int before = Client.onServer(w -> CashShopService.balance(Client.role())[0]);
        SystemMenu.open(SystemMenu.RECHARGE);
        Client.waitUntil("the recharge form", () -> Tumo2MIDlet.display.getCurrent() == RechargeForm.getInstance());
        Client.command("确定");
        // Both conditions are needed: the canvas must be current again and the menu back on its
        // list, otherwise the balance could be read before the form's command has finished.
        Client.waitUntil("back on the menu",
                () -> Tumo2MIDlet.display.getCurrent() == GameCanvas.getInstance() && SystemMenu.state() == 0);
        assertEquals("an unpaid recharge added 开天币", before,
                (int) Client.onServer(w -> CashShopService.balance(Client.role())[0]));
        Client.backToFieldMap();
    }

    @Test
    public void helpShowsTheHelpText() {
        Client.fieldMap();
        SystemMenu.open(SystemMenu.HELP);
        Client.waitUntil("the help page", () -> SystemMenu.state() == 4);
        assertTrue(SystemMenu.text(), SystemMenu.text().contains("右软键打开系统菜单"));
        // A DOWN press moving textScroll from 0 to 1 shows the help text is longer than one page;
        // UP must bring it back to 0.
        Client.pressUntil(Client.DOWN, "the text scrolled",
                () -> (Integer) Client.getStatic(UiPanel.class, "textScroll") == 1);
        Client.pressUntil(Client.UP, "the text back at its top",
                () -> (Integer) Client.getStatic(UiPanel.class, "textScroll") == 0);
        Client.pressUntil(Client.RIGHT_SOFT, "the menu list", () -> SystemMenu.state() == 0);
        Client.backToFieldMap();
    }

    @Test
    public void optionsAreSavedAndApplied() throws Exception {
        Client.fieldMap();
        // Shortcut index 1 and player setting 1, which the asserts below read as players hidden
        // and as the '0' key opening the skills.
        choose(1, 1);
        assertEquals("players hidden", 1, OptionsForm.showPlayers);
        assertFalse("the map still shows players", (Boolean) Client.getStatic(Dialog2.class, "playersShown"));
        // The false argument opens the existing settings store without creating it, so a missing
        // save fails the test; record 1 holds the shortcut at byte 3 and the player setting at
        // byte 6.
        RecordStore store = RecordStore.openRecordStore("settings", false);
        byte[] saved = store.getRecord(1);
        store.closeRecordStore();
        assertEquals("the saved shortcut", 1, saved[3]);
        assertEquals("the saved player setting", 1, saved[6]);
        Client.backToFieldMap();
        // the '0' key now opens the skills (ScreenManager screen 12)
        Client.pressUntil('0', "the shortcut", () -> GameController.sceneId == 2);
        Client.waitUntil("the skill screen", () -> ScreenManager.getInstance().screenId == 12);
        Client.backToFieldMap();

        // Player setting 0 shows players again, so the shared client is not left with them hidden.
        choose(2, 0);
        assertTrue((Boolean) Client.getStatic(Dialog2.class, "playersShown"));
        Client.backToFieldMap();
    }

    /** Opens the options, picks the shortcut and the player setting, and confirms. */
    private static void choose(int shortcut, int players) {
        SystemMenu.open(SystemMenu.OPTIONS);
        Client.waitUntil("the options form", () -> Tumo2MIDlet.display.getCurrent() instanceof OptionsForm);
        OptionsForm form = (OptionsForm) Tumo2MIDlet.display.getCurrent();
        ((ChoiceGroup) Client.get(form, "shortcutGroup")).setSelectedIndex(shortcut, true);
        ((ChoiceGroup) Client.get(form, "playerGroup")).setSelectedIndex(players, true);
        Client.command("确定");
        Client.waitUntil("back on the menu",
                () -> Tumo2MIDlet.display.getCurrent() == GameCanvas.getInstance() && SystemMenu.state() == 0);
        assertEquals(shortcut, OptionsForm.shortcutKey);
    }

    @Test
    public void theOfficialSiteGoesToTheBrowserAndTheGameGoesOn() {
        Client.fieldMap();
        requested.clear();
        SystemMenu.open(SystemMenu.SITE);
        Client.waitUntil("the warning", () -> SystemMenu.state() == 10);
        assertTrue(NpcWindows.confirmText(), NpcWindows.confirmText().contains("官网"));
        Client.press(Client.FIRE);
        // The address appears only as text in the listener's messages, so the wait matches on the
        // joined list.
        Client.waitUntil("the site requested", () -> requested.toString().contains("http://wap.game.example"));
        // Five frames give the loop time to stop if the request had ended the game; the canvas and
        // the menu list must then still be current.
        Client.frames(5);
        assertTrue("the game stopped", GameLoop.running);
        assertSame(GameCanvas.getInstance(), Tumo2MIDlet.display.getCurrent());
        assertEquals("the menu list", 0, SystemMenu.state());
        Client.backToFieldMap();
    }

    @Test
    public void recommendingAFriendIsNotOpenYet() {
        Client.fieldMap();
        SystemMenu.open(SystemMenu.RECOMMEND);
        NpcWindows.awaitMessage("此功能暂未开放");
        assertEquals("the menu list", 0, SystemMenu.state());
        Client.backToFieldMap();
    }

    @Test
    public void exitLeavesTheGameForTheTitle() {
        Client.fieldMap();
        // Kept before exiting so the server check after logout tests the same Role object.
        standin.Role role = Client.role();
        SystemMenu.open(SystemMenu.EXIT);
        assertTrue(NpcWindows.confirmText(), NpcWindows.confirmText().contains("您确定要退出吗?"));
        Client.pressUntil(Client.FIRE, "the title screen", () -> GameLoop.state == 1);
        // GameLoop.state 1 alone is not enough: the title counts as reached only with flow state
        // 14 and no pending switch.
        Client.waitUntil("the title screen", () -> GameFlowController.state == 14 && !GameLoop.switchPending);
        Client.waitUntil("the role out of the world", () -> Client.onServer(w -> !role.online));
        // Returns from the title to the field map, leaving the client on the map as the other
        // tests leave it.
        Client.fieldMap();
    }
}
