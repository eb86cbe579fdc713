/*
 * Each of update, handleKey and paint checks mode and forwards to the screen object held for that
 * id, skipping any field that is still null. The one panel object is kept in a static field that
 * the constructor sets, and getInstance hands it out. setSelectedNpc fills the static NPC state,
 * which FunctionMenu.load turns into screen 0's entries; picking an entry calls enter with the id
 * that FUNCTION_SCREENS maps it to. Screen 16 is only a two-entry cursor kept in this class.
 * Screen 9 moves bag items into the warehouse through GameState2 and sends the request with
 * PacketBuilder.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The NPC function panel (GameController scene 4). mode holds the current sub-screen id. Entering
 * an id creates its screen on first use and runs its entry method; clearScreen drops it; update,
 * keys and paint go to the screen of the current id. An id with no branch (29, 31, 45), or with no
 * screen object, does nothing.
 *
 * Id 0 is the function menu of the selected NPC (functionMenu), which the sub-screens also paint
 * behind themselves. Ids 9 (warehouse deposit, depositMenu) and 16 (task submenu) are written here,
 * as no class of their own holds them. Id 18 is the shared GuildInputForm, which takes the display.
 *
 * A sub-screen leaves with two calls: clearScreen releases its own id, then enter shows the target
 * id.
 */
public final class GameCanvas2 {
    /** Current sub-screen id; GuildInputForm and StorageMenu also set it directly. */
    public int mode;
    public GameController controller;
    /**
     * Set by the constructor, so getInstance returns the most recently built panel, or null before
     * any panel exists.
     */
    private static GameCanvas2 instance;

    /** Screen 0, also painted behind the sub-screens. */
    public FunctionMenu functionMenu;
    /** Screen 9; it lives as long as screen 10, which opens it without entering it. */
    public DepositMenu depositMenu;
    /**
     * Unlike the private screen fields below, these two can be read from outside the class; each
     * is null until its id (17 or 21) is first entered, and null again after it is released.
     */
    public GuildScreen guildScreen;
    public GuildMenu guildManager;
    /**
     * Each private field below stays null until enter first sees its id, and clearScreen sets it
     * back to null. A screen's state therefore lasts from its first entry until its release.
     */
    private CraftMenu craftMenu;
    private TaskPanel2 acceptPanel;
    private ShopMenu shopMenu;
    private InfoPanel infoPanel;
    private QuizPanel quizPanel;
    private MenuController2 confirmPanel;
    private SellPanel sellPanel;
    private PurchaseMenu purchaseMenu;
    private StorageMenu storageMenu;
    private NpcMenu npcMenu;
    private InventoryMenu inventoryMenu;
    private RepairPanel repairPanel;
    private RepairScreen repairScreen;
    private TaskPanel submitPanel;
    private GuildSupportMenu supportMenu;
    private GuildJoinMenu joinMenu;
    private OfficerMenu officerMenu;
    private MemberList memberList;
    private EquipRefinePanel refinePanel;
    private RebirthListScreen guildList;
    private GuildRewardPage rewardPage;
    private ItemExchange itemExchange;
    private EquipUpgradeScreen gemUpgrade;
    private MarriagePanel marriagePanel;
    private WeddingMenu weddingMenu;
    private DivorceController divorceController;
    private CastleSiegeView cityInfo;
    private CityWarEntry cityWarEntry;
    private TaxCollectView taxView;
    private CityRewardHandler tributeView;
    private SiegeApplyPage siegeApplyPage;
    private SiegeFlagMenu siegeFlagMenu;
    private SiegeRankPage siegeRankPage;
    private EquipUpgrade moneyUpgrade;
    private PetEvolveScreen petEvolveScreen;
    private PetRebirthScreen petRebirthScreen;
    private PetExchangeMenu petExchangeMenu;
    private GuildMemberList leaderHandover;

    /**
     * The NPC talked to: an index into EquipUpgradeData's NPC arrays, and the key that the NPC
     * requests carry. -1 is none.
     */
    private static short selectedNpc = -1;
    /** The selected NPC has a task to accept, or one to submit. */
    private static boolean hasQuest;
    /**
     * Read from the NPC's done flag in the map snapshot. Together with hasQuest it decides through
     * hasTasks whether screen 0 lists the task entry.
     */
    private static boolean questDone;
    /** Percentage of an item's price paid when selling to an NPC. */
    private static final byte SELL_RATE = 50;

    /**
     * Labels of screen 16. handleTaskMenuKey opens screen 2 for index 0 and screen 15 for index 1.
     */
    private static final String[] TASK_ITEMS = {"接受任务", "提交任务"};
    /**
     * Screen 16's cursor. It is an instance field that nothing resets, so it keeps its value
     * across a trip to screen 2 or 15 and back, and it only wraps within the two labels.
     */
    private int taskCursor;

    public GameCanvas2() {
        // Registers this object as the shared panel. With mode -1 no branch matches, so nothing is
        // updated, keyed or painted until enter is called.
        instance = this;
        mode = -1;
    }

    /**
     * Gives other classes access to the panel; null until the constructor has run once.
     */
    public static GameCanvas2 getInstance() {
        return instance;
    }

    // ---- the selected NPC ----

    /**
     * Selects the NPC whose functions screen 0 lists, with its task marks from the map snapshot,
     * and puts the menu cursor back on the first entry.
     */
    public static void setSelectedNpc(short npc) {
        selectedNpc = npc;
        // The cursor is reset here and not in load, so it goes back to the first entry only when
        // an NPC is selected. A return from a sub-screen reloads the same NPC's menu with the
        // cursor where it was left.
        FunctionMenu.cursor = 0;
        FunctionMenu.scroll = 0;
        // Either flag array may be null, and the checks below then give false without indexing. A
        // negative npc, such as -1 for none, also gives false before any array is read.
        byte[] quests = EquipUpgradeData.getNpcQuestFlags();
        byte[] done = EquipUpgradeData.getNpcDoneFlags();
        // Only a flag value of exactly 1 counts. For example, quests[4] == 1 makes hasQuest true
        // for NPC 4, while 0 or any other value leaves it false.
        hasQuest = npc >= 0 && quests != null && quests[npc] == 1;
        questDone = npc >= 0 && done != null && done[npc] == 1;
    }

    public static short getSelectedNpc() {
        return selectedNpc;
    }

    /**
     * The two setters change the marks of the NPC that is already selected. If screen 0 is
     * current, FunctionMenu.refresh sees the change in hasTasks on the next tick and rebuilds the
     * list.
     */
    public static void setHasQuest(boolean value) {
        hasQuest = value;
    }

    public static void setQuestDone(boolean value) {
        questDone = value;
    }

    /** True while the task submenu (16) still has something to offer. */
    public static boolean hasTasks() {
        return hasQuest || questDone;
    }

    /** The text that follows the NPC's entry in the map snapshot (attribute bit 5). */
    public static String getNoticeText() {
        // The titles array is indexed with selectedNpc as it stands, so an NPC must be selected
        // and the snapshot arrays loaded before this is read.
        return EquipUpgradeData.getNpcTitles()[selectedNpc];
    }

    public static byte getSellRate() {
        return SELL_RATE;
    }

    // ---- entering and releasing ----

    /**
     * Clears the key state so a key held on the previous screen does not reach the new one, then
     * creates the screen if needed and runs its entry method.
     */
    public final void enter(int id) {
        // lastAction, lastKeyCode and keyDown are all reset. -1 lies outside the KEY_NUM0 to
        // KEY_NUM9 range that DepositMenu's digit entry tests, so a stale key code cannot add a
        // digit on the new screen.
        GameCanvas.lastAction = -1;
        GameCanvas.lastKeyCode = -1;
        GameCanvas.keyDown = false;
        // mode is set before the entry method runs, so that method already sees its own id as
        // current. An id with no branch below still becomes current and then does nothing on later
        // ticks.
        mode = id;
        if (id == 0) {
            // A screen object is created once and reused. Each later entry only reruns its entry
            // method, so any field that method does not reset keeps its old value.
            if (functionMenu == null) {
                functionMenu = new FunctionMenu(this);
            }
            // load rebuilds the entry list on every entry to screen 0. A return from a sub-screen
            // therefore picks up changed task marks or a different NPC type.
            functionMenu.load();
        } else if (id == 1) {
            if (craftMenu == null) {
                craftMenu = new CraftMenu(this);
            }
            craftMenu.reset();
        } else if (id == 2) {
            if (acceptPanel == null) {
                acceptPanel = new TaskPanel2(this);
            }
            acceptPanel.onOpen();
        } else if (id == 3) {
            if (shopMenu == null) {
                shopMenu = new ShopMenu(this);
            }
            shopMenu.loadImages();
        } else if (id == 4) {
            if (infoPanel == null) {
                infoPanel = new InfoPanel(this);
            }
            // showNotice is static and needs no instance. The object is still created so that
            // handleKey and paint have a target for id 4.
            InfoPanel.showNotice();
        } else if (id == 5) {
            if (quizPanel == null) {
                quizPanel = new QuizPanel(this);
            }
            quizPanel.loadImages();
        } else if (id == 6) {
            if (confirmPanel == null) {
                confirmPanel = new MenuController2(this);
            }
            // As for id 4, the dialog is shown through a static call, and the instance only
            // receives keys and paint calls.
            MenuController2.showConfirmDialog();
        } else if (id == 7) {
            if (sellPanel == null) {
                sellPanel = new SellPanel(this);
            }
            sellPanel.enter();
        } else if (id == 8) {
            if (purchaseMenu == null) {
                purchaseMenu = new PurchaseMenu(this);
            }
            purchaseMenu.reset();
        } else if (id == 10) {
            if (storageMenu == null) {
                storageMenu = new StorageMenu(this);
            }
            // StorageMenu opens screen 9 itself (depositMenu.reset(), then mode 9), so it must exist.
            if (depositMenu == null) {
                depositMenu = new DepositMenu(this);
            }
            storageMenu.open();
        } else if (id == 11) {
            if (npcMenu == null) {
                npcMenu = new NpcMenu(this);
            }
            npcMenu.loadIcons();
        } else if (id == 12) {
            if (inventoryMenu == null) {
                inventoryMenu = new InventoryMenu(this);
            }
            inventoryMenu.open();
        } else if (id == 13) {
            if (repairPanel == null) {
                repairPanel = new RepairPanel(this);
            }
            repairPanel.refreshRepairable();
        } else if (id == 14) {
            if (repairScreen == null) {
                repairScreen = new RepairScreen(this);
            }
            repairScreen.reset();
        } else if (id == 15) {
            if (submitPanel == null) {
                submitPanel = new TaskPanel(this);
            }
            submitPanel.enter();
        } else if (id == 17) {
            if (guildScreen == null) {
                guildScreen = new GuildScreen(this);
            }
            guildScreen.reset();
        } else if (id == 18) {
            // The form returns on its own: clearScreen(18), then mode is set back to the screen
            // that opened it, which keeps its state.
            GuildInputForm.getInstance().open();
        } else if (id == 19) {
            if (supportMenu == null) {
                supportMenu = new GuildSupportMenu(this);
            }
            supportMenu.reset();
        } else if (id == 20) {
            if (joinMenu == null) {
                joinMenu = new GuildJoinMenu(this);
            }
            joinMenu.open();
        } else if (id == 21) {
            if (guildManager == null) {
                guildManager = new GuildMenu(this);
            }
            guildManager.reset();
        } else if (id == 22) {
            if (officerMenu == null) {
                officerMenu = new OfficerMenu(this);
            }
            officerMenu.open();
        } else if (id == 23) {
            if (memberList == null) {
                memberList = new MemberList(this);
            }
            memberList.enter();
        } else if (id == 24) {
            if (refinePanel == null) {
                refinePanel = new EquipRefinePanel(this);
            }
            refinePanel.reset();
        } else if (id == 25) {
            if (guildList == null) {
                guildList = new RebirthListScreen(this);
            }
            guildList.enter();
        } else if (id == 26) {
            if (rewardPage == null) {
                rewardPage = new GuildRewardPage(this);
            }
            rewardPage.startReward();
        } else if (id == 27) {
            if (itemExchange == null) {
                itemExchange = new ItemExchange(this);
            }
            itemExchange.loadItems();
        } else if (id == 28) {
            if (gemUpgrade == null) {
                gemUpgrade = new EquipUpgradeScreen(this);
            }
            gemUpgrade.reset();
        } else if (id == 30) {
            if (marriagePanel == null) {
                marriagePanel = new MarriagePanel(this);
            }
            marriagePanel.startMarriage();
        } else if (id == 32) {
            if (weddingMenu == null) {
                weddingMenu = new WeddingMenu(this);
            }
            weddingMenu.start();
        } else if (id == 33) {
            if (divorceController == null) {
                divorceController = new DivorceController(this);
            }
            divorceController.startDivorce();
        } else if (id == 34) {
            if (cityInfo == null) {
                cityInfo = new CastleSiegeView(this);
            }
            cityInfo.start();
        } else if (id == 35) {
            if (cityWarEntry == null) {
                cityWarEntry = new CityWarEntry(this);
            }
            cityWarEntry.enter();
        } else if (id == 36) {
            if (taxView == null) {
                taxView = new TaxCollectView(this);
            }
            taxView.requestCollect();
        } else if (id == 37) {
            if (tributeView == null) {
                tributeView = new CityRewardHandler(this);
            }
            tributeView.reset();
        } else if (id == 38) {
            if (siegeApplyPage == null) {
                siegeApplyPage = new SiegeApplyPage(this);
            }
            siegeApplyPage.requestSiege();
        } else if (id == 39) {
            if (siegeFlagMenu == null) {
                siegeFlagMenu = new SiegeFlagMenu(this);
            }
            siegeFlagMenu.startFlagSubmit();
        } else if (id == 40) {
            if (siegeRankPage == null) {
                siegeRankPage = new SiegeRankPage(this);
            }
            siegeRankPage.openRankPage();
        } else if (id == 41) {
            if (moneyUpgrade == null) {
                moneyUpgrade = new EquipUpgrade(this);
            }
            moneyUpgrade.open();
        } else if (id == 42) {
            if (petEvolveScreen == null) {
                petEvolveScreen = new PetEvolveScreen(this);
            }
            petEvolveScreen.reset();
        } else if (id == 43) {
            if (petRebirthScreen == null) {
                petRebirthScreen = new PetRebirthScreen(this);
            }
            petRebirthScreen.enter();
        } else if (id == 44) {
            if (petExchangeMenu == null) {
                petExchangeMenu = new PetExchangeMenu(this);
            }
            petExchangeMenu.reset();
        } else if (id == 46) {
            if (leaderHandover == null) {
                leaderHandover = new GuildMemberList(this);
            }
            leaderHandover.open();
        }
    }

    /**
     * Drops a screen, so the next entry creates a new one. As in ScreenManager, the argument picks
     * the screen for ids 0 to 7; from 8 on the current id picks it, whatever id was passed. The
     * release calls always come from the current screen, so a screen that names another id still
     * drops itself.
     */
    public final void clearScreen(int id) {
        // Ids 0 to 7 test the argument; from 8 on the chain tests mode. For example, DepositMenu
        // calls clearScreen(9) while mode is 9. No branch tests 9, so depositMenu is kept, and the
        // enter(10) that follows reuses it. Likewise clearScreen(16) from screen 16 reaches no
        // branch and drops nothing.
        if (id == 0) {
            if (functionMenu != null) {
                // The icon slots are cleared before the field goes null, so the images are no
                // longer held through the menu's array.
                functionMenu.releaseIcons();
            }
            functionMenu = null;
        } else if (id == 1) {
            craftMenu = null;
        } else if (id == 2) {
            acceptPanel = null;
        } else if (id == 3) {
            shopMenu = null;
        } else if (id == 4) {
            infoPanel = null;
        } else if (id == 5) {
            quizPanel = null;
        } else if (id == 6) {
            confirmPanel = null;
        } else if (id == 7) {
            sellPanel = null;
        } else if (mode == 8) {
            purchaseMenu = null;
        } else if (mode == 10) {
            // The warehouse drops its deposit screen with it, since only enter(10) creates
            // depositMenu. Both are rebuilt on the next entry to 10.
            storageMenu = null;
            depositMenu = null;
        } else if (mode == 11) {
            npcMenu = null;
        } else if (mode == 12) {
            inventoryMenu = null;
        } else if (mode == 13) {
            repairPanel = null;
        } else if (mode == 14) {
            repairScreen = null;
        } else if (mode == 15) {
            submitPanel = null;
        } else if (mode == 17) {
            guildScreen = null;
        } else if (mode == 19) {
            supportMenu = null;
        } else if (mode == 20) {
            joinMenu = null;
        } else if (mode == 21) {
            guildManager = null;
        } else if (mode == 22) {
            officerMenu = null;
        } else if (mode == 23) {
            memberList = null;
        } else if (mode == 24) {
            refinePanel = null;
        } else if (mode == 25) {
            guildList = null;
        } else if (mode == 26) {
            rewardPage = null;
        } else if (mode == 27) {
            itemExchange = null;
        } else if (mode == 28) {
            gemUpgrade = null;
        } else if (mode == 30) {
            marriagePanel = null;
        } else if (mode == 32) {
            weddingMenu = null;
        } else if (mode == 33) {
            divorceController = null;
        } else if (mode == 34) {
            cityInfo = null;
        } else if (mode == 35) {
            cityWarEntry = null;
        } else if (mode == 36) {
            taxView = null;
        } else if (mode == 37) {
            tributeView = null;
        } else if (mode == 38) {
            siegeApplyPage = null;
        } else if (mode == 39) {
            siegeFlagMenu = null;
        } else if (mode == 40) {
            siegeRankPage = null;
        } else if (mode == 41) {
            moneyUpgrade = null;
        } else if (mode == 42) {
            petEvolveScreen = null;
        } else if (mode == 43) {
            petRebirthScreen = null;
        } else if (mode == 44) {
            petExchangeMenu = null;
        } else if (mode == 46) {
            leaderHandover = null;
        }
    }

    // ---- per-tick work, keys and paint of the current screen ----

    /**
     * Screens 3, 4, 6, 9, 11, 12, 16, 18, 30 and 33 have no per-tick work.
     */
    public final void update() {
        // Every branch skips a null field, so a tick that falls after a release and before the
        // next enter does nothing rather than reaching a dropped screen.
        if (mode == 0) {
            if (functionMenu != null) {
                // refresh lets the task entry appear or vanish while the menu stays open, without
                // a new entry to screen 0.
                functionMenu.refresh();
            }
        } else if (mode == 1) {
            if (craftMenu != null) {
                craftMenu.completeCompose();
            }
        } else if (mode == 2) {
            if (acceptPanel != null) {
                acceptPanel.update();
            }
        } else if (mode == 5) {
            if (quizPanel != null) {
                quizPanel.checkResult();
            }
        } else if (mode == 7) {
            if (sellPanel != null) {
                sellPanel.confirmSale();
            }
        } else if (mode == 8) {
            if (purchaseMenu != null) {
                purchaseMenu.update();
            }
        } else if (mode == 10) {
            if (storageMenu != null) {
                storageMenu.showResult();
            }
        } else if (mode == 13) {
            if (repairPanel != null) {
                repairPanel.checkRepairResult();
            }
        } else if (mode == 14) {
            if (repairScreen != null) {
                repairScreen.update();
            }
        } else if (mode == 15) {
            if (submitPanel != null) {
                submitPanel.update();
            }
        } else if (mode == 17) {
            if (guildScreen != null) {
                guildScreen.update();
            }
        } else if (mode == 19) {
            if (supportMenu != null) {
                supportMenu.update();
            }
        } else if (mode == 20) {
            if (joinMenu != null) {
                joinMenu.update();
            }
        } else if (mode == 21) {
            if (guildManager != null) {
                guildManager.pollResults();
            }
        } else if (mode == 22) {
            if (officerMenu != null) {
                officerMenu.update();
            }
        } else if (mode == 23) {
            if (memberList != null) {
                memberList.update();
            }
        } else if (mode == 24) {
            if (refinePanel != null) {
                refinePanel.handleResult();
            }
        } else if (mode == 25) {
            if (guildList != null) {
                guildList.update();
            }
        } else if (mode == 26) {
            if (rewardPage != null) {
                rewardPage.showReward();
            }
        } else if (mode == 27) {
            if (itemExchange != null) {
                itemExchange.showResult();
            }
        } else if (mode == 28) {
            if (gemUpgrade != null) {
                gemUpgrade.handleUpgradeResult();
            }
        } else if (mode == 32) {
            if (weddingMenu != null) {
                weddingMenu.update();
            }
        } else if (mode == 34) {
            if (cityInfo != null) {
                cityInfo.buildSiegeInfo();
            }
        } else if (mode == 35) {
            if (cityWarEntry != null) {
                cityWarEntry.pollResult();
            }
        } else if (mode == 36) {
            if (taxView != null) {
                taxView.collectTax();
            }
        } else if (mode == 37) {
            if (tributeView != null) {
                tributeView.showReward();
            }
        } else if (mode == 38) {
            if (siegeApplyPage != null) {
                siegeApplyPage.showSiegeResult();
            }
        } else if (mode == 39) {
            if (siegeFlagMenu != null) {
                siegeFlagMenu.finishFlagSubmit();
            }
        } else if (mode == 40) {
            if (siegeRankPage != null) {
                siegeRankPage.showRank();
            }
        } else if (mode == 41) {
            if (moneyUpgrade != null) {
                moneyUpgrade.update();
            }
        } else if (mode == 42) {
            if (petEvolveScreen != null) {
                petEvolveScreen.handleEvolveResult();
            }
        } else if (mode == 43) {
            if (petRebirthScreen != null) {
                petRebirthScreen.update();
            }
        } else if (mode == 44) {
            if (petExchangeMenu != null) {
                petExchangeMenu.update();
            }
        } else if (mode == 46) {
            if (leaderHandover != null) {
                leaderHandover.update();
            }
        }
    }

    /**
     * Screen 18 is an LCDUI form that receives its own commands, so it gets no canvas keys.
     */
    public final void handleKey(int key) {
        // The chain is read once per call. If a screen's handler changes mode, for instance by
        // calling enter, the key is not passed on to the new screen in the same call.
        if (mode == 0) {
            if (functionMenu != null) {
                functionMenu.handleKey(key);
            }
        } else if (mode == 1) {
            if (craftMenu != null) {
                craftMenu.handleKey(key);
            }
        } else if (mode == 2) {
            if (acceptPanel != null) {
                acceptPanel.handleKey(key);
            }
        } else if (mode == 3) {
            if (shopMenu != null) {
                shopMenu.handleKey(key);
            }
        } else if (mode == 4) {
            if (infoPanel != null) {
                infoPanel.onKey(key);
            }
        } else if (mode == 5) {
            if (quizPanel != null) {
                quizPanel.onKey(key);
            }
        } else if (mode == 6) {
            if (confirmPanel != null) {
                confirmPanel.handleKey(key);
            }
        } else if (mode == 7) {
            if (sellPanel != null) {
                sellPanel.onKey(key);
            }
        } else if (mode == 8) {
            if (purchaseMenu != null) {
                purchaseMenu.handleKey(key);
            }
        } else if (mode == 9) {
            // enter has no branch for id 9, so this branch is reached only after StorageMenu has
            // reset depositMenu and set mode to 9 directly.
            if (depositMenu != null) {
                depositMenu.handleKey(key);
            }
        } else if (mode == 10) {
            if (storageMenu != null) {
                storageMenu.handleKey(key);
            }
        } else if (mode == 11) {
            if (npcMenu != null) {
                npcMenu.handleKey(key);
            }
        } else if (mode == 12) {
            if (inventoryMenu != null) {
                inventoryMenu.onKey(key);
            }
        } else if (mode == 13) {
            if (repairPanel != null) {
                repairPanel.handleKey(key);
            }
        } else if (mode == 14) {
            if (repairScreen != null) {
                repairScreen.handleKey(key);
            }
        } else if (mode == 15) {
            if (submitPanel != null) {
                submitPanel.handleKey(key);
            }
        } else if (mode == 16) {
            // Screen 16 has no object of its own; its keys and cursor are handled by this class.
            handleTaskMenuKey(key);
        } else if (mode == 17) {
            if (guildScreen != null) {
                guildScreen.handleKey(key);
            }
        } else if (mode == 19) {
            if (supportMenu != null) {
                supportMenu.onKey(key);
            }
        } else if (mode == 20) {
            if (joinMenu != null) {
                joinMenu.handleKey(key);
            }
        } else if (mode == 21) {
            if (guildManager != null) {
                guildManager.handleKey(key);
            }
        } else if (mode == 22) {
            if (officerMenu != null) {
                officerMenu.onKey(key);
            }
        } else if (mode == 23) {
            if (memberList != null) {
                memberList.handleKey(key);
            }
        } else if (mode == 24) {
            if (refinePanel != null) {
                refinePanel.onKey(key);
            }
        } else if (mode == 25) {
            if (guildList != null) {
                guildList.onKey(key);
            }
        } else if (mode == 26) {
            if (rewardPage != null) {
                rewardPage.onKey(key);
            }
        } else if (mode == 27) {
            if (itemExchange != null) {
                itemExchange.onKey(key);
            }
        } else if (mode == 28) {
            if (gemUpgrade != null) {
                gemUpgrade.handleKey(key);
            }
        } else if (mode == 30) {
            if (marriagePanel != null) {
                marriagePanel.onKey(key);
            }
        } else if (mode == 32) {
            if (weddingMenu != null) {
                weddingMenu.handleKey(key);
            }
        } else if (mode == 33) {
            if (divorceController != null) {
                divorceController.onKey(key);
            }
        } else if (mode == 34) {
            if (cityInfo != null) {
                cityInfo.handleKey(key);
            }
        } else if (mode == 35) {
            if (cityWarEntry != null) {
                cityWarEntry.handleKey(key);
            }
        } else if (mode == 36) {
            if (taxView != null) {
                taxView.handleKey(key);
            }
        } else if (mode == 37) {
            if (tributeView != null) {
                tributeView.onKey(key);
            }
        } else if (mode == 38) {
            if (siegeApplyPage != null) {
                siegeApplyPage.onKey(key);
            }
        } else if (mode == 39) {
            if (siegeFlagMenu != null) {
                siegeFlagMenu.handleKey(key);
            }
        } else if (mode == 40) {
            if (siegeRankPage != null) {
                siegeRankPage.onKey(key);
            }
        } else if (mode == 41) {
            if (moneyUpgrade != null) {
                moneyUpgrade.onKey(key);
            }
        } else if (mode == 42) {
            if (petEvolveScreen != null) {
                petEvolveScreen.handleKey(key);
            }
        } else if (mode == 43) {
            if (petRebirthScreen != null) {
                petRebirthScreen.onKey(key);
            }
        } else if (mode == 44) {
            if (petExchangeMenu != null) {
                petExchangeMenu.onKey(key);
            }
        } else if (mode == 46) {
            if (leaderHandover != null) {
                leaderHandover.handleKey(key);
            }
        }
    }

    /**
     * Screen 18 is shown on its own Displayable and is not painted on the canvas.
     */
    public final void paint(Graphics graphics) {
        // Screen 0 paints itself with background false so its cursor shows. The sub-screens, and
        // paintTaskMenu here, draw the same menu with true behind their own content.
        if (mode == 0) {
            if (functionMenu != null) {
                functionMenu.paint(graphics, false);
            }
        } else if (mode == 1) {
            if (craftMenu != null) {
                craftMenu.paint(graphics);
            }
        } else if (mode == 2) {
            if (acceptPanel != null) {
                acceptPanel.paint(graphics);
            }
        } else if (mode == 3) {
            if (shopMenu != null) {
                shopMenu.paint(graphics, false);
            }
        } else if (mode == 4) {
            if (infoPanel != null) {
                infoPanel.paint(graphics);
            }
        } else if (mode == 5) {
            if (quizPanel != null) {
                quizPanel.paint(graphics);
            }
        } else if (mode == 6) {
            if (confirmPanel != null) {
                confirmPanel.paint(graphics);
            }
        } else if (mode == 7) {
            if (sellPanel != null) {
                sellPanel.paint(graphics);
            }
        } else if (mode == 8) {
            if (purchaseMenu != null) {
                purchaseMenu.render(graphics);
            }
        } else if (mode == 9) {
            if (depositMenu != null) {
                depositMenu.paint(graphics);
            }
        } else if (mode == 10) {
            if (storageMenu != null) {
                storageMenu.paint(graphics);
            }
        } else if (mode == 11) {
            if (npcMenu != null) {
                npcMenu.paint(graphics, false);
            }
        } else if (mode == 12) {
            if (inventoryMenu != null) {
                inventoryMenu.paint(graphics);
            }
        } else if (mode == 13) {
            if (repairPanel != null) {
                repairPanel.paint(graphics);
            }
        } else if (mode == 14) {
            if (repairScreen != null) {
                repairScreen.paint(graphics);
            }
        } else if (mode == 15) {
            if (submitPanel != null) {
                submitPanel.paint(graphics);
            }
        } else if (mode == 16) {
            paintTaskMenu(graphics);
        } else if (mode == 17) {
            if (guildScreen != null) {
                guildScreen.paint(graphics);
            }
        } else if (mode == 19) {
            if (supportMenu != null) {
                supportMenu.paint(graphics);
            }
        } else if (mode == 20) {
            if (joinMenu != null) {
                joinMenu.render(graphics);
            }
        } else if (mode == 21) {
            if (guildManager != null) {
                guildManager.paint(graphics);
            }
        } else if (mode == 22) {
            if (officerMenu != null) {
                officerMenu.paint(graphics);
            }
        } else if (mode == 23) {
            if (memberList != null) {
                memberList.paint(graphics);
            }
        } else if (mode == 24) {
            if (refinePanel != null) {
                refinePanel.paint(graphics);
            }
        } else if (mode == 25) {
            if (guildList != null) {
                guildList.paint(graphics);
            }
        } else if (mode == 26) {
            if (rewardPage != null) {
                rewardPage.paint(graphics);
            }
        } else if (mode == 27) {
            if (itemExchange != null) {
                itemExchange.paint(graphics);
            }
        } else if (mode == 28) {
            if (gemUpgrade != null) {
                gemUpgrade.paint(graphics);
            }
        } else if (mode == 30) {
            if (marriagePanel != null) {
                marriagePanel.paint(graphics);
            }
        } else if (mode == 32) {
            if (weddingMenu != null) {
                weddingMenu.render(graphics);
            }
        } else if (mode == 33) {
            if (divorceController != null) {
                divorceController.paint(graphics);
            }
        } else if (mode == 34) {
            if (cityInfo != null) {
                cityInfo.paint(graphics);
            }
        } else if (mode == 35) {
            if (cityWarEntry != null) {
                cityWarEntry.paint(graphics);
            }
        } else if (mode == 36) {
            if (taxView != null) {
                taxView.draw(graphics);
            }
        } else if (mode == 37) {
            if (tributeView != null) {
                tributeView.paint(graphics);
            }
        } else if (mode == 38) {
            if (siegeApplyPage != null) {
                siegeApplyPage.paint(graphics);
            }
        } else if (mode == 39) {
            if (siegeFlagMenu != null) {
                siegeFlagMenu.draw(graphics);
            }
        } else if (mode == 40) {
            if (siegeRankPage != null) {
                siegeRankPage.paint(graphics);
            }
        } else if (mode == 41) {
            if (moneyUpgrade != null) {
                moneyUpgrade.paint(graphics);
            }
        } else if (mode == 42) {
            if (petEvolveScreen != null) {
                petEvolveScreen.paint(graphics);
            }
        } else if (mode == 43) {
            if (petRebirthScreen != null) {
                petRebirthScreen.paint(graphics);
            }
        } else if (mode == 44) {
            if (petExchangeMenu != null) {
                petExchangeMenu.paint(graphics);
            }
        } else if (mode == 46) {
            if (leaderHandover != null) {
                leaderHandover.paint(graphics);
            }
        }
    }

    // ---- screen 16: the NPC task submenu ----

    /**
     * Accept (2) and submit (15) return here, or to screen 0 once hasTasks is false.
     */
    private void handleTaskMenuKey(int key) {
        // Keys 5 and 21 both confirm and key 22 goes back; keys 3 and 1 move the cursor. Any other
        // key is ignored.
        if (key == 5 || key == 21) {
            // Confirm does not release screen 16 first. It has no object and no clearScreen
            // branch, so taskCursor is still in place when screen 2 or 15 returns here.
            enter(taskCursor == 0 ? 2 : 15);
        } else if (key == 22) {
            // No branch in clearScreen tests 16, so this call drops nothing. Back then reloads
            // screen 0 for the same NPC.
            clearScreen(16);
            enter(0);
        } else if (key == 3) {
            // The length is added before the modulo so the result is never negative. From 0 it
            // gives (0 - 1 + 2) % 2 = 1, which wraps to the last entry.
            taskCursor = (taskCursor - 1 + TASK_ITEMS.length) % TASK_ITEMS.length;
        } else if (key == 1) {
            // From the last entry, (1 + 1) % 2 = 0 wraps back to the first.
            taskCursor = (taskCursor + 1) % TASK_ITEMS.length;
        }
    }

    private void paintTaskMenu(Graphics g) {
        UiPanel.drawTopBanner(g);
        // Draws screen 0's icons behind the list, so this needs functionMenu to exist. That holds
        // when screen 16 is opened from screen 0, since entering a sub-screen does not release the
        // menu.
        functionMenu.paint(g, true);
        UiPanel.drawSelectList(g, TASK_ITEMS, taskCursor, 0, 33);
        UiPanel.drawFooterButtons(g);
    }

    /**
     * Screen 0: the functions of the selected NPC as a column of icons. Its functions come from
     * the NPC's type in the map snapshot (EquipUpgradeData.getNpcTypes); a task entry is added
     * while the NPC has a task to accept or submit, and a notice entry when attribute bit 5 says
     * a text follows the NPC (EquipUpgradeData.getNpcTitles).
     */
    static final class FunctionMenu {
        // Function codes; FUNCTION_SCREENS gives the screen id of each.
        private static final byte REFINE = 5;
        /**
         * REFINE and TEMPER both open screen 24. Before entering, open tells EquipRefinePanel
         * which of the two modes to run by calling setTempering.
         */
        private static final byte TEMPER = 6;
        /**
         * Screen 1 is reached only through this code. open switches CraftMenu's alternate mode on
         * first, so the craft screen runs in that mode.
         */
        private static final byte CRYSTAL_CRAFT = 9;
        /**
         * TASKS and NOTICE appear in no type's list. load appends them after the type's own codes
         * when they apply.
         */
        private static final byte TASKS = 24;
        private static final byte NOTICE = 25;
        /**
         * Indexed by function code, so the order must match the codes used in TYPE_FUNCTIONS and
         * the constants above. For example, code 24 gives screen 16, and codes 5 and 6 both give
         * screen 24.
         */
        private static final byte[] FUNCTION_SCREENS = {
            3,   // 0 商店: buy / sell
            10,  // 1 储物柜
            11,  // 2 合成 / 修理
            5,   // 3 答题
            6,   // 4 confirm dialog (EquipUpgradeData.getConfirmText)
            24,  // 5 精炼
            24,  // 6 淬炼
            28,  // 7 装备 + 宝石升级
            41,  // 8 金钱升级装备
            1,   // 9 晶石合成 (CraftMenu alternate slots)
            17,  // 10 帮派
            30,  // 11 求婚
            32,  // 12 婚宴
            33,  // 13 离婚
            34,  // 14 城市信息
            35,  // 15 进入城战
            36,  // 16 提取税收
            37,  // 17 贡品
            38,  // 18 申请攻城
            39,  // 19 上缴攻城令旗
            40,  // 20 攻城资格排名
            42,  // 21 宠物进化
            43,  // 22 宠物转生
            44,  // 23 宠物兑换
            16,  // 24 任务: accept / submit
            4    // 25 NPC notice
        };
        /** The function codes of each NPC type. */
        private static final byte[][] TYPE_FUNCTIONS = {
            {},                            // 0 no function of its own
            {0},                           // 1 shop
            {1},                           // 2 warehouse
            {2},                           // 3 smith
            {3},                           // 4 quiz
            {4},                           // 5 confirm (e.g. travel)
            {5, 6, 7, 8, 9},               // 6 equipment
            {10},                          // 7 guild
            {11, 12, 13},                  // 8 marriage
            {14, 15, 16, 17, 18, 19, 20},  // 9 city
            {21, 22, 23}                   // 10 pets
        };
        /** Cursor and first visible slot; kept across returns from the sub-screens. */
        static int cursor;
        /**
         * Index of the top slot of the three-slot window. handleKey keeps cursor between scroll
         * and scroll + 2. Both fields are static so that setSelectedNpc can reset them without an
         * instance.
         */
        static int scroll;

        private GameCanvas2 host;
        /**
         * Function codes in display order, parallel to icons by index. Both arrays are empty until
         * load runs.
         */
        private byte[] entries = new byte[0];
        private Image[] icons = new Image[0];
        /**
         * Whether the last load included the task entry. refresh compares it with hasTasks to
         * decide whether the list must be rebuilt.
         */
        private boolean taskShown;

        FunctionMenu(GameCanvas2 host) {
            this.host = host;
        }

        /** Rebuilds the entries for the selected NPC and loads their icons. */
        final void load() {
            // Starts from type 0's empty list. An unselected NPC, a missing type array or a type
            // out of range therefore gets no type functions, though a task or notice entry can
            // still be added.
            byte[] functions = TYPE_FUNCTIONS[0];
            boolean notice = false;
            short npc = selectedNpc;
            byte[] types = EquipUpgradeData.getNpcTypes();
            if (npc >= 0 && types != null) {
                // A type outside 0 to 10 keeps the empty list instead of indexing past the end of
                // TYPE_FUNCTIONS.
                if (types[npc] >= 0 && types[npc] < TYPE_FUNCTIONS.length) {
                    functions = TYPE_FUNCTIONS[types[npc]];
                }
                // Shifting right by 5 and masking with 1 reads bit 5. For example, attributes 0x20
                // or 0x25 set the notice, while 0x1F does not.
                notice = (EquipUpgradeData.getNpcAttributes()[npc] >> 5 & 1) == 1;
            }
            taskShown = hasTasks();
            // For example, an equipment NPC (type 6, five codes) with a task and a notice gets 5 +
            // 1 + 1 = 7 entries. An NPC with none of these gets 0.
            int count = functions.length + (taskShown ? 1 : 0) + (notice ? 1 : 0);
            entries = new byte[count];
            icons = new Image[count];
            // Type codes come first, then the task entry, then the notice, so the notice is the
            // last entry whenever it is present.
            System.arraycopy(functions, 0, entries, 0, functions.length);
            int n = functions.length;
            if (taskShown) {
                entries[n++] = TASKS;
            }
            if (notice) {
                entries[n] = NOTICE;
            }
            for (int i = 0; i < count; i++) {
                // Each icon is loaded from a path built from its function code, for example
                // npcfunc/24 for the task entry.
                icons[i] = DrawUtil.loadImage("npcfunc/" + entries[i]);
            }
            // The list can shrink between visits, e.g. once the last task is done.
            if (cursor >= count) {
                // For example, a cursor of 4 with the list shrunk to 3 entries moves to 2. An
                // empty list sets 0, and handleKey then ignores confirm.
                cursor = count > 0 ? count - 1 : 0;
            }
            // Moves the window up to the cursor when the cursor is now above it. This keeps the
            // selected entry among the three visible slots after a shrink.
            if (scroll > cursor) {
                scroll = cursor;
            }
        }

        /** Adds or drops the task entry when the NPC's task marks change while the menu is open. */
        final void refresh() {
            // Rebuilding reloads every icon, so it is done only when the task entry must be added
            // or dropped, not on every tick.
            if (taskShown != hasTasks()) {
                load();
            }
        }

        final void releaseIcons() {
            // Only the icon slots are cleared; entries is left as it is. The next load replaces
            // both arrays.
            for (int i = 0; i < icons.length; i++) {
                icons[i] = null;
            }
        }

        final void handleKey(int key) {
            if (key == 5 || key == 21) {
                // The check guards entries[cursor]. With no entries the cursor is 0 and there is
                // nothing to open.
                if (entries.length > 0) {
                    open(entries[cursor]);
                }
            } else if (key == 22) {
                // Back releases this menu, through clearScreen's id-0 branch, and leaves the panel
                // with GameController.setScene(1).
                host.clearScreen(0);
                GameController.setScene(1);
            } else if (key == 3) {
                // The three-slot window scrolls up when the cursor moves above it.
                if (cursor > 0) {
                    --cursor;
                }
                if (scroll > cursor) {
                    --scroll;
                }
            } else if (key == 1) {
                if (cursor + 1 < entries.length) {
                    ++cursor;
                }
                // The window holds three slots. With scroll 0, moving the cursor to 3 makes 0 + 3
                // <= 3 true, so scroll becomes 1 and slots 1 to 3 are shown.
                if (scroll + 3 <= cursor) {
                    ++scroll;
                }
            }
        }

        /** Opens a function's screen; this menu stays, since the screens paint it behind them. */
        private void open(byte function) {
            // The mode flags are set before enter, so the target screen already has its mode when
            // its entry method runs.
            if (function == REFINE) {
                EquipRefinePanel.setTempering(false);
            } else if (function == TEMPER) {
                EquipRefinePanel.setTempering(true);
            } else if (function == CRYSTAL_CRAFT) {
                // Only crystal craft touches this flag, and this line only ever sets it to true.
                CraftMenu.setAlternateMode(true);
            }
            host.enter(FUNCTION_SCREENS[function]);
        }

        /**
         * background true: drawn behind a sub-screen, without the cursor.
         */
        final void paint(Graphics g, boolean background) {
            UiPanel.drawImageList(g, scroll, cursor, icons, background);
        }
    }

    /**
     * Screen 9: puts a bag item into the warehouse. StorageMenu opens it with its key 6 (reset,
     * then mode 9); it goes back to the warehouse (10). States: 0 bag grid, 1 amount entry, 2
     * message. Like a take-out, the deposit is applied locally at once; the reply (1525) reloads
     * the bag.
     */
    static final class DepositMenu {
        private GameCanvas2 canvas;
        private byte state;

        DepositMenu(GameCanvas2 canvas) {
            this.canvas = canvas;
        }

        public final void reset() {
            UiPanel.initGrid();
            UiPanel.setGridScroll(0);
            // With an empty bag no cell is selected (-1), so confirm in state 0 does nothing.
            UiPanel.setGridSelected((byte) (GameState2.getInstance().bagCount > 0 ? 0 : -1));
            this.state = 0;
        }

        final void handleKey(int key) {
            GameState2 gs = GameState2.getInstance();
            if (this.state == 0) {
                if (key == 5 || key == 21) {
                    // A stackable item asks for an amount, starting at 1. Any other item deposits
                    // exactly one without the input step.
                    if (UiPanel.getGridSelected() != -1) {
                        if (gs.bagItems[UiPanel.getGridSelected()].isStackable()) {
                            UiPanel.setInputValue(1);
                            this.state = 1;
                        } else {
                            deposit((byte) 1);
                        }
                    }
                } else if (key == 22) {
                    canvas.clearScreen(9);
                    canvas.enter(10);
                } else if (gs.bagCount > 0) {
                    UiPanel.moveGridCursor(key, gs.bagCount);
                }
            } else if (this.state == 1) {
                if (key == 5 || key == 21) {
                    byte amount = (byte) UiPanel.getInputValue();
                    // An amount over the item's count shows an error, and closing it returns to
                    // the grid (state 0). An amount of 0 does nothing, so the user can keep
                    // typing.
                    if (amount > gs.bagItems[UiPanel.getGridSelected()].count) {
                        showMessage("数量超出范围");
                    } else if (amount > 0) {
                        deposit(amount);
                    }
                } else if (key == 22) {
                    // Back deletes one digit; with nothing left to delete it returns to the grid.
                    if (!UiPanel.deleteInputDigit()) {
                        this.state = 0;
                    }
                } else if (key != -1 && GameCanvas.lastKeyCode >= Canvas.KEY_NUM0
                        & GameCanvas.lastKeyCode <= Canvas.KEY_NUM9) {
                    // The digit is the key code minus KEY_NUM0. For example, KEY_NUM7 appends 7.
                    UiPanel.appendInputDigit(GameCanvas.lastKeyCode - Canvas.KEY_NUM0);
                }
            } else if (this.state == 2) {
                // When UiPanel.handleKey reports true, the message is closed and the grid takes
                // keys again.
                if (UiPanel.handleKey(key)) {
                    this.state = 0;
                }
            }
        }

        private void deposit(byte amount) {
            GameState2 gs = GameState2.getInstance();
            byte index = UiPanel.getGridSelected();
            // A copy carries the deposited amount, so the bag item's own count stays untouched
            // until reduceItemAt lowers it.
            Item2 copy = gs.bagItems[index].copy();
            copy.count = amount;
            // isWarehouseFull is true when the warehouse is full and cannot stack the item.
            if (gs.isWarehouseFull(copy)) {
                showMessage("储物柜已满");
                return;
            }
            // Steps run in this order: check space, send the request, then apply the move locally
            // to the warehouse and the bag. A full warehouse stops before anything is sent or
            // changed.
            PacketBuilder.send1524(gs.roleId, index, copy);
            gs.addToWarehouse(copy);
            // For example, depositing 3 of a stack of 10 leaves 7 in the bag. The grid cursor is
            // then set again against the new bagCount, which may have dropped.
            gs.reduceItemAt(index, amount);
            UiPanel.setGridCursor(false, gs.bagCount);
            showMessage("成功");
        }

        private void showMessage(String text) {
            UiPanel.showMessageBox(text, (byte) 1);
            this.state = 2;
        }

        final void paint(Graphics g) {
            GameState2 gs = GameState2.getInstance();
            UiPanel.drawTopBanner(g);
            canvas.functionMenu.paint(g, true);
            UiPanel.drawItemGrid(g, 33, UiPanel.panelTop, gs.bagCount, 40, gs.bagItems, true, (byte) 0, true);
            UiPanel.drawFooterButtons(g);
            // The amount entry and the message box are drawn after the grid and footer, so they
            // appear on top of them.
            if (this.state == 1) {
                UiPanel.drawNumberInput(g, 33);
            } else if (this.state == 2) {
                UiPanel.drawMessageBox(g);
            }
        }
    }
}
