/*
 * Lets a player pick a site for a wedding banquet and pay for it in item 4624, as a state machine
 * in the byte state: 0 lists sites, 1 shows a message and leaves on accept or back, 3 waits for
 * the site list, 4 asks for confirmation and 5 waits for the wedding result. start checks gender
 * and marriage state and either shows a refusal or requests the sites. update polls PlayerStatus
 * flags to leave states 3 and 5, while handleKey and render switch on the same state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WeddingMenu {
    private GameCanvas2 canvas;
    private byte state;
    private byte count = -1;
    private byte[] mapIds = null;
    private String[] mapNames = null;
    private static byte[] mapCosts = null;
    private byte selected;
    private byte scroll;

    public WeddingMenu(GameCanvas2 parent) {
        this.canvas = parent;
    }

    public final void start() {
        // selected stays -1 until loadMaps fills the list and sets it to 0.
        selected = -1;
        scroll = 0;
        DrawUtil.frameCount = 0;

        if (GameState2.getInstance().baseStats.gender == 2) {
            state = 1;
            UiPanel.showMessageBox("婚宴这种事情还是让男方去操办吧!", (byte) 1);
            return;
        }

        if (PlayerStatus.getMarriageState() == 1) {
            state = 3;
            // State 3 waits for PlayerStatus.isSitesReady in update; handleKey ignores keys in
            // states 3 and 5, so only the response moves on. The flag is cleared before the
            // request so that the answer to an earlier opening is not taken for this one.
            PlayerStatus.setSitesReady(false);
            PacketBuilder.send8F03(GameState2.getInstance().roleId);
        } else if (PlayerStatus.getMarriageState() == 2) {
            state = 1;
            UiPanel.showMessageBox("你们夫妇已办过婚宴,无须再次举办婚宴！", (byte) 1);
        } else {
            state = 1;
            UiPanel.showMessageBox("你没有结婚对象，无法为你举办婚宴", (byte) 1);
        }
    }

    private void loadMaps() {
        selected  = 0;
        scroll    = 0;
        // Navigation limits use count, while the empty check and the page arrows use
        // mapNames.length; mapCosts is static and shared by all instances.
        count     = PlayerStatus.getSiteCount();
        mapIds    = PlayerStatus.getSiteIds();
        mapNames  = PlayerStatus.getSiteNames();
        mapCosts  = PlayerStatus.getSiteCosts();
        if (mapNames.length <= 0) {
            state = 1;
            UiPanel.showMessageBox("无可用地图！", (byte) 1);
        } else {
            state = 0;
        }
    }

    public final void update() {
        if (state == 3) {
            if (PlayerStatus.isSitesReady()) {
                // A result of 1 means the spouse is offline; any other result loads the sites.
                if (PlayerStatus.getSitesResult() == 1) {
                    state = 1;
                    UiPanel.showMessageBox("你的配偶已下线，无法为你举办婚宴", (byte) 1);
                } else {
                    loadMaps();
                }
            }
        } else if (state == 5 && PlayerStatus.isWeddingReady()) {
            // The flag is consumed here; only a positive result closes the screen and returns to
            // screen 0.
            PlayerStatus.setWeddingReady(false);
            if (PlayerStatus.getWeddingResult() > 0) {
                canvas.clearScreen(32);
                canvas.enter(0);
                clearMaps();
            }
        }
    }

    public final void handleKey(int key) {
        switch (state) {
            case 0: handleKeyMap(key);   break;
            case 1: handleKeyMessage(key);  break;
            case 2: break;
            case 4: handleKeyConfirm(key); break;
        }
    }

    public final void render(Graphics g) {
        switch (state) {
            case 0: renderMapList(g);     break;
            case 1: renderMessage(g);        break;
            case 2: break;
            case 3: UiPanel.drawWaitingScreen(g); break;
            // The confirmation is drawn over the function menu alone, without the site list.
            case 4: canvas.functionMenu.paint(g, true); UiPanel.drawConfirm(g); break;
            case 5: UiPanel.drawWaitingScreen(g); break;
        }
    }

    private void renderMapList(Graphics g) {
        UiPanel.drawTopBanner(g);
        canvas.functionMenu.paint(g, true);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        if (count > 0) {
            int maxVisible = UiPanel.getMaxVisibleRows();
            UiPanel.drawPageArrows(g, 33, UiPanel.panelTop, 15, mapNames.length, scroll, maxVisible, UiPanel.getLineHeight());
            UiPanel.drawSelectList(g, mapNames, selected, scroll, 33);
        }
        UiPanel.drawFooterButtons(g);
    }

    private void handleKeyMap(int key) {
        if (key == 5 || key == 21) {
            state = 4;
            // The prompt quotes the selected site's name and its cost from mapCosts, the same
            // value tryStartWedding checks.
            UiPanel.showConfirmDialog(new StringBuffer()
                    .append("你想要在").append(mapNames[selected]).append("举办婚礼,这将需要消耗").append(mapCosts[selected]).append("个时空灵石,确定要在该地点举办婚宴?")
                    .toString(), "是", "否", (byte) 1);
        } else if (key == 22) {
            canvas.clearScreen(32);
            canvas.enter(0);
            clearMaps();
        } else if (key == 3) {
            if (selected > 0) {
                selected--;
                // Scrolls one row up when the selection moves above the window.
                if (selected < scroll) scroll--;
            }
        } else if (key == 1) {
            if (selected < count - 1) {
                selected++;
                // Keeps the selection on the window's last row: with 5 visible rows, moving from 4
                // to 5 gives 6 > 5, so scroll becomes 1.
                if (selected + 1 > scroll + UiPanel.getMaxVisibleRows()) {
                    scroll = (byte)(selected + 1 - UiPanel.getMaxVisibleRows());
                }
            }
        }
    }

    private void handleKeyMessage(int key) {
        if (key == 21 || key == 5 || key == 22) {
            // Every exit clears the screen, enters screen 0 and drops the site arrays.
            canvas.clearScreen(32);
            canvas.enter(0);
            clearMaps();
        }
    }

    private void handleKeyConfirm(int key) {
        if (key == 21 || key == 5) {
            tryStartWedding();
        } else if (key == 22) {
            state = 0;
        }
    }

    private void renderMessage(Graphics g) {
        canvas.functionMenu.paint(g, true);
        UiPanel.drawMessageBox(g);
    }

    private void clearMaps() {
        mapIds    = null;
        mapNames  = null;
    }

    private void tryStartWedding() {
        GameState2 gs = GameState2.getInstance();
        // The player must hold at least the site's cost of item 4624: a cost of 3 with 2 held
        // shows the shortage message, which then leaves the screen.
        if (gs.countItem((short)4624) >= mapCosts[selected]) {
            DrawUtil.frameCount = 0;
            // The result flag is cleared before the request so update waits for this answer; the
            // site is sent by its id, not its list index.
            PlayerStatus.setWeddingReady(false);
            PacketBuilder.send8F05(gs.roleId, mapIds[selected]);
            state = 5;
        } else {
            state = 1;
            UiPanel.showMessageBox("你没有足够的时空灵石，无法为你举办婚姻！", (byte) 1);
        }
    }
}
