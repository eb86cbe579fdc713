package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Player-to-player trade window (screen 15), opened on both sides once a trade invitation is
 * accepted. Each side puts bag items and money into its offer and submits it (0x1100); the
 * partner's offer arrives in SessionState (0x1102). After both offers are known each side confirms
 * or cancels (0x1103); the partner's answer (0x1105) and the end of the trade (0x1106) close the
 * window. state 0 shows both offers, 1 picks bag items, 2 enters the money, 3 asks before
 * cancelling, 4 shows the closing message.
 */
public final class RankScreen {
    /**
     * Level of the 0x1103 request: 0 confirms the trade, 1 cancels it.
     */
    private static final byte CONFIRM = 0;
    private static final byte CANCEL = 1;
    private ScreenManager screen;
    private byte state;
    /**
     * Bag indexes of the items in the own offer, in the order they were put in.
     */
    private int[] offer;
    private int offerCount;
    private int money;
    private boolean submitted;
    private boolean confirmed;
    private boolean partnerConfirmed;
    private boolean partnerShown;

    public RankScreen(ScreenManager screenManager) {
        this.screen = screenManager;
        // Sized to the bag. toggleOffer never stores a bag index twice, so offerCount cannot pass
        // the bag's length.
        this.offer = new int[GameState2.getInstance().bagItems.length];
    }

    /**
     * Starts an empty offer. The partner's offer is not cleared here, because it may arrive before
     * this side's window opens; close() clears it when the trade ends.
     */
    public final void reset() {
        this.state = 0;
        this.offerCount = 0;
        this.money = 0;
        this.submitted = false;
        this.confirmed = false;
        this.partnerConfirmed = false;
        // True when the partner's offer has already arrived. showOffers below writes it in, so
        // update() has nothing more to show for it.
        this.partnerShown = SessionState.isOfferReceived();
        showOffers();
    }

    private boolean isOffered(int bagIndex) {
        for (int i = 0; i < this.offerCount; i++) {
            if (this.offer[i] == bagIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a bag index to the offer, or removes it if it is already there, closing the gap so the
     * rest keep their order.
     */
    private void toggleOffer(int bagIndex) {
        for (int i = 0; i < this.offerCount; i++) {
            if (this.offer[i] == bagIndex) {
                this.offerCount--;
                // offerCount is already one less here, so this moves the offerCount - i entries
                // after i. Example: [4, 7, 9] with 7 toggled gives [4, 9] and offerCount 2.
                System.arraycopy(this.offer, i + 1, this.offer, i, this.offerCount - i);
                return;
            }
        }
        this.offer[this.offerCount++] = bagIndex;
    }

    private static void appendItem(StringBuffer text, Item2 item) {
        text.append("/m ");
        text.append(UiPanel.getItemName(item.itemId));
        if (item.isStackable()) {
            text.append("*").append(item.count);
        }
    }

    /**
     * Writes both offers and the state of the trade into the scrolling list of state 0.
     */
    private void showOffers() {
        GameState2 gs = GameState2.getInstance();
        StringBuffer text = new StringBuffer();
        text.append("交易对象:").append(InviteManager.getTargetName());
        text.append("/m我方金钱:").append(UiPanel.formatMoney(this.money));
        text.append("/m我方物品:");
        if (this.offerCount == 0) {
            text.append("无");
        }
        for (int i = 0; i < this.offerCount; i++) {
            appendItem(text, gs.bagItems[this.offer[i]]);
        }
        if (SessionState.isOfferReceived()) {
            Item2[] items = SessionState.getPartnerItems();
            text.append("/m对方金钱:").append(UiPanel.formatMoney(SessionState.getPartnerMoney()));
            text.append("/m对方物品:");
            if (items == null || items.length == 0) {
                text.append("无");
            } else {
                for (int i = 0; i < items.length; i++) {
                    appendItem(text, items[i]);
                }
            }
        } else {
            text.append("/m对方尚未放入物品");
        }
        text.append("/m");
        if (this.confirmed) {
            text.append("已确认交易,等待对方确认");
        } else if (this.partnerConfirmed) {
            text.append("对方已确认交易");
        } else if (this.submitted) {
            text.append("已放入,等待对方");
        }
        UiPanel.showList(text.toString(), 132, 153 - UiPanel.getLineHeight());
    }

    /**
     * Polled in every state, so a partner who cancels or a trade that ends closes the window
     * whatever this side is doing.
     */
    public final void update() {
        GameLoop.repaintNeeded = true;
        // While the closing message is up, no flag is read; close() clears whatever is still set.
        if (this.state == 4) {
            return;
        }
        // The trade's end is checked before the partner's answer. Each flag is cleared as it is
        // read, so each message box is raised once.
        if (SessionState.isTradeEnded()) {
            SessionState.setTradeEnded(false);
            // Only result 0 moves goods and money in the local bag; a failed trade leaves them as
            // they were.
            if (SessionState.getTradeResult() == 0) {
                finishTrade();
                UiPanel.showMessageBox("交易成功", (byte) 1);
            } else {
                UiPanel.showMessageBox("交易失败", (byte) 1);
            }
            this.state = 4;
        } else if (SessionState.isPartnerAnswered()) {
            SessionState.setPartnerAnswered(false);
            if (SessionState.getPartnerAnswer() == 0) {
                this.partnerConfirmed = true;
                showOffers();
            } else {
                UiPanel.showMessageBox("对方取消了交易", (byte) 1);
                this.state = 4;
            }
        } else if (SessionState.isOfferReceived() && this.state == 0 && !this.partnerShown) {
            this.partnerShown = true;
            showOffers();
        }
    }

    /**
     * Moves the goods in the local bag and money once the server reports the trade done: the own
     * offer leaves the bag, the partner's items come in, and the money changes by the difference.
     */
    private void finishTrade() {
        GameState2 gs = GameState2.getInstance();
        // Every offered slot is emptied before compactBag, because compacting moves items to other
        // positions. The indexes still in offer would then name the wrong items.
        for (int i = 0; i < this.offerCount; i++) {
            Item2 item = gs.bagItems[this.offer[i]];
            gs.consumeItem(this.offer[i], item.count);
        }
        gs.compactBag();
        Item2[] items = SessionState.getPartnerItems();
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                gs.addItem(items[i]);
            }
        }
        // The own money leaves and the partner's comes in. Example: the partner offers 300 and
        // this side 100, so money rises by 200.
        gs.currentStats.addMoney(SessionState.getPartnerMoney() - this.money);
    }

    private void close() {
        // Clears everything the partner's side left in SessionState, so the next trade window does
        // not start with a stale offer, answer or end.
        SessionState.setOfferReceived(false);
        SessionState.clearPartnerItems();
        SessionState.setPartnerAnswered(false);
        SessionState.setTradeEnded(false);
        this.screen.clearScreen(15);
        GameController.setScene(1);
    }

    public final void handleKey(int key) {
        if (this.state == 0) {
            handleMainKey(key);
        } else if (this.state == 1) {
            int bagCount = GameState2.getInstance().bagCount;
            if (key == 5 || key == 21) {
                // A negative selection means no cell is under the cursor.
                if (UiPanel.getGridSelected() >= 0) {
                    toggleOffer(UiPanel.getGridSelected());
                }
            } else if (key == 22) {
                showOffers();
                this.state = 0;
            } else {
                UiPanel.moveGridCursor(key, bagCount);
            }
        } else if (this.state == 2) {
            handleMoneyKey(key);
        } else if (this.state == 3) {
            if (key == 5 || key == 21) {
                // The window closes at once; no reply to the cancel is waited for.
                PacketBuilder.send1103(GameState2.getInstance().roleId, CANCEL);
                close();
            } else if (key == 22) {
                this.state = 0;
            }
        } else if (this.state == 4) {
            if (UiPanel.handleKey(key)) {
                close();
            }
        }
    }

    /**
     * Before submitting, key 1 picks items and key 3 enters money; select submits the offer, and
     * once both offers are known it confirms the trade. Back asks before cancelling.
     */
    private void handleMainKey(int key) {
        GameState2 gs = GameState2.getInstance();
        if (key == 5 || key == 21) {
            if (!this.submitted) {
                // The offer is sent only once. After submitted is set, the item and money keys no
                // longer open their states. Bag indexes go out as bytes.
                byte[] slots = new byte[this.offerCount];
                Item2[] items = new Item2[this.offerCount];
                for (int i = 0; i < this.offerCount; i++) {
                    slots[i] = (byte) this.offer[i];
                    items[i] = gs.bagItems[this.offer[i]].copy();
                }
                PacketBuilder.send1100(gs.roleId, this.money, (byte) this.offerCount, slots, items);
                this.submitted = true;
                showOffers();
            } else if (SessionState.isOfferReceived() && !this.confirmed) {
                PacketBuilder.send1103(gs.roleId, CONFIRM);
                this.confirmed = true;
                showOffers();
            }
        } else if (key == 22) {
            UiPanel.showConfirm("确定取消交易吗？", (byte) 1);
            this.state = 3;
        } else if (key == 6 && !this.submitted) {
            UiPanel.initGrid();
            UiPanel.setGridCursor(true, gs.bagCount);
            this.state = 1;
        } else if (key == 8 && !this.submitted) {
            this.state = 2;
        } else if (key == 3) {
            UiPanel.scrollListUp();
        } else if (key == 1) {
            UiPanel.scrollListDown();
        }
    }

    /**
     * Digit keys append to the amount, which cannot pass the player's own money; back deletes the
     * last digit and, with nothing left to delete, leaves the entry like select does.
     */
    private void handleMoneyKey(int key) {
        if (key == 5 || key == 21) {
            showOffers();
            this.state = 0;
        } else if (key == 22) {
            if (this.money == 0) {
                showOffers();
                this.state = 0;
            } else {
                // Drops the last digit: 1234 becomes 123.
                this.money /= 10;
            }
        } else if (key != -1) {
            // key is the mapped action; the digit is read from the raw key code.
            int keyCode = GameCanvas.lastKeyCode;
            if (keyCode >= Canvas.KEY_NUM0 & keyCode <= Canvas.KEY_NUM9) {
                int own = GameState2.getInstance().currentStats.money;
                // Computed as long so money * 10 cannot overflow int before the cap. Example: with
                // 500 owned, an entry of 45 plus 9 gives 459, and another 9 gives 4599, capped to
                // 500.
                long value = (long) this.money * 10 + (keyCode - Canvas.KEY_NUM0);
                this.money = value > own ? own : (int) value;
            }
        }
    }

    public final void paint(Graphics g) {
        UiPanel.drawTopBanner(g);
        if (this.state == 1) {
            GameState2 gs = GameState2.getInstance();
            UiPanel.drawItemGrid(g, 33, UiPanel.panelTop, gs.bagCount, gs.bagItems.length, gs.bagItems, false, (byte) 0, true);
            int selected = UiPanel.getGridSelected();
            // The tip tells whether select would put the highlighted item in or take it out.
            String tip = selected >= 0 && isOffered(selected) ? "5键取出" : "5键放入";
            UiPanel.drawTip(g, new StringBuffer(tip).append(" 已选").append(this.offerCount).toString(), 99, UiPanel.panelTop + 153 - 15 - UiPanel.getLineHeight());
        } else {
            UiPanel.drawListWhite(g, 33, UiPanel.panelTop, 132, 153);
            String tip;
            if (!this.submitted) {
                tip = "1键物品,3键金钱";
            } else if (!this.confirmed && SessionState.isOfferReceived()) {
                tip = "5键确认交易";
            } else {
                tip = "等待对方";
            }
            UiPanel.drawTip(g, tip, 99, UiPanel.panelTop + 153 - 15 - UiPanel.getLineHeight());
            if (this.state == 2) {
                paintMoneyEntry(g);
            } else if (this.state == 3) {
                UiPanel.drawConfirm(g);
            } else if (this.state == 4) {
                UiPanel.drawMessageBox(g);
            }
        }
        UiPanel.drawFooterButtons(g);
    }

    private void paintMoneyEntry(Graphics g) {
        int lineHeight = UiPanel.getLineHeight();
        // Centres the two-line entry in the 153-pixel panel. With a line height of 16, (153 - 32)
        // >> 1 = 60 below panelTop.
        int y = UiPanel.panelTop + (153 - 2 * lineHeight >> 1);
        UiPanel.drawFrame(g, 49, y, 100, 2 * lineHeight + 2);
        g.setFont(DrawUtil.getFont());
        g.setColor(16777215);
        g.drawString("输入金钱:", 51, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(UiPanel.formatMoney(this.money), 51, y + lineHeight + 2, Graphics.TOP | Graphics.LEFT);
    }
}
