package unnamed;

import static org.junit.Assert.fail;

import com.evrabex.tumo2.Tumo2MIDlet;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;

import standin.GameMap;
import standin.GameServer;
import standin.Role;
import standin.World;

/**
 * The client under test, driven as a user drives it: the server stand-in (standin.GameServer) runs
 * on a free port of this machine, the settings server.entry and server.proxy point the client at
 * it, and the MIDlet runs in this JVM in MicroEmulator's headless mode, sharing its static state
 * with the tests (GameLoop, GameFlowController, GameController, the holders). It boots once per JVM;
 * keys go in through the game canvas, Form commands through the emulator's display.
 *
 * Raw key codes (GameCanvas.mapKey): the digits are '0'-'9' (48-57), '*' 42, '#' 35, the soft keys
 * LEFT_SOFT and RIGHT_SOFT; MicroEmulator's default device gives the game actions UP, DOWN, LEFT,
 * RIGHT and FIRE to the codes below. The '5' key is FIRE only on the field map (scene 1); use FIRE
 * elsewhere.
 *
 * A job test starts on the field map, runs the job with keys, reads the result from the client's
 * holders and from the server's world, and ends on the field map, where the next test starts. A
 * shop test, say:
 *
 *     Client.fieldMap();
 *     Client.talkTo(0);                        // map 1's NPC 0 (the shop): its function menu
 *     Client.press(Client.FIRE);               // its first function
 *     ...
 *     Client.waitUntil("the potion bought", () -> GameState2.getInstance().bagItems[0].count == 6);
 *     assertEquals(990, (int) Client.onServer(w -> w.role(GameState2.getInstance().roleId).money));
 *     Client.backToFieldMap();
 */
public final class Client {
    /**
     * The default device's game-action codes are negative, so they never clash with the digit, '*'
     * and '#' character codes.
     */
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int STAR = '*';
    public static final int POUND = '#';

    /** How long a wait lasts before the test fails: generous, for a busy 2-core machine. */
    public static final long TIMEOUT = 30000;

    /** The account, password and role the job tests play with (fieldMap logs in with them). */
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";
    public static final String ROLE = "小白";

    private static GameServer server;

    private Client() {
    }

    public interface Condition {
        boolean holds();
    }

    // ------------------------------------------------------------------ boot

    /** The server stand-in; the first call starts it and then the client, once per JVM. */
    public static synchronized GameServer server() {
        // Synchronized, so the server and the MIDlet start only once even if two callers race.
        if (server == null) {
            try {
                // Port 0 takes any free port; the URL below is built from the one actually bound.
                server = GameServer.start(0);
                String url = "http://" + GameServer.HOST + ":" + server.port();
                System.setProperty("server.entry", url);
                System.setProperty("server.proxy", url);
                // The system class loader makes the MIDlet share the tests' classes and so their
                // statics.
                org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", Tumo2MIDlet.class.getName()});
            } catch (Exception e) {
                throw new AssertionError("the client did not start", e);
            }
            // State 14 is the title screen, the point where every login starts.
            waitUntil("the title screen", () -> GameFlowController.state == 14);
        }
        return server;
    }

    // ------------------------------------------------------------------ waiting and keys

    public static void waitUntil(String what, Condition c) {
        waitUntil(what, TIMEOUT, c);
    }

    public static void waitUntil(String what, long timeoutMs, Condition c) {
        // The condition is checked before the deadline, so one that already holds returns without
        // sleeping.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (" + where() + ")");
            }
            sleep(5);
        }
    }

    /** Waits for n passes of the game loop. */
    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            nextFrame();
        }
    }

    /**
     * Presses the key once: down while the game loop sleeps between two passes, up once a screen has
     * taken it (the screens clear GameCanvas.keyDown when they act on a key; the scenes' screens see
     * a key only while it is down), or after a few passes when none does. On the field map a
     * direction key walks while it is down: use step or hold there.
     */
    public static void press(int key) {
        server();
        // Waiting for a pass and sleeping briefly lands the press between two passes, as the doc
        // comment requires.
        nextFrame();
        sleep(15);
        GameCanvas.getInstance().keyPressed(key);
        // Up to four passes while the key is down; a screen that takes the key clears keyDown and
        // ends this early.
        for (int i = 0; i < 4 && GameCanvas.keyDown; i++) {
            nextFrame();
        }
        GameCanvas.getInstance().keyReleased(key);
        // One more pass so the release is seen before any next press.
        frames(1);
    }

    /**
     * Taps the key until the condition holds, if it does not hold yet (a tap that lands while the
     * loop reads keys is lost; a screen may also wait for a reply before it takes keys).
     */
    public static void pressUntil(int key, String what, Condition c) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("key " + key + " did not lead to " + what + " (" + where() + ")");
            }
            press(key);
            // Up to ten passes watching for the condition before tapping again, so a slow screen
            // is not tapped twice.
            for (int i = 0; i < 10 && !c.holds(); i++) {
                frames(1);
            }
        }
    }

    /** Holds the key down until the condition holds, then releases it. */
    public static void hold(int key, String what, Condition c) {
        server();
        nextFrame();
        sleep(15);
        GameCanvas.getInstance().keyPressed(key);
        try {
            waitUntil(what, c);
        } finally {
            GameCanvas.getInstance().keyReleased(key);
        }
        frames(1);
    }

    /** Brings the text the screen's input shows to the digits, typing digits and deleting with LEFT. */
    public static void typeDigits(String digits, Supplier<String> shown) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!shown.get().equals(digits)) {
            String now = shown.get();
            // Types the next digit while the shown text is a prefix of the target, otherwise
            // deletes one. For example, target "123" and shown "19": LEFT gives "1", then '2' and
            // '3'.
            press(digits.startsWith(now) ? digits.charAt(now.length()) : LEFT);
            if (System.currentTimeMillis() > end) {
                fail("could not type " + digits + ", the screen shows " + shown.get());
            }
        }
    }

    // ------------------------------------------------------------------ Forms (LCDUI screens)

    /** The text field of the current Form with the label. */
    public static TextField field(String label) {
        Displayable d = Tumo2MIDlet.display.getCurrent();
        if (d instanceof Form) {
            Form f = (Form) d;
            for (int i = 0; i < f.size(); i++) {
                Item item = f.get(i);
                if (item instanceof TextField && label.equals(item.getLabel())) {
                    return (TextField) item;
                }
            }
        }
        throw new AssertionError("no text field " + label + " on " + d);
    }

    /** Gives the current screen's command with the label, as its soft key does. */
    public static void command(String label) {
        Command c = findCommand(label);
        if (c == null) {
            throw new AssertionError("no command " + label + " on " + Tumo2MIDlet.display.getCurrent());
        }
        Displayable d = Tumo2MIDlet.display.getCurrent();
        // Delivered through the emulator's display access, as a soft key press would deliver it.
        MIDletBridge.getMIDletAccess(GameLoop.midlet).getDisplayAccess().commandAction(c, d);
    }

    /** The current screen's command with the label, or null. */
    public static Command findCommand(String label) {
        Displayable d = Tumo2MIDlet.display.getCurrent();
        try {
            // getCommands is not reachable otherwise, so it is called reflectively.
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            for (Object o : (Vector<?>) m.invoke(d)) {
                if (label.equals(((Command) o).getLabel())) {
                    return (Command) o;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // ------------------------------------------------------------------ the login screens

    /** Leaves the game for the title screen (the system menu's 退出), backing out of any screen first. */
    public static void toTitle() {
        server();
        if (GameLoop.state == 2) {
            // In the game: the system menu's 退出 is reached with ten DOWNs, and the FIREs confirm
            // it until the title state (GameLoop 1).
            backToFieldMap();
            pressUntil(RIGHT_SOFT, "the system menu", () -> GameController.sceneId == 9);
            for (int i = 0; i < 10; i++) {
                press(DOWN);
            }
            press(FIRE);
            pressUntil(FIRE, "the title screen", () -> GameLoop.state == 1);
        }
        long end = System.currentTimeMillis() + TIMEOUT;
        // Title screen only when it is also the login flow's state 14 and no screen switch is
        // pending.
        while (!(GameLoop.state == 1 && GameFlowController.state == 14 && !GameLoop.switchPending)) {
            if (System.currentTimeMillis() > end) {
                fail("could not get back to the title screen (" + where() + ")");
            }
            int state = GameFlowController.state;
            // State 12 leaves by its Form's 返回; states 1, 3, 11, 14 and 99 are waited out; any
            // other state is backed out with RIGHT_SOFT.
            if (state == 12 && findCommand("返回") != null) {
                command("返回");
            } else if (state != 1 && state != 3 && state != 11 && state != 14 && state != 99) {
                press(RIGHT_SOFT);
            } else {
                frames(1);
            }
        }
    }

    /** Title '1' (0x23: the area list), the first area: the login menu. */
    public static void openLoginMenu() {
        toTitle();
        // Key 1 on the title leads to the area list (screen 17); FIRE takes its first area.
        pressUntil('1', "the area list", () -> GameFlowController.state != 14);
        screen(17, "the area list");
        pressUntil(FIRE, "the login menu", () -> GameFlowController.state == 2);
    }

    /** Waits for the login screen of the state (GameFlowController.state), set up and taking keys. */
    public static void screen(final int state, String what) {
        waitUntil(what, () -> GameFlowController.state == state && !GameLoop.switchPending);
    }

    /** Picks the login menu's item (0 auto login, 1 login, 2 register...). */
    public static void menu(final int item) {
        screen(2, "the login menu");
        final Object flow = get(GameLoop.getInstance(), "loginFlow");
        // The cursor field is a Byte and must be unboxed before comparing.
        pressUntil(DOWN, "menu item " + item, () -> ((Byte) get(flow, "cursor")).intValue() == item);
        pressUntil(FIRE, "leaving the login menu", () -> GameFlowController.state != 2);
    }

    /** From the login menu: registers the account (0x12) and comes back to the menu. */
    public static void register(String phone, String password) {
        menu(2);
        screen(5, "the register screen");
        LoginScreen s = LoginScreen.getInstance();
        typeDigits(phone, () -> s.phoneNumber);
        pressUntil(DOWN, "the password field", () -> s.cursor == 1);
        typeDigits(password, () -> s.password);
        pressUntil(DOWN, "the second password field", () -> s.cursor == 2);
        typeDigits(password, () -> s.confirmPassword);
        // LEFT_SOFT sends; the state leaving 5 shows it was taken.
        pressUntil(LEFT_SOFT, "the registration sent", () -> GameFlowController.state != 5);
        screen(2, "the answer to the registration");
    }

    /**
     * From the login menu: logs in (0x10). True when the server list came (state 8), false when the
     * client went back to the login menu or asks for the SMS activation (state 15).
     */
    public static boolean logIn(String phone, String password) {
        menu(1);
        screen(4, "the login screen");
        LoginScreen s = LoginScreen.getInstance();
        typeDigits(phone, () -> s.phoneNumber);
        pressUntil(DOWN, "the password field", () -> s.cursor == 1);
        typeDigits(password, () -> s.password);
        pressUntil(LEFT_SOFT, "the login sent", () -> GameFlowController.state != 4);
        // Three outcomes end the wait; with the switch done, the screen is ready for keys.
        waitUntil("the answer to the login",
                () -> (GameFlowController.state == 8 || GameFlowController.state == 2 || GameFlowController.state == 15)
                        && !GameLoop.switchPending);
        return GameFlowController.state == 8;
    }

    /** From the server list: the first server, whose role list (0x14) shows on the role select screen. */
    public static void chooseServer() {
        pressUntil(FIRE, "the role list asked for", () -> GameFlowController.state != 8);
        screen(9, "the role select screen");
    }

    /** From the role select screen: creates a role (0x16) of the class (0-3) and comes back. */
    public static void createRole(final int cls, final String name) {
        screen(9, "the role select screen");
        final LoginScreen s = LoginScreen.getInstance();
        final int free = LoginScreen.roleIds.length;
        // The free slot follows the existing roles, at index equal to their count. For example,
        // with two roles it is cursor 2.
        pressUntil(RIGHT, "the free slot", () -> s.cursor == free);
        pressUntil(FIRE, "the role create screen", () -> GameFlowController.state == 10);
        screen(10, "the role create screen");
        pressUntil(RIGHT, "the class", () -> s.cursor == cls);
        pressUntil(FIRE, "the name form", () -> GameFlowController.state == 12);
        // The name Form is the login screen itself, usable once its name field exists.
        waitUntil("the name form", () -> Tumo2MIDlet.display.getCurrent() == s && s.nameField != null);
        field("游戏昵称").setString(name);
        command("确定");
        waitUntil("the new role in the role list", 
                () -> GameFlowController.state == 9 && !GameLoop.switchPending && roleIndex(name) >= 0);
    }

    /** The index of the role on the role select screen, or -1. */
    public static int roleIndex(String name) {
        return LoginScreen.roleNames == null ? -1 : Arrays.asList(LoginScreen.roleNames).indexOf(name);
    }

    /** From the role select screen: enters the world with the role (0x18) and waits for the field map. */
    public static void selectRole(final int index) {
        screen(9, "the role select screen");
        LoginScreen s = LoginScreen.getInstance();
        pressUntil(RIGHT, "the role", () -> s.cursor == index);
        pressUntil(FIRE, "the role chosen", () -> GameFlowController.state != 9);
        waitUntil("the field map", Client::onFieldMap);
    }

    /** The whole login from the title: registers the account and creates the role when missing. */
    public static void login(String phone, String password, String roleName) {
        openLoginMenu();
        // Registers only an account the server does not know yet.
        if (onServer(w -> w.account(phone)) == null) {
            register(phone, password);
        }
        if (!logIn(phone, password)) {
            fail("the login of " + phone + " was refused");
        }
        chooseServer();
        if (roleIndex(roleName) < 0) {
            createRole(0, roleName);
        }
        // The index is looked up again, since creating a role changes the list.
        selectRole(roleIndex(roleName));
    }

    // ------------------------------------------------------------------ the field map

    /** In the game, on the field map (scene 1) with its map loaded. */
    /** The field map of the village, where the NPCs stand: back from the wilds if a test left it there. */
    public static void village() {
        fieldMap();
        if (GameState2.getInstance().currentMapId == 2) {
            // From the wilds, (5,8) and one step down lead back to the village.
            walkTo(5, 8);
            step(1);
        }
        if (GameState2.getInstance().currentMapId != 1) {
            fail("not in the village (" + where() + ")");
        }
    }

    public static boolean onFieldMap() {
        // A stale skill bar still counts as not ready, so keys sent then would land on a screen
        // still being set up.
        return GameLoop.state == 2 && GameController.sceneId == 1 && StartView.stage == 9 && Dialog2.isMapReady()
                && !GameState2.getInstance().skillBarStale;
    }

    /**
     * Where a job test starts: logged in (PHONE, ROLE, unless a test logged in another role) and on
     * the field map. A job test ends there too; if one did not, this backs out of its screens.
     */
    public static void fieldMap() {
        server();
        // Another role is logged in: go back to the title and log in with ROLE.
        if (GameLoop.state == 2 && !ROLE.equals(GameState2.getInstance().roleName)) {
            toTitle(); // a test before played another role
        }
        if (GameLoop.state != 2) {
            login(PHONE, PASSWORD, ROLE);
        }
        backToFieldMap();
    }

    /** Backs out of the game's screens (their right soft key, a Form's 返回) to the field map. */
    public static void backToFieldMap() {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!onFieldMap()) {
            if (System.currentTimeMillis() > end) {
                fail("could not get back to the field map (" + where() + ")");
            }
            Displayable d = Tumo2MIDlet.display.getCurrent();
            int scene = GameController.sceneId;
            if (d instanceof Form && findCommand("返回") != null) {
                command("返回");
            } else if (d != GameCanvas.getInstance() || GameLoop.state != 2 || scene == 1 || scene == 5 || scene == 6
                    || scene == 7 || GameLoop.switchPending) {
                // an alert, the loading, a battle or a wait: they end by themselves
                frames(5);
            } else {
                press(RIGHT_SOFT);
            }
        }
    }

    /** Runs the function on the server's world, under its lock. */
    public static <T> T onServer(Function<World, T> f) {
        World w = server().world();
        // Under the world's lock, so the server does not change what the function reads.
        synchronized (w) {
            return f.apply(w);
        }
    }

    /** The player's role as the server has it. */
    public static Role role() {
        // Looked up by the client's role id, so it follows whichever role is logged in.
        return onServer(w -> w.role(GameState2.getInstance().roleId));
    }

    /** The player's tile as the client has it. */
    public static int[] at() {
        GameState2 gs = GameState2.getInstance();
        // Tiles are bytes and read unsigned: 0 to 255, so a byte of -56 is tile 200.
        return new int[] {gs.tileX & 0xFF, gs.tileY & 0xFF};
    }

    /** The key that walks in the direction (0 left, 1 down, 2 right, 3 up, as GameState2.flag). */
    public static int key(int direction) {
        return new int[] {LEFT, DOWN, RIGHT, UP}[direction];
    }

    /**
     * Holds the direction key for one step and waits until the server has the step (0x2500) or,
     * onto an exit, until the new map is loaded.
     */
    public static void step(int direction) {
        final int[] from = at();
        final short map = GameState2.getInstance().currentMapId;
        // A step ends on a tile change, or on a map change when the step leads onto an exit.
        hold(key(direction), "a step", () -> !Arrays.equals(at(), from) || GameState2.getInstance().currentMapId != map);
        Condition done = () -> {
            Role r = role();
            return onFieldMap() && r.mapId == GameState2.getInstance().currentMapId && r.x == at()[0] && r.y == at()[1];
        };
        // Checked again two passes later, so the state must still hold once the client has reacted
        // to the step.
        waitUntil("the step on the server", done);
        frames(2);
        waitUntil("the step on the server", done);
    }

    /** Walks to the tile of the current map on a shortest path (the server's copy of the map). */
    public static void walkTo(int x, int y) {
        // At most 100 steps; each recomputes the first move from where the role now stands.
        for (int i = 0; i < 100 && !Arrays.equals(at(), new int[] {x, y}); i++) {
            step(firstStep(x, y));
        }
        if (!Arrays.equals(at(), new int[] {x, y})) {
            fail("could not walk to " + x + "," + y + " (" + where() + ")");
        }
    }

    /** Walks next to NPC i of the map, faces it and talks to it (FIRE): its function menu, scene 4. */
    public static void talkTo(int npc) {
        village();
        final int[] place = onServer(w -> w.map(GameState2.getInstance().currentMapId).npcPlaces.get(npc));
        // Each side is {dx, dy, facing}: right of the NPC facing left (0), above it facing down,
        // left of it facing right, below it facing up. The first walkable side wins. For example,
        // an NPC at (10,5) is first tried from (11,5).
        int[][] sides = {{1, 0, 0}, {0, -1, 1}, {-1, 0, 2}, {0, 1, 3}};
        for (final int[] side : sides) {
            final int x = place[0] + side[0];
            final int y = place[1] + side[1];
            if (onServer(w -> w.map(GameState2.getInstance().currentMapId).walkable(x, y))) {
                walkTo(x, y);
                hold(key(side[2]), "facing the NPC", () -> GameState2.getInstance().facing == side[2]);
                pressUntil(FIRE, "the NPC's function menu", () -> GameController.sceneId == 4);
                return;
            }
        }
        fail("no free tile next to NPC " + npc);
    }

    private static int firstStep(int x, int y) {
        final int[] from = at();
        return onServer(w -> {
            GameMap m = w.map(GameState2.getInstance().currentMapId);
            // breadth first from the target, so each tile knows its way towards it
            Map<Integer, Integer> dir = new HashMap<Integer, Integer>();
            ArrayDeque<int[]> queue = new ArrayDeque<int[]>();
            queue.add(new int[] {x, y});
            // Key x*256+y is unique while both coordinates stay under 256, as the unsigned tiles
            // do.
            dir.put(x * 256 + y, -1);
            int[][] moves = {{-1, 0}, {0, 1}, {1, 0}, {0, -1}};
            while (!queue.isEmpty()) {
                int[] t = queue.poll();
                for (int d = 0; d < 4; d++) {
                    // The neighbour from which move d reaches t, so d is the way to step from that
                    // tile.
                    int nx = t[0] - moves[d][0];
                    int ny = t[1] - moves[d][1];
                    // The start tile is let in even when the map does not mark it walkable, so the
                    // search can still end there.
                    if (!dir.containsKey(nx * 256 + ny) && (m.walkable(nx, ny) || nx == from[0] && ny == from[1])) {
                        dir.put(nx * 256 + ny, d);
                        if (nx == from[0] && ny == from[1]) {
                            // Breadth first, so the first time the start is reached, d is the
                            // first move of a shortest path.
                            return d;
                        }
                        queue.add(new int[] {nx, ny});
                    }
                }
            }
            throw new AssertionError("no way from " + from[0] + "," + from[1] + " to " + x + "," + y);
        });
    }

    // ------------------------------------------------------------------ helpers

    /** Where the client is, for failure messages. */
    public static String where() {
        GameState2 gs = GameState2.getInstance();
        return "GameLoop.state " + GameLoop.state + ", login state " + GameFlowController.state + ", scene "
                + GameController.sceneId + ", map " + gs.currentMapId + " at " + (gs.tileX & 0xFF) + ","
                + (gs.tileY & 0xFF) + ", showing " + Tumo2MIDlet.display.getCurrent();
    }

    /** A private field of a client object, for the screens that keep their cursor to themselves. */
    public static Object get(Object o, String name) {
        try {
            // Only the runtime class's own fields are found, not those declared in a superclass.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A private static of a client class. */
    public static Object getStatic(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The lines a client class keeps in a private static (a box's, a panel's), each followed by sep. */
    public static String lines(Class<?> c, String name, String sep) {
        String[] lines = (String[]) getStatic(c, name);
        StringBuilder sb = new StringBuilder();
        // A null array gives an empty string, and null lines are skipped with their separator.
        for (int i = 0; lines != null && i < lines.length; i++) {
            if (lines[i] != null) {
                sb.append(lines[i]).append(sep);
            }
        }
        return sb.toString();
    }

    private static void nextFrame() {
        // The frame count changes once per game loop pass; a loop that stops fails the test after
        // TIMEOUT.
        int frame = DrawUtil.frameCount;
        long end = System.currentTimeMillis() + TIMEOUT;
        while (DrawUtil.frameCount == frame) {
            if (System.currentTimeMillis() > end) {
                fail("the game loop stopped (" + where() + ")");
            }
            sleep(1);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
