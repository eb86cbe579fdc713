package unnamed;

import static org.junit.Assert.assertEquals;

import com.evrabex.tumo2.Tumo2MIDlet;

import java.util.Arrays;
import java.util.function.IntSupplier;

import javax.microedition.lcdui.Image;

import standin.GuildService;
import standin.Packet;
import standin.Role;

/**
 * What the guild job tests share. They all play the one role, so each starts by bringing it into
 * a known guild state through the guild NPC's own screens: no guild (leaveGuild), or leader of a
 * guild of its own (ownGuild: founded at once, as the world's own backers support it).
 */
final class GuildSteps {
    /** The guild NPC of the village (type 7) and its one function, GameCanvas2 screen 17. */
    static final int NPC = 6;
    /**
     * The value of MENU is the screen that NpcWindows.open waits for.
     */
    static final int MENU = 17;
    /** GuildScreen.menuItems. */
    static final int CREATE = 0;
    static final int SUPPORT = 1;
    static final int JOIN = 2;
    static final int MANAGE = 3;
    static final int QUIT = 4;
    static final int DISBAND = 5;
    static final int LIST = 6;
    static final int EXCHANGE = 7;

    private GuildSteps() {
    }

    /** From the field map of the village: the guild NPC's menu (17). */
    static void openMenu() {
        NpcWindows.open(NPC, 0, MENU);
    }

    /** On the guild menu: moves to the entry and selects it. */
    static void choose(int entry) {
        GuildScreen menu = GameCanvas2.getInstance().guildScreen;
        cursorTo(() -> (Integer) Client.get(menu, "selectedIndex"), entry);
        Client.press(Client.FIRE);
    }

    /** Moves a list cursor with UP and DOWN to the row. */
    static void cursorTo(IntSupplier cursor, int row) {
        // The direction comes from the current row; no key is pressed when the cursor is already
        // there.
        if (cursor.getAsInt() < row) {
            Client.pressUntil(Client.DOWN, "row " + row, () -> cursor.getAsInt() == row);
        } else if (cursor.getAsInt() > row) {
            Client.pressUntil(Client.UP, "row " + row, () -> cursor.getAsInt() == row);
        }
    }

    /** The private state byte of a screen (GameCanvas2's field of that name). */
    static int state(String screen, String field) {
        Object o = Client.get(GameCanvas2.getInstance(), screen);
        // -1 while the screen object is not built yet, so waits keep polling instead of throwing.
        return o == null ? -1 : ((Number) Client.get(o, field)).intValue();
    }

    /** Moves the cursor (an int field) of the GameCanvas2 sub-screen to the row with UP and DOWN. */
    static void rowTo(String screen, String field, int row) {
        cursorTo(() -> state(screen, field), row);
    }

    /** Waits until the screen's state is the one that shows the message box, then checks its text. */
    static void expectBox(String screen, String field, int state, String text) {
        Client.waitUntil(screen + " showing " + text, () -> NpcWindows.mode() >= 0 && state(screen, field) == state);
        assertEquals(text, NpcWindows.message());
    }

    /** Waits for the screen's state, then presses FIRE (to confirm, or to pick a row). */
    static void fireAt(String screen, String field, int state) {
        Client.waitUntil(screen + " in state " + state, () -> state(screen, field) == state);
        Client.press(Client.FIRE);
    }

    /** The guild menu's message box after a confirmation; FIRE closes it. */
    static void expectMenuBox(String text) {
        expectBox("guildScreen", "state", 1, text);
        Client.press(Client.FIRE);
    }

    /** The shared input form (GuildInputForm): fills the field and gives 确定. */
    static void input(String label, String text) {
        // The field is filled only once the form is on the display.
        Client.waitUntil("the input form", () -> Tumo2MIDlet.display.getCurrent() == GuildInputForm.getInstance());
        Client.field(label).setString(text);
        Client.command("确定");
        // Waits for the game screen again, so the next step does not act on the form.
        Client.waitUntil("the game screen back", () -> Tumo2MIDlet.display.getCurrent() == GameCanvas.getInstance());
    }

    /** The row of the name in the member list (GuildData2's arrays, 0x2A16). */
    static int memberRow(String name) {
        // The arrays can be longer than the count; only the first count entries are members. The
        // result is -1 when the name is not there.
        return Arrays.asList(GuildData2.getMemberNames()).subList(0, GuildData2.getMemberCount()).indexOf(name);
    }

    /** The row of the guild in the guild list (0x810B). */
    static int guildRow(String name) {
        return Arrays.asList(GuildData2.getGuildNames()).subList(0, GuildData2.getGuildCount()).indexOf(name);
    }

    /** From the field map: the user menu's 角色 -> 帮派 page (ScreenManager 22). */
    static void openGuildPage() {
        Client.fieldMap();
        Client.pressUntil(Client.LEFT_SOFT, "the user menu", () -> screen() == 0);
        // The 角色 page's index is 1 when the role is in a team and 0 otherwise.
        int character = GuildData.isInTeam() ? 1 : 0;
        cursorTo(() -> UserMenu2.pageIndex, character);
        Client.pressUntil(Client.FIRE, "the 角色 menu", () -> screen() == 1);
        cursorTo(() -> UserMenu.selectedIndex, 3);
        Client.pressUntil(Client.FIRE, "the guild page", () -> screen() == 22);
    }

    /** The user menu screen shown (ScreenManager id), or -1 outside the user menu. */
    static int screen() {
        // The user menu's screen ids count only in scene 2.
        return GameController.sceneId == 2 ? ScreenManager.getInstance().screenId : -1;
    }

    /** The text of the shared list page (UiPanel.showList), its lines joined. */
    static String listText() {
        return Client.lines(UiPanel.class, "listLines", "|");
    }

    /** Leaves any guild on the guild menu: quits, or disbands one the role leads. */
    static void leaveGuild() {
        if (GuildData2.getGuildId() == 0) {
            return;
        }
        openMenu();
        // Rank 2 leads the guild, and a leader disbands; any other rank quits. The two
        // confirmations use states 6 and 4.
        if (GuildData2.getRank() == 2) {
            choose(DISBAND);
            fireAt("guildScreen", "state", 6);
            expectMenuBox("解散帮派成功");
        } else {
            choose(QUIT);
            fireAt("guildScreen", "state", 4);
            expectMenuBox("退出帮派成功");
        }
        // The server must agree that the role is in no guild.
        assertEquals(0, (int) Client.onServer(w -> Client.role().guildId));
    }

    /** Gives the role on the server at least the founding cost, should other tests have spent its money. */
    static void affordFounding() {
        // Money above the cost is kept as it is.
        Client.onServer(w -> Client.role().money = Math.max(Client.role().money, GuildService.FOUNDING_COST));
    }

    /** Founds a guild of the name on the guild menu (0x8100); the world's own backers found it at once. */
    static void create(String name) {
        choose(CREATE);
        input("帮派名称", name);
        // The name goes in first; state 2 then asks for the confirmation.
        fireAt("guildScreen", "state", 2);
        expectMenuBox("帮派创建成功");
        // The new guild reaches the client after the box, so this waits for both the id and the
        // leader rank.
        Client.waitUntil("the new guild", () -> GuildData2.getGuildId() > 0 && GuildData2.getRank() == 2);
        assertEquals(name, GuildData2.getGuildName());
    }

    /** Makes the role the leader of a guild of its own and returns its name; ends on the field map. */
    static String ownGuild() {
        Client.fieldMap();
        // A guild the role already leads is kept; otherwise the role leaves and founds a new one.
        if (GuildData2.getGuildId() == 0 || GuildData2.getRank() != 2) {
            leaveGuild();
            affordFounding();
            openMenu();
            create(freeName());
        }
        Client.backToFieldMap();
        return GuildData2.getGuildName();
    }

    /** A guild name nobody has yet. */
    static String freeName() {
        return Client.onServer(w -> {
            // Tries 小白帮1, 小白帮2, and so on, returning the first name no guild has.
            for (int i = 1; ; i++) {
                if (GuildService.guilds(w).byName("小白帮" + i) == null) {
                    return "小白帮" + i;
                }
            }
        });
    }

    /** The role's guild on the server. */
    static GuildService.Guild guild() {
        return Client.onServer(w -> GuildService.guilds(w).byId(Client.role().guildId));
    }

    /** The first member of the guild that is one of the world's own backers (Guilds.backers), or 0. */
    static int backer(GuildService.Guild g) {
        return Client.onServer(w -> {
            // Returns the first backer in the iteration order of ranks.
            for (int id : g.ranks.keySet()) {
                if (GuildService.guilds(w).backers.contains(id)) {
                    return id;
                }
            }
            return 0;
        });
    }

    static Role role(String name) {
        return Client.onServer(w -> w.roleNamed(name));
    }

    /**
     * The leader of the role's guild, one of the world's own players, kicks the role: on the server
     * what a kick (0x8119) does, the role leaving and 0x2A20 level 3 telling it.
     */
    static void kickedOut() {
        Client.onServer(w -> {
            Role me = Client.role();
            GuildService.guilds(w).byId(me.guildId).ranks.remove(me.id);
            me.guildId = 0;
            me.guildName = "";
            me.guildRank = 0;
            // The packet is sent after the server's state is changed, so the client's update
            // matches it.
            Client.server().push(me, new Packet(0x2A20, 3).i32(me.id).txt(me.name));
            return null;
        });
        Client.waitUntil("the role out of the guild", () -> GuildData2.getGuildId() == 0);
    }

    /** Paints the game screen once, as the display does, onto an image of its size. */
    static void paint() {
        // An exception while drawing fails the calling test.
        GameCanvas.getInstance().paint(Image.createImage(ScreenSize.width, ScreenSize.height).getGraphics());
    }
}
