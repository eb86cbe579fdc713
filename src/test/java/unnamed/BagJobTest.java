package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import standin.Item;
import standin.Rewards;
import standin.Role;

/**
 * The bag (user menu 背包, ItemBagMenu): an item's menu offers its first action on the 1 key and
 * discards on the 3 key. A potion is thrown away (0x1512 level 1) and used (applied at once, then
 * 0x1512 level 1); the green ring is blessed with its gem (0x1500 -> 0x1509: one bonus point more,
 * the gem used up); the chest is opened with its key (0x3101 -> 0x3102: what it held); that is
 * given to 小明 on the map (0x1528 -> 0x1529, into 小明's bag). A teleport scroll takes the role
 * back to the town (0x1512 level 0 -> the snapshots and 0x1513).
 */
public class BagJobTest {
    /**
     * Item ids as both the client's bag and the server count them; the counts below are always
     * taken by these ids, never by bag slot.
     */
    private static final int POTION = 3;
    private static final int RING = 7;
    private static final int SCROLL = 8;
    private static final int GEM = 4612;
    private static final int CHEST = 4616;
    private static final int KEY = 4617;
    private static final int PRIZE = 4621;

    @Test
    public void discardsUsesBlessesOpensAChestAndGivesTheFind() {
        Client.village();
        // the kit's items, given again where an earlier test used them up
        NpcWindows.setUp(role -> {
            // Two potions, because one is discarded and one is used below; atLeast only tops up,
            // so a kit that already holds more keeps them.
            RoleMenus.atLeast(role, POTION, 2);
            RoleMenus.atLeast(role, RING, 1);
            RoleMenus.atLeast(role, GEM, 1);
            RoleMenus.atLeast(role, CHEST, 1);
            RoleMenus.atLeast(role, KEY, 1);
        });
        // Read after the setup, so the deltas below measure only this test's discard, use and
        // gift.
        int potions = NpcWindows.serverCount(POTION);
        int prizes = NpcWindows.serverCount(PRIZE);
        ItemBagMenu bag = RoleMenus.bag();

        openItem(bag, POTION);
        Client.press('3');
        // The discard first asks for a count (state 3); a further FIRE accepts it and shows the
        // result message (state 6).
        Client.pressUntil(Client.FIRE, "the count asked", () -> RoleMenus.state(bag, "state") == 3);
        Client.pressUntil(Client.FIRE, "the discard", () -> RoleMenus.state(bag, "state") == 6);
        assertEquals("丢弃物品成功", NpcWindows.message());
        // The server's count is awaited because the client shows the message before the server's
        // bag has caught up.
        Client.waitUntil("one potion less on the server", () -> NpcWindows.serverCount(POTION) == potions - 1);
        closeMessage(bag);

        openItem(bag, POTION);
        // Using a potion has no count or confirm step: key 1 goes straight to the result message.
        Client.pressUntil('1', "the potion used", () -> RoleMenus.state(bag, "state") == 6);
        assertEquals("成功", NpcWindows.message());
        Client.waitUntil("one more potion less on the server", () -> NpcWindows.serverCount(POTION) == potions - 2);
        assertEquals(potions - 2, NpcWindows.count(POTION));
        closeMessage(bag);

        int ring = NpcWindows.inBag(RING);
        int bonus = GameState2.getInstance().bagItems[ring].bonus[1];
        // the gem's place closes up: a gem before the ring moves it down one
        int gem = NpcWindows.inBag(GEM);
        // Worked example: ring in slot 5 and a single gem in slot 2. The gem's slot goes away, so
        // the ring is read at slot 4. With two or more gems the slot stays and the ring stays at
        // 5.
        int blessedAt = gem < ring && GameState2.getInstance().bagItems[gem].count == 1 ? ring - 1 : ring;
        int gems = NpcWindows.count(GEM);
        openItem(bag, RING);
        // State 8 is the bless confirm; FIRE answers it until the result message (state 6).
        Client.pressUntil('1', "the bless confirm", () -> RoleMenus.state(bag, "state") == 8);
        RoleMenus.answer(Client.FIRE, bag, "state", 6);
        assertEquals("祝福成功，属性增加", NpcWindows.message());
        Item2 blessed = GameState2.getInstance().bagItems[blessedAt];
        assertEquals(RING, blessed.itemId);
        assertEquals("dodge bonus", bonus + 1, blessed.bonus[1]);
        assertEquals(gems - 1, NpcWindows.count(GEM));
        // Read at the same index on the server, so this holds only while the client's and the
        // server's bag orders match.
        Item onServer = Client.onServer(w -> Client.role().bag.get(blessedAt));
        assertEquals(bonus + 1, onServer.bonus[1]);
        assertEquals(gems - 1, NpcWindows.serverCount(GEM));
        closeMessage(bag);

        openItem(bag, CHEST);
        RoleMenus.answer('1', bag, "state", 6);
        assertEquals("开箱成功,获得物品女娲晶石*1", NpcWindows.message());
        assertEquals(prizes + 1, NpcWindows.serverCount(PRIZE));
        assertEquals(prizes + 1, NpcWindows.count(PRIZE));
        // The counts need not be zero after opening; they only have to agree on both sides.
        assertTrue("the chest or key left on the server",
                NpcWindows.serverCount(CHEST) == NpcWindows.count(CHEST) && NpcWindows.serverCount(KEY) == NpcWindows.count(KEY));
        closeMessage(bag);

        // Taken before the gift, so the check below counts exactly the one prize given.
        int xiaoming = Client.onServer(w -> Rewards.count(w.roleNamed(Players.XIAOMING), PRIZE));
        openItem(bag, PRIZE);
        Client.pressUntil('1', "the players to give to", () -> RoleMenus.state(bag, "state") == 12);
        String[] names = (String[]) Client.get(bag, "playerNames");
        int to = Arrays.asList(names).indexOf(Players.XIAOMING);
        // DOWN only moves the cursor within the first page, so the receiver must be listed there.
        assertTrue(Players.XIAOMING + " is not listed", to >= 0 && to < RoleMenus.state(bag, "rowsPerPage"));
        Client.pressUntil(Client.DOWN, Players.XIAOMING, () -> RoleMenus.state(bag, "cursor") == to);
        RoleMenus.answer(Client.FIRE, bag, "state", 6);
        assertEquals("物品赠送成功", NpcWindows.message());
        // One prize gained from the chest and one given away: back to the count from before.
        assertEquals(prizes, NpcWindows.serverCount(PRIZE));
        assertEquals(prizes, NpcWindows.count(PRIZE));
        assertEquals(xiaoming + 1, (int) Client.onServer(w -> Rewards.count(w.roleNamed(Players.XIAOMING), PRIZE)));
        Client.backToFieldMap();
    }

    @Test
    public void aTeleportScrollTakesTheRoleBackToTown() {
        Client.village();
        NpcWindows.setUp(NpcWindows.give(SCROLL, 1));
        int scrolls = NpcWindows.count(SCROLL);
        // Stepping off the town tile first makes the arrival wait below prove that the teleport
        // happened, not that the role was already there.
        if (Arrays.equals(Client.at(), new int[] {6, 7})) {
            Client.step(1);
        }
        ItemBagMenu bag = RoleMenus.bag();
        openItem(bag, SCROLL);
        // One press only, because the counts below expect exactly one scroll spent.
        Client.press('1');
        Client.waitUntil("back in town", () -> Client.onFieldMap() && Arrays.equals(Client.at(), new int[] {6, 7}));
        Role role = Client.role();
        assertArrayEquals(new int[] {1, 6, 7}, new int[] {role.mapId, role.x, role.y});
        assertEquals(scrolls - 1, NpcWindows.serverCount(SCROLL));
        assertEquals("the scroll taken out by 0x1502", scrolls - 1, NpcWindows.count(SCROLL));
        assertTrue(NpcWindows.bagsAlike());
    }

    /** On the bag's grid: the cursor onto the first item of the id and its menu opened. */
    private static void openItem(ItemBagMenu bag, int id) {
        // State 0 is the grid with no menu or message open, so the cursor moves only once the last
        // message is closed.
        RoleMenus.awaitState(bag, "state", 0);
        NpcWindows.gridTo(NpcWindows.inBag(id));
        Client.pressUntil(Client.FIRE, "the item's menu", () -> RoleMenus.state(bag, "state") == 1);
    }

    private static void closeMessage(ItemBagMenu bag) {
        // FIRE closes the result message and goes back to the grid (state 0), where openItem
        // expects to start.
        Client.pressUntil(Client.FIRE, "the message closed", () -> RoleMenus.state(bag, "state") == 0);
    }
}
