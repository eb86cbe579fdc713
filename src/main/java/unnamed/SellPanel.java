/*
 * Runs a shop's sell screen as a state machine over the player's bag: pick an item in a grid, view
 * its details, enter a quantity for stackable items, send the sale and show the money earned.
 * onKey and paint both dispatch on state, and each key handler moves to the next state. Money is
 * credited and the bag reduced right after the sale packet is sent, and confirmSale also handles a
 * server result while the panel is in state 4. items and itemCount are reloaded from GameState2
 * after every sale because the bag changes.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SellPanel {
    private GameCanvas2 canvas;
    /**
     * 0 grid, 1 item detail, 2 message over the detail, 3 quantity entry, 4 waiting for the
     * server, 5 result message over the grid.
     */
    private int state;
    private Item2[] items;
    private byte itemCount;
    /**
     * Quantity chosen for a stackable sale; 0 when a non-stackable item is sold.
     */
    private byte sellCount;
    /**
     * Index 0 is the success text that prefixes the earned amount; index 1 is the failure text.
     */
    private static final String[] RESULTS;

    public SellPanel(final GameCanvas2 canvas) {
        this.canvas = canvas;
        this.state = 0;
    }

    public final void enter() {
        this.items = GameState2.getInstance().bagItems;
        this.itemCount = GameState2.getInstance().bagCount;
        this.state = 0;
        UiPanel.initGrid();
        UiPanel.setGridScroll(0);
        // The cursor starts on the first item, or at -1 when the bag is empty, which handleSelect
        // checks before opening details.
        UiPanel.setGridSelected((byte)(this.itemCount > 0 ? 0 : -1));
    }

    private void clearItems() {
        this.items = null;
        this.itemCount = 0;
    }

    public final void confirmSale() {
        // Acts only in state 4 and only once the result flag is set; startSale clears that flag
        // before sending.
        if (this.state == 4 && EquipUpgradeData.isResultReady()) {
            final String result = SellPanel.RESULTS[EquipUpgradeData.getResultCode() == 0 ? 0 : 1];
            String message = result;
            if (EquipUpgradeData.getResultCode() == 0) {
                final Item2 item = this.items[UiPanel.getGridSelected()];
                // Here the price is scaled only by the sell percentage. Example: price 20,
                // quantity 3, rate 50 gives 60 × 50 / 100 = 30.
                final int price = item.isStackable() ? (this.sellCount * item.price) : item.price;
                final int earned = price * GameCanvas2.getSellRate() / 100;
                GameState2.getInstance().currentStats.addMoney(earned);
                // The bag is reduced first, then the arrays are reloaded and the cursor is
                // refitted to the new item count.
                GameState2.getInstance().reduceItemAt(UiPanel.getGridSelected(), this.sellCount);
                this.items = GameState2.getInstance().bagItems;
                this.itemCount = GameState2.getInstance().bagCount;
                UiPanel.setGridCursor(false, this.itemCount);
                message = String.valueOf(result) + UiPanel.formatMoney(earned);
            }
            this.showMessage(message);
        }
    }

    private void sellOne() {
        final String result = SellPanel.RESULTS[0];
        final Item2 item = this.items[UiPanel.getGridSelected()];
        final byte sellRate = GameCanvas2.getSellRate();
        int maxDurability = ItemCache.getItem(item.itemId).maxDurability;
        int durability = item.durability;
        // A maximum of 0 would divide by zero, so both factors become 1 and the durability
        // factor drops out.
        if (maxDurability == 0) {
            durability = (maxDurability = 1);
        }
        // Price scaled by rate and by durability over its maximum, then by the count for
        // stackables. Example: 100 × 50 × 30 / (100 × 60) = 25, times 2 gives 50. Integer division
        // truncates before the count is applied.
        final int earned = item.price * sellRate * durability / (100 * maxDurability) * (item.isStackable() ? this.sellCount : 1);
        GameState2.getInstance().currentStats.addMoney(earned);
        GameState2.getInstance().reduceItemAt(UiPanel.getGridSelected(), this.sellCount);
        this.items = GameState2.getInstance().bagItems;
        this.itemCount = GameState2.getInstance().bagCount;
        UiPanel.setGridCursor(false, this.itemCount);
        this.showMessage(String.valueOf(result) + UiPanel.formatMoney(earned));
    }

    private void showItemDetail() {
        final Item2 item = this.items[UiPanel.getGridSelected()];
        final short itemId = item.itemId;
        // The description is built with the sell rate and shown as a scrolling list that leaves
        // room below for the sell tip.
        final StringBuffer itemDescription = UiPanel.buildItemDescription(TextCache.getText(itemId), UiPanel.getItemName(itemId), item, true, false, GameCanvas2.getSellRate());
        itemDescription.append("/m");
        if (item.isStackable()) {
            itemDescription.append("数量：");
            itemDescription.append(item.count);
        }
        // A "/m" token is appended before the quantity line, presumably for UiPanel.showList to
        // handle.
        UiPanel.showList(itemDescription.toString(), 132, 153 - UiPanel.getLineHeight());
        this.state = 1;
    }

    private void showMessage(final String message) {
        UiPanel.showMessageBox(message, (byte)1);
        this.state = 5;
    }

    /**
     * State 4 has no handler, so keys are ignored while a sale is waiting.
     */
    public final void onKey(final int key) {
        if (this.state == 0) {
            this.handleSelect(key);
            return;
        }
        if (this.state == 1) {
            this.handleItemKey(key);
            return;
        }
        if (this.state == 2) {
            this.handleConfirm(key);
            return;
        }
        if (this.state == 3) {
            this.handleQuantity(key);
            return;
        }
        if (this.state == 5) {
            this.handleExit(key);
        }
    }

    /**
     * A nonzero count overwrites the count of the bag item's copy (GameState2.getItem) before it is
     * sent, so the packet carries the quantity being sold; 0 leaves the whole item.
     */
    private void startSale(final byte count) {
        this.state = 4;
        DrawUtil.frameCount = 0;
        EquipUpgradeData.setResultReady(false);
        final int roleId = GameState2.getInstance().roleId;
        final Item2 item = GameState2.getInstance().getItem(UiPanel.getGridSelected());
        if (count != 0) {
            item.count = count;
        }
        PacketBuilder.send8502(roleId, GameCanvas2.getSelectedNpc(), UiPanel.getGridSelected(), item);
        this.sellOne();
    }

    private void handleItemKey(final int key) {
        // Keys 5, 21 and 22 all return to the grid.
        if (key != 5 && key != 21 && key != 22) {
            // Key 6 is the sell action the tip names. Quest and unsellable items get a message in
            // state 2, a non-stackable item is sold at once with sellCount 0, and a stackable one
            // moves to quantity entry starting at 1.
            if (key == 6) {
                final Item2 item = this.items[UiPanel.getGridSelected()];
                if (item.isQuest()) {
                    UiPanel.showMessageBox("任务物品，无法出售", (byte)1);
                    this.state = 2;
                    return;
                }
                if (!item.isSellable()) {
                    UiPanel.showMessageBox("此物品无法出售", (byte)1);
                    this.state = 2;
                    return;
                }
                if (!item.isStackable()) {
                    this.startSale(this.sellCount = 0);
                    return;
                }
                this.state = 3;
                UiPanel.setInputValue(1);
                return;
            }
            else {
                if (key == 3) {
                    UiPanel.scrollListUp();
                    return;
                }
                if (key == 1) {
                    UiPanel.scrollListDown();
                }
            }
        }
        else {
            this.state = 0;
        }
    }

    private void handleSelect(final int key) {
        if (key == 5 || key == 21) {
            // Details open only when an item is selected; an empty bag keeps the selection at -1.
            if (UiPanel.getGridSelected() != -1) {
                EquipUpgradeData.setResultReady(false);
                this.showItemDetail();
            }
        }
        else if (key == 22) {
            // Leaving drops the bag reference before the canvas switches screens.
            this.clearItems();
            this.canvas.clearScreen(7);
            this.canvas.enter(3);
        }
        else if (this.itemCount > 0) {
            UiPanel.moveGridCursor(key, this.itemCount);
        }
    }

    private void handleConfirm(final int key) {
        if (key == 5 || key == 21 || key == 22) {
            this.state = 1;
        }
    }

    private void handleQuantity(final int key) {
        if (key == 21 || key == 5) {
            // The entry holds two digits at most, so the byte cast keeps the count typed.
            final byte count = (byte)UiPanel.getInputValue();
            // A quantity above the stack size shows a message in state 5; 0 or less is ignored and
            // the entry stays open.
            if (count > this.items[UiPanel.getGridSelected()].count) {
                this.showMessage("数量不足，无法出售");
                return;
            }
            if (count > 0) {
                this.sellCount = count;
                this.startSale(count);
            }
        }
        else if (key == 22) {
            // When no digit is left to delete, deleteInputDigit returns false and the detail view
            // is shown again.
            if (!UiPanel.deleteInputDigit()) {
                this.showItemDetail();
            }
        }
        else if (key != -1 && GameCanvas.lastKeyCode >= Canvas.KEY_NUM0 & GameCanvas.lastKeyCode <= Canvas.KEY_NUM9) {
            UiPanel.appendInputDigit(GameCanvas.lastKeyCode - Canvas.KEY_NUM0);
        }
    }

    private void handleExit(final int key) {
        if (key == 5 || key == 21 || key == 22) {
            this.state = 0;
        }
    }

    public final void paint(final Graphics graphics) {
        // Overlay states draw their base view first: states 2 and 3 over the item detail, state 5
        // over the grid.
        if (this.state == 4) {
            UiPanel.drawWaitingScreen(graphics);
        }
        else if (this.state == 0) {
            this.paintIdle(graphics);
        }
        else if (this.state == 1) {
            this.paintItem(graphics);
        }
        else if (this.state == 2) {
            this.paintItem(graphics);
            UiPanel.drawMessageBox(graphics);
        }
        else if (this.state == 3) {
            this.paintItem(graphics);
            UiPanel.drawNumberInput(graphics, 33);
        }
        else if (this.state == 5) {
            this.paintIdle(graphics);
            UiPanel.drawMessageBox(graphics);
        }
    }

    private void paintIdle(final Graphics graphics) {
        UiPanel.drawTopBanner(graphics);
        this.canvas.functionMenu.paint(graphics, true);
        UiPanel.drawItemGrid(graphics, 33, UiPanel.panelTop, this.itemCount, 40, this.items, true, (byte)1, GameCanvas2.getSellRate(), true);
        UiPanel.drawFooterButtons(graphics);
    }

    private void paintItem(final Graphics graphics) {
        UiPanel.drawTopBanner(graphics);
        this.canvas.functionMenu.paint(graphics, true);
        final Item2 item = this.items[UiPanel.getGridSelected()];
        UiPanel.drawList(graphics, 33, UiPanel.panelTop, Item2.getNameColor(item));
        // The tip sits near the bottom of the same 153-high area that showItemDetail gives the
        // list.
        UiPanel.drawTip(graphics, "1键卖出", 99, UiPanel.panelTop + 153 - 15 - UiPanel.getLineHeight());
    }

    static {
        RESULTS = new String[] { "出售完毕，获得", "出售失败" };
    }
}
