/*
 * Runs the warehouse screen as a state machine: state 0 is the grid, 1 the details, 2 amount
 * entry, 4 a result message and 5 the out-of-range message. State 3 only draws a waiting screen
 * until showResult finishes it, and handleKey ignores keys there. Taking or discarding goes
 * through doTransfer, which records the request, checks bag room for takes, and sends the packet.
 * applyTransfer and removeItem then change GameState2 at once.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class StorageMenu {
    /* 结果状态码 */
    private static final byte RESULT_OK = 0;
    private static final byte RESULT_FULL = 1;

    /**
     * Indexed by result code; showResult falls back to a fixed text for codes outside 0 to 2.
     */
    private static final String[] messages = {"成功", "包裹已满", "储物柜取出物品错误"};

    private GameCanvas2 canvas;
    private int state;
    private byte slot;
    private byte amount;
    private boolean discard;

    public StorageMenu(GameCanvas2 canvas) {
        this.canvas = canvas;
        this.state = 0;
        UiPanel.initGrid2();
    }

    public final void open() {
        UiPanel.setSelectFlag(false);
        UiPanel.initGrid();
        UiPanel.initGrid2();
        if (GameState2.getInstance().warehouseCount > 0)
            UiPanel.setGrid2Selected((byte) 0);
        else
            UiPanel.setGrid2Selected((byte) -1);
        this.state = 0;
    }

    public final void showResult() {
        // This acts only in state 3 once EquipUpgradeData reports a result, and a success code
        // applies the transfer locally before the message is shown.
        if (this.state != 3)
            return;
        if (!EquipUpgradeData.isResultReady())
            return;

        byte result = EquipUpgradeData.getResultCode();
        if (result == RESULT_OK)
            this.applyTransfer();

        StringBuffer sb = new StringBuffer();
        if (result < messages.length && result >= 0)
            sb.append(messages[result]);
        else
            sb.append("意外错误");

        UiPanel.showMessageBox(sb.toString(), (byte) 1);
        this.state = 4;
    }

    private void applyTransfer() {
        // 从储物柜取出物品
        if (!this.discard) {
            GameState2 gs = GameState2.getInstance();
            Item2 slotItem = gs.warehouseItems[this.slot];
            Item2 copy = slotItem.copy();

            // Only a stackable copy is cut down to the amount taken. If addItem throws, the trace
            // is printed and the removal below still runs.
            if (copy.isStackable())
                copy.count = this.amount;

            try {
                GameState2.getInstance().addItem(copy);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        removeItem(this.slot, this.amount);

        if (GameState2.getInstance().warehouseCount <= 0) {
            UiPanel.setGrid2Selected((byte) -1);
            return;
        }

        // After compaction the selection can point past the end: with three items, slot 2 selected
        // and that item taken, warehouseCount is 2 and setGrid2Cursor is called.
        if (UiPanel.getGrid2Selected() >= GameState2.getInstance().warehouseCount) {
            UiPanel.setGrid2Cursor(false, GameState2.getInstance().warehouseCount);
        }
    }

    /**
     * A stack loses amount, and its slot is emptied only when the whole stack goes: 10 minus 4
     * leaves 6, while 10 minus 10 clears it. A non-stackable item is cleared at the grid's
     * selected index, then compactWarehouse closes the gap.
     */
    private static void removeItem(byte slot, byte amount) {
        GameState2 gs = GameState2.getInstance();
        if (gs.warehouseItems[slot].isStackable()) {
            byte count = gs.warehouseItems[slot].count;
            gs.warehouseItems[slot].count = (byte) (count - amount);
            if (count == amount) {
                gs.warehouseItems[slot] = null;
            }
        } else {
            gs.warehouseItems[UiPanel.getGrid2Selected()] = null;
        }

        gs.compactWarehouse();
    }

    private void showItemInfo() {
        Item2 item = GameState2.getInstance().warehouseItems[UiPanel.getGrid2Selected()];
        String name = TextCache.getText(item.itemId);
        String description = UiPanel.getItemName(item.itemId);
        StringBuffer sb = UiPanel.buildItemDescription(name, description, item);
        sb.append("/m");
        byte count = item.isStackable() ? item.count : (byte) 1;
        sb.append(new StringBuffer().append("数量：").append(count).toString());
        UiPanel.showList(sb.toString(), 132, 153 - UiPanel.getLineHeight());
        this.state = 1;
    }

    public final void handleKey(int key) {
        if (this.state == 0)
            handleMainKey(key);
        else if (this.state == 1)
            handleSelectKey(key);
        else if (this.state == 2)
            handleAmountKey(key);
        else if (this.state == 4)
            handleResultKey(key);
        else if (this.state == 5)
            handleBackKey(key);
    }

    private void handleMainKey(int key) {
        // While the discard confirmation is open, only its first option reacts. Keys 5 or 21
        // discard the whole stack or the single item, and key 22 closes the dialog.
        if (UiPanel.isSelectFlag()) {
            if (UiPanel.getSelectedIndex() == 0) {
                if (key == 5 || key == 21) {
                    UiPanel.setSelectFlag(false);
                    Item2 item = GameState2.getInstance().warehouseItems[UiPanel.getGrid2Selected()];
                    if (!item.isStackable())
                        this.doTransfer((byte) 1, true);
                    else
                        this.doTransfer(item.count, true);
                } else if (key == 22)
                    UiPanel.setSelectFlag(false);
            }
        } else if (key == 5 || key == 21) {
            if (GameState2.getInstance().warehouseCount > 0)
                this.showItemInfo();
        } else if (key == 22) {
            this.canvas.clearScreen(10);
            this.canvas.mode = 0;
        } else if (key == 6) {
            this.canvas.depositMenu.reset();
            this.canvas.mode = 9;
        } else if (key == 8) {
            if (GameState2.getInstance().warehouseCount > 0) {
                // 提示输入数量
                this.showItemInfo();
                this.beginAmountInput();
            }
        } else if (key == 7) {
            if (GameState2.getInstance().warehouseCount > 0) {
                UiPanel.setSelectFlag(true);
                UiPanel.setSelectedIndex(0);
                UiPanel.showConfirmDialog("您确定要丢弃该物品吗？", "确定", "取消", (byte) 1);
            }
        } else if (GameState2.getInstance().warehouseCount > 0) {
            UiPanel.moveGrid2Cursor(key, GameState2.getInstance().warehouseCount);
        }
    }

    private void handleSelectKey(int key) {
        if (UiPanel.isSelectFlag()) {
            if (UiPanel.getSelectedIndex() == 0) {
                if (key == 5 || key == 21) {
                    UiPanel.setSelectFlag(false);
                    Item2 item = GameState2.getInstance().warehouseItems[UiPanel.getGrid2Selected()];
                    if (!item.isStackable())
                        this.doTransfer((byte) 1, true);
                    else
                        this.doTransfer(item.count, true);
                } else if (key == 22)
                    UiPanel.setSelectFlag(false);
            }
        } else if (key != 5 && key != 21 && key != 22) {
            if (key == 8) {
                this.beginAmountInput();
            } else if (key == 7) {
                UiPanel.setSelectFlag(true);
                UiPanel.setSelectedIndex(0);
                UiPanel.showConfirmDialog("您确定要丢弃该物品吗？", "确定", "取消", (byte) 1);
            } else if (key == 3) {
                UiPanel.scrollListUp();
            } else if (key == 1) {
                UiPanel.scrollListDown();
            }
        } else {
            this.state = 0;
        }
    }

    private void beginAmountInput() {
        Item2 item = GameState2.getInstance().warehouseItems[UiPanel.getGrid2Selected()];
        // A non-stackable item skips the prompt and is taken at once with amount 1. A stack enters
        // state 2 with the input preset to 1.
        if (!item.isStackable()) {
            this.doTransfer((byte) 1, false);
        } else {
            this.state = 2;
            UiPanel.setInputValue(1);
        }
    }

    private void doTransfer(byte amount, boolean discard) {
        EquipUpgradeData.setResultReady(false);
        int roleId = GameState2.getInstance().roleId;
        this.slot = UiPanel.getGrid2Selected();
        this.amount = amount;
        Item2 copy;
        (copy = GameState2.getInstance().warehouseItems[UiPanel.getGrid2Selected()].copy()).count = this.amount;
        this.discard = discard;
        if (!this.discard && GameState2.getInstance().isBagFull(copy)) {
            UiPanel.showMessageBox(messages[RESULT_FULL], (byte) 1);
            this.state = 4;
            return;
        }
        // The packet carries action 2 for a discard and 1 for a take. Local state is updated right
        // away, and the success message is shown without waiting for a reply.
        PacketBuilder.send8B10(roleId, GameCanvas2.getSelectedNpc(), (byte) (discard ? 2 : 1), this.slot, copy);
        this.applyTransfer();
        UiPanel.showMessageBox(messages[RESULT_OK], (byte) 1);
        this.state = 4;
    }

    private void handleAmountKey(int key) {
        if (key == 21 || key == 5) {
            byte maxAmount = GameState2.getInstance().warehouseItems[UiPanel.getGrid2Selected()].count;
            // The entry holds two digits at most, so the byte cast keeps it. An entry of 0 does
            // nothing and stays in state 2.
            byte inputVal = (byte) UiPanel.getInputValue();
            // With a stack of 12, entering 5 takes five. Entering 15 goes to state 5, which
            // returns to amount entry once the message is dismissed.
            if (inputVal <= maxAmount) {
                if (inputVal != 0) {
                    this.doTransfer(inputVal, false);
                }
            } else {
                UiPanel.showMessageBox("数量超出范围", (byte) 1);
                this.state = 5;
            }
        } else if (key == 22) {
            // When deleteInputDigit reports false, the view falls back to the item details in
            // state 1.
            if (!UiPanel.deleteInputDigit())
                this.showItemInfo();
        } else if (key != -1) {
            // Digits come from GameCanvas.lastKeyCode rather than from key, and a key of -1 is
            // ignored.
            int keyCode = GameCanvas.lastKeyCode;
            // Only key codes '0' to '9', which are KEY_NUM0 to KEY_NUM9, add a digit.
            if (keyCode >= Canvas.KEY_NUM0 & keyCode <= Canvas.KEY_NUM9) {
                int digit = keyCode - Canvas.KEY_NUM0;
                UiPanel.appendInputDigit(digit);
            }
        }
    }

    private void handleResultKey(int key) {
        if (UiPanel.handleKey(key))
            this.state = 0;
    }

    private void handleBackKey(int key) {
        if (UiPanel.handleKey(key))
            this.state = 2;
    }

    public final void paint(Graphics g) {
        // States 4 and 5 draw the message box over the grid or the details, and state 2 draws the
        // number entry over the details.
        if (this.state == 3) {
            UiPanel.drawWaitingScreen(g);
        } else if (this.state == 0) {
            paintMain(g);
        } else if (this.state == 1) {
            paintSelect(g);
        } else if (this.state == 2) {
            paintSelect(g);
            UiPanel.drawNumberInput(g, 33);
        } else if (this.state == 4) {
            paintMain(g);
            UiPanel.drawMessageBox(g);
        } else if (this.state == 5) {
            paintSelect(g);
            UiPanel.drawMessageBox(g);
        }
    }

    private void paintMain(Graphics g) {
        UiPanel.drawTopBanner(g);
        this.canvas.functionMenu.paint(g, true);
        int top = UiPanel.panelTop;
        UiPanel.drawItemGrid2(
                g, 33, top, GameState2.getInstance().warehouseCount, GameState2.getInstance().warehouseItems);
        String tipText = "1存3取7丢";
        int tipX = 99;
        int tipY = top + 153 - 15 - UiPanel.getLineHeight();
        UiPanel.drawTip(g, tipText, tipX, tipY);
        UiPanel.drawFooterButtons(g);
        if (UiPanel.isSelectFlag())
            UiPanel.drawConfirm(g);
    }

    private void paintSelect(Graphics g) {
        UiPanel.drawTopBanner(g);
        this.canvas.functionMenu.paint(g, true);
        Item2 item = GameState2.getInstance().warehouseItems[UiPanel.getGrid2Selected()];
        UiPanel.drawList(g, 33, UiPanel.panelTop, Item2.getNameColor(item));
        String tipText = "3键取出,7键丢弃";
        int tipX = 99;
        int tipY = UiPanel.panelTop + 153 - 15 - UiPanel.getLineHeight();
        UiPanel.drawTip(g, tipText, tipX, tipY);
        if (UiPanel.isSelectFlag())
            UiPanel.drawConfirm(g);
    }
}
