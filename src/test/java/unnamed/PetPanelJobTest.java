/*
 * Drives the client's pet panel through key presses, runs a full egg lifecycle, and checks each
 * result on both the client's state and the server's records. Setup on the server puts the needed
 * items in the bag, and the egg is bought at the pet NPC. After that the panel's state field is
 * polled as it moves between the pet grid (1), details (2), the action list (8), confirmations and
 * messages (9). Each step checks that the item spent and the money charged agree between client
 * and server. A second test checks where the action cursor starts when a different pet's actions
 * are opened.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.PetService;

/**
 * The pet panel (user menu 宠物, PetActionScreen) with an egg got at the pet NPC: the egg is
 * identified with a 鉴定卷轴 (0x9112 -> 0x9113), fed its food with a 增幅药水 (0x9108 ->
 * 0x9109: experience and stats), upgraded with that experience and money (0x910A -> 0x910B),
 * renamed with a 更名宝石 (the name form, 0x9114 -> 0x9115; without one it is refused) and thrown
 * away (0x9110 -> 0x9111).
 */
public class PetPanelJobTest {
    /**
     * Item ids, used both in setup and in the client and server bag counts that the test compares.
     */
    private static final int IDENTIFY_SCROLL = 4627;
    private static final int FOOD = 15;
    private static final int FEED_POTION = 4632;
    private static final int RENAME_GEM = 4628;

    @Test
    public void identifiesFeedsUpgradesRenamesAndThrowsAwayAnEgg() {
        Client.village();
        RoleMenus.noPets();
        RoleMenus.setUp(role -> {
            RoleMenus.atLeast(role, PetService.STONE, PetService.KINDS[0].stones);
            RoleMenus.atLeast(role, IDENTIFY_SCROLL, 1);
            RoleMenus.atLeast(role, FOOD, 1);
            RoleMenus.atLeast(role, FEED_POTION, 1);
            // Trims the rename gems down to at most one, and the atLeast call below then makes it
            // exactly one. The second rename then has no gem left and is refused.
            while (standin.Rewards.count(role, RENAME_GEM) > 1) {
                standin.Rewards.remove(role, RENAME_GEM, 1);
            }
            RoleMenus.atLeast(role, RENAME_GEM, 1);
        });
        // One egg of the first kind, paid for with the stones set up above.
        RoleMenus.exchangePets(0, 1);
        // Server money taken before the upgrade, so that the later check can require exactly
        // UPGRADE_COST to have been charged.
        int money = NpcWindows.serverMoney();

        RoleMenus.openFeature(RoleMenus.PETS, 25);
        PetActionScreen screen = (PetActionScreen) Client.get(ScreenManager.getInstance(), "petScreen");
        RoleMenus.awaitState(screen, "state", 1);
        assertEquals(1, BattleState.getPetCount());
        // Pet type 0 is an unidentified egg. After identification the type reads 1 on both the
        // client and the server.
        assertEquals("not identified", 0, BattleState.getPetTypes()[0]);
        Client.pressUntil(Client.FIRE, "the egg's details", () -> RoleMenus.state(screen, "state") == 2);
        RoleMenus.answer('1', screen, "state", 3);
        assertEquals("宠物鉴定成功!", NpcWindows.message());
        assertEquals(1, BattleState.getPetTypes()[0]);
        assertEquals(1, RoleMenus.serverPets().get(0).type);
        assertEquals(0, NpcWindows.count(IDENTIFY_SCROLL));
        assertEquals(0, NpcWindows.serverCount(IDENTIFY_SCROLL));

        // Feeding path: details, the actions, feed, the food list (14), the potion question (16),
        // the potion list (17), then the answer message (9).
        Client.pressUntil(Client.FIRE, "the details", () -> RoleMenus.state(screen, "state") == 2);
        Client.pressUntil('1', "the actions", () -> RoleMenus.state(screen, "state") == 8);
        action(screen, 2);
        Client.pressUntil(Client.FIRE, "the food", () -> RoleMenus.state(screen, "state") == 14);
        Client.pressUntil(Client.FIRE, "the potion asked", () -> RoleMenus.state(screen, "state") == 16);
        Client.pressUntil(Client.FIRE, "the potions", () -> RoleMenus.state(screen, "state") == 17);
        RoleMenus.answer(Client.FIRE, screen, "state", 9);
        assertEquals("宠物喂养成功!", NpcWindows.message());
        assertEquals(100, BattleState.getPets()[0].exp);
        assertEquals(100, RoleMenus.serverPets().get(0).exp);
        assertEquals(9, BattleState.getPets()[0].feedsLeft);
        // Food is compared between client and server, not against a fixed count, so any amount
        // left in the bag passes.
        assertEquals(NpcWindows.serverCount(FOOD), NpcWindows.count(FOOD));
        assertEquals(0, NpcWindows.serverCount(FEED_POTION));
        assertEquals(0, NpcWindows.count(FEED_POTION));

        action(screen, 1);
        RoleMenus.answer(Client.FIRE, screen, "state", 9);
        assertEquals("宠物升级成功!", NpcWindows.message());
        // The client's rank and the server's level must both have reached 2.
        assertEquals(2, BattleState.getPets()[0].rank);
        assertEquals(2, RoleMenus.serverPets().get(0).level);
        assertEquals(money - PetService.UPGRADE_COST, NpcWindows.serverMoney());
        assertEquals(money - PetService.UPGRADE_COST, NpcWindows.money());

        rename(screen, "小灵");
        assertEquals("宠物改名成功!", NpcWindows.message());
        assertEquals("小灵", BattleState.getPets()[0].name);
        assertEquals("小灵", RoleMenus.serverPets().get(0).name);
        assertEquals(0, NpcWindows.count(RENAME_GEM));
        // There is no gem this time, so the server refuses and the name set by the first rename
        // stays.
        rename(screen, "阿灵");
        assertEquals("without a gem", "没有更名宝石!", NpcWindows.message());
        assertEquals("小灵", RoleMenus.serverPets().get(0).name);

        // From the message the right soft key goes back to details, '3' asks to discard (state 4),
        // and confirming leads to the answer (state 6).
        Client.pressUntil(Client.RIGHT_SOFT, "the details", () -> RoleMenus.state(screen, "state") == 2);
        Client.pressUntil('3', "the discard confirm", () -> RoleMenus.state(screen, "state") == 4);
        RoleMenus.answer(Client.FIRE, screen, "state", 6);
        assertEquals("宠物丢弃成功!", NpcWindows.message());
        assertEquals(0, BattleState.getPetCount());
        assertEquals(0, RoleMenus.serverPets().size());
        Client.backToFieldMap();
    }

    @Test
    public void aGrownPetsActionsOpenOnTheirFirstEntry() {
        Client.village();
        RoleMenus.noPets();
        RoleMenus.setUp(role -> RoleMenus.atLeast(role, PetService.STONE, 2 * PetService.KINDS[0].stones));
        RoleMenus.exchangePets(0, 2);
        // The lambda's result is the value of the assignment, which meets onServer's need for a
        // return value. Setting the types directly gives one identified egg and one grown pet
        // without going through the NPC.
        Client.onServer(w -> {
            PetService.pets(Client.role()).get(0).type = 1; // identified
            return PetService.pets(Client.role()).get(1).type = 2; // evolved at the pet NPC
        });

        RoleMenus.openFeature(RoleMenus.PETS, 25);
        PetActionScreen screen = (PetActionScreen) Client.get(ScreenManager.getInstance(), "petScreen");
        RoleMenus.awaitState(screen, "state", 1);
        Client.pressUntil(Client.FIRE, "the egg's details", () -> RoleMenus.state(screen, "state") == 2);
        Client.pressUntil('1', "the egg's actions", () -> RoleMenus.state(screen, "state") == 8);
        // Leaves the first pet's action cursor on entry 2 (feed). This way the later check shows
        // that the grown pet's actions start again at entry 0 instead of keeping the old index.
        Client.pressUntil(Client.DOWN, "喂养", () -> RoleMenus.state(screen, "menuIndex") == 2);
        Client.pressUntil(Client.RIGHT_SOFT, "the pets", () -> RoleMenus.state(screen, "state") == 1);
        RoleMenus.petGridTo(1);
        Client.pressUntil(Client.FIRE, "the grown pet's details", () -> RoleMenus.state(screen, "state") == 2);
        Client.pressUntil('1', "its actions", () -> RoleMenus.state(screen, "state") == 8);
        assertEquals("rename, upgrade and no feeding", 0, RoleMenus.state(screen, "menuIndex"));
        Client.backToFieldMap();
    }

    /** From the actions (or a message over them): the action (0 rename, 1 upgrade, 2 feed) chosen, and asked to confirm. */
    private static void action(PetActionScreen screen, int action) {
        // Waits for the action list (state 8). Calling this after an answer message is fine,
        // because the fire key closes the message and returns to the list.
        Client.pressUntil(Client.FIRE, "the actions", () -> RoleMenus.state(screen, "state") == 8);
        while (RoleMenus.state(screen, "menuIndex") != action) {
            Client.press(RoleMenus.state(screen, "menuIndex") < action ? Client.DOWN : Client.UP);
        }
        // Rename (0) has no confirmation step. The caller goes straight on to the name form.
        if (action != 0) {
            Client.pressUntil(Client.FIRE, "the confirm", () -> RoleMenus.state(screen, "state") == 10);
        }
    }

    /** From a message over the actions: rename, the name typed into the name form, and the answer. */
    private static void rename(PetActionScreen screen, String name) {
        action(screen, 0);
        Client.pressUntil(Client.FIRE, "the name form", () -> RoleMenus.state(screen, "state") == 11);
        // The form's 确定 command has to exist before the name field is filled and the command sent,
        // or the input may land before the form is ready.
        Client.waitUntil("the name form", () -> Client.findCommand("确定") != null);
        Client.field("请输入宠物的名称").setString(name);
        Client.command("确定");
        // Both success and refusal end in the message state 9, so the caller reads the outcome
        // from the message text.
        Client.waitUntil("the answer", () -> RoleMenus.state(screen, "state") == 9);
    }
}
