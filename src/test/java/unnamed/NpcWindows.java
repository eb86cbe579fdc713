package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

import standin.Item;
import standin.Packet;
import standin.Role;

/**
 * What the NPC window job tests (shop, warehouse, smith, equipment NPC) share: opening an NPC
 * function by keys, moving a grid cursor, reading the message and confirm boxes the screens show,
 * and giving the role what a test needs on the server, which sends the money and the bag it then
 * holds (0x1520, 0x1525) to the client's next poll.
 */
final class NpcWindows {
    private NpcWindows() {
    }

    /** Talks to NPC i of the village and opens the function at the position in its menu. */
    static void open(int npc, int function, int screen) {
        clearMessages();
        Client.talkTo(npc);
        // The function is chosen by its position in the menu, not by its code. Only DOWN is
        // pressed, so the cursor must start at or above it.
        Client.pressUntil(Client.DOWN, "function " + function, () -> GameCanvas2.FunctionMenu.cursor == function);
        Client.pressUntil(Client.FIRE, "NPC screen " + screen, () -> mode() == screen);
    }

    /** The NPC screen shown (GameCanvas2 sub-screen id). */
    static int mode() {
        GameCanvas2 c = GameCanvas2.getInstance();
        // Returns -1 outside scene 4 or before the canvas exists, so no wait on a mode can match
        // then.
        return GameController.sceneId == 4 && c != null ? c.mode : -1;
    }

    /** The text of the shared message box, its lines joined. */
    static String message() {
        return Client.lines(UiPanel.class, "msgLines", "");
    }

    /** The text of the shared confirm box (yes / no), its lines joined. */
    static String confirmText() {
        return Client.lines(UiPanel.class, "confirmLines", "");
    }

    /** Waits until the confirm box shows a text with the part. */
    static void awaitConfirm(String part) {
        // The shown text in the failure message is the one present at the call, not at the
        // timeout.
        Client.waitUntil("the question " + part + " (showing " + confirmText() + ")", () -> confirmText().contains(part));
    }

    /**
     * Forgets the texts the message and confirm boxes showed last, so that a wait sees the next
     * one (the boxes keep their text after they close).
     */
    static void clearMessages() {
        // Empty arrays, so message() and confirmText() read "" until a box shows a text again.
        UiStatic.set("msgLines", new String[0]);
        UiStatic.set("confirmLines", new String[0]);
    }

    /** Waits until the message box shows a text with the part. */
    static void awaitMessage(String part) {
        Client.waitUntil("the message " + part + " (showing " + message() + ")", () -> message().contains(part));
    }

    /** Moves the cursor of the item grid (four to a row) to the position. */
    static void gridTo(int index) {
        gridTo(index, UiPanel::getGridSelected);
    }

    /** The same for the grid whose cursor the supplier reads (the warehouse's second grid). */
    static void gridTo(int index, IntSupplier selected) {
        // A time limit, so a cursor that does not move fails the test instead of looping forever.
        long end = System.currentTimeMillis() + Client.TIMEOUT;
        while (selected.getAsInt() != index) {
            if (System.currentTimeMillis() > end) {
                fail("the grid cursor stays on " + selected.getAsInt() + ", not " + index);
            }
            int at = selected.getAsInt();
            // Row first (row = index / 4), then within the row. For example, from 1 to 6: DOWN to
            // 5, then RIGHT to 6.
            Client.press(index / 4 > at / 4 ? Client.DOWN : index / 4 < at / 4 ? Client.UP
                    : index > at ? Client.RIGHT : Client.LEFT);
        }
    }

    /** Types a number of one or two digits into the screen's number input. */
    static void typeNumber(int n) {
        // One key press per digit: 3 is '3', and 12 is '1' then '2'.
        for (char c : String.valueOf(n).toCharArray()) {
            Client.press(c);
        }
        // Checked after typing, so a digit the screen did not take fails here rather than at the
        // purchase.
        if (UiPanel.getInputValue() != n) {
            fail("the number input shows " + UiPanel.getInputValue() + ", not " + n);
        }
    }

    /** The bag index of the first item of the id in the client's bag, or -1. */
    static int inBag(int id) {
        GameState2 gs = GameState2.getInstance();
        for (int i = 0; i < gs.bagCount; i++) {
            if (gs.bagItems[i].itemId == id) {
                return i;
            }
        }
        return -1;
    }

    /** The count of the item id in the client's bag (a piece of equipment counts one). */
    static int count(int id) {
        return GameState2.getInstance().countItem((short) id);
    }

    /** The count of the item id in the role's bag on the server. */
    static int serverCount(int id) {
        return Client.onServer(w -> {
            int n = 0;
            for (Item it : Client.role().bag) {
                // Types 0 to 9 are equipment and count one each, whatever their count field; other
                // items add their stack count.
                n += it.id == id ? (it.type <= 9 ? 1 : it.count) : 0;
            }
            return n;
        });
    }

    /**
     * Changes the role's bag or money on the server (adding copies of World.items, lowering a
     * durability...) and waits until the client holds the same, which the server sends to its
     * next poll: the stats (0x1520, as after an equip) and the bag (0x1525, as after a deposit).
     */
    static void setUp(Consumer<Role> change) {
        Client.onServer(w -> {
            Role role = Client.role();
            // room for what the test gives: earlier tests' leftover equipment goes first
            for (int i = role.bag.size() - 1; i >= 0 && role.bag.size() > 30; i--) {
                if (role.bag.get(i).type <= 9) {
                    role.bag.remove(i);
                }
            }
            change.accept(role);
            // Both the stats and the bag are pushed after the change, so the client's next poll
            // brings them together.
            Client.server().push(role, new Packet(0x1520).stats(role.stats(true)).stats(role.stats(false))
                    .i16(role.location));
            // The item count goes in one byte, followed by each item in bag order.
            Packet p = new Packet(0x1525, 1).u8(role.bag.size());
            for (Item it : role.bag) {
                p.item(it);
            }
            Client.server().push(role, p);
            return null;
        });
        // Waits until both the bag and the money match, so the test starts from the server's state
        // as the client sees it.
        Client.waitUntil("the bag and money from the server", () -> bagsAlike() && money() == serverMoney());
    }

    /** A change that gives the role at least the money. */
    static Consumer<Role> money(int least) {
        // Never lowers the money: a role that holds more keeps it.
        return role -> role.money = Math.max(role.money, least);
    }

    /** The client's bag and the server's hold the same items, counts and durabilities in order. */
    static boolean bagsAlike() {
        return Client.onServer(w -> {
            GameState2 gs = GameState2.getInstance();
            List<Item> bag = Client.role().bag;
            if (gs.bagCount != bag.size()) {
                return false;
            }
            for (int i = 0; i < bag.size(); i++) {
                Item2 c = gs.bagItems[i];
                Item s = bag.get(i);
                // Durability, enhance and grade are compared too, so a refine or upgrade that
                // reached only one side shows up here.
                if (c == null || c.itemId != s.id || c.count != s.count || c.durability != s.durability
                        || c.enhanceLevel != s.enhance || c.grade != s.grade) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * Adds n of the item id to the role's bag on the server: to a stack of it, or one item each
     * when it is equipment.
     */
    static Consumer<Role> give(int id, int n) {
        return role -> Client.onServer(w -> {
            Item it = w.item(id, n);
            // Equipment never stacks: n separate copies, each with count 1.
            if (it.type <= 9) {
                it.count = 1;
                for (int i = 0; i < n; i++) {
                    role.bag.add(it.copy());
                }
            } else {
                for (Item held : role.bag) {
                    // Stacks only onto a held stack of the same variant, and only while the total
                    // stays at most 99. For example, 97 held plus 3 makes a new stack of 3.
                    if (held.id == id && held.variant == it.variant && held.count + n <= 99) {
                        held.count += n;
                        return null;
                    }
                }
                role.bag.add(it);
            }
            return null;
        });
    }

    /** The money the client shows. */
    static int money() {
        return GameState2.getInstance().currentStats.money;
    }

    /** The money the role has on the server. */
    static int serverMoney() {
        return Client.onServer(w -> Client.role().money);
    }

    /** UiPanel's private statics, which the screens draw from. */
    static final class UiStatic {
        static void set(String name, Object value) {
            try {
                // A missing field or a failed set fails the test as an AssertionError.
                Field f = UiPanel.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, value);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }
}
