/*
 * Drives a shop: it asks the server for an item list, lets the player browse and inspect items,
 * and buys the selected one. State 6 sends the list request and 5 waits for it; 0 is browsing, 1
 * is the detail view, 2 is quantity entry, 3 waits for the buy reply, 4 shows a result and 7 shows
 * a server error. Item data, reply flags and balance live in SessionData, and the cursor lives in
 * ItemGrid. Leaving sets the host's state to 5.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PurchaseScreen {
    /**
     * Its categoryScreen is painted behind this screen, and its state is set to 5 to leave the
     * shop.
     */
    private MainMenu host;
    /**
     * Starts at 5 in the constructor, so nothing is requested until reset moves it to 6.
     */
    private int state;
    /**
     * Indexed by the purchase result code from SessionData.getBuyResult(); entry 0 gets the cost
     * appended, and entry 1 is also shown locally when funds are short.
     */
    private static final String[] messages = {
            "购买成功，花费开天币*", "开天币不够", "背包已满", "无此物品", "扣除开天币失败"
    };

    public PurchaseScreen(MainMenu host) {
        this.host = host;
        this.state = 5;
    }

    /**
     * State 6 makes the next update lay out the grid and send the list request.
     */
    public final void reset() {
        this.state = 6;
        DrawUtil.frameCount = 0;
    }

    private static void resetSession() {
        SessionData.reset();
    }

    public final void update() {
        if (this.state == 6) {
            ItemGrid.initLayout();
            this.state = 5;
            DrawUtil.frameCount = 0;
            SessionData.setShopReady(false);
            // The ready flag is cleared before the request so a stale flag from an earlier reply
            // cannot be mistaken for this list.
            PacketBuilder.send2804(GameState2.getInstance().roleId, SysMenuPanel.getLastChoice());
        } else if (this.state == 5 && SessionData.isShopReady()) {
            // A result of 0 opens browsing at the first item with the grid sized to the list; any
            // other result moves to error state 7.
            if (SessionData.getShopResult() == 0) {
                // The grid is sized to the received entries before browsing starts; a result other
                // than 0 is treated as a server failure.
                ItemGrid.adjustSelection(true, SessionData.getShopItems().length);
                this.state = 0;
                ItemGrid.setScrollIndex(0);
                ItemGrid.setSelectedIndex((byte) 0);
            } else {
                UiPanel.showMessageBox("服务器异常，暂不能提供服务", (byte) 0);
                this.state = 7;
            }
        }

        // Checked separately from the list states above, so a buy reply is handled in the same
        // update call that sees it.
        if (this.state == 3 && SessionData.isBuyReady()) {
            byte result = SessionData.getBuyResult();
            StringBuffer text = new StringBuffer();
            // Codes outside 0 to 4, negative ones included, get the generic error text instead of
            // indexing past the table.
            if (result < messages.length && result >= 0) {
                text.append(messages[result]);
            } else {
                text.append("意外错误");
            }

            // Uses the current grid selection, which cannot change during state 3 because
            // handleKey ignores keys then.
            Item2 item = SessionData.getShopItems()[ItemGrid.getSelectedIndex()];
            if (result == 0) {
                GameState2.getInstance().addItem(item);
                // Example: a stackable item with count 3 and price 20 costs 60; a non-stackable
                // one costs its price. The cost is subtracted from the local balance and appended
                // to the success text.
                int cost = item.isStackable() ? item.count * item.price : item.price;
                SessionData.setBalance(SessionData.getBalance() - cost);
                text.append(cost);
            }

            UiPanel.showMessageBox(text.toString(), (byte) 0);
            this.state = 4;
        }
    }

    /**
     * Does nothing on an empty list, so the screen stays in the list state.
     */
    private void showItemDetail() {
        if (SessionData.getShopItems().length > 0) {
            Item2 item = SessionData.getShopItems()[ItemGrid.getSelectedIndex()];
            short itemId = item.itemId;
            StringBuffer description = UiPanel.buildItemDescription(TextCache.getText(itemId),
                    UiPanel.getItemName(itemId), item, false, true);
            // The 132 by 153 area matches the white panel that drawItemDetail draws.
            UiPanel.showList(description.toString(), 132, 153 - UiPanel.getLineHeight());
            this.state = 1;
        }
    }

    public final void handleKey(int key) {
        if (this.state == 0) {
            this.handleListKey(key);
        } else if (this.state == 1) {
            this.handleDetailKey(key);
        } else if (this.state == 2) {
            this.handleQuantityKey(key);
        } else if (this.state == 4) {
            this.handleResultKey(key);
        } else if (this.state == 7) {
            this.handleErrorKey(key);
        }

    }

    private void handleListKey(int key) {
        if (key == 5 || key == '\u0015') {
            this.showItemDetail();
        } else if (key == '\u0016') {
            // Key 22 discards the shop session before handing control back to the host.
            resetSession();
            this.host.state = 5;
        } else {
            ItemGrid.moveCursor(key, SessionData.getShopItems().length);
        }
    }

    private void handleDetailKey(int key) {
        if (key != 5 && key != '\u0015' && key != '\u0016') {
            // Key 6 starts a purchase. Items priced above the balance are refused locally;
            // non-stackable items are bought at once, and stackable ones open quantity entry
            // starting at 1.
            if (key == 6) {
                Item2 item = SessionData.getShopItems()[ItemGrid.getSelectedIndex()];
                if (item.price > SessionData.getBalance()) {
                    UiPanel.showMessageBox(messages[1], (byte) 0);
                    this.state = 4;
                } else if (!item.isStackable()) {
                    this.requestPurchase((byte) 0);
                } else {
                    this.state = 2;
                    UiPanel.setInputValue(1);
                }
            } else if (key == 3) {
                UiPanel.scrollListUp();
            } else if (key == 1) {
                UiPanel.scrollListDown();
            }
        } else {
            this.state = 0;
        }

    }

    // A quantity of 0 keeps the item's own count.
    private void requestPurchase(byte quantity) {
        // State 3 and the cleared flag are set before the send so update waits for this reply.
        this.state = 3;
        DrawUtil.frameCount = 0;
        SessionData.setBuyReady(false);
        int cityId = GameState2.getInstance().roleId;
        Item2 item = SessionData.getShopItems()[ItemGrid.getSelectedIndex()];
        if (quantity != 0) {
            // Writes the quantity into the shop's own item object, which is the count update later
            // uses to work out the cost.
            item.count = quantity;
        }

        PacketBuilder.send2800(cityId, SysMenuPanel.getLastChoice(), item);
    }

    private void handleQuantityKey(int key) {
        // Key 21 confirms. A quantity of 0 is ignored and leaves the input open; otherwise the
        // total is checked against the balance. Example: price 30 × 4 = 120 against a balance of
        // 100 shows the shortage message.
        if (key == 21) {
            byte quantity;
            if ((quantity = (byte) UiPanel.getInputValue()) != 0) {
                Item2 item = SessionData.getShopItems()[ItemGrid.getSelectedIndex()];
                if (item.price * quantity > SessionData.getBalance()) {
                    UiPanel.showMessageBox(messages[1], (byte) 0);
                    this.state = 4;
                } else {
                    this.requestPurchase(quantity);
                }
            }
        } else if (key == 22) {
            // Key 22 deletes a digit; when there is none left to delete it returns to the detail
            // view.
            if (!UiPanel.deleteInputDigit()) {
                this.showItemDetail();
            }
        } else {
            int keyCode;
            // Only raw key codes 48 to 57, the characters '0' to '9', add a digit, which is the
            // code minus 48.
            if (key != -1 && (keyCode = GameCanvas.lastKeyCode) >= 48 & keyCode <= 57) {
                UiPanel.appendInputDigit(keyCode - 48);
            }
        }

    }

    private void handleResultKey(int key) {
        // Keys 5, 21 and 22 all return to the list; 3 and 1 scroll a long message.
        if (key != 5 && key != '\u0015') {
            if (key == 22) {
                this.state = 0;
            } else if (key == 3) {
                UiPanel.scrollMsgUp();
            } else if (key == 1) {
                UiPanel.scrollMsgDown();
            }
        } else {
            this.state = 0;
        }

    }

    private void handleErrorKey(int key) {
        if (key != 5 && key != '\u0015' && key != '\u0016') {
            if (key == 3) {
                UiPanel.scrollMsgUp();
            } else if (key == 1) {
                UiPanel.scrollMsgDown();
            }
        } else {
            // Closing the error leaves the shop entirely, because no list was received.
            this.host.state = 5;
            this.state = 0;
        }

    }

    public final void paint(Graphics graphics) {
        // States 6 and 5 both show the waiting screen while the list is being fetched.
        if (this.state != 6 && this.state != 5) {
            if (this.state == 3) {
                UiPanel.drawWaitingScreen(graphics);
            } else if (this.state == 0) {
                this.drawItemList(graphics);
                UiPanel.drawFooterButtons(graphics);
            } else if (this.state == 1) {
                this.drawItemDetail(graphics);
            } else if (this.state == 2) {
                this.drawItemDetail(graphics);
                UiPanel.drawNumberInput(graphics, UiPanel.contentLeft);
            } else if (this.state == 4) {
                this.drawItemList(graphics);
                UiPanel.drawMessageBox(graphics);
            } else if (this.state == 7) {
                this.host.categoryScreen.paint(graphics, true);
                UiPanel.drawMessageBox(graphics);
            }
        } else {
            UiPanel.drawWaitingScreen(graphics);
        }

    }

    private void drawItemList(Graphics graphics) {
        UiPanel.drawBottomBanner(graphics);
        this.host.categoryScreen.paint(graphics, true);
        int left = UiPanel.contentLeft;
        int top = UiPanel.panelTop;
        Item2[] entries = SessionData.getShopItems();
        ItemGrid.draw(graphics, left, top, entries.length, entries, true);
        UiPanel.drawFooterButtons(graphics);
    }

    private void drawItemDetail(Graphics graphics) {
        UiPanel.drawBottomBanner(graphics);
        this.host.categoryScreen.paint(graphics, true);
        UiPanel.drawListWhite(graphics, UiPanel.contentLeft, UiPanel.panelTop, 132, 153);
        // The tip is centred horizontally in the 132-wide panel and sits one line height plus 15
        // above the bottom of the 153-high panel.
        UiPanel.drawTip(graphics, "1键购买", UiPanel.contentLeft + 66, UiPanel.panelTop + 153 - 15 - UiPanel.getLineHeight());
    }
}
