/*
 * Drives the in-game system menu by routing each update, key and paint call on the integer state
 * to either the icon list (state 0) or the sub-screen that state selects. Confirming a list entry
 * either calls switchState, which clears the latched key and prepares the matching screen, or
 * shows a confirm box and moves to state 9 or 10. In states 9 and 10 a second confirm hands a URL
 * to the platform. Two flags, confirmExit and pendingInfo, lay a dialog over the list and take
 * keys ahead of the cursor. reset fills menuIcons, so it must run before the list is painted.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * System menu. state selects the active sub-screen: 0 list, 1 consignment, 2 recharge form, 3
 * cash shop list, 4 help text, 5 shop categories, 6 ranking, 7 options, 8 invite, 9 and 10
 * confirm before opening a URL.
 */
public final class MainMenu {
    /**
     * Number of list rows shown at once; onKeyMenu keeps cursor between scrollOffset and
     * scrollOffset + VISIBLE_ROWS - 1.
     */
    private static final int VISIBLE_ROWS = 3;
    private int cursor;
    private int scrollOffset;
    /**
     * Order must match the menuIcons indices in reset and the cursor cases in onKeyMenu.
     */
    private static final String[] menuLabels = {"寄售", "在线冲点", "充卡", "推荐好友", "商店", "排行", "帮助", "设置", "官网", "退出"};
    /**
     * While set, the exit confirm is drawn over the list and confirming runs the logout sequence
     * in onKeyMenu.
     */
    private boolean confirmExit;
    private boolean pendingInfo;   // showing a "not yet available" message box
    /**
     * Public because OptionsForm writes 0 here when it hands the display back.
     */
    public int state;
    private String helpText;
    private ShopController marketScreen;
    private PurchaseScreen cashShopScreen;
    public SysMenuPanel categoryScreen;
    private RankingPanel rankingScreen;
    private OptionsForm optionsForm;
    private FriendInviteForm inviteForm;
    private Image[] menuIcons;
    /**
     * Set by the constructor, so getInstance returns the most recently built menu, or null before
     * any is built.
     */
    private static MainMenu instance;

    public MainMenu() {
        instance = this;
        marketScreen = new ShopController(this);
        cashShopScreen = new PurchaseScreen(this);
        categoryScreen = new SysMenuPanel(this);
        rankingScreen = new RankingPanel(this);
        scrollOffset = 0;
        cursor = 0;
        state = 0;
    }

    public static MainMenu getInstance() {
        return instance;
    }

    public final void reset() {
        // Clears the key state held in GameCanvas so no key pressed before the reset is acted on
        // by the list.
        GameCanvas.lastAction = -1;
        GameCanvas.lastKeyCode = -1;
        GameCanvas.keyDown = false;
        confirmExit = false;
        pendingInfo = false;
        state = 0;
        // The array is allocated once and every icon is reloaded on each reset.
        if (menuIcons == null) menuIcons = new Image[menuLabels.length];
        menuIcons[0] = DrawUtil.loadImage("sysmenu/91");
        menuIcons[1] = DrawUtil.loadImage("usermenu/48");
        menuIcons[2] = DrawUtil.loadImage("sysmenu/18");
        menuIcons[3] = DrawUtil.loadImage("sysmenu/31");
        menuIcons[4] = DrawUtil.loadImage("usermenu/42");
        menuIcons[5] = DrawUtil.loadImage("usermenu/90");
        menuIcons[6] = DrawUtil.loadImage("usermenu/51");
        menuIcons[7] = DrawUtil.loadImage("sysmenu/30");
        menuIcons[8] = DrawUtil.loadImage("sysmenu/19");
        menuIcons[9] = DrawUtil.loadImage("usermenu/52");
    }

    /**
     * States 2 and 7 show an lcdui Form, so no repaint is requested for them. States without their
     * own update logic (0, 4, 5, 8, 9, 10) request a repaint on every tick.
     */
    public final void update() {
        if (state == 1) {
            marketScreen.processPending();
        } else if (state == 3) {
            cashShopScreen.update();
        } else if (state == 6) {
            rankingScreen.enterRanking();
        } else if (state != 2 && state != 7) {
            GameLoop.repaintNeeded = true;
        }
    }

    public final void handleKey(int key) {
        if (state == 1) {
            marketScreen.onKey(key);
        } else if (state == 0) {
            onKeyMenu(key);
        } else if (state == 2) {
            // recharge form is shown
        } else if (state == 6) {
            rankingScreen.onKey(key);
        } else if (state == 3) {
            cashShopScreen.handleKey(key);
        } else if (state == 4) {
            // Keys 5, 21 and 22 close the help text; 3 and 1 scroll it.
            if (key == 5 || key == 21 || key == 22) {
                state = 0;
            } else if (key == 3) {
                UiPanel.scrollTextUp();
            } else if (key == 1) {
                UiPanel.scrollTextDown();
            }
        } else if (state == 5) {
            categoryScreen.onKey(key);
        } else if (state == 7) {
            // options form runs on its own
        } else if (state == 9) {
            if (key == 5 || key == 21) {
                state = 0;
                try {
                    // platformRequest returning false means the request is handled at once; true
                    // means the MIDlet must exit first, so the game stops only in that case.
                    if (((MIDlet) GameLoop.midlet).platformRequest("http://fee.game.example")) {
                        GameLoop.running = false;
                    }
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (key == 22) {
                state = 0;
            }
        } else if (state == 10 && (key == 5 || key == 21)) {
            state = 0;
            try {
                if (GameLoop.midlet.platformRequest("http://wap.game.example")) {
                    GameLoop.running = false;
                }
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
        } else if (state == 10) {
            if (key == 22) {
                state = 0;
            }
        }
    }

    private void onKeyMenu(int key) {
        // An open dialog takes every key, so the cursor cannot move while the exit confirm or the
        // info box is up.
        if (confirmExit) {
            if (key == 5 || key == 21) {
                Music.stop();
                // Logout order: music stops, the server is told, HTTP is disabled for the role,
                // and only then are the flow and loop states changed.
                PacketBuilder.send2600(GameState2.getInstance().roleId);
                PacketBuilder.setHttpEnabled(false, GameState2.getInstance().roleId);
                GameFlowController.setState(14);
                GameLoop.setState(1);
                ScreenSize.needsRefresh = true;
                confirmExit = false;
            } else if (key == 22) {
                confirmExit = false;
            }
        } else if (pendingInfo) {
            if (UiPanel.handleKey(key)) {
                pendingInfo = false;
            }
        } else if (key == 5 || key == 21) {
            if (cursor == 0) {
                // Consignment and shop stay closed while InviteManager reports it is waiting; the
                // key is then ignored.
                if (!InviteManager.isWaiting()) switchState(1); // 寄售
            } else if (cursor == 1) {
                startChargeFlow(); // 在线冲点
            } else if (cursor == 2) { // 充卡
                StringBuffer confirm = new StringBuffer();
                confirm.append("长时间进行充卡操作，将导致游戏链接断开。不影响充值开币获得，重登录即可！");
                UiPanel.showConfirm(confirm.toString(), (byte) 0);
                // Only the confirm box is shown here; the URL is requested when the next confirm
                // key arrives in state 9.
                state = 9;
            } else if (cursor == 3) { // 推荐好友
                UiPanel.showMessageBox("此功能暂未开放", (byte) 0);
                pendingInfo = true;
            } else if (cursor == 4) { // 商店
                if (!InviteManager.isWaiting()) switchState(5);
            } else if (cursor == 5) { // 排行
                switchState(6);
            } else if (cursor == 6) { // 帮助
                state = 4;
                // The help file is read on first use and cached in helpText for later openings.
                if (helpText == null) helpText = TextResources.getInstance().readUtf16Text("txt/help.txt");
                UiPanel.showText("", helpText);
            } else if (cursor == 7) { // 设置
                switchState(7);
            } else if (cursor == 8) { // 官网
                StringBuffer confirm = new StringBuffer();
                confirm.append("长时间游览官网将导致游戏链接断开！");
                UiPanel.showConfirm(confirm.toString(), (byte) 0);
                state = 10;
            } else if (cursor == 9) { // 退出
                StringBuffer confirm = new StringBuffer();
                confirm.append("您确定要退出吗?");
                confirm.append("/m");
                confirm.append("开天Q传官网");
                confirm.append("/m");
                confirm.append("wap.game.example");
                UiPanel.showConfirm(confirm.toString(), (byte) 0);
                confirmExit = true;
            }
        } else if (key == 22) {
            // Leaving the list with key 22 returns to the scene recorded in
            // GameController.previousSceneId.
            GameController.setScene(GameController.previousSceneId);
        } else if (key == 3) { // UP
            // Example: cursor 3 with scrollOffset 3 moves to cursor 2, and scrollOffset drops to 2
            // so the row stays visible.
            if (cursor > 0) cursor--;
            if (scrollOffset > cursor) scrollOffset--;
        } else if (key == 1) { // DOWN
            // Example: cursor 2, offset 0 goes to cursor 3; 0 + 3 <= 3 so offset becomes 1,
            // showing rows 1 to 3. At cursor 9 neither value changes.
            if (cursor + 1 < menuLabels.length) cursor++;
            if (scrollOffset + VISIBLE_ROWS <= cursor) scrollOffset++;
        }
    }

    public final void paint(Graphics g) {
        if (state == 1) {
            marketScreen.paint(g);
        } else if (state == 0) {
            paintMenu(g, false);
        } else if (state == 2) {
            // recharge form draws itself
        } else if (state == 6) {
            rankingScreen.paint(g);
        } else if (state == 3) {
            cashShopScreen.paint(g);
        } else if (state == 4) {
            // Help (state 4) draws the list underneath, dims it with a full-screen translucent
            // rectangle, then draws the text.
            paintMenu(g, false);
            DrawUtil.drawTranslucentRect(g, 0, 0, ScreenSize.width, ScreenSize.height, 0, 150);
            UiPanel.drawText(g, false);
        } else if (state == 5) {
            categoryScreen.paint(g, false);
        } else if (state == 7) {
            // options form draws itself
        } else if (state == 9) {
            paintMenu(g, false);
            UiPanel.drawConfirm(g);
        } else if (state == 10) {
            paintMenu(g, false);
            UiPanel.drawConfirm(g);
        }
    }

    private void paintMenu(Graphics g, boolean frozen) {
        // The list is drawn first so any active dialog lands on top of it.
        UiPanel.drawImageListBoxed(g, scrollOffset, cursor, menuIcons, frozen);
        if (confirmExit) {
            UiPanel.drawConfirm(g);
        }
        if (pendingInfo) {
            UiPanel.drawMessageBox(g);
        }
    }

    public final void switchState(int newState) {
        // Clears the held key so the press that caused the switch is not replayed on the new
        // screen.
        GameCanvas.lastAction = -1;
        GameCanvas.lastKeyCode = -1;
        GameCanvas.keyDown = false;
        state = newState;
        if (state == 1) {
            marketScreen.loadImages();
        } else if (state == 3) {
            cashShopScreen.reset();
        } else if (state == 5) {
            categoryScreen.load();
        } else if (state == 6) {
            rankingScreen.open();
        } else if (state == 7) {
            // The Form is created once and rebuilt on every opening. It replaces the game canvas
            // on the display until its commandAction sets the display back.
            if (optionsForm == null) optionsForm = new OptionsForm(this);
            optionsForm.buildForm();
            GameCanvas.lastAction = -1;
            Tumo2MIDlet.display.setCurrent(optionsForm);
        } else if (state == 8) {
            if (inviteForm == null) inviteForm = new FriendInviteForm();
            inviteForm.buildForm();
            GameCanvas.lastAction = -1;
            Tumo2MIDlet.display.setCurrent(inviteForm);
        }
    }

    private void startChargeFlow() {
        // state becomes 2 before the recharge form is shown, so update and handleKey leave it
        // alone while it is up.
        switchState(2);
        RechargeForm.setMode((byte) 1);
        RechargeForm.getInstance().show();
    }
}
