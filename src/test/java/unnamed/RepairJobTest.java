package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.function.Consumer;

import org.junit.Test;

import standin.Item;
import standin.Packet;
import standin.Role;

/**
 * The repair job (J23): at the smith NPC, 修理 -> 背包 lists the bag's wearables; a 铁剑 worn down to
 * 40 of 100 costs 100 x 30% x 60 / 100 = 18 copper to repair (0x8C01 -> 0x8C02), and comes back to
 * its full durability on both sides; with less money the server refuses and nothing changes.
 * 修理 -> 装备 repairs the worn weapon the same way.
 */
public class RepairJobTest {
    private static final int SWORD = 1;

    @Test
    public void repairsAWornBagItem() {
        Client.fieldMap();
        // 100 covers the 18 copper repair.
        int[] before = repairWornSword(NpcWindows.money(100), "修理成功！");
        int index = before[0];
        assertEquals(100, GameState2.getInstance().bagItems[index].durability);
        assertEquals(100, (int) Client.onServer(w -> Client.role().bag.get(index).durability));
        assertEquals(before[1] - 18, NpcWindows.serverMoney());
        Client.backToFieldMap();
    }

    @Test
    public void refusesWithTooLittleMoney() {
        Client.fieldMap();
        int money = NpcWindows.serverMoney();
        // 17 is one copper short of the 18 the repair costs.
        int index = repairWornSword(role -> role.money = 17, "金钱不够！")[0];
        assertEquals(40, GameState2.getInstance().bagItems[index].durability);
        assertEquals(17, NpcWindows.money());
        assertEquals(40, (int) Client.onServer(w -> Client.role().bag.get(index).durability));
        assertEquals(17, NpcWindows.serverMoney());
        Client.backToFieldMap();
        // Puts the role's money back for later tests.
        NpcWindows.setUp(role -> role.money = money);
    }

    /**
     * Gives the role a 铁剑 worn to 40 and the money, repairs it in the bag for 18 copper, waits
     * for the answer's text, checks that the money the client shows is what the server holds, and
     * returns the sword's bag index and the money before.
     */
    private static int[] repairWornSword(Consumer<Role> money, String answer) {
        NpcWindows.setUp(NpcWindows.give(SWORD, 1).andThen(role -> role.bag.get(role.bag.size() - 1).durability = 40)
                .andThen(money));
        GameState2 gs = GameState2.getInstance();
        // setUp gives the sword last, so it ends the bag.
        int index = gs.bagCount - 1;
        int before = NpcWindows.money();
        int position = 0;
        // The 背包 tab lists only repairable items, so the grid position counts just those before
        // the sword.
        for (int i = 0; i < index; i++) {
            position += gs.bagItems[i].isRepairable() ? 1 : 0;
        }

        openRepair(0, 13);
        NpcWindows.gridTo(position);
        Client.press(Client.FIRE);
        NpcWindows.awaitConfirm("修理费用为18铜");
        Client.press(Client.FIRE);
        NpcWindows.awaitMessage(answer);
        // Checked for both answers, success and refusal, before the caller's own checks.
        assertEquals(NpcWindows.serverMoney(), NpcWindows.money());
        return new int[] {index, before};
    }

    @Test
    public void repairsTheWornWeapon() {
        Client.fieldMap();
        NpcWindows.setUp(NpcWindows.money(100));
        // the kit's 铁剑 (price 100, 100 at most) worn to half: 100 x 30% x 50 / 100 = 15
        int max = Client.onServer(w -> w.items.get((int) Client.role().equipment[0].id).durability);
        int price = Client.onServer(w -> Client.role().equipment[0].price);
        // Cost is price × missing × 30 / (max × 100), rounded down. Price 100 and max 100 worn to
        // 50 give 100 × 50 × 30 / 10000 = 15. With an odd max, max / 2 rounds down, so the missing
        // part is max - max / 2.
        int cost = price * (max - max / 2) * 30 / (max * 100);
        wear(max / 2);
        int money = NpcWindows.money();

        openRepair(1, 14);
        // Waits until the menu holds the same array object as the game state, so its slots are
        // current.
        Client.waitUntil("the equipment slots", () -> MenuController.equipSlots == GameState2.getInstance().equipSlots);
        // The cursor first goes to slot 2, a known place, then left to the weapon at 0.
        Client.pressUntil(Client.DOWN, "the armour", () -> MenuController.selected == 2);
        Client.pressUntil(Client.LEFT, "the weapon", () -> MenuController.selected == 0);
        Client.press(Client.FIRE);
        NpcWindows.awaitConfirm("修理费用为" + cost + "铜");
        Client.press(Client.FIRE);
        NpcWindows.awaitMessage("修理成功！");
        assertEquals(max, GameState2.getInstance().equipSlots[0].durability);
        assertEquals(money - cost, NpcWindows.money());
        assertEquals(max, (int) Client.onServer(w -> Client.role().equipment[0].durability));
        assertEquals(money - cost, NpcWindows.serverMoney());
        Client.backToFieldMap();
    }

    /** At the smith: 修理, then the tab (0 背包, 1 装备) and its screen. */
    private static void openRepair(int tab, int screen) {
        NpcWindows.open(2, 0, 11);
        Object menu = Client.get(GameCanvas2.getInstance(), "npcMenu");
        // 修理 is the function menu's second entry.
        Client.pressUntil(Client.DOWN, "修理", () -> (Integer) Client.get(menu, "selectedIndex") == 1);
        Client.pressUntil(Client.FIRE, "背包 / 装备", () -> NpcWindows.mode() == 12);
        Object tabs = Client.get(GameCanvas2.getInstance(), "inventoryMenu");
        Client.pressUntil(Client.DOWN, "the tab", () -> (Integer) Client.get(tabs, "selectedTab") == tab);
        Client.pressUntil(Client.FIRE, "the repair screen", () -> NpcWindows.mode() == screen);
    }

    /**
     * The weapon wears down to the durability on the server, which tells the client as after a
     * walk with nothing found (0x2501: no items, no experience, reputation or gold, the eleven
     * durabilities).
     */
    private static void wear(int durability) {
        Client.onServer(w -> {
            Role role = Client.role();
            role.equipment[0].durability = durability;
            // Experience is sent as the role's own value, so the client's experience does not
            // move.
            Packet p = new Packet(0x2501).u8(0).i32(0).i32(role.exp).i16(0).i32(0);
            // One durability per equipment slot, 0 for an empty one, in slot order; slot 0 is the
            // weapon.
            for (Item it : role.equipment) {
                p.i16(it == null ? 0 : it.durability);
            }
            Client.server().push(role, p);
            return null;
        });
        // The push reaches the client only on its next poll, so wait for it.
        Client.waitUntil("the worn weapon", () -> GameState2.getInstance().equipSlots[0].durability == durability);
    }
}
