package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The NPC talk job (J2): facing an NPC on the field map, FIRE opens its function menu (scene 4,
 * screen 0), whose entries follow the NPC's type in the map snapshot: the equipment NPC (type 6)
 * offers 精炼, 淬炼, 装备升级, 金钱升级 and the crystal craft; the guard (type 5, a text after it)
 * offers its confirm window and its notice, which shows the text (screen 4) and goes back to the
 * menu; the back key leaves for the field map.
 */
public class NpcTalkJobTest {
    @Test
    public void opensTheFunctionMenusAndTheGuardsNotice() {
        Client.fieldMap();
        // NPC 5 is the equipment NPC; its first five entries must be codes 5 to 9.
        Client.talkTo(5);
        assertEquals(0, NpcWindows.mode());
        assertArrayEquals(new byte[] {5, 6, 7, 8, 9}, functions(5));
        Client.pressUntil(Client.RIGHT_SOFT, "the field map", Client::onFieldMap);

        Client.talkTo(4);
        // All entries are read (n = 0), so the notice can be checked as the last entry.
        byte[] guard = functions(0);
        assertEquals("the confirm window first", 4, guard[0]);
        assertEquals("the notice last", 25, guard[guard.length - 1]);
        // The guard's title on the server is the text the notice must show.
        String title = Client.onServer(w -> w.map(1).npcs.get(4).title);
        // A final copy of the notice's index, for use in the lambda.
        int notice = guard.length - 1;
        Client.pressUntil(Client.DOWN, "the notice entry", () -> GameCanvas2.FunctionMenu.cursor == notice);
        // Cleared, so the check reads the notice's text and not an earlier box text.
        NpcWindows.clearMessages();
        Client.pressUntil(Client.FIRE, "the notice", () -> NpcWindows.mode() == 4);
        assertEquals(title, NpcWindows.message());
        Client.pressUntil(Client.RIGHT_SOFT, "the function menu", () -> NpcWindows.mode() == 0);
        Client.pressUntil(Client.RIGHT_SOFT, "the field map", Client::onFieldMap);
    }

    /** The first n function codes of the open menu (all when n is 0); a task entry may follow them. */
    private static byte[] functions(int n) {
        byte[] entries = (byte[]) Client.get(GameCanvas2.getInstance().functionMenu, "entries");
        return n == 0 ? entries : Arrays.copyOf(entries, n);
    }
}
