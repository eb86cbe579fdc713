package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Sell screen for bag items. States: 0 grid, 1 item details, 2 refusal notice, 3 quantity entry, 4
 * waiting for the server, 5 result message.
 */
public final class SellPanel {
    private GameCanvas2 canvas;
    private int state;
    private Item2[] items;
    private byte itemCount;
    private byte sellCount;
    private static final String[] RESULTS;

    public SellPanel(final GameCanvas2 canvas) {
        this.canvas = canvas;
        this.state = 0;
    }

    /**
     * Reloads the bag each time the screen opens; selection is -1 when the bag is empty, and
     * handleSelect ignores confirm keys then.
     */
    public final void enter() {
        this.items = GameState2.getInstance().bagItems;
        this.itemCount = GameState2.getInstance().bagCount;
        this.state = 0;
        UiPanel.initGrid();
        UiPanel.setGridScroll(0);
        UiPanel.setGridSelected((byte)(this.itemCount > 0 ? 0 : -1));
    }

    private void clearItems() {
        this.items = null;
        this.itemCount = 0;
    }

    /**
     * Applies the server result in state 4. sellOne has already credited money and removed the
     * item locally, so a success here credits and reduces a second time.
     */
    public final void confirmSale() {
        if (this.state == 4 && EquipUpgradeData.isResultReady()) {
            final String s = SellPanel.RESULTS[EquipUpgradeData.getResultCode() == 0 ? 0 : 1];
            String string = s;
            if (EquipUpgradeData.getResultCode() == 0) {
                final Item2 item2 = this.items[UiPanel.getGridSelected()];
                // Stackable items are priced per unit times sellCount, for example 3 × 20 = 60,
                // then scaled by the sell rate percentage: at 50, 60 × 50 / 100 = 30.
                final int n = item2.isStackable() ? (this.sellCount * item2.price) : item2.price;
                final int n2 = n * GameCanvas2.getSellRate() / 100;
                GameState2.getInstance().currentStats.addMoney(n2);
                GameState2.getInstance().reduceItemAt((int)UiPanel.getGridSelected(), this.sellCount);
                this.items = GameState2.getInstance().bagItems;
                this.itemCount = GameState2.getInstance().bagCount;
                UiPanel.setGridCursor(false, this.itemCount);
                string = String.valueOf(s) + UiPanel.formatMoney(n2);
            }
            this.showMessage(string);
        }
    }

    /**
     * Credits the sale right after sending the packet without waiting for a reply.
     */
    private void sellOne() {
        final String s = SellPanel.RESULTS[0];
        final Item2 item2 = this.items[UiPanel.getGridSelected()];
        final byte sellRate = GameCanvas2.getSellRate();
        int stackSize = ItemCache.getItem(item2.itemId).maxDurability;
        int durability = item2.durability;
        // A stack size of 0 would divide by zero, so both factors become 1 and the durability
        // factor drops out.
        if (stackSize == 0) {
            durability = (stackSize = 1);
        }
        // Price scaled by rate and by durability over the stack size, then by the count for
        // stackables. Example: 100 × 50 × 30 / (100 × 60) = 25, times 2 gives 50. Integer division
        // truncates before the count is applied.
        final int n = item2.price * sellRate * durability / (100 * stackSize) * (item2.isStackable() ? this.sellCount : 1);
        GameState2.getInstance().currentStats.addMoney(n);
        GameState2.getInstance().reduceItemAt((int)UiPanel.getGridSelected(), this.sellCount);
        this.items = GameState2.getInstance().bagItems;
        this.itemCount = GameState2.getInstance().bagCount;
        UiPanel.setGridCursor(false, this.itemCount);
        this.showMessage(String.valueOf(s) + UiPanel.formatMoney(n));
    }

    private void showSellCount() {
        final Item2 item2 = this.items[UiPanel.getGridSelected()];
        final short itemId = item2.itemId;
        final StringBuffer itemDescription = UiPanel.buildItemDescription(TextCache.getText(itemId), UiPanel.getItemName(itemId), item2, true, false, GameCanvas2.getSellRate());
        itemDescription.append("/m");
        if (item2.isStackable()) {
            itemDescription.append("数量：");
            itemDescription.append(item2.count);
        }
        // A "/m" token is appended before the quantity line, presumably for UiPanel.showList to
        // handle.
        UiPanel.showList(itemDescription.toString(), 132, 153 - UiPanel.getLineHeight());
        this.state = 1;
    }

    private void showMessage(final String s) {
        UiPanel.showMessageBox(s, (byte)1);
        this.state = 5;
    }

    public final void onKey(final int n) {
        if (this.state == 0) {
            this.handleSelect(n);
            return;
        }
        if (this.state == 1) {
            this.handleItemKey(n);
            return;
        }
        if (this.state == 2) {
            this.handleConfirm(n);
            return;
        }
        if (this.state == 3) {
            this.handleQuantity(n);
            return;
        }
        if (this.state == 5) {
            this.handleExit(n);
        }
    }

    /**
     * A nonzero count overwrites the count of the bag item's copy (GameState2.getItem) before it is
     * sent, so the packet carries the quantity being sold; 0 leaves the whole item.
     */
    private void startSale(final byte count) {
        this.state = 4;
        DrawUtil.loadingFrame = 0;
        EquipUpgradeData.setResultReady(false);
        final int cityId = GameState2.getInstance().roleId;
        final Item2 item = GameState2.getInstance().getItem(UiPanel.getGridSelected());
        if (count != 0) {
            item.count = count;
        }
        PacketBuilder.send8502(cityId, GameCanvas2.getCurrentMapId(), UiPanel.getGridSelected(), item);
        this.sellOne();
    }

    private void handleItemKey(final int n) {
        if (n != 5 && n != 21 && n != 22) {
            if (n == 6) {
                final Item2 item2 = this.items[UiPanel.getGridSelected()];
                if (item2.isQuest()) {
                    UiPanel.showMessageBox("任务物品，无法出售", (byte)1);
                    this.state = 2;
                    return;
                }
                if (!item2.isSellable()) {
                    UiPanel.showMessageBox("此物品无法出售", (byte)1);
                    this.state = 2;
                    return;
                }
                if (!item2.isStackable()) {
                    // Non-stackable items sell at once with sellCount 0; sellOne multiplies by 1
                    // for them.
                    this.startSale(this.sellCount = 0);
                    return;
                }
                this.state = 3;
                UiPanel.setInputValue(1);
                return;
            }
            else {
                if (n == 3) {
                    UiPanel.scrollListUp();
                    return;
                }
                if (n == 1) {
                    UiPanel.scrollListDown();
                }
            }
        }
        else {
            this.state = 0;
        }
    }

    private void handleSelect(final int n) {
        if (n == 5 || n == 21) {
            if (UiPanel.getGridSelected() != -1) {
                EquipUpgradeData.setResultReady(false);
                this.showSellCount();
            }
        }
        else if (n == 22) {
            this.clearItems();
            this.canvas.showView(7);
            this.canvas.setMode(3);
        }
        else if (this.itemCount > 0) {
            UiPanel.moveGridCursor(n, this.itemCount);
        }
    }

    private void handleConfirm(final int n) {
        if (n == 5 || n == 21 || n == 22) {
            this.state = 1;
        }
    }

    private void handleQuantity(final int n) {
        if (n == 21 || n == 5) {
            // The entry holds two digits at most, so the byte cast keeps the count typed.
            final byte count = (byte)UiPanel.getInputValue();
            if (count > this.items[UiPanel.getGridSelected()].count) {
                this.showMessage("数量不足，无法出售");
                return;
            }
            if (count > 0) {
                this.sellCount = count;
                this.startSale(count);
            }
        }
        else if (n == 22) {
            // Backspace deletes one digit; when there is nothing left to delete it returns to the
            // item details.
            if (!UiPanel.deleteInputDigit()) {
                this.showSellCount();
            }
        }
        else if (n != -1 && GameCanvas.lastKeyCode >= 48 & GameCanvas.lastKeyCode <= 57) {
            UiPanel.appendInputDigit(GameCanvas.lastKeyCode - 48);
        }
    }

    private void handleExit(final int n) {
        if (n == 5 || n == 21 || n == 22) {
            this.state = 0;
        }
    }

    public final void paint(final Graphics graphics) {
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
        this.canvas.panel.drawText(graphics, true);
        UiPanel.drawItemGrid(graphics, 33, UiPanel.panelTop, this.itemCount, 40, this.items, true, (byte)1, GameCanvas2.getSellRate(), true);
        UiPanel.drawFooterButtons(graphics);
    }

    private void paintItem(final Graphics graphics) {
        UiPanel.drawTopBanner(graphics);
        this.canvas.panel.drawText(graphics, true);
        final Item2 item = this.items[UiPanel.getGridSelected()];
        UiPanel.drawList(graphics, 33, UiPanel.panelTop, Item2.getNameColor(item));
        UiPanel.drawTip(graphics, "1键卖出", 99, UiPanel.panelTop + 153 - 15 - UiPanel.getLineHeight());
    }

    static {
        RESULTS = new String[] { "出售完毕，获得", "出售失败" };
    }
}
