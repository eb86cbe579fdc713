/*
 * Shows another player's profile: open sends a request for playerId, and update polls BattleInfo
 * each frame until the reply is ready. A zero result starts a three-frame load that frees the
 * equipment panel images and copies the viewed equipment into MenuController's shared slot fields.
 * A nonzero result shows a "player has left" box. In the select state keys open a slot or mount
 * description, a text info page, or go back to returnPage. paint chooses the waiting screen, the
 * message box or the panel from the same state byte.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen that waits for another player's data, loads it, then lets the user browse that player's
 * equipment slots. Player id, title and return page are static and must be set before open().
 */
public final class PlayFlow {
    private static final byte STATE_INFO = 0;
    private static final byte STATE_WAITING = 1;
    private static final byte STATE_LOADING = 2;
    private static final byte STATE_SELECT = 3;
    private static final byte STATE_DETAIL = 4;
    private static final byte STATE_LEFT = 5;
    /**
     * Size of the text, list and slot panels; the info tip is also placed from PANEL_HEIGHT.
     */
    private static final int PANEL_WIDTH = 132;
    private static final int PANEL_HEIGHT = 153;
    private static final int TITLE_OFFSET = 15;
    private ScreenManager screenManager;
    private byte state;
    /**
     * Counts update calls in STATE_LOADING; reset to 0 on entering that state.
     */
    private byte loadStep;
    /**
     * Static, so every PlayFlow shares these values and they keep their last setting across
     * openings.
     */
    private static int playerId = -1;
    private static String title = "";
    private static int returnPage = -1;

    public PlayFlow(ScreenManager screenManager) {
        this.screenManager = screenManager;
    }

    public final void open() {
        // The ready flag is cleared before the request so an earlier view's reply cannot end this
        // wait.
        BattleInfo.setViewReady(false);
        state = STATE_WAITING;
        DrawUtil.frameCount = 0;
        // Requests the data for playerId; while it is still -1 the request carries -1.
        PacketBuilder.send1504(GameState2.getInstance().roleId, playerId);
    }

    public final void update() {
        if (state == STATE_WAITING) {
            if (BattleInfo.isViewReady()) {
                // A nonzero result means the other player is gone; STATE_LEFT only accepts a
                // dismiss key.
                if (BattleInfo.getViewResult() == 0) {
                    loadStep = 0;
                    state = STATE_LOADING;
                    DrawUtil.frameCount = 0;
                    return;
                }
                UiPanel.showMessageBox("玩家已经离开", (byte) 2);
                state = STATE_LEFT;
                return;
            }
        } else if (state == STATE_LOADING) {
            // Example: the first loading update gives step 1 and does nothing, the second frees
            // the panel images, the third fills the slots and enters STATE_SELECT.
            loadStep++;
            if (loadStep == 2) {
                DrawHelper.releaseEquipPanel();
            } else if (loadStep == 3) {
                state = STATE_SELECT;
                // Slot count follows the equipment array length; index 8 below is handled apart
                // from the array.
                MenuController.equipSlots = BattleInfo.getViewEquips();
                MenuController.slotCount = MenuController.equipSlots.length;
                MenuController.resetCursor();
                // Selection starts on index 1, not 0.
                MenuController.selected = 1;
            }
        }
    }

    /**
     * Undoes the load step: the equipment is dropped and the images freed on frame 2 are reloaded.
     * Called only when leaving with key 22.
     */
    private static void finishLoad() {
        BattleInfo.clearView();
        DrawHelper.loadEquipPanel();
    }

    public final void onKey(int key) {
        if (state == STATE_INFO) {
            onKeyInfo(key);
        } else if (state == STATE_SELECT) {
            onKeySelect(key);
        } else if (state == STATE_DETAIL) {
            onKeyDetail(key);
        } else if (state == STATE_LEFT) {
            onKeyLeft(key);
        }
    }

    private void onKeyLeft(int key) {
        // Keys 5, 21 and 22 all leave; this path never released the panel images, so finishLoad is
        // not run.
        if (key == 5 || key == 21 || key == 22) {
            screenManager.clearScreen(20);
            screenManager.switchScreen(returnPage);
        }
    }

    private void onKeyDetail(int key) {
        // Any of 5, 21 or 22 returns to the slot view; 3 and 1 scroll the description list.
        if (key == 5 || key == 21 || key == 22) {
            state = STATE_SELECT;
        } else if (key == 3) {
            UiPanel.scrollListUp();
        } else if (key == 1) {
            UiPanel.scrollListDown();
        }
    }

    private void onKeySelect(int key) {
        if (key == 5 || key == 21) {
            byte index = MenuController.selected;
            // Index 8 is the mount slot: it opens only when a mount is present, sub kinds 0 and 1
            // use the pet description, and any other kind uses the creature description.
            if (index == 8) {
                if (BattleInfo.getViewHasMount() == 1) {
                    byte subKind = BattleInfo.getViewMountType();
                    StringBuffer description = (subKind == 0 || subKind == 1) ? PetGridView.describePet(BattleInfo.getViewPet(), subKind) : PetGridView.describeCreature(BattleInfo.getViewBeast());
                    UiPanel.showList(description.toString(), PANEL_WIDTH, PANEL_HEIGHT);
                    state = STATE_DETAIL;
                    return;
                }
                return;
            } else if (MenuController.equipSlots[index] != null && MenuController.equipSlots[index].itemId != 0) {
                StringBuffer description = UiPanel.buildItemDescription(TextCache.getText(MenuController.equipSlots[index].itemId), UiPanel.getItemName(MenuController.equipSlots[index].itemId), MenuController.equipSlots[index], false);
                UiPanel.showList(description.toString(), PANEL_WIDTH, PANEL_HEIGHT);
                state = STATE_DETAIL;
                return;
            } else {
                return;
            }
        }
        if (key == 22) {
            // Back from the slot view drops the viewed data and reloads the freed panel images
            // before returning to returnPage.
            finishLoad();
            screenManager.clearScreen(20);
            screenManager.switchScreen(returnPage);
            return;
        }
        if (key == 6) {
            StringBuffer heroInfo = BattleInfo.buildViewInfo();
            // The spouse line is added after the same "/m" separator that MainMenu uses between
            // confirm lines.
            heroInfo.append('/').append('m').append(UiPanel.formatSpouse(BattleInfo.getViewMarriage(), BattleInfo.getViewSpouseName()));
            UiPanel.showPagedText(title, heroInfo.toString(), PANEL_WIDTH, PANEL_HEIGHT, false);
            state = STATE_INFO;
            return;
        }
        // Any other key moves the cursor through navigate.
        MenuController.selected = MenuController.navigate(key, MenuController.selected);
    }

    private void onKeyInfo(int key) {
        // Every closing key returns to the slot view; 3 and 1 scroll the info text.
        if (key == 5 || key == 21) {
            state = STATE_SELECT;
        } else if (key == 22) {
            state = STATE_SELECT;
        } else if (key == 3) {
            UiPanel.scrollTextUp();
        } else if (key == 1) {
            UiPanel.scrollTextDown();
        }
    }

    public final void paint(Graphics graphics) {
        if (state == STATE_WAITING || state == STATE_LOADING) {
            UiPanel.drawWaitingScreen(graphics);
        } else if (state == STATE_LEFT) {
            UiPanel.drawMessageBox(graphics);
        } else {
            UiPanel.drawTopBanner(graphics);
            if (state == STATE_INFO) {
                UiPanel.drawTextPanel(graphics, false, 33, UiPanel.panelTop, PANEL_WIDTH, PANEL_HEIGHT);
            } else if (state == STATE_SELECT) {
                paintSelected(graphics);
            } else if (state == STATE_DETAIL) {
                paintDetail(graphics);
            }
        }
    }

    private static void paintDetail(Graphics graphics) {
        Item2 slot = MenuController.equipSlots[MenuController.selected];
        // Name color comes from the item in the selected slot.
        UiPanel.drawList(graphics, 33, UiPanel.panelTop, Item2.getNameColor(slot));
    }

    private static void paintSelected(Graphics graphics) {
        PetData pet = null;
        ItemInfo itemInfo = null;
        if (BattleInfo.getViewHasMount() == 1) {
            byte subKind = BattleInfo.getViewMountType();
            if (subKind == 0 || subKind == 1) {
                pet = BattleInfo.getViewPet();
            } else {
                itemInfo = BattleInfo.getViewBeast();
            }
        }
        // The clip is reset to the full screen on both sides of paintSlots, so the title and tip
        // use the whole screen whatever clip paintSlots leaves.
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        MenuController.paintSlots(graphics, 33, UiPanel.panelTop, pet, itemInfo);
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        // 16777215 is 0xFFFFFF, white.
        graphics.setColor(16777215);
        graphics.setFont(DrawUtil.getFont());
        graphics.drawString(title, 48, UiPanel.panelTop + TITLE_OFFSET, Graphics.TOP | Graphics.LEFT);
        // Tip y is panelTop + 153 - 15 - lineHeight + 2; for example panelTop 20 and lineHeight 14
        // give 146.
        UiPanel.drawTip(graphics, "1键资料", 70, ((UiPanel.panelTop + PANEL_HEIGHT) - TITLE_OFFSET) - UiPanel.getLineHeight() + 2, false);
    }

    /**
     * These setters only store values; open and the exits read them later.
     */
    public static void setPlayerId(int id) {
        playerId = id;
    }

    public static void setTitle(String str) {
        title = str;
    }

    public static void setReturnPage(int page) {
        returnPage = page;
    }
}
