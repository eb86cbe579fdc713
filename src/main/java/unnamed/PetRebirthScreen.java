/*
 * Runs a pet rebirth screen as a state machine whose update, onKey and paint methods are driven by
 * the host canvas. update polls BattleState flags to leave the two waiting states. onKey
 * dispatches on the state, and paint draws the layout for that state. The player fills four slots:
 * two pets from the BattleState pet list and two bag items from a filtered candidate grid.
 * Confirming with all four slots filled asks about the medicine and sends a rebirth packet. The
 * server's result code becomes a message. On success or a charged failure, the used bag items are
 * consumed and the selection is reset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Rebirth screen with a state byte: 0 main, 1 result message, 2 waiting for the pet list, 3 pet
 * pick, 4 pet-pick message, 5 material pick, 7 material-pick message, 8 waiting for the rebirth reply, 9
 * medicine confirm.
 */
public final class PetRebirthScreen {
    /**
     * Used to leave the screen (clearScreen then enter) and to paint the shared function menu
     * behind every layout.
     */
    private GameCanvas2 host;
    private byte state;
    private byte[] materialSlots; // bag indices; -1 = empty
    private byte[] materialCounts; // the count sent: 1 for a stackable item, 0 otherwise
    private byte selectedPet; // index into BattleState; -1 = empty
    /**
     * Index into BattleState of the second pet, the one removed on success; -1 = empty.
     */
    private byte materialPet;
    /**
     * Together with cursorRow this forms slot index column + 2 * row. Row 0 holds pet slots 0 and
     * 1, row 1 holds item slots 2 and 3, and row 2 holds the confirm and exit buttons. For
     * example, column 1 and row 1 give slot 3, which is materialSlots[1].
     */
    private byte cursorColumn;
    private byte cursorRow;
    /**
     * Number of filled entries in candidates and candidateIndices, which run in parallel: entry k
     * is a copy of the bag item at index candidateIndices[k].
     */
    private byte candidateCount;
    private Item2[] candidates;
    private byte[] candidateIndices;
    /**
     * Shown under the cursor for an empty slot, indexed by slot 0 to 3.
     */
    private static final String[] slotLabels = { "宠物", "素材宠物", "宝石", "辅助" };
    private String failMessage = "非成熟形态,不能转生!";
    /**
     * One unit of this item is removed from the bag after a successful rebirth when useMedicine is
     * set.
     */
    private static short medicineItemId = 4641;
    /**
     * Set by the confirm dialog before startRebirth, sent in the packet, and read again when the
     * success reply arrives.
     */
    private boolean useMedicine;

    public PetRebirthScreen(GameCanvas2 host) {
        this.host = host;
        materialSlots = new byte[2];
        materialCounts = new byte[2];
    }

    public final void enter() {
        // The pet list is cleared on entry, so openPetPick always queries the server the first
        // time.
        BattleState.clearAll();
        resetSelection();
        cursorColumn = 0;
        cursorRow = 0;
        state = 0;
    }

    private void openPetPick() {
        if (BattleState.getPetCount() <= 0) {
            DrawUtil.frameCount = 0;
            // The ready flag is cleared before the request is sent, so a flag left over from an
            // earlier reply cannot end the wait in update.
            BattleState.setPetListReady(false);
            PacketBuilder.send9104(GameState2.getInstance().roleId);
            state = 2;
        } else {
            // Pets are already cached, so the grid opens without a server round trip.
            PetGridView.initLayout();
            state = 3;
        }
    }

    /**
     * Empties all four slots. Every later check treats a negative value as "not chosen".
     */
    private void resetSelection() {
        UiPanel.initGrid();
        materialSlots[0] = -1;
        materialSlots[1] = -1;
        materialCounts[0] = 0;
        materialCounts[1] = 0;
        selectedPet = -1;
        materialPet = -1;
    }

    /**
     * Only the waiting states 2 and 8 do work here. Every other transition happens in onKey.
     */
    public final void update() {
        if (state == 2) {
            if (BattleState.isPetListReady()) {
                // Consuming the flag makes the next request wait for a fresh reply.
                BattleState.setPetListReady(false);
                PetGridView.initLayout();
                state = 3;
            }
        } else if (state == 8) {
            if (BattleState.isRebirthReady()) {
                BattleState.setRebirthReady(false);
                // Only codes 0 and 7 change the bag and clear the selection. Every other code only
                // produces a message, so the chosen slots stay filled for another attempt.
                byte code = BattleState.getRebirthResult();
                StringBuffer buffer = new StringBuffer();
                if (code == 0) {
                    buffer.append("宠物转生成功!");
                    // The chosen index is stored before the material pet (materialPet) is
                    // removed, because removal can shift the indices.
                    BattleState.storeReborn(selectedPet);
                    BattleState.removeAt(materialPet);
                    applyRebirth();
                    if (useMedicine) {
                        // The medicine is taken out only on success, not on the charged failure
                        // (code 7).
                        GameState2.getInstance().removeItem(medicineItemId, (byte) 1);
                    }
                    resetSelection();
                } else if (code == 1) {
                    buffer.append("宠物位置不对!");
                } else if (code == 2) {
                    buffer.append("物品位置不对!");
                } else if (code == 3) {
                    buffer.append(failMessage);
                } else if (code == 4) {
                    buffer.append("转生公式不符!");
                } else if (code == 5) {
                    buffer.append("金钱不够!");
                } else if (code == 6) {
                    buffer.append("没有足够的物品!");
                } else if (code == 7) {
                    buffer.append("转生失败,物品金钱扣除!");
                    applyRebirth();
                    resetSelection();
                } else if (code == 8) {
                    buffer.append("等级不够,无法转生!");
                } else if (code == 9) {
                    buffer.append("宠物与素材位置相同!");
                } else if (code == 10) {
                    buffer.append("素材位置不对!");
                } else if (code == 11) {
                    buffer.append("素材不是成熟形态!");
                } else if (code == 12) {
                    buffer.append("素材等级不够!");
                } else if (code == 13) {
                    buffer.append("素材与宠物类型不同!");
                } else if (code == 14) {
                    buffer.append("被装备的宠物不能转生!");
                } else if (code == 15) {
                    buffer.append("没有匹配药水!");
                } else {
                    buffer.append("意外错误");
                }
                // Both outcomes that reach the server charge, so the money it reports is copied
                // into both info records.
                if (code == 0 || code == 7) {
                    int money = BattleState.getRebirthMoneyLeft();
                    GameState2.getInstance().currentStats.money = money;
                    GameState2.getInstance().baseStats.money = money;
                }
                UiPanel.showMessageBox(buffer.toString(), (byte) 1);
                // State 1 returns to the main layout once UiPanel.handleKey reports the box
                // dismissed.
                state = 1;
            }
        }
    }

    /**
     * Consumes each material slot with its stored count, then compacts the bag. Both callers
     * follow this with resetSelection, so the slots are emptied once the bag has been compacted.
     */
    private void applyRebirth() {
        for (int i = 0; i < 2; ++i) {
            GameState2.getInstance().consumeItem(this.materialSlots[i], this.materialCounts[i]);
        }
        GameState2.getInstance().compactBag();
    }

    /**
     * States 2 and 8 have no branch, so keys are ignored while waiting for the server.
     */
    public final void onKey(int key) {
        if (state == 0) {
            onMainKey(key);
        } else if (state == 5) {
            onMaterialPickKey(key);
        } else if (state == 7) {
            onMaterialMessageKey(key);
        } else if (state == 3) {
            onPetPickKey(key);
        } else if (state == 4) {
            onMessageKey(key);
        } else if (state == 1) {
            if (UiPanel.handleKey(key)) {
                state = 0;
            }
        } else if (state == 9) {
            onConfirmKey(key);
        }
    }

    private void onConfirmKey(int key) {
        // Keys 5 or 21 accept the medicine, and key 22 declines it. Both start the rebirth, and
        // any other key leaves the dialog open.
        if (key == 5 || key == 21) {
            useMedicine = true;
            startRebirth();
        } else if (key == 22) {
            useMedicine = false;
            startRebirth();
        }
    }

    private void onMessageKey(int key) {
        if (UiPanel.handleKey(key)) {
            state = 3;
        }
    }

    private void onPetPickKey(int key) {
        if (key == 5 || key == 21) {
            // With an empty list, confirm does nothing and the grid stays open.
            if (BattleState.getPetCount() > 0) {
                // Pet pick is opened only from row 0, so this is 0 or 1. For example, column 1
                // gives 1, which fills materialPet.
                int slotIndex = cursorColumn + 2 * cursorRow;
                byte petIndex = PetGridView.getSelectedIndex();
                byte petType = BattleState.getPetTypes()[petIndex];
                // A pet for which BattleState.findMarked reports a match is refused with its own
                // message.
                if (BattleState.findMarked() == petIndex) {
                    UiPanel.showMessageBox("不可选择已经装备的宠物!", (byte) 1);
                    state = 4;
                } else if (petType == 0 || petType == 1) { // only mature forms can be reborn
                    UiPanel.showMessageBox(this.failMessage, (byte) 1);
                    state = 4;
                } else {
                    // the other pet slot must not hold the same pet
                    // Compares against the other slot only. Picking the same pet again into the
                    // same slot is allowed and just replaces it.
                    if ((slotIndex == 0 ? materialPet : selectedPet) == petIndex) {
                        UiPanel.showMessageBox("不可重复选择此宠物!", (byte) 1);
                        state = 4;
                    } else {
                        if (slotIndex == 0) {
                            selectedPet = petIndex;
                        } else if (slotIndex == 1) {
                            materialPet = petIndex;
                        }
                        state = 0;
                    }
                }
            }
        } else if (key == 22) {
            state = 0;
        } else {
            // Any other key moves the grid selection, bounded by the pet count.
            PetGridView.moveSelection(key, BattleState.getPetCount());
        }
    }

    private void onMaterialMessageKey(int key) {
        if (key == 5 || key == 21 || key == 22) {
            state = 5;
        }
    }

    /**
     * Keys 5 or 21 store the highlighted candidate, and key 22 cancels. Other keys move the grid
     * cursor only when candidates exist.
     */
    private void onMaterialPickKey(int key) {
        if (key == 5 || key == 21) {
            if (candidateCount > 0) {
                Item2 candidate = candidates[UiPanel.getGridSelected()];
                // Material pick is opened only from row 1, so subtracting 2 maps slots 2 and 3 to
                // array indices 0 and 1. For example, column 0 and row 1 give 0 + 2 - 2 = 0.
                int slotIndex = cursorColumn + 2 * cursorRow - 2;
                // Both branches store the same bag index. Only the count differs, taken from the
                // item stacking or not.
                if (candidate.isStackable()) {
                    materialSlots[slotIndex] = this.candidateIndices[UiPanel.getGridSelected()];
                    materialCounts[slotIndex] = 1;
                    state = 0;
                } else {
                    materialSlots[slotIndex] = this.candidateIndices[UiPanel.getGridSelected()];
                    materialCounts[slotIndex] = 0;
                    state = 0;
                }
            }
        } else if (key == 22) {
            state = 0;
        } else if (candidateCount > 0) {
            UiPanel.moveGridCursor(key, candidateCount);
        }
    }

    /**
     * Keys 3 and 1 move the cursor between rows 0 and 2, and keys 0 and 2 move it between columns
     * 0 and 1. Confirm on rows 0 or 1 opens a picker. Confirm on row 2 either starts the medicine
     * dialog (column 0) or leaves the screen (column 1, same as key 22).
     */
    private void onMainKey(int key) {
        if (key == 5 || key == 21) {
            if (cursorRow == 0 || cursorRow == 1) {
                confirmMain();
                return;
            } else if (cursorRow == 2) {
                if (cursorColumn == 0) {
                    // Counts the filled slots. Unless all four are filled, confirm on this button
                    // does nothing, which guarantees that startRebirth sees no -1 bag index.
                    short ready = 0;
                    if (selectedPet >= 0) {
                        ++ready;
                    }
                    if (materialPet >= 0) {
                        ++ready;
                    }
                    if (materialSlots[0] >= 0) {
                        ++ready;
                    }
                    if (materialSlots[1] >= 0) {
                        ++ready;
                    }
                    if (ready == 4) {
                        UiPanel.showConfirm("是否使用匹配药剂?", (byte) 1);
                        state = 9;
                        return;
                    }
                } else if (cursorColumn == 1) {
                    host.clearScreen(42);
                    host.enter(0);
                    return;
                }
            }
        } else if (key == 22) {
            host.clearScreen(42);
            host.enter(0);
            return;
        } else if (key == 3) {
            if (cursorRow > 0) {
                --cursorRow;
            }
        } else if (key == 1) {
            if (cursorRow < 2) {
                ++cursorRow;
                // Entering the button row always lands on the confirm button.
                if (cursorRow == 2) {
                    cursorColumn = 0;
                }
            }
        } else if (key == 0) {
            if (cursorColumn > 0) {
                --cursorColumn;
            }
        } else if (key == 2) {
            // The column can only reach 1, so the slot index stays within 0 to 5.
            if (cursorColumn == 0) {
                ++cursorColumn;
            }
        }
    }

    private void confirmMain() {
        if (cursorRow == 0) {
            openPetPick();
        } else {
            // cursorRow == 1: material selection
            buildCandidates();
        }
    }

    public final void paint(Graphics g) {
        // These states share the main layout and only add an overlay: a waiting screen, the result
        // box or the confirm dialog.
        if (state == 0 || state == 2 || state == 8 || state == 1 || state == 9) {
            paintMain(g);
            if (state == 2 || state == 8) {
                UiPanel.drawWaitingScreen(g);
            } else if (state == 1) {
                UiPanel.drawMessageBox(g);
            } else if (state == 9) {
                UiPanel.drawConfirm(g);
            }
        } else if (state == 5) {
            paintMaterialPick(g);
        } else if (state == 7) {
            paintMaterialPick(g);
            UiPanel.drawMessageBox(g);
        } else if (state == 3 || state == 4) {
            paintPetPick(g);
            if (state == 4) {
                UiPanel.drawMessageBox(g);
            }
        }
    }

    private void paintPetPick(Graphics g) {
        UiPanel.drawTopBanner(g);
        host.functionMenu.paint(g, true);
        PetGridView.drawPetGrid(g, BattleState.getPetCount(), BattleState.getPetTypes(), BattleState.getPets(),
                BattleState.getBeasts());
        UiPanel.drawFooterButtons(g);
    }

    private void paintMain(Graphics g) {
        UiPanel.drawTopBanner(g);
        host.functionMenu.paint(g, true);

        // ---- bottom buttons: confirm and exit ----
        int tabCount = 2;
        for (int i = 0; i < tabCount; ++i) {
            // Button x positions are 69 for i = 0 and 99 for i = 1.
            int cx = 99 + 30 * (i - 1);
            int cy = UiPanel.panelTop + 76 + 35;
            if (i == 0) {
                g.drawImage(DrawHelper.getLeftTabImage(), cx + 2, cy + 9, Graphics.TOP | Graphics.LEFT);
            } else if (i == 1) {
                g.drawImage(DrawHelper.getRightTabImage(), cx + 2, cy + 9, Graphics.TOP | Graphics.LEFT);
            }
            // The cursor appears on a button only while the cursor is on row 2.
            if (cursorRow == 2 & cursorColumn == i) {
                DrawUtil.drawSprite(g, DrawHelper.getCursorImage(), cx + 14, cy + 19, 8192);
            }
        }

        // ---- main content area ----
        int contentTop = UiPanel.panelTop + 15;

        // Center image
        int centerX = 99;
        int centerY = contentTop + 49;
        g.drawImage(DrawHelper.getCenterImage(), centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);

        // Frames left and right of center
        int leftPetX = 73, rightPetX = 125, petY = centerY;
        g.drawImage(DrawHelper.getSlotImage(), leftPetX, petY, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(DrawHelper.getSlotImage(), rightPetX, petY, Graphics.HCENTER | Graphics.VCENTER);

        // Frames above and below center
        int upItemX = 99, upItemY = petY - 26, downItemX = 99, downItemY = petY + 26;
        g.drawImage(DrawHelper.getSlotImage(), upItemX, upItemY, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(DrawHelper.getSlotImage(), downItemX, downItemY, Graphics.HCENTER | Graphics.VCENTER);

        // Draw labels + icons in 2 passes
        for (int pass = 0; pass < 2; ++pass) {
            for (int slot = 0; slot < 4; ++slot) {
                // Slot centers are (73, centerY - 26), (125, centerY - 26), (73, centerY + 26) and
                // (125, centerY + 26). Subtracting 13 below turns the center into the top-left
                // corner of the frame.
                int cx = centerX, cy = centerY;
                if (slot == 0) {
                    cx = leftPetX;
                    cy -= 26;
                } else if (slot == 1) {
                    cx = rightPetX;
                    cy -= 26;
                } else if (slot == 2) {
                    cx = leftPetX;
                    cy += 26;
                } else if (slot == 3) {
                    cx = rightPetX;
                    cy += 26;
                }
                cx -= 13;
                cy -= 13;

                if (pass == 0) {
                    g.drawImage(DrawHelper.slotFrame(), cx, cy, Graphics.TOP | Graphics.LEFT);
                    // Draw icon inside slot
                    if (slot == 0) {
                        if (selectedPet >= 0) {
                            PetSprites.drawChongwuIcon(g, cx + 4, cy + 3);
                        }
                    } else if (slot == 1) {
                        if (materialPet >= 0) {
                            PetSprites.drawChongwuIcon(g, cx + 4, cy + 3);
                        }
                    } else if (materialSlots[slot - 2] != -1) {
                        // The icon comes from the live bag item at the stored index, not from a
                        // candidate copy.
                        Icons.drawIcon(g,
                                ItemCache.getItemByRef(GameState2.getInstance().bagItems[materialSlots[slot - 2]]),
                                cx + 14 - 10, cy + 14 - 10);
                    }
                } else if (pass == 1) {
                    // On row 2 the slot index is 4 or 5, which matches no slot, so no label is
                    // drawn while a button is selected.
                    if (slot == cursorColumn + 2 * cursorRow) {
                        StringBuffer label = new StringBuffer();
                        if (slot == 0) {
                            if (selectedPet >= 0) {
                                label.append(BattleState.getNameAt(selectedPet));
                            } else {
                                label.append(slotLabels[slot]);
                            }
                        } else if (slot == 1) {
                            if (materialPet >= 0) {
                                label.append(BattleState.getNameAt(materialPet));
                            } else {
                                label.append(slotLabels[slot]);
                            }
                        } else if (materialSlots[slot - 2] != -1) {
                            Item2 item = GameState2.getInstance().bagItems[materialSlots[slot - 2]];
                            label.append(TextCache.getText(item.itemId));
                            if (item.isStackable()) {
                                label.append("*");
                                // Shows the stored count after the star, for stackable items only.
                                label.append(this.materialCounts[slot - 2]);
                            }
                        } else {
                            label.append(slotLabels[slot]);
                        }

                        int textWidth = DrawUtil.stringWidth(label.toString(), g.getFont());
                        int textHeight = g.getFont().getHeight();

                        // Centers the label on the frame center cx + 14. For example, a width of
                        // 40 gives textX = cx - 6.
                        int textX = cx + 14 - textWidth / 2;
                        int textY = cy + 32;
                        g.setColor(0);
                        // The backing box extends one pixel past the text on each side.
                        g.fillRect(textX - 1, textY - 1, textWidth + 2, textHeight + 2);
                        g.setColor(9304319);
                        g.drawString(label.toString(), textX, textY, Graphics.TOP | Graphics.LEFT);
                        DrawUtil.drawSprite(g, DrawHelper.getCursorImage(), cx + 14, cy + 12, 8192);
                    }
                }
            }
        }

        UiPanel.drawFooterButtons(g);
    }

    private void paintMaterialPick(Graphics g) {
        UiPanel.drawTopBanner(g);
        host.functionMenu.paint(g, true);
        UiPanel.drawItemGrid(g, 33, UiPanel.panelTop, candidateCount, 40, candidates, true, (byte) 0, true);
    }

    /**
     * Makes two passes over the bag. The first counts matches so the arrays are allocated at
     * exactly that size, and the second fills them in bag order. This keeps candidates[k] and
     * candidateIndices[k] paired.
     */
    private void buildCandidates() {
        GameState2 bag = GameState2.getInstance();
        candidateCount = 0;
        for (byte i = 0; i < bag.bagCount; ++i) {
            if (isCandidate(bag.bagItems[i].getType(), bag.bagItems[i].itemId)) {
                ++candidateCount;
            }
        }
        candidates = new Item2[candidateCount];
        candidateIndices = new byte[candidateCount];
        // Reset so it serves as the fill position. It ends equal to the first pass's count.
        candidateCount = 0;
        for (byte i = 0; i < bag.bagCount; ++i) {
            Item2 item;
            if (isCandidate((item = bag.bagItems[i]).getType(), bag.bagItems[i].itemId)) {
                candidates[candidateCount] = item.copy();
                candidateIndices[candidateCount] = i;
                ++candidateCount;
            }
        }
        // Selection and scroll restart at the top because the grid contents were just rebuilt.
        UiPanel.setGridSelected((byte) 0);
        UiPanel.setGridScroll(0);
        state = 5;
    }

    /**
     * Column 0 accepts only item id 4631, and column 1 accepts only type 15. Any other column
     * accepts nothing.
     */
    private boolean isCandidate(short type, short id) {
        if (cursorColumn == 0) {
            if (id == 4631) {
                return true;
            }
        } else if (cursorColumn == 1) {
            if (type == 15) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both materialSlots entries must be non-negative here, because they index bagItems directly.
     * The four-slot check in onMainKey ensures this.
     */
    private void startRebirth() {
        DrawUtil.frameCount = 0;
        // Build material items for the packet
        Item2[] materials = new Item2[2];
        for (int i = 0; i < 2; ++i) {
            materials[i] = GameState2.getInstance().bagItems[materialSlots[i]].copy();
            // Each copy carries the slot's count into the packet. The bag item itself is left
            // unchanged.
            materials[i].count = materialCounts[i];
        }
        // Cleared before sending, for the same reason as the pet list request.
        BattleState.setRebirthReady(false);
        PacketBuilder.send910E(GameState2.getInstance().roleId, selectedPet, materialPet, materialSlots,
                materials, useMedicine);
        state = 8;
    }
}
