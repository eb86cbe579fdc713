package unnamed;

import java.util.function.Consumer;

import standin.Item;
import standin.Packet;
import standin.Role;

/**
 * What the system menu's job tests (consignment, cash shop, rankings, the other entries) and the
 * marriage and city NPC tests share: opening a system menu entry or an NPC function by keys, reading
 * the texts the screens show (UiPanel's list and text page, the map's
 * message lines), and giving the role items on the server, which sends the bag it then holds
 * (0x1525) to the client's next poll.
 */
final class SystemMenu {
    /** The system menu's entries, in MainMenu's order. */
    static final int CONSIGN = 0;
    static final int RECHARGE = 1;
    static final int CHARGE_CARD = 2;
    static final int RECOMMEND = 3;
    static final int SHOP = 4;
    static final int RANKING = 5;
    static final int HELP = 6;
    static final int OPTIONS = 7;
    static final int SITE = 8;
    static final int EXIT = 9;

    private SystemMenu() {
    }

    /** From the field map: the system menu (scene 9), its cursor on the entry, chosen. */
    static void open(int entry) {
        // Scene 9 is the system menu; pressing until then also absorbs a press the field map may
        // drop.
        Client.pressUntil(Client.RIGHT_SOFT, "the system menu", () -> GameController.sceneId == 9);
        MainMenu menu = MainMenu.getInstance();
        // The cursor moves only once the menu shows its list (state 0), so reading it earlier
        // would steer by a stale value.
        Client.waitUntil("the menu list", () -> menu.state == 0);
        // Each press moves the cursor one entry toward the wanted one, down when it is above and
        // up when below.
        while (cursor() != entry) {
            Client.press(cursor() < entry ? Client.DOWN : Client.UP);
        }
        Client.press(Client.FIRE);
    }

    static int cursor() {
        return (Integer) Client.get(MainMenu.getInstance(), "cursor");
    }

    /** The system menu's sub-screen (MainMenu.state: 0 the list, 1 consignment, 5 shop...). */
    static int state() {
        return MainMenu.getInstance().state;
    }

    /** Talks to NPC i of the village and opens the function at the position in its menu. */
    static void npc(int npc, int function, int screen) {
        Client.talkTo(npc);
        function(function, screen);
    }

    /** From the NPC's function menu: the function at the position, opening the NPC screen. */
    static void function(int function, int screen) {
        // At most 20 presses; a cursor that never reaches the position fails with the place it
        // stuck at, instead of hanging.
        for (int i = 0; GameCanvas2.FunctionMenu.cursor != function; i++) {
            if (i == 20) {
                throw new AssertionError("the function menu's cursor stays on " + GameCanvas2.FunctionMenu.cursor);
            }
            Client.press(GameCanvas2.FunctionMenu.cursor < function ? Client.DOWN : Client.UP);
        }
        // FIRE is repeated until the NPC screen reports the expected mode, since a single press
        // may come before the menu takes keys.
        Client.pressUntil(Client.FIRE, "NPC screen " + screen, () -> NpcWindows.mode() == screen);
    }

    /** The scrolling list's text (details, the city's texts). */
    static String list() {
        return Client.lines(UiPanel.class, "listLines", "");
    }

    /** The full-page text (help). */
    static String text() {
        return Client.lines(UiPanel.class, "textLines", "");
    }

    /** The map's message lines (Dialog2.showMessage), joined by newlines. */
    static String mapLines() {
        // The map's lines are joined by newlines, while the panel texts are joined with nothing
        // between.
        return Client.lines(Dialog2.class, "lines", "\n");
    }

    /** The count of the item id in the role's bag on the server. */
    static int serverCount(int id) {
        return Client.onServer(w -> {
            int n = 0;
            for (Item it : Client.role().bag) {
                // Items of type 9 or below, 16 or 19 count one per bag entry whatever their count
                // field; all others add their count.
                n += it.id == id ? (it.type <= 9 || it.type == 16 || it.type == 19 ? 1 : it.count) : 0;
            }
            return n;
        });
    }

    /**
     * Changes the role on the server (its bag, its money...) and waits until the client holds the
     * bag the server then sends to its next poll (0x1525).
     */
    static void setUp(Consumer<Role> change) {
        Client.onServer(w -> {
            Role role = Client.role();
            change.accept(role);
            // The bag's size goes first as one byte, then the items in bag order, which bagsAlike
            // compares position by position.
            Packet p = new Packet(0x1525, 1).u8(role.bag.size());
            for (Item it : role.bag) {
                p.item(it);
            }
            Client.server().push(role, p);
            return null;
        });
        // Returns only once the client's bag matches the server's, so the test's next reads see
        // the change.
        Client.waitUntil("the bag from the server", SystemMenu::bagsAlike);
    }

    /** Adds n of the stackable item id to the role's bag on the server. */
    static Consumer<Role> give(int id, int n) {
        // The item is made inside onServer, so it comes from the server's world w.
        return role -> role.bag.add(Client.onServer(w -> w.item(id, n)));
    }

    /** The client's bag and the server's hold the same items and counts in order. */
    static boolean bagsAlike() {
        return Client.onServer(w -> {
            GameState2 gs = GameState2.getInstance();
            java.util.List<Item> bag = Client.role().bag;
            // Differing sizes fail at once, before any slot is read by index.
            if (gs.bagCount != bag.size()) {
                return false;
            }
            for (int i = 0; i < bag.size(); i++) {
                Item2 c = gs.bagItems[i];
                // An empty client slot means the bag has not arrived yet, so the check waits
                // instead of failing.
                if (c == null || c.itemId != bag.get(i).id || c.count != bag.get(i).count) {
                    return false;
                }
            }
            return true;
        });
    }
}
