/*
 * Drives a four-slot crafting screen. The player picks bag items into slots, sends them as one
 * craft request, then the returned result is applied to the local bag and money. The byte state
 * selects both key handling and painting: 0 is the slot grid, 1 the candidate list, 2 waiting for
 * the craft result, 3 quantity entry and 4 a warning shown over the list. handleKey and paint
 * dispatch on that state. completeCompose is polled while in state 2 and returns to 0 once
 * EquipUpgradeData reports a result. Slots hold indices into GameState2.bagItems, so they only
 * stay meaningful while the bag order is unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 合成菜单类
 */
public final class CraftMenu {
    /** 所属画布 */
    private GameCanvas2 screen;
    /** 当前状态标志 */
    private byte state;
    /**
     * Slot number is cursorCol + 2 * cursorRow, so row 0 addresses slots 0 and 1 and row 1
     * addresses slots 2 and 3; -1 marks an empty slot.
     */
    private byte[] slotItems; // 合成槽中的道具位置
    /**
     * 0 for empty slots and for non-stackable items, which handleSelectKey stores without a count.
     */
    private byte[] slotCounts; // 合成槽中的道具数量
    /**
     * Column 0 or 1; on row 2, column 0 is the compose button and column 1 the exit button.
     */
    private byte cursorCol; // 当前列光标位置
    /**
     * Row 0 to 2; on row 2, cursorCol + 2 * cursorRow is 4 or 5 and matches no slot.
     */
    private byte cursorRow; // 当前行光标位置
    private byte candidateCount; // 可选道具数量
    /**
     * Copies taken by openSelection, so the list shows the counts as they were when it opened.
     */
    private Item2[] candidates; // 可选道具列表
    /**
     * Parallel to candidates: entry n is the bag index that candidates[n] was copied from, and
     * that index is what gets stored into slotItems.
     */
    private byte[] candidateIndices; // 选择列表对应的道具索引
    // ==========================================
    // 提示数组
    // ==========================================
    /** 合成提示语数组 */
    private static final String[] resultMessages = {"成功", "材料不够", "没有合成图纸", "很遗憾,您的这次合成失败了", "没有包裹空间", "钱不够，", "材料和公式不符，无法合成", "符咒合成失败，随机消失一个符咒", "等级不够，无法合成"};
    /** 槽位提示名数组 */
    private static final String[] slotHints = {"矿石", "符咒", "辅助", "图纸"};
    /**
     * Empty-slot labels used instead of slotHints while alternateMode is set; indexed by slot
     * number.
     */
    private static final String[] slotHintsAlt = {"女娲晶石", "盘古晶石", "黑钻原石", "装备"};
    /** 备用模式标志 */
    private static boolean alternateMode = false;
    // ==========================================
    // 构造函数
    // ==========================================

    /**
     * 构造函数
     */
    public CraftMenu(GameCanvas2 screen) {
        this.screen = screen;
        // New byte arrays hold 0, which slotItems would read as bag index 0, so reset is what
        // marks the slots empty with -1.
        this.slotItems = new byte[4];
        this.slotCounts = new byte[4];
    }
    // ==========================================
    // 方法
    // ==========================================

    /**
     * 重置
     */
    public final void reset() {
        // Re-initialises the shared UiPanel grid, empties all four slots with zero counts, puts
        // the cursor on slot 0 and dismisses any message box.
        UiPanel.initGrid();
        slotItems[0] = -1;
        slotItems[1] = -1;
        slotItems[2] = -1;
        slotItems[3] = -1;
        slotCounts[0] = 0;
        slotCounts[1] = 0;
        slotCounts[2] = 0;
        slotCounts[3] = 0;
        cursorCol = 0;
        cursorRow = 0;
        UiPanel.setBoxActive(false);
    }
    /** 合成完成时调用 */
    public final void completeCompose() {
        // Acts only while a request from startCompose is outstanding; in any other state a result
        // is left untouched.
        if (state != 2) {
            return;
        }
        // Returns with no side effects until the result arrives, so it can be called on every
        // frame.
        if (!EquipUpgradeData.isResultReady()) {
            return;
        }
        byte resultCode = EquipUpgradeData.getResultCode();
        StringBuffer buf = new StringBuffer();
        // Codes outside resultMessages, negative ones included, fall back to a generic error text.
        if (resultCode < resultMessages.length && resultCode >= 0) {
            buf.append(resultMessages[resultCode]);
        } else {
            buf.append("意外错误");
        }
        if (resultCode == 0) {
            // On success the base text is dropped and replaced by a message naming the crafted
            // item and its amount.
            buf.delete(0, buf.length());
            boolean isDiamondSlot = false;
            // Detects the case where only slot 0 is filled and holds item 4620 or 4622; only then
            // is slot 0 consumed in full instead of being rounded down.
            if (slotItems[0] != -1 & slotItems[1] == -1 & slotItems[2] == -1 & slotItems[3] == -1) {
                short itemId = GameState2.getInstance().bagItems[slotItems[0]].itemId;
                if (itemId == 4620 || itemId == 4622) {
                    isDiamondSlot = true;
                }
            }
            for (int j = 0; j < slotItems.length; j++) {
                if (slotItems[j] != -1) {
                    byte slot = slotItems[j];
                    byte count = slotCounts[j];
                    if (j == 0 & !isDiamondSlot) {
                        // Slot 0 is consumed only in multiples of three, and the remainder stays
                        // in the bag: a count of 7 consumes 6 and leaves 1, and a count of 2
                        // consumes nothing.
                        count = (byte) (count - count % 3);
                    }
                    GameState2.getInstance().consumeItem((int) slot, count);
                    slotItems[j] = -1;
                    slotCounts[j] = 0;
                }
            }
            // Runs only after every slot has been processed, because each slotItems entry is a bag
            // index read in the loop above.
            GameState2.getInstance().compactBag();
            Item2 resultItem = EquipUpgradeData.getResultItem();
            buf.append("恭喜您,您成功合成了物品");
            buf.append(TextCache.getText(resultItem.itemId));
            // The message shows the result's stack count, or *1 for a non-stackable item.
            if (resultItem.isStackable()) {
                buf.append("*");
                buf.append(resultItem.count);
            } else {
                buf.append("*1");
            }
            GameState2.getInstance().addItem(resultItem);
        } else if (resultCode == 3) {
            // Result 3 still consumes the materials; in alternate mode slot 3 is only emptied,
            // while in normal mode every filled slot is used up.
            for (int j = 0; j < slotItems.length; j++) {
                if (slotItems[j] != -1) {
                    byte slot = slotItems[j];
                    byte count = slotCounts[j];
                    if (!alternateMode || j != 3) {
                        GameState2.getInstance().consumeItem((int) slot, count);
                    }
                    slotItems[j] = -1;
                    slotCounts[j] = 0;
                }
            }
            GameState2.getInstance().compactBag();
        } else if (resultCode == 5) {
            // Result 5 keeps its base text and appends the amount required, formatted as money;
            // the slots stay filled.
            buf.append("需要");
            buf.append(UiPanel.formatMoney(EquipUpgradeData.getRequiredAmount()));
        } else if (resultCode == 7) {
            for (int j = 0; j < slotItems.length; j++) {
                byte slot;
                // Result 7 reduces only the first slot whose bag item has the same itemId as the
                // result item, then stops; the other slots stay filled.
                if ((slot = slotItems[j]) != -1 && GameState2.getInstance().bagItems[slot].itemId == EquipUpgradeData.getResultItem().itemId) {
                    GameState2.getInstance().reduceItemAt((int) slot, slotCounts[j]);
                    slotItems[j] = -1;
                    slotCounts[j] = 0;
                    break;
                }
            }
        }
        // Money is overwritten with the value reported for the craft, not adjusted locally; the
        // difference only picks the suffix, e.g. 500 before and 350 after appends a spend of 150.
        int org = GameState2.getInstance().currentStats.money;
        int now = EquipUpgradeData.getCraftMoneyLeft();
        GameState2.getInstance().currentStats.money = now;
        int diff;
        if ((diff = now - org) > 0) {
            buf.append(",得到");
            buf.append(UiPanel.formatMoney(diff));
        } else if (diff < 0) {
            buf.append(",花费");
            buf.append(UiPanel.formatMoney(-diff));
        }
        // Clearing the result before going back to state 0 keeps a later poll from applying it
        // twice.
        EquipUpgradeData.clearResult();
        UiPanel.showMessageBox(buf.toString(), (byte) 1);
        // Once the box is active, handleKey routes every key to handleDialogKey until the box is
        // closed.
        UiPanel.setBoxActive(true);
        state = 0;
    }
    /**
     * 按键处理
     */
    public final void handleKey(int keyCode) {
        // An active message box takes every key first, whatever the state; state 2 has no handler
        // of its own, so other input is ignored while waiting.
        if (UiPanel.isBoxActive()) {
            handleDialogKey(keyCode);
            return;
        }
        if (state == 0) {
            handleGridKey(keyCode);
        } else if (state == 1) {
            handleSelectKey(keyCode);
        } else if (state == 3) {
            handleSlotKey(keyCode);
        } else if (state == 4) {
            handleMessageKey(keyCode);
        }
    }
    /** 消息框按键处理 */
    private void handleMessageKey(int keyCode) {
        // The confirm and back codes close the warning and return to the candidate list unchanged.
        if (keyCode == 5 || keyCode == 21 || keyCode == 22) {
            state = 1;
        }
    }
    /** 输入数量按键处理 */
    private void handleSlotKey(int keyCode) {
        // -1 is dropped before any other check so that it never reaches the digit branch.
        if (keyCode == -1) {
            return;
        }
        if (keyCode == 21 || keyCode == 5) {
            // The typed value is cast to byte and checked against the highlighted candidate's
            // count; a value of 0 leaves the input open.
            byte count = (byte) UiPanel.getInputValue();
            if (count > candidates[UiPanel.getGridSelected()].count) {
                UiPanel.showMessageBox("数量不足", (byte) 1);
                state = 4;
                return;
            } else if (count > 0) {
                // The target is the slot under the grid cursor, which does not move while the list
                // or the input is shown.
                int slot = cursorCol + 2 * cursorRow;
                slotItems[slot] = candidateIndices[UiPanel.getGridSelected()];
                slotCounts[slot] = count;
                state = 0;
            }
        } else if (keyCode == 22) {
            // When deleteInputDigit returns false, the key backs out to the candidate list
            // instead.
            if (!UiPanel.deleteInputDigit()) {
                state = 1;
            }
        } else {
            // Other keys are read again from GameCanvas.lastKeyCode, so that digits are detected
            // from the raw Canvas key numbers.
            keyCode = GameCanvas.lastKeyCode;
            if (keyCode >= Canvas.KEY_NUM0 & keyCode <= Canvas.KEY_NUM9) {
                int digit = keyCode - Canvas.KEY_NUM0;
                UiPanel.appendInputDigit(digit);
            }
        }
    }
    /** 对话框按键处理 */
    private static void handleDialogKey(int keyCode) {
        // Static because it only touches UiPanel: the confirm and back codes close the box, and
        // codes 3 and 1 scroll its text.
        if (keyCode == 5 || keyCode == 21 || keyCode == 22) {
            UiPanel.setBoxActive(false);
        } else if (keyCode == 3) {
            UiPanel.scrollMsgUp();
        } else if (keyCode == 1) {
            UiPanel.scrollMsgDown();
        }
    }
    /** 选择道具按键处理 */
    private void handleSelectKey(int keyCode) {
        if (keyCode == 5 || keyCode == 21) {
            // With no candidates, confirm does nothing and only code 22 returns to the grid.
            if (candidateCount > 0) {
                Item2 item;
                if ((item = candidates[UiPanel.getGridSelected()]).isStackable()) {
                    byte type = item.getType();
                    // Stackable items of type 13 or 14, or with id 4620 or 4622, open quantity
                    // entry preset to 1; other stackable items go in as a single unit.
                    if (type == 13 || type == 14 || item.itemId == 4620 || item.itemId == 4622) {
                        UiPanel.setInputValue(1);
                        state = 3;
                    } else {
                        int slot = cursorCol + 2 * cursorRow;
                        slotItems[slot] = candidateIndices[UiPanel.getGridSelected()];
                        slotCounts[slot] = 1;
                        state = 0;
                    }
                } else {
                    // Non-stackable items are stored with count 0; on row 0 the slot follows the
                    // column, while any choice on row 1 lands in slot 3.
                    byte slot = 0;
                    if (cursorRow == 0) {
                        slot = cursorCol;
                    } else if (cursorRow == 1) {
                        slot = 3;
                    }
                    slotItems[slot] = candidateIndices[UiPanel.getGridSelected()];
                    slotCounts[slot] = 0;
                    state = 0;
                }
            }
        } else if (keyCode == 22) {
            state = 0;
        } else if (candidateCount > 0) {
            UiPanel.moveGridCursor(keyCode, candidateCount);
        }
    }
    /** 合成格子按键处理 */
    private void handleGridKey(int keyCode) {
        // Navigation clamps the cursor to rows 0 to 2 and columns 0 to 1; moving down onto row 2
        // snaps the column to 0, the compose button.
        if (keyCode != 5 && keyCode != 21) {
            if (keyCode == 22) {
                screen.clearScreen(1);
                screen.enter(11);
            } else if (keyCode == 3) {
                if (cursorRow > 0) {
                    cursorRow--;
                }
            } else if (keyCode == 1) {
                if (cursorRow < 2) {
                    cursorRow++;
                    if (cursorRow == 2) {
                        cursorCol = 0;
                    }
                }
            } else if (keyCode == 0) {
                if (cursorCol > 0) {
                    cursorCol--;
                }
            } else if (keyCode == 2) {
                if (cursorCol == 0) {
                    cursorCol++;
                }
            }
        } else {
            // Confirm on a slot row opens the list filtered for that slot; on row 2, column 0
            // starts crafting and column 1 leaves the screen.
            if (cursorRow == 0 || cursorRow == 1) {
                openSelection();
                return;
            }
            if (cursorRow == 2) {
                if (cursorCol == 0) {
                    startCompose();
                } else if (cursorCol == 1) {
                    screen.clearScreen(1);
                    screen.enter(0);
                }
            }
        }
    }
    /** 开始合成 */
    private void startCompose() {
        // Nothing is sent when all four slots are empty.
        if (slotItems[0] == -1 && slotItems[1] == -1 && slotItems[2] == -1 && slotItems[3] == -1) {
            return;
        } else {
            // The ready flag is cleared before sending, so completeCompose waits for the answer to
            // this request.
            EquipUpgradeData.setResultReady(false);
            // Each filled slot is sent as a copy of its bag item with the count replaced by the
            // slot count, so the bag entry keeps its real amount; each empty slot is sent as a
            // default Item2.
            Item2[] items = new Item2[4];
            if (slotItems[0] != -1) {
                items[0] = GameState2.getInstance().bagItems[slotItems[0]].copy();
                items[0].count = slotCounts[0];
            } else {
                items[0] = new Item2();
            }
            if (slotItems[1] != -1) {
                items[1] = GameState2.getInstance().bagItems[slotItems[1]].copy();
                items[1].count = slotCounts[1];
            } else {
                items[1] = new Item2();
            }
            if (slotItems[2] != -1) {
                items[2] = GameState2.getInstance().bagItems[slotItems[2]].copy();
                items[2].count = slotCounts[2];
            } else {
                items[2] = new Item2();
            }
            if (slotItems[3] != -1) {
                items[3] = GameState2.getInstance().bagItems[slotItems[3]].copy();
                items[3].count = slotCounts[3];
            } else {
                items[3] = new Item2();
            }
            // The slot bag indices are sent along with the item copies; state 2 then makes paint
            // show the grid under the waiting box.
            PacketBuilder.send8400(GameState2.getInstance().roleId, GameCanvas2.getSelectedNpc(), slotItems, items);
            state = 2;
            UiPanel.showMessageBox("正在合成...", (byte) 1);
            return;
        }
    }
    // 绘制部分 ******************************************************************************************
    // 绘图方法
    // ==========================================
    /**
     * 绘图
     */
    public final void paint(Graphics g) {
        // Each state paints its base view first; states 2 and 4 add the message box and state 3
        // adds the number input over the list.
        if (state == 0) {
            paintGrid(g);
        } else if (state == 2) {
            paintGrid(g);
            UiPanel.drawMessageBox(g);
        } else if (state == 1) {
            paintSelection(g);
        } else if (state == 3) {
            paintSelection(g);
            UiPanel.drawNumberInput(g, 33);
        } else if (state == 4) {
            paintSelection(g);
            UiPanel.drawMessageBox(g);
        }
        // The shared box is drawn last so that it overlays every state.
        if (UiPanel.isBoxActive()) {
            UiPanel.drawMessageBox(g);
        }
    }
    /** 绘制道具选择列表 */
    private void paintSelection(Graphics g) {
        UiPanel.drawTopBanner(g);
        this.screen.functionMenu.paint(g, true);
        UiPanel.drawItemGrid(g, 33, UiPanel.panelTop, this.candidateCount, 40, this.candidates, true, (byte) 0, true);
    }
    /** 绘制合成界面 */
    private void paintGrid(Graphics g) {
        UiPanel.drawTopBanner(g);
        this.screen.functionMenu.paint(g, true);
        // Draws the two buttons below the slots at x 69 and 99, from 99 + 30 * (i - 1); a cursor
        // marks one of them only when cursorRow is 2.
        for (int i = 0; i < 2; i++) {
            int x = 99 + 30 * (i - 1);
            int y = UiPanel.panelTop + 76 + 35;
            if (i == 0) {
                g.drawImage(DrawHelper.getLeftTabImage(), x + 2, y + 9, Graphics.TOP | Graphics.LEFT);
            } else if (i == 1) {
                g.drawImage(DrawHelper.getRightTabImage(), x + 2, y + 9, Graphics.TOP | Graphics.LEFT);
            }
            if (cursorRow == 2 & cursorCol == i) {
                DrawUtil.drawSprite(g, DrawHelper.getCursorImage(), x + 14, y + 19, 8192);
            }
        }
        int baseX = 99;
        // The centre image sits at x 99 with one arrow 26 px away on each side, and the four slots
        // sit diagonally at x 73 or 125 and 26 px above or below.
        int baseY = UiPanel.panelTop + 15 + 49;
        // 中心槽
        g.drawImage(DrawHelper.getCenterImage(), baseX, baseY, Graphics.HCENTER | Graphics.VCENTER);
        // 箭头
        g.drawImage(DrawHelper.getArrowImage(), 73, baseY, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(DrawHelper.getArrowImage(), 125, baseY, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(DrawHelper.getArrowImage(), baseX, baseY - 26, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(DrawHelper.getArrowImage(), baseX, baseY + 26, Graphics.HCENTER | Graphics.VCENTER);
        // Pass 0 draws every frame and icon, and pass 1 draws the label and cursor of the selected
        // slot, so the label is painted over neighbouring slots and not under them.
        for (int k = 0; k < 2; k++) {
            for (int i = 0; i < 4; i++) {
                int x = baseX;
                int y = baseY;
                if (i == 0) {
                    x = 73;
                    y -= 26;
                } else if (i == 1) {
                    x = 125;
                    y -= 26;
                } else if (i == 2) {
                    x = 73;
                    y += 26;
                } else if (i == 3) {
                    x = 125;
                    y += 26;
                }
                // Slot positions are cell centres; subtracting 13 turns them into top-left corners
                // for drawing at TOP | LEFT.
                x -= 13;
                y -= 13;
                if (k == 0) {
                    g.drawImage(DrawHelper.slotFrame(), x, y, Graphics.TOP | Graphics.LEFT);
                    if (slotItems[i] != -1) {
                        Icons.drawIcon(g, ItemCache.getItemByRef(GameState2.getInstance().bagItems[slotItems[i]]), x + 14 - 10, y + 14 - 10);
                    }
                } else if (k == 1 && i == cursorCol + 2 * cursorRow) {
                    StringBuffer buf = new StringBuffer();
                    if (slotItems[i] != -1) {
                        Item2 item = GameState2.getInstance().bagItems[slotItems[i]];
                        buf.append(TextCache.getText(item.itemId));
                        if (item.isStackable()) {
                            buf.append("*");
                            buf.append(slotCounts[i]);
                        }
                    } else {
                        // An empty slot shows its hint name, taken from slotHintsAlt in alternate
                        // mode.
                        buf.append(alternateMode ? slotHintsAlt[i] : slotHints[i]);
                    }
                    int width = DrawUtil.stringWidth(buf.toString(), g.getFont());
                    int height = g.getFont().getHeight();
                    // Centres the label under the slot: text 40 px wide gives textX = x + 14 - 20,
                    // and a black box 1 px larger on each side is filled behind it.
                    int textX = x + 14 - width / 2;
                    g.setColor(0);
                    g.fillRect(textX - 1, y + 32 - 1, width + 2, height + 2);
                    g.setColor(9304319);
                    g.drawString(buf.toString(), textX, y + 32, Graphics.TOP | Graphics.LEFT);
                    DrawUtil.drawSprite(g, DrawHelper.getCursorImage(), x + 14, y + 12, 8192);
                }
            }
        }
        UiPanel.drawFooterButtons(g);
    }
    /** 打开道具选择列表 */
    private void openSelection() {
        GameState2 gs = GameState2.getInstance();
        candidateCount = 0;
        // The first pass only counts matches so the arrays can be sized exactly; the second fills
        // the copies and their bag indices in bag order.
        for (byte bagIndex = 0; bagIndex < gs.bagCount; bagIndex++) {
            Item2 item = gs.bagItems[bagIndex];
            if (isCandidate(item)) {
                candidateCount++;
            }
        }
        candidates = new Item2[candidateCount];
        candidateIndices = new byte[candidateCount];
        candidateCount = 0;
        for (byte bagIndex = 0; bagIndex < gs.bagCount; bagIndex++) {
            Item2 item = gs.bagItems[bagIndex];
            if (isCandidate(item)) {
                candidates[candidateCount] = item.copy();
                candidateIndices[candidateCount] = bagIndex;
                candidateCount++;
            }
        }
        // The list always opens at its first entry, scrolled to the top.
        UiPanel.setGridSelected((byte) 0);
        UiPanel.setGridScroll(0);
        state = 1;
    }
    /** 判断道具是否为合成槽候选 */
    private boolean isCandidate(Item2 item) {
        byte type = item.getType();
        short itemId = item.itemId;
        // The filter depends on the slot under the cursor and on alternateMode; in normal mode
        // slots 0 to 3 accept types 13, 14, 15 and 17, and slot 0 also accepts ids 4620 and 4622.
        int slotIndex = cursorRow * 2 + cursorCol;
        if (!alternateMode) {
            if (slotIndex == 0) {
                if (type == 13 || itemId == 4620 || itemId == 4622) {
                    return true;
                }
            } else if (slotIndex == 1) {
                if (type == 14) {
                    return true;
                }
            } else if (slotIndex == 2) {
                if (type == 15) {
                    return true;
                }
            } else if (slotIndex == 3 && type == 17) {
                return true;
            }
        } else if (slotIndex == 0) {
            if (itemId == 4621) {
                return true;
            }
        } else if (slotIndex == 1) {
            if (itemId == 4623) {
                return true;
            }
        } else if (slotIndex == 2) {
            if (itemId == 3845) {
                return true;
            }
        } else if (slotIndex == 3 && (item.isEquipment() & !item.isStackable())) {
            return true;
        }
        return false;
    }
    /** 设置备用模式标志 */
    public static void setAlternateMode(boolean flag) {
        // Static, so the mode is shared by every CraftMenu and stays set until changed again.
        alternateMode = flag;
    }
}
