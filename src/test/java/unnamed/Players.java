package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Arrays;

import standin.Role;

/**
 * What the job tests between players share (chat, friends, the map's players, viewing a player,
 * invitations, team, trade): opening the user menu's features by keys, picking a player and an
 * action on the map players' list (PlayerMenu), and reading the message panel of the field map
 * (Dialog2). The other player is always one
 * of the world's own players standing in the village (小明 of the same race as the test's role
 * 小白, 阿花 of the other).
 */
final class Players {
    static final String XIAOMING = "小明";
    static final String AHUA = "阿花";

    private Players() {
    }

    /** The field map of the village: logged in, and back from the wilds if a test left it there. */
    /** The world's own player of the race of the user's role (only such a one can be asked to a team). */
    static String sameRace() {
        // Anyone not of 小明's race is taken to be 阿花's. This holds only while the two are of
        // different races.
        return GameState2.getInstance().currentStats.race == bot(XIAOMING).race ? XIAOMING : AHUA;
    }

    /** The server's copy of the world's own player. */
    static Role bot(String name) {
        return Client.onServer(w -> w.roleNamed(name));
    }

    /** The user menu's screen shown (ScreenManager id), or -1 outside the user menu. */
    static int screen() {
        ScreenManager m = ScreenManager.getInstance();
        // Returns -1 while the screen switch is pending, so a wait for 0 ends only once the menu
        // has settled.
        return GameController.sceneId == 2 && m != null && !GameLoop.switchPending ? m.screenId : -1;
    }

    /**
     * From the field map: the user menu (left soft key), the cursor onto the feature (UserMenu2's
     * feature ids: 3 好友, 4 聊天, 5 地图玩家, 6 队伍) and select, which opens its screen.
     */
    static void openFeature(int feature, int screen) {
        Client.pressUntil(Client.LEFT_SOFT, "the user menu", () -> screen() == 0);
        byte[] items = (byte[]) Client.getStatic(UserMenu2.class, "visibleItems");
        int at = -1;
        // The index in visibleItems is the entry's place in the menu. The last match wins.
        for (int i = 0; i < items.length; i++) {
            if (items[i] == feature) {
                at = i;
            }
        }
        if (at < 0) {
            fail("no feature " + feature + " in the user menu " + Arrays.toString(items));
        }
        final int target = at;
        // The direction is picked once from the start; the presses stop when pageIndex reaches the
        // target.
        Client.pressUntil(target > UserMenu2.pageIndex ? Client.DOWN : Client.UP, "the menu entry",
                () -> UserMenu2.pageIndex == target);
        Client.pressUntil(Client.FIRE, "screen " + screen, () -> screen() == screen);
    }

    /** The map players' list (PlayerMenu) shown now. */
    static PlayerMenu playerMenu() {
        return (PlayerMenu) Client.get(ScreenManager.getInstance(), "mapPlayerList");
    }

    /** The names the map players' list shows. */
    static String[] listedPlayers() {
        return (String[]) Client.get(playerMenu(), "playerNames");
    }

    /** From the field map: the map players' list (user menu 地图玩家). */
    static void openPlayers() {
        openFeature(5, 5);
    }

    /**
     * On the map players' list: the cursor onto the player and select, then the action
     * (PlayerMenu.menuItems: 0 聊天, 1 组队, 2 交易, 3 切磋, 4 加为好友, 5 查看信息, 6 决斗) in the
     * action bar, and select.
     */
    static void act(String name, int action) {
        final PlayerMenu menu = playerMenu();
        final int index = Arrays.asList(listedPlayers()).indexOf(name);
        if (index < 0) {
            fail(name + " is not listed: " + Arrays.toString(listedPlayers()));
        }
        int rows = (Integer) Client.get(menu, "visibleRows");
        // The page's top row, e.g. index 7 with 5 rows gives 7 / 5 * 5 = 5.
        Client.pressUntil(Client.RIGHT, "the page of " + name, () -> (Integer) Client.get(menu, "topIndex") == index / rows * rows);
        Client.pressUntil(Client.DOWN, name + " selected", () -> (Integer) Client.get(menu, "selectedIndex") == index);
        Client.pressUntil(Client.FIRE, "the action bar", () -> ((Byte) Client.get(menu, "mode")) == 1);
        // The bar's entries come from PlayerMenu's own pickOptions, so position is the action's
        // place in the bar.
        int[] options = options(menu, index);
        int position = -1;
        for (int i = 0; i < options.length; i++) {
            if (options[i] == action) {
                position = i;
            }
        }
        if (position < 0) {
            fail("no action " + action + " for " + name + " in " + Arrays.toString(options));
        }
        final int target = position;
        Client.pressUntil(Client.RIGHT, "the action", () -> (Integer) Client.get(menu, "subSelected") == target);
        Client.press(Client.FIRE);
    }

    /** The actions the bar offers for the player at the index (PlayerMenu.pickOptions). */
    private static int[] options(PlayerMenu menu, int index) {
        byte targetRace = ((byte[]) Client.get(menu, "playerRaces"))[index];
        try {
            Method m = PlayerMenu.class.getDeclaredMethod("pickOptions", byte.class, byte.class);
            m.setAccessible(true);
            // pickOptions is static (null receiver) and takes the user's race, then the target's
            // race.
            return (int[]) m.invoke(null, GameState2.getInstance().currentStats.race, targetRace);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The lines of the field map's message panel (Dialog2), joined. */
    static String panel() {
        // Lines are joined with nothing between them, so a text split over two lines still
        // matches.
        return Client.lines(Dialog2.class, "lines", "");
    }

    /** Waits until the field map's message panel shows the text. */
    static void awaitPanel(String text) {
        // panel() in the failure text is read once, before waiting, so it shows the panel as it
        // was when the wait began.
        Client.waitUntil("the message " + text + " (showing " + panel() + ")", () -> panel().contains(text));
    }
}
