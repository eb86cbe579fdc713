/*
 * Runs the equipment repair screen as a state machine that GameCanvas2 drives through update,
 * handleKey and paint. reset starts a loading phase that loads the equipment panel and points
 * MenuController's static slot fields at the player's equipment; every later item lookup reads
 * those fields. From the selection state the player repairs the selected slot or all slots. The
 * cost is fixed before a confirm dialog, a request packet is sent, and update polls
 * EquipUpgradeData each frame until the result is ready. Only the success code changes durability
 * and money locally, and every outcome shows a message box that returns to selection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RepairScreen {
    private GameCanvas2 owner;
    /**
     * Holds one of the STATE_ constants. The constructor starts it in STATE_SELECT, and reset
     * moves it back to STATE_LOADING before the screen is shown.
     */
    private byte state;
    private byte tickCount;
    /**
     * MODE_SINGLE or MODE_ALL. It is set by the key choice, sent in the request, and read again by
     * applyRepair when the result arrives.
     */
    private byte mode;
    /**
     * Slot index sent in the request: the selected index for a single repair, 0 for repair-all.
     */
    private byte slot;
    /**
     * Fixed when the confirm dialog opens and deducted on success, so the charge is the price that
     * was shown.
     */
    private int repairCost;

    public RepairScreen(GameCanvas2 owner) {
        this.owner = owner;
        state = STATE_SELECT;
    }

    /**
     * DrawUtil.frameCount is a shared static that is zeroed here together with this screen's own
     * tick counter.
     */
    public final void reset() {
        state = STATE_LOADING;
        DrawUtil.frameCount = 0;
        tickCount = 0;
    }

    private static void releaseAssets() {
        DrawHelper.releaseEquipPanel();
    }

    public final void update() {
        if (state == STATE_LOADING) {
            // Tick 1 does no work, so the waiting screen that paint draws in this state appears
            // before the panel load on tick 2. The state changes on tick 3, so the byte counter
            // never climbs past 3.
            tickCount++;
            if (tickCount == 2) {
                DrawHelper.loadEquipPanel();
                return;
            }
            if (tickCount == 3) {
                state = STATE_SELECT;
                // This assigns the array reference rather than copying it, so applyRepair changes
                // the same Item2 objects that GameState2 holds.
                MenuController.equipSlots = GameState2.getInstance().equipSlots;
                MenuController.slotCount = GameState2.getInstance().equipSlots.length;
                MenuController.resetCursor();
                // After loading, the cursor starts on index 1.
                MenuController.selected = 1;
                return;
            }
        } else if (state == STATE_WAITING && EquipUpgradeData.isResultReady()) {
            byte result;
            if ((result = EquipUpgradeData.getResultCode()) == RESULT_SUCCESS) {
                applyRepair();
                state = STATE_RESULT;
                UiPanel.showMessageBox("修理成功！", (byte) 1);
                return;
            }
            if (result == RESULT_GOLD_ERROR) {
                state = STATE_RESULT;
                UiPanel.showMessageBox("金钱不够！", (byte) 1);
                return;
            }
            // Any result code other than 0 or 1 gets the not-repairable message.
            state = STATE_RESULT;
            UiPanel.showMessageBox("此装备不可修理！", (byte) 1);
        }
    }

    /**
     * Runs only after the success code. Empty and non-repairable slots are skipped, and durability
     * is set to the ItemCache maximum for that item id.
     */
    private void applyRepair() {
        if (mode == MODE_SINGLE) {
            byte selected = MenuController.selected;
            Item2 item;
            if ((item = MenuController.equipSlots[selected]) != null && item.itemId != 0 && item.isRepairable()) {
                item.setDurability(ItemCache.getItem(item.itemId).maxDurability);
            }
        } else if (mode == MODE_ALL) {
            for (int i = 0; i < MenuController.slotCount; i++) {
                Item2 item;
                if ((item = MenuController.equipSlots[i]) != null && item.itemId != 0 && item.isRepairable()) {
                    item.setDurability(ItemCache.getItem(item.itemId).maxDurability);
                }
            }
        }
        // The amount is the repairCost computed before confirmation. For example, two repairable
        // slots priced 30 and 50 give 80, so this call is addMoney(-80).
        GameState2.getInstance().currentStats.addMoney(-repairCost);
    }

    /**
     * In single mode only the slot at MenuController.selected is checked. In repair-all mode the
     * loop returns true at the first repairable slot whose durability is below its maximum, and
     * false if none is.
     */
    private boolean canRepair() {
        if (mode == MODE_SINGLE) {
            byte selected = MenuController.selected;
            Item2 item;
            if ((item = MenuController.equipSlots[selected]) != null && item.itemId != 0 && item.isRepairable()
                    && ItemCache.getItem(item.itemId).maxDurability > item.durability) {
                return true;
            }
        } else if (mode == MODE_ALL) {
            for (int i = 0; i < MenuController.slotCount; i++) {
                Item2 item;
                if ((item = MenuController.equipSlots[i]) != null && item.itemId != 0 && item.isRepairable()
                        && ItemCache.getItem(item.itemId).maxDurability > item.durability) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Repair-all sums UiPanel.getRepairPrice over every non-empty repairable slot, including slots
     * already at full durability. Single mode prices only the selected slot and gives 0 if that
     * slot is empty or not repairable.
     */
    private int calcRepairCost() {
        int total = 0;
        if (mode == MODE_SINGLE) {
            byte selected = MenuController.selected;
            Item2 item;
            if ((item = MenuController.equipSlots[selected]) != null && item.itemId != 0 && item.isRepairable()) {
                total = 0 + UiPanel.getRepairPrice(item);
            }
        } else if (mode == MODE_ALL) {
            for (int i = 0; i < MenuController.slotCount; i++) {
                Item2 item;
                if ((item = MenuController.equipSlots[i]) != null && item.itemId != 0 && item.isRepairable()) {
                    total += UiPanel.getRepairPrice(item);
                }
            }
            return total;
        }
        return total;
    }

    private void startRepair() {
        // The flag is cleared before sending, so a result left over from an earlier request cannot
        // end the wait at once.
        EquipUpgradeData.setResultReady(false);
        PacketBuilder.send8C01(GameState2.getInstance().roleId, GameCanvas2.getSelectedNpc(), mode, (byte) 0, slot);
        UiPanel.showMessageBox("正在修理……", (byte) 1);
        state = STATE_WAITING;
    }

    private void showConfirm() {
        UiPanel.showConfirmDialog(new StringBuffer("确定要修理吗？修理费用为").append(UiPanel.formatMoney(repairCost)).toString(), "修理", "放弃", (byte) 1);
        state = STATE_CONFIRM;
    }

    /**
     * In STATE_LOADING and STATE_WAITING, keys are ignored.
     */
    public final void handleKey(int key) {
        if (state == STATE_SELECT) {
            handleSelectKey(key);
            return;
        }
        if (state == STATE_RESULT) {
            handleDoneKey(key);
            return;
        }
        if (state == STATE_CONFIRM) {
            handleConfirmKey(key);
        }
    }

    private void handleConfirmKey(int key) {
        // Keys 5 and 21 confirm and send the request. Key 22 goes back to selection without
        // sending anything, and other keys leave the dialog open.
        if (key != 5 && key != 21) {
            if (key == 22) {
                state = STATE_SELECT;
            }
            return;
        }
        startRepair();
    }

    private void handleDoneKey(int key) {
        if (key == 5 || key == 21 || key == 22) {
            state = STATE_SELECT;
        }
    }

    private void handleSelectKey(int key) {
        // If the selected slot is empty (null or item id 0), nothing happens and the cursor stays
        // where it is.
        if (key == 5 || key == 21) {
            byte selected = MenuController.selected;
            Item2 item;
            if ((item = MenuController.equipSlots[selected]) != null && item.itemId != 0) {
                if (item.isRepairable()) {
                    mode = MODE_SINGLE;
                    slot = selected;
                    if (canRepair()) {
                        repairCost = calcRepairCost();
                        showConfirm();
                        return;
                    }
                    state = STATE_RESULT;
                    UiPanel.showMessageBox("此物完整无须修理", (byte) 1);
                    return;
                }
                state = STATE_RESULT;
                UiPanel.showMessageBox("此物不可修理", (byte) 1);
                return;
            }
        } else {
            // Key 22 frees the panel images and leaves this screen through the owner.
            if (key == 22) {
                releaseAssets();
                owner.clearScreen(14);
                owner.enter(12);
                return;
            }
            // Key 6 chooses repair-all. It sends slot 0 and is checked and priced over every slot.
            if (key == 6) {
                mode = MODE_ALL;
                slot = 0;
                if (canRepair()) {
                    repairCost = calcRepairCost();
                    showConfirm();
                    return;
                }
                state = STATE_RESULT;
                UiPanel.showMessageBox("装备完整无须修理", (byte) 1);
                return;
            }
            // Any other key moves the cursor with MenuController.navigate.
            MenuController.selected = MenuController.navigate(key, MenuController.selected);
        }
    }

    /**
     * In the waiting, result and confirm states the slot grid is drawn first and the dialog on top
     * of it.
     */
    public final void paint(Graphics graphics) {
        if (state == STATE_LOADING) {
            UiPanel.drawWaitingScreen(graphics);
            return;
        }
        if (state == STATE_SELECT) {
            paintSlots(graphics);
            return;
        }
        if (state == STATE_WAITING) {
            paintSlots(graphics);
            UiPanel.drawMessageBox(graphics);
            return;
        }
        if (state == STATE_RESULT) {
            paintSlots(graphics);
            UiPanel.drawMessageBox(graphics);
            return;
        }
        if (state == STATE_CONFIRM) {
            paintSlots(graphics);
            UiPanel.drawConfirm(graphics);
        }
    }

    private void paintSlots(Graphics graphics) {
        owner.functionMenu.paint(graphics, true);
        // The clip is reset to the whole screen after functionMenu paints, so the slot grid and
        // hint text are not cut off by a clip left from that call.
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        ItemInfo itemInfo = null;
        PetData petData = null;
        // When a mount is worn, type 0 or 1 passes pet data and any other type passes item info.
        // With no mount, both stay null.
        if (BattleState.isMountWorn()) {
            byte savedIndex;
            if ((savedIndex = BattleState.getMountType()) == 0 || savedIndex == 1) {
                petData = BattleState.getMountPet();
            } else {
                itemInfo = BattleState.getMountBeast();
            }
        }
        MenuController.paintSlots(graphics, 33, UiPanel.panelTop, petData, itemInfo);
        // 153 - 15 + 2 = 140, so the hint text sits 140 pixels below panelTop. It is drawn
        // bottom-left aligned at x 46 in RGB colour 0xA9B3FF.
        int textY = UiPanel.panelTop + 153 - 15 + 2;
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        graphics.setColor(11121663);
        graphics.setFont(DrawUtil.getFont());
        graphics.drawString("1修理全部", 46, textY, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * State values for the state field. The result codes are compared with
     * EquipUpgradeData.getResultCode, and the mode values are also sent as the request's mode
     * byte.
     */
    private static final byte STATE_LOADING = 0;
    private static final byte STATE_SELECT = 1;
    private static final byte STATE_CONFIRM = 2;
    private static final byte STATE_WAITING = 3;
    private static final byte STATE_RESULT = 4;
    private static final byte RESULT_SUCCESS = 0;
    private static final byte RESULT_GOLD_ERROR = 1;
    private static final byte MODE_SINGLE = 0;
    private static final byte MODE_ALL = 1;
}
