/*
 * Runs a shop purchase flow as a step machine over the panel view. Step 5 waits for the stock list
 * requested in reset, 0 browses the item grid, 1 shows the selected item's details, 2 takes a
 * quantity for stackable items, 3 waits for a purchase result and 4 shows a result message. update
 * moves from 5 to 0 when EquipUpgradeData reports the list ready, and from 3 to 4 when a result
 * arrives. handleKey and render dispatch on the same step. Stock, list count and results come from
 * EquipUpgradeData, while the grid cursor, number input and message box live in UiPanel.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PurchaseMenu {
    private GameCanvas2 parent;
    private int           step;

    /**
     * Indexed by result code in update, where entry 0 is followed by the formatted total. purchase
     * uses entries 1 and 2 for its own money and bag checks.
     */
    private static final String[] messages = {
            "\u8d2d\u4e70\u5b8c\u6bd5\uff0c\u82b1\u8d39", "\u94b1\u4e0d\u591f", "\u5305\u88f9\u5df2\u6ee1", "\u65e0\u6b64\u7269\u54c1"
    };

    public PurchaseMenu(GameCanvas2 panel) {
        this.parent = panel;
        this.step   = 5;                                  // waiting for the stock list
    }

    /**
     * The list-ready flag is cleared before the stock request for the selected NPC goes out, so
     * update waits for the new list.
     */
    public final void reset() {
        step = 5;
        DrawUtil.frameCount = 0;
        EquipUpgradeData.setListReady(false);
        PacketBuilder.send8504(GameState2.getInstance().roleId, GameCanvas2.getSelectedNpc());
        UiPanel.initGrid();
    }

    private static void clearPending() {
        EquipUpgradeData.clearResult();
    }

    public final void update() {
        // The selection starts at 0, or at -1 when the stock is empty.
        if (step == 5 && EquipUpgradeData.isListReady()) {
            step = 0;
            UiPanel.setGridScroll(0);
            UiPanel.setGridSelected((byte) (EquipUpgradeData.getListCount() > 0 ? 0 : -1));
        }
        if (step == 3 && EquipUpgradeData.isResultReady()) {
            byte result = EquipUpgradeData.getResultCode();
            StringBuffer message = new StringBuffer();
            // Codes outside the table get a generic message instead.
            if (result < messages.length && result >= 0) {
                message.append(messages[result]);
            } else {
                message.append("\u610f\u5916\u9519\u8bef");
            }
            Item2 item = EquipUpgradeData.getStockItem(UiPanel.getGridSelected());
            if (result == 0) {
                GameState2.getInstance().addItem(item);
                // The total is count times price for stackable items and the unit price otherwise;
                // for example, 3 at 50 costs 150.
                int total = item.isStackable() ? item.count * item.price : item.price;
                GameState2.getInstance().currentStats.addMoney(-total);
                message.append(UiPanel.formatMoney(total));
            }
            UiPanel.showMessageBox(message.toString(), (byte) 1);
            step = 4;                               // result page
        }
    }

    public final void render(Graphics graphics) {
        // Steps 5 and 3 both show only the waiting screen.
        if (step == 5) {
            UiPanel.drawWaitingScreen(graphics);
            return;
        }
        if (step == 3) {
            UiPanel.drawWaitingScreen(graphics);
            return;
        }
        if (step == 0) {                                  // catalogue
            drawMain(graphics);
            UiPanel.drawFooterButtons(graphics);
            return;
        }
        if (step == 1) {                                  // single-item row + tip
            drawConfirm(graphics);
            return;
        }
        if (step == 2) {                                  // quantity input
            drawConfirm(graphics);
            UiPanel.drawNumberInput(graphics, 33);
            return;
        }
        if (step == 4) {                                  // result page
            drawMain(graphics);
            UiPanel.drawMessageBox(graphics);
        }
    }

    // Sends the purchase packet for the selected item; quantity 0 leaves count unchanged.
    private void purchase(byte quantity) {
        // Every path through purchase ends at step 4 with a message box. The money and bag checks
        // stop before anything is sent. When both pass, the request is sent and the item and cost
        // are applied locally.
        step = 3;
        DrawUtil.frameCount = 0;
        EquipUpgradeData.setResultReady(false);
        int roleId = GameState2.getInstance().roleId;
        Item2 item = EquipUpgradeData.getStockItem(UiPanel.getGridSelected());
        if (quantity != 0) {
            item.count = quantity;
        }
        // freeFlag is 1 for a zero-price item. Its total is then 0, so the money check always
        // passes.
        byte freeFlag = (byte) (item.price == 0 ? 1 : 0);
        int total = item.isStackable() ? item.count * item.price : item.price;
        if (GameState2.getInstance().currentStats.money < total) {
            UiPanel.showMessageBox(messages[1], (byte) 1);
            step = 4;
            return;
        }
        if (GameState2.getInstance().isBagFull(item)) {
            UiPanel.showMessageBox(messages[2], (byte) 1);
            step = 4;
            return;
        }
        PacketBuilder.send8500(roleId, GameCanvas2.getSelectedNpc(), freeFlag, item);
        String result = messages[0];
        GameState2.getInstance().addItem(item);
        GameState2.getInstance().currentStats.addMoney(-total);
        UiPanel.showMessageBox(new StringBuffer(String.valueOf(result)).append(UiPanel.formatMoney(total)).toString(), (byte) 1);
        step = 4;
    }

    public final void handleKey(int key) {
        if (step == 0) {
            handleMainKey(key);
            return;
        }
        if (step == 1) {
            handleConfirmKey(key);
            return;
        }
        if (step == 2) {
            handleQuantityKey(key);
            return;
        }
        if (step == 4) {
            handleResultKey(key);
        }
    }

    private void handleMainKey(int key) {
        // Keys 5 and 21 open details for a non-empty list, and 22 leaves the shop for panel mode
        // 3. Other keys move the grid cursor over the listed items.
        if (key != 5 && key != 21) {                      // fire / left softkey
            if (key == 22) {                              // back
                clearPending();
                parent.clearScreen(8);
                parent.enter(3);
                return;
            }
            if (EquipUpgradeData.getListCount() > 0) {
                UiPanel.moveGridCursor(key, EquipUpgradeData.getListCount());
            }
            return;
        }
        if (EquipUpgradeData.getListCount() > 0) {
            showDetails();
        }
    }

    private void handleConfirmKey(int key) {
        // Keys 5, 21 and 22 all return to the catalogue. Key 6 buys at once, or for stackable
        // items moves to quantity entry starting at 1.
        if (key != 5 && key != 21 && key != 22) {
            if (key == 6) {                               // buy directly, or ask for a quantity for stackable items
                if (!EquipUpgradeData.getStockItem(UiPanel.getGridSelected()).isStackable()) {
                    purchase((byte) 0);
                    return;
                }
                step = 2;
                UiPanel.setInputValue(1);
                return;
            }
            if (key == 3) {
                UiPanel.scrollListUp();
                return;
            }
            if (key == 1) {
                UiPanel.scrollListDown();
            }
            return;
        }
        step = 0;
    }

    private void handleQuantityKey(int key) {
        // Back deletes a digit, and when deleteInputDigit returns false the details page is shown
        // again. A number key appends its digit, taken from the raw key code minus KEY_NUM0.
        if (key != 21 && key != 5) {                      // confirm / fire
            if (key == 22) {                              // back: delete digit / cancel
                if (!UiPanel.deleteInputDigit()) {
                    showDetails();
                    return;
                }
            } else {
                int keyCode;
                if (key != -1 && (keyCode = GameCanvas.lastKeyCode) >= Canvas.KEY_NUM0 & keyCode <= Canvas.KEY_NUM9) {
                    UiPanel.appendInputDigit(keyCode - Canvas.KEY_NUM0);
                }
            }
        } else {
            byte amount;
            // The entry holds two digits at most, so the byte cast keeps the quantity; a quantity
            // of 0 does nothing.
            if ((amount = (byte) UiPanel.getInputValue()) != 0) {
                purchase(amount);
                return;
            }
        }
    }

    private void handleResultKey(int key) {
        // The flow returns to the catalogue once UiPanel reports the message box handled.
        if (UiPanel.handleKey(key)) {
            step = 0;
        }
    }

    private void drawMain(Graphics graphics) {
        UiPanel.drawTopBanner(graphics);
        parent.functionMenu.paint(graphics, true);
        UiPanel.drawItemGrid(graphics, 33, UiPanel.panelTop, EquipUpgradeData.getListCount(), 10000, EquipUpgradeData.getStock(), true, (byte) 1, false);
        UiPanel.drawFooterButtons(graphics);
    }

    private void drawConfirm(Graphics graphics) {
        UiPanel.drawTopBanner(graphics);
        parent.functionMenu.paint(graphics, true);
        Item2 item = EquipUpgradeData.getStockItem(UiPanel.getGridSelected());
        UiPanel.drawList(graphics, 33, UiPanel.panelTop, Item2.getNameColor(item));
        // The tip sits 15 pixels plus one line height above the bottom of a 153-pixel panel
        // starting at panelTop.
        UiPanel.drawTip(graphics, "1\u952e\u8d2d\u4e70", 99, UiPanel.panelTop + 153 - 15 - UiPanel.getLineHeight());
    }

    private void showDetails() {
        Item2 item;
        short itemId;
        // The description is built from the item's text entry and its name, then shown as a
        // scrolling list 132 wide and one line less than 153 high, before moving to step 1.
        UiPanel.showList(UiPanel.buildItemDescription(TextCache.getText(itemId = (item = EquipUpgradeData.getStockItem(UiPanel.getGridSelected())).itemId), UiPanel.getItemName(itemId), item).toString(), 132, 153 - UiPanel.getLineHeight());
        step = 1;
    }
}
