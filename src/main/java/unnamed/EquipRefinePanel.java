/*
 * Lets the player place one equipment item and one stone from the bag into two slots, then asks
 * the server to refine or temper the equipment; the static tempering flag picks the action, the
 * stone filter, the level check and the messages. In mode 0, the slot screen, confirming on the
 * top row builds a candidate list and switches to the mode 1 grid, where a pick stores a bag index
 * in slots. Confirming the left button on the bottom row sends the request and waits in mode 2.
 * handleResult is polled, applies the server's result code to the bag, shows a message box and
 * returns to mode 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 装备精炼画面
 */
public final class EquipRefinePanel {
    /**
     * Used to draw the function menu and to leave the panel through clearScreen(24) followed by
     * enter(0).
     */
    private GameCanvas2 host;

    /**
     * 1=网格，2=等待所有反应
     */
    private byte mode;
    /**
     * Bag indices of the chosen equipment (index 0) and stone (index 1); -1 marks an empty slot.
     */
    private byte[] slots;
    /**
     * Quantity for each slot: 1 once an item is picked, 0 when empty; counts[1] is also how many
     * stones are taken from the bag when the server consumes them.
     */
    private byte[] counts;

    /**
     * Column under the cursor, 0 or 1: on row 0 it picks a slot, on row 1 it picks the left
     * (refine) or right (back) button.
     */
    private byte cursor;
    /**
     * 0 for the slot row, 1 for the button row.
     */
    private byte row;

    private byte candidateCount;
    /**
     * Parallel to candidateIndices: candidates[k] comes from copy() on the bag entry at position
     * candidateIndices[k].
     */
    private Item2[] candidates;
    private byte[] candidateIndices;

    /**
     * Label drawn under an empty slot in place of an item name.
     */
    private static final String[] slotNames = {"装备", "宝石"};
    /**
     * Static, so every instance reads the same flag; setTempering changes it.
     */
    private static boolean tempering = false;

    public EquipRefinePanel(GameCanvas2 host) {
        this.host = host;

        // Both arrays start as zeros, and slot 0 would then read as bag position 0, so reset must
        // run before the panel is painted or used.
        slots = new byte[2];
        counts = new byte[2];
    }

    public final void reset() {
        UiPanel.initGrid();

        slots[0] = -1;
        slots[1] = -1;
        counts[0] = 0;
        counts[1] = 0;

        cursor = 0;
        row = 0;

        UiPanel.setBoxActive(false);
        mode = 0;
    }

    public final void handleResult() {
        // Polled; nothing happens until a request is pending (mode 2) and the reply has arrived.
        if (mode == 2 && EquipUpgradeData.isResultReady()) {
            cursor = 0;
            row = 0;

            byte result = EquipUpgradeData.getResultCode();
            // 0=成功，1=失败，2=装备位置不对，3=石头位置不对，4=此装备已到顶级不能升级
            StringBuffer message = new StringBuffer();
            if (result == 0) {
                message.append(tempering ? "淬炼" : "精炼").append("成功");

                // 前一个物品为装备，后一个物品为宝石；
                GameState2.getInstance().bagItems[slots[0]] = EquipUpgradeData.getResultItem();
                // The stones are used up whether the equipment improves or not; codes 0, 1 and 6
                // all remove counts[1] from the stone stack.
                GameState2.getInstance().reduceItemAt(slots[1], counts[1]);
                slots[0] = -1;
                slots[1] = -1;
                counts[0] = 0;
                counts[1] = 0;
            } else if (result == 1) {
                message.append(tempering ? "淬炼" : "精炼").append("失败");
                // 前一个物品为装备，后一个物品为宝石；
                GameState2.getInstance().reduceItemAt(slots[1], counts[1]);
                slots[0] = -1;
                slots[1] = -1;
                counts[0] = 0;
                counts[1] = 0;
            } else if (result == 2) {
                message.append("装备位置不对");
            } else if (result == 3) {
                message.append("石头位置不对");
            } else if (result == 4) {
                message.append("此装备已到顶级，不能升级");
            } else if (result == 5) {
                message.append("此装备无法").append(tempering ? "淬炼" : "精炼");
            } else if (result == 6) {
                // Code 6 also writes the returned item over the bag entry, since the equipment
                // comes back at a lower level.
                message.append(tempering? "淬炼" : "精炼").append("失败，物品等级降低一级");
                // 前一个物品为装备，后一个物品为宝石；
                GameState2.getInstance().bagItems[slots[0]] = EquipUpgradeData.getResultItem();
                GameState2.getInstance().reduceItemAt(slots[1], counts[1]);
                slots[0] = -1;
                slots[1] = -1;
                counts[0] = 0;
                counts[1] = 0;
            } else {
                message.append("意外错误");
            }
            // Runs only after the bag has been updated; setting mode back to 0 also keeps later
            // polls out of this block.
            EquipUpgradeData.clearResult();
            UiPanel.showMessageBox(message.toString(), (byte) 1);
            // With the box active, onKey sends every key to handleModalKey until the box is
            // closed.
            UiPanel.setBoxActive(true);
            mode = 0;
        }
    }

    /** 按键事件处理. */
    public final void onKey(int keyCode) {
        // An open message box takes priority over every mode; mode 2 has no branch, so keys do
        // nothing while waiting for the server.
        if (UiPanel.isBoxActive()) {
            handleModalKey(keyCode);
        } else if (mode == 0) {
            handleSlotKey(keyCode);
        } else if (mode == 1) {
            handleSelectKey(keyCode);
        } else if (mode == 4) {
            handleCandidateMessageKey(keyCode);
        }
    }

    /**
     * Keys 5, 21 and 22 all close the message drawn over the grid in mode 4 and leave the grid
     * usable.
     */
    private void handleCandidateMessageKey(int keyCode) {
        if (keyCode == 5 || keyCode == 21
                || keyCode == 22) {
            mode = 1;
        }
    }

    /**
     * Closes the box on keys 5, 21 or 22; keys 3 and 1 scroll its text.
     */
    private static void handleModalKey(int keyCode) {
        if (keyCode == 5 || keyCode == 21
                || keyCode == 22) {
            UiPanel.setBoxActive(false);
        } else if (keyCode == 3) {
            UiPanel.scrollMsgUp();
        } else if (keyCode == 1) {
            UiPanel.scrollMsgDown();
        }
    }

    private void handleSelectKey(int keyCode) {
        if (keyCode == 5 || keyCode == 21
                || keyCode == 22) {
            // Back returns to the slot screen and keeps whatever the slot already held.
            if (keyCode == 22) {
                mode = 0;
            } else {
                if (candidateCount > 0) {
                    int sel = UiPanel.getGridSelected();
                    // The grid selection is turned back into a bag position and replaces any
                    // earlier pick for this slot; the count is always set to 1.
                    slots[cursor] = candidateIndices[sel];
                    counts[cursor] = 1;
                    mode = 0;
                }
            }
        } else {
            // Any other key moves the grid cursor, but only when there is at least one candidate.
            if (candidateCount > 0) {
                UiPanel.moveGridCursor(keyCode, candidateCount);
            }
        }
    }

    private void handleSlotKey(int keyCode) {
        if (keyCode == 5 || keyCode == 21) {
            // On the top row, confirm opens the candidate grid for the slot under the cursor.
            if (row == 0) {
                collectCandidates();
            } else if (row == 1) {
                if (cursor == 0) {
                    tryRefine();

                } else if (cursor == 1) {
                    // The back button leaves as the back key does.
                    host.clearScreen(24);
                    host.enter(0);
                }
            }
        } else if (keyCode == 22) {
            host.clearScreen(24);
            host.enter(0);
        } else if (keyCode == 3) {
            if (row > 0) {
                row--;
            }
        } else if (keyCode == 1) {
            if (row < 1) {
                row++;
                // Moving down always lands on the left button; moving up keeps cursor because 0
                // and 1 are both valid slot columns.
                if (row == 1) {
                    cursor = 0;
                }
            }
        } else if (keyCode == 0) {
            // Left and right keep cursor inside 0..1.
            if (cursor > 0) {
                cursor--;
            }
        } else if (keyCode == 2) {
            if (cursor == 0) {
                cursor++;
            }
        }
    }

    private void tryRefine() {
        // Both slots must be filled; if either is -1, nothing happens.
        if (slots[0] != -1 & slots[1] != -1) {
            Item2 equip = GameState2.getInstance().bagItems[slots[0]].copy();
            boolean ok = false;
            // Level 9 divides the two actions: an item at level 8 can only be refined, and one at
            // level 9 or above can only be tempered; the other choice shows a message.
            if (!tempering) {
                // 普通合成
                if (equip.enhanceLevel < 9) {
                    ok = true;
                } else {
                    String tip = "已经到了最高级";
                    UiPanel.showMessageBox(tip, (byte) 1);
                    UiPanel.setBoxActive(true);
                    mode = 0;
                }
            } else {
                // 淬炼
                if (equip.enhanceLevel >= 9) {
                    ok = true;
                } else {
                    String tip = "等级不够，无法淬炼";
                    UiPanel.showMessageBox(tip, (byte) 1);
                    UiPanel.setBoxActive(true);
                    mode = 0;
                }
            }
            if (ok) {
                // The ready flag is cleared before sending, so handleResult waits for the reply to
                // this request.
                EquipUpgradeData.setResultReady(false);
                // The counts are set on the objects returned by copy(), not on the bag entries.
                equip.count = counts[0];
                Item2 stone = GameState2.getInstance().bagItems[slots[1]].copy();
                stone.count = counts[1];
                int roleId = GameState2.getInstance().roleId;
                PacketBuilder.send8D01Or8D09(tempering, roleId,
                                      GameCanvas2.getSelectedNpc(), slots[0], equip,
                                      slots[1], stone);
                // The box text is drawn in mode 2 but is not made active, so onKey has no handler
                // and keys stay ignored until the reply.
                mode = 2;
                UiPanel.showMessageBox("正在精炼...", (byte) 1);
            }
        }
    }

    /** 画屏幕. */
    public final void paint(Graphics g) {
        // Modes 2 and 4 draw a message box over the slot or grid view; any other mode draws only
        // an active box.
        if (mode == 0) {
            paintSlots(g);
        } else if (mode == 2) {
            paintSlots(g);
            UiPanel.drawMessageBox(g);
        } else if (mode == 1) {
            paintCandidates(g);
        } else if (mode == 4) {
            paintCandidates(g);
            UiPanel.drawMessageBox(g);
        }
        if (UiPanel.isBoxActive()) {
            UiPanel.drawMessageBox(g);
        }
    }

    private void paintCandidates(Graphics g) {
        UiPanel.drawTopBanner(g);
        host.functionMenu.paint(g, true);
        // Draws the candidate copies, not the bag entries, with the selection kept by UiPanel.
        UiPanel.drawItemGrid(g, 33, UiPanel.panelTop, candidateCount,
                             40, candidates, true,
                             (byte) 0, true);
    }

    private void paintSlots(Graphics g) {
        UiPanel.drawTopBanner(g);
        host.functionMenu.paint(g, true);

        for (int col = 0; col < 2; col++) {
            // Button positions: col 0 gives px 69 and col 1 gives px 99; the tab image is drawn at
            // px+2 and the cursor at px+14 on row 1.
            int px = 99 + (col - 1) * 30;
            int py = UiPanel.panelTop + 76 + 35;

            if (col == 0) {
                g.drawImage(DrawHelper.getLeftTabImage(),
                                              px + 2, py + 9,
                                              Graphics.TOP | Graphics.LEFT);
            } else if (col == 1) {
                g.drawImage(DrawHelper.getRightTabImage(),
                                              px + 2, py + 9,
                                              Graphics.TOP | Graphics.LEFT);
            }
            if ((row == 1 & cursor == col)) {
                DrawUtil.drawSprite(g, DrawHelper.getCursorImage(),
                                        px + 14,
                                        py + 19,
                                        8192);
            }
        }

        int cx = 99;
        // Centre of the slot area; the centre image and arrow are drawn around it before the
        // slots.
        int cy = UiPanel.panelTop + 15 + 49;
        g.drawImage(DrawHelper.getCenterImage(), cx, cy, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(DrawHelper.getArrowImage(), cx, cy - 8,
                                         Graphics.HCENTER | Graphics.VCENTER);

        // 第一遍画格子和物品图标，第二遍画选中格子的名字
        for (int pass = 0; pass < 2; pass++) {
            for (int col = 0; col < 2; col++) {
                int x = cx;
                int y = cy;
                if (col == 0) {
                    // Slot centres are x 73 and 125 at cy-8; subtracting 13 gives top-left corners
                    // at x 60 and 112.
                    x = 73;
                    y -= 8;
                } else if (col == 1) {
                    x = 125;
                    y -= 8;
                }
                x -= 13;
                y -= 13;
                if (pass == 0) {
                    g.drawImage(DrawHelper.getSlotImage(),
                                                  x, y, Graphics.TOP | Graphics.LEFT);
                    if (slots[col] != -1) {
                        Item2 item = GameState2.getInstance().bagItems[slots[col]];
                        Icons.drawIcon(g, ItemCache.getItemByRef(item),
                                         x + 14 - 10,
                                         y + 14 - 10);
                    }
                } else if (pass == 1 && col == cursor + 2 * row) {
                    StringBuffer sb = new StringBuffer();
                    if (slots[col] != -1) {
                        Item2 item = GameState2.getInstance().bagItems[slots[col]];
                        sb.append(TextCache.getText(item.itemId));
                        // Stackable items show their count, e.g. a stone name followed by *1.
                        if (item.isStackable()) {
                            sb.append("*").append(counts[col]);
                        }
                    } else {
                        sb.append(slotNames[col]);
                    }
                    int sWidth = DrawUtil.stringWidth(sb.toString(),
                                                      g.getFont());
                    int sHeight = g.getFont().getHeight();
                    int sx = x + 14
                             - (sWidth) / 2;
                    int sy = y + 32;
                    // 画背景
                    g.setColor(0);
                    // A black box one pixel wider than the text on every side keeps the label
                    // readable.
                    g.fillRect(sx - 1, sy - 1, sWidth + 2, sHeight + 2);
                    g.setColor(0x8df8ff);
                    g.drawString(sb.toString(), sx, sy, Graphics.TOP | Graphics.LEFT);
                    DrawUtil.drawSprite(g, DrawHelper.getCursorImage(), x + 14,
                                             y + 12,
                                             8192);
                }
            }
        }

        UiPanel.drawFooterButtons(g);
    }

    private void collectCandidates() {
        GameState2 gameState = GameState2.getInstance();

        candidateCount = 0;
        // The first pass only counts, so the arrays can be sized exactly before the second pass
        // fills them.
        for (byte i = 0; i < gameState.bagCount; ++i) {
            Item2 item = gameState.bagItems[i];
            if (isCandidate(item)) {
                ++candidateCount;
            }
        }

        // With no candidates, both arrays are empty and handleSelectKey accepts only the back key.
        candidates = new Item2[candidateCount];
        candidateIndices = new byte[candidateCount];
        candidateCount = 0;
        for (byte i = 0; i < gameState.bagCount; ++i) {
            Item2 item = gameState.bagItems[i];
            if (isCandidate(item)) {
                candidates[candidateCount] = item.copy();
                candidateIndices[candidateCount] = i;
                ++candidateCount;
            }
        }
        // The grid selection and scroll go back to the top for every new list.
        UiPanel.setGridSelected((byte) 0);
        UiPanel.setGridScroll(0);
        mode = 1;
    }

    private boolean isCandidate(Item2 item) {
        // The filter depends on cursor, so it must be set to the target slot before
        // collectCandidates runs: non-stackable equipment for slot 0, the listed stone ids for
        // slot 1.
        if (cursor == 0) {
            if (item.isEquipment()
                & !item.isStackable()) {
                return true;
            }
        } else if (cursor == 1) {
            if (!tempering) {
                if (item.itemId == 4620
                    || item.itemId == 4621) {
                    return true;
                }
            } else {
                // 淬炼
                if (item.itemId == 4642) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Should be set before the panel opens, since it changes candidate filtering, the level check
     * and which request tryRefine sends.
     */
    public static void setTempering(boolean tempering) {
        EquipRefinePanel.tempering = tempering;
    }

}
