/*
 * Runs the pet-management screen as a state machine held in the byte field state. reset() requests
 * the pet list and waits in state 0. update() polls BattleState ready flags each frame and turns
 * each reply's result code into a message box. handleKey() routes keys by state to the pet grid,
 * the detail view, the action menu, confirm dialogs and the food and potion grids, and paint()
 * chooses a drawing path per state. Every request clears its ready flag, sends a packet and enters
 * a waiting state (5, 7, 12, 13 or 15) that only update() leaves. Every request and lookup uses
 * the pet index selected in PetGridView.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PetActionScreen {
    private ScreenManager canvas;
    /**
     * Meaning of each state as the code uses it: 0 waiting for the list, 1 grid, 2 detail, 3
     * message over detail, 4 discard confirm, 5 discard reply, 6 message over grid, 7 identify
     * reply, 8 action menu, 9 message over menu, 10 confirm over menu, 11 rename input open, 12
     * rename reply, 13 upgrade reply, 14 food grid, 15 feed reply, 16 potion prompt, 17 potion
     * grid.
     */
    private byte state;
    /**
     * Action menu cursor: 0 rename, 1 upgrade, 2 feed. Pets of type 2 or 3 only reach 1.
     * onConfirmKey() also reads it to tell upgrade from feed.
     */
    private int menuIndex;
    /**
     * Used both in the identify reply (result 3) and when onDetailKey() finds no scroll in the
     * bag, so the two cases show the same text.
     */
    private String identifyFailMsg = "没有鉴定卷轴,无法鉴定!";
    private String renameFailMsg = "没有更名宝石!";
    /**
     * Number of entries in foodItems and foodIndices. prepareFoodList() also uses it as the fill
     * counter while building them.
     */
    private byte foodCount;
    private Item2[] foodItems;
    /**
     * Parallel to foodItems: entry n holds the bag slot that grid entry n was taken from, so a
     * grid selection can be turned back into a bag slot.
     */
    private byte[] foodIndices;
    private byte potionCount;
    private Item2[] potionItems;
    private byte[] potionIndices;
    // 1 when a second bag item (potion) is fed together with the first one
    private byte feedMode;
    /**
     * Bag slot of the chosen food, kept from the selection until the feed reply so update() can
     * consume from the same slot.
     */
    private byte foodSlot;
    private byte potionSlot;
    /**
     * Set by the constructor, so getInstance() returns the most recently built screen.
     */
    private static PetActionScreen instance;
    /**
     * These four item ids are the only ones isPotion() accepts as potions.
     */
    public static short petItemIdA = 4632;
    public static short petItemIdB = 4638;
    public static short petItemIdC = 4639;
    public static short petItemIdD = 4640;

    public PetActionScreen(ScreenManager canvas) {
        this.canvas = canvas;
        instance = this;
    }

    public static PetActionScreen getInstance() {
        return instance;
    }

    /**
     * The ready flag is cleared before the request is sent, so a stale flag cannot end the wait in
     * state 0 early.
     */
    public final void reset() {
        DrawUtil.frameCount = 0;
        BattleState.setPetListReady(false);
        PacketBuilder.send9104(GameState2.getInstance().roleId);
        this.state = 0;
    }

    /**
     * Acts only in states 0, 5, 7, 12, 13 and 15. In each, nothing happens until the matching
     * BattleState ready flag is set; the flag is then cleared and the state is moved on once.
     */
    public final void update() {
        if (this.state == 0) {
            if (BattleState.isPetListReady()) {
                BattleState.setPetListReady(false);
                PetGridView.initLayout();
                this.state = 1;
                return;
            }
        } else if (this.state == 5) {
            if (BattleState.isDiscardReady()) {
                BattleState.setDiscardReady(false);
                byte result = BattleState.getDiscardResult();
                StringBuffer buffer = new StringBuffer();
                if (result == 0) {
                    buffer.append("宠物丢弃成功!");
                    // After the removal, an index that now equals the pet count is stepped back by
                    // one. Example: three pets, index 2 discarded, count becomes 2, so the
                    // selection moves to 1.
                    byte index = PetGridView.getSelectedIndex();
                    BattleState.removeAt(index);
                    if (index >= BattleState.getPetCount()) {
                        PetGridView.setSelectedIndex((byte) (index - 1));
                    }
                } else if (result == 1) {
                    buffer.append("宠物位置不对!");
                } else if (result == 2) {
                    buffer.append("不能在已装备下操作!");
                } else {
                    buffer.append("意外错误");
                }
                UiPanel.showMessageBox(buffer.toString(), (byte) 1);
                // State 6 shows the box over the grid, and closing it returns to state 1 rather
                // than to a detail view of the discarded pet.
                this.state = 6;
                return;
            }
        } else if (this.state == 7) {
            if (BattleState.isIdentifyReady()) {
                BattleState.setIdentifyReady(false);
                byte result = BattleState.getIdentifyResult();
                StringBuffer buffer = new StringBuffer();
                if (result == 0) {
                    // Item 4627 is the same id that onDetailKey() counts before sending an
                    // identify request.
                    GameState2.getInstance().removeOne((short) 4627);
                    buffer.append("宠物鉴定成功!");
                    // showPetDetail() rebuilds the text for the now-identified pet and sets state
                    // 2. The state 3 set below overrides that, so the box is drawn over the
                    // refreshed detail.
                    BattleState.storeIdentified(PetGridView.getSelectedIndex());
                    this.showPetDetail();
                } else if (result == 1) {
                    buffer.append("宠物位置不对!");
                } else if (result == 2) {
                    buffer.append("宠物已经辨识过了!");
                } else if (result == 3) {
                    buffer.append(this.identifyFailMsg);
                } else {
                    buffer.append("意外错误");
                }
                UiPanel.showMessageBox(buffer.toString(), (byte) 1);
                this.state = 3;
                return;
            }
        } else if (this.state == 12) {
            if (BattleState.isRenameReady()) {
                BattleState.setRenameReady(false);
                byte result = BattleState.getRenameResult();
                StringBuffer buffer = new StringBuffer();
                if (result == 0) {
                    // The gem is taken from the bag only when the reply's gem flag is 1; other
                    // values leave the bag unchanged.
                    if (BattleState.getRenameGemUsed() == 1) {
                        GameState2.getInstance().removeItem((short) 4628, (byte) 1);
                    }
                    buffer.append("宠物改名成功!");
                    // The accepted name comes from the reply data held in BattleState and is
                    // stored at the selected index before the detail text is rebuilt.
                    BattleState.setNameAt(PetGridView.getSelectedIndex(), BattleState.getNewName());
                    this.showPetDetail();
                } else if (result == 1) {
                    buffer.append("宠物位置不对!");
                } else if (result == 2) {
                    buffer.append(this.renameFailMsg);
                } else if (result == 3) {
                    buffer.append("不能在已装备下操作!");
                } else {
                    buffer.append("意外错误");
                }
                UiPanel.showMessageBox(buffer.toString(), (byte) 1);
                this.state = 9;
                return;
            }
        } else if (this.state == 13) {
            if (BattleState.isUpgradeReady()) {
                BattleState.setUpgradeReady(false);
                byte result = BattleState.getUpgradeResult();
                StringBuffer buffer = new StringBuffer();
                if (result == 0) {
                    buffer.append("宠物升级成功!");
                    // The reply carries the money left after the upgrade, and it replaces the
                    // player's money outright.
                    int money = BattleState.getUpgradeMoneyLeft();
                    GameState2 game = GameState2.getInstance();
                    game.currentStats.money = money;
                    BattleState.storeUpgraded(PetGridView.getSelectedIndex());
                    this.showPetDetail();
                } else if (result == 1) {
                    buffer.append("宠物位置不对!");
                } else if (result == 2) {
                    buffer.append("宠物当前已是最高级别!");
                } else if (result == 3) {
                    buffer.append("没有足够的经验替宠物升级!");
                } else if (result == 4) {
                    buffer.append("不能在已装备下操作!");
                } else {
                    buffer.append("意外错误");
                }
                UiPanel.showMessageBox(buffer.toString(), (byte) 1);
                this.state = 9;
                return;
            }
        } else if (this.state == 15 && BattleState.isFeedReady()) {
            BattleState.setFeedReady(false);
            byte result = BattleState.getFeedResult();
            StringBuffer buffer = new StringBuffer();
            if (result == 0) {
                // One of the fed item is used up from its bag slot; in pair mode one potion as
                // well, and compaction runs only after both so the stored indices still
                // point at the right slots.
                GameState2.getInstance().consumeItem(this.foodSlot, (byte) 1);
                if (this.feedMode == 1) {
                    GameState2.getInstance().consumeItem(this.potionSlot, (byte) 1);
                }
                GameState2.getInstance().compactBag();
                buffer.append("宠物喂养成功!");
                // showPetDetail() rebuilds the description and sets state 2, but state 9 is set
                // right after, so the message box closes back to the action menu.
                BattleState.storeFed(PetGridView.getSelectedIndex());
                this.showPetDetail();
            } else if (result == 1) {
                buffer.append("宠物位置不对!");
            } else if (result == 2) {
                buffer.append("不能喂养!");
            } else if (result == 3) {
                buffer.append("物品位置不对!");
            } else if (result == 4) {
                buffer.append("药水位置不对!");
            } else if (result == 5) {
                buffer.append("不能在装备下喂养!");
            } else {
                buffer.append("意外错误");
            }
            UiPanel.showMessageBox(buffer.toString(), (byte) 1);
            this.state = 9;
        }
    }

    /**
     * Across states, 5 and 21 act as confirm, 22 as back, 3 and 1 as up and down, and 6 and 8 as
     * the detail view's action and discard keys. States 0, 5, 7, 11, 12, 13 and 15 ignore keys.
     */
    public final void handleKey(int key) {
        if (this.state == 1) {
            // On the grid, confirm opens the detail and back leaves through clearScreen(25) and
            // setScreen(0). Any other key moves the selection within the pet count.
            if (key != 5 && key != 21) {
                if (key == 22) {
                    this.canvas.clearScreen(25);
                    this.canvas.setScreen(0);
                } else {
                    PetGridView.moveSelection(key, BattleState.getPetCount());
                }
                return;
            }
            // With no pets, showPetDetail() does nothing and the screen stays on the grid.
            this.showPetDetail();
            return;
        }
        if (this.state == 2) {
            this.onDetailKey(key);
            return;
        }
        // States 3, 6 and 9 are message boxes. The state changes only when UiPanel.handleKey()
        // reports the box closed.
        if (this.state == 3) {
            if (UiPanel.handleKey(key)) {
                this.state = 2;
            }
        } else if (this.state == 4) {
            // Discard confirm: confirm sends the request for the selected pet and waits in state
            // 5, back returns to the detail view, and other keys are ignored.
            if (key == 5 || key == 21) {
                DrawUtil.frameCount = 0;
                BattleState.setDiscardReady(false);
                PacketBuilder.send9110(GameState2.getInstance().roleId, PetGridView.getSelectedIndex());
                this.state = 5;
                return;
            }
            if (key == 22) {
                this.state = 2;
                return;
            }
        } else if (this.state == 6) {
            if (UiPanel.handleKey(key)) {
                this.state = 1;
            }
        } else {
            if (this.state == 8) {
                this.onActionMenuKey(key);
                return;
            }
            if (this.state == 9) {
                if (UiPanel.handleKey(key)) {
                    this.state = 8;
                }
            } else {
                if (this.state == 10) {
                    this.onConfirmKey(key);
                    return;
                }
                if (this.state == 14) {
                    this.onFoodKey(key);
                    return;
                }
                if (this.state == 17) {
                    this.onPotionKey(key);
                    return;
                }
                if (this.state == 16) {
                    this.onPotionPromptKey(key);
                }
            }
        }
    }

    /**
     * Answers the "use potion" prompt. Confirm chooses pair mode and opens the potion grid. Back
     * feeds the chosen food alone at once. Any other key is ignored.
     */
    private void onPotionPromptKey(int key) {
        if (key != 5 && key != 21) {
            if (key == 22) {
                this.feedMode = 0;
                // The grid selection is read before any new grid is set up, because
                // preparePotionList() calls initGrid() and resets the selection to 0.
                this.foodSlot = this.foodIndices[UiPanel.getGridSelected()];
                Item2 item = GameState2.getInstance().bagItems[this.foodSlot];
                int roleId = GameState2.getInstance().roleId;
                DrawUtil.frameCount = 0;
                BattleState.setFeedReady(false);
                // Single feed sends the bag item itself together with its slot, and the reply is
                // awaited in state 15.
                PacketBuilder.send9108Single(roleId, PetGridView.getSelectedIndex(), this.foodSlot, item);
                this.state = 15;
            }
            return;
        }
        this.feedMode = 1;
        // foodSlot must be saved here, since the potion grid reuses the same UiPanel grid cursor.
        this.foodSlot = this.foodIndices[UiPanel.getGridSelected()];
        this.preparePotionList();
    }

    /**
     * Food grid: confirm opens the potion prompt, back returns to the action menu, and other keys
     * move the cursor.
     */
    private void onFoodKey(int key) {
        if (key != 5 && key != 21) {
            if (key == 22) {
                this.state = 8;
                return;
            }
            // An empty list has nothing to move or confirm, so confirm does nothing when
            // foodCount is 0.
            if (this.foodCount > 0) {
                UiPanel.moveGridCursor(key, this.foodCount);
            }
        } else if (this.foodCount > 0) {
            // State 16 keeps the food grid drawn with the prompt on top; see paintFoodList().
            UiPanel.showConfirmDialog("是否使用增幅药水?", "使用", "不使用", (byte) 1);
            this.state = 16;
            return;
        }
    }

    /**
     * Potion grid: confirm sends the food and potion together, back returns to the action menu,
     * and other keys move the cursor. With zero potions, confirm does nothing.
     */
    private void onPotionKey(int key) {
        if (key != 5 && key != 21) {
            if (key == 22) {
                this.state = 8;
                return;
            }
            if (this.potionCount > 0) {
                UiPanel.moveGridCursor(key, this.potionCount);
            }
        } else if (this.potionCount > 0) {
            // The food item is looked up from foodSlot, which was saved before this grid was
            // built.
            Item2 item = GameState2.getInstance().bagItems[this.foodSlot];
            this.potionSlot = this.potionIndices[UiPanel.getGridSelected()];
            Item2 copy = GameState2.getInstance().bagItems[this.potionSlot].copy();
            // Only the potion's copy has its count set to 1; the food item is passed as found in
            // the bag.
            copy.count = 1;
            int roleId = GameState2.getInstance().roleId;
            DrawUtil.frameCount = 0;
            BattleState.setFeedReady(false);
            PacketBuilder.send9108Pair(roleId, PetGridView.getSelectedIndex(), this.foodSlot, item, this.potionSlot, copy);
            this.state = 15;
            return;
        }
    }

    /**
     * Confirm over the action menu. menuIndex 1 sends the upgrade request, and menuIndex 2 opens
     * the food grid without sending anything yet. Back returns to the menu.
     */
    private void onConfirmKey(int key) {
        if (key != 5 && key != 21) {
            if (key == 22) {
                this.state = 8;
            }
        } else {
            if (this.menuIndex == 1) {
                DrawUtil.frameCount = 0;
                BattleState.setUpgradeReady(false);
                int roleId = GameState2.getInstance().roleId;
                PacketBuilder.send910A(roleId, PetGridView.getSelectedIndex());
                this.state = 13;
                return;
            }
            if (this.menuIndex == 2) {
                this.prepareFoodList();
                return;
            }
        }
    }

    /**
     * Up is bounded at 0. Down is bounded by the menu length: 3 entries, or 2 for types 2 and 3.
     * Example: type 2 with menuIndex 1 gives 1 + 1 < 2, which is false, so the cursor stays on
     * upgrade.
     */
    private void onActionMenuKey(int key) {
        if (key != 5 && key != 21) {
            if (key == 22) {
                this.state = 2;
                return;
            }
            if (key == 3) {
                if (this.menuIndex > 0) {
                    --this.menuIndex;
                    return;
                }
            } else if (key == 1) {
                int count = 3;
                byte type = BattleState.getPetTypes()[PetGridView.getSelectedIndex()];
                if (type == 2 || type == 3) {
                    count = 2;
                }
                if (this.menuIndex + 1 < count) {
                    ++this.menuIndex;
                }
                return;
            }
        } else {
            // Confirm acts on menuIndex: 0 opens the rename form, 1 checks the type and asks for
            // upgrade confirmation, and 2 asks for feed confirmation.
            byte index = PetGridView.getSelectedIndex();
            byte type = BattleState.getPetTypes()[index];
            if (this.menuIndex == 0) {
                String name;
                // Types 0 and 1 keep their name in the entries array, other types in the slots
                // array, both at the same index.
                if (type == 0 || type == 1) {
                    name = BattleState.getPets()[index].name;
                } else {
                    name = BattleState.getBeasts()[index].name;
                }
                // State 11 is set before the form opens. It has no key or paint handling here, and
                // startRename() is what leaves it.
                this.state = 11;
                GuildInputForm.setPetName(name);
                GuildInputForm.setMode(3);
                GuildInputForm.getInstance().open();
                return;
            }
            if (this.menuIndex == 1) {
                // An unidentified pet (type 0) cannot be upgraded, so the message is shown over
                // the menu without any request.
                if (type == 0) {
                    UiPanel.showMessageBox("宠物未鉴定,不可升级", (byte) 1);
                    this.state = 9;
                    return;
                }
                UiPanel.showConfirm("您确定要升级宠物吗?", (byte) 1);
                this.state = 10;
                return;
            }
            if (this.menuIndex == 2) {
                UiPanel.showConfirm("您确定要喂养宠物吗?", (byte) 1);
                this.state = 10;
                return;
            }
        }
    }

    /**
     * Detail view: key 6 either identifies a type-0 pet or opens the action menu, key 8 asks to
     * discard, and 3 and 1 scroll the text. Confirm does nothing here and back returns to the
     * grid.
     */
    private void onDetailKey(int key) {
        if (key != 5 && key != 21) {
            if (key == 22) {
                this.state = 1;
                return;
            }
            if (key == 6) {
                byte type = BattleState.getPetTypes()[PetGridView.getSelectedIndex()];
                if (type == 0) {
                    // The request is sent only if the bag holds at least one item 4627. Otherwise
                    // the same text as a failed identify reply is shown.
                    if (GameState2.getInstance().countItem((short) 4627) > 0) {
                        DrawUtil.frameCount = 0;
                        BattleState.setIdentifyReady(false);
                        PacketBuilder.send9112(GameState2.getInstance().roleId, PetGridView.getSelectedIndex());
                        this.state = 7;
                        return;
                    }
                    UiPanel.showMessageBox(this.identifyFailMsg, (byte) 1);
                    this.menuIndex = 0;
                    this.state = 3;
                    return;
                }
                // The action menu opens on its first entry, as the pet's menu may be shorter than
                // the last one's.
                this.menuIndex = 0;
                UiPanel.setListScroll(0);
                this.state = 8;
                return;
            }
            if (key == 8) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("确定要丢弃宠物吗?");
                UiPanel.showConfirm(buffer.toString(), (byte) 1);
                this.state = 4;
                return;
            }
            if (key == 3) {
                UiPanel.scrollListUp();
                return;
            }
            if (key == 1) {
                UiPanel.scrollListDown();
            }
        }
    }

    /**
     * Builds the detail text from the entries array for types 0 and 1, or from the creature array
     * for other types, at the selected index. It shows the text in a list 132 wide and enters
     * state 2. With no pets it changes nothing.
     */
    private void showPetDetail() {
        if (BattleState.getPetCount() > 0) {
            byte type = BattleState.getPetTypes()[PetGridView.getSelectedIndex()];
            StringBuffer buffer;
            if (type == 0 || type == 1) {
                buffer = PetGridView.describePet(BattleState.getPets()[PetGridView.getSelectedIndex()], type);
            } else {
                buffer = PetGridView.describeCreature(BattleState.getBeasts()[PetGridView.getSelectedIndex()]);
            }
            // List height leaves one text line free for the key tip drawn by paintDetail().
            UiPanel.showList(buffer.toString(), 132, 153 - UiPanel.getLineHeight());
            this.state = 2;
        }
    }

    /**
     * Picks a drawing path by state. State 11 has no branch and draws nothing here.
     */
    public final void paint(Graphics g) {
        if (this.state == 0) {
            this.canvas.userMenu.paint(g, true);
            UiPanel.drawWaitingScreen(g);
            return;
        }
        if (this.state != 1 && this.state != 6) {
            if (this.state == 2 || this.state == 4 || this.state == 5 || this.state == 3 || this.state == 7) {
                this.paintDetail(g);
                return;
            }
            if (this.state == 8 || this.state == 9 || this.state == 12 || this.state == 13 || this.state == 15 || this.state == 10) {
                this.paintPetMenu(g);
                return;
            }
            if (this.state == 14 || this.state == 16) {
                this.paintFoodList(g);
                return;
            }
            if (this.state == 17) {
                this.paintPotionList(g);
                return;
            }
        } else {
            // States 1 and 6 share the grid drawing, and state 6 adds the message box on top.
            UiPanel.drawTopBanner(g);
            this.canvas.userMenu.paint(g, true);
            PetGridView.drawPetGrid(g, BattleState.getPetCount(), BattleState.getPetTypes(), BattleState.getPets(), BattleState.getBeasts());
            UiPanel.drawFooterButtons(g);
            if (this.state == 6) {
                UiPanel.drawMessageBox(g);
                return;
            }
        }
    }

    private void paintPotionList(Graphics g) {
        UiPanel.drawTopBanner(g);
        this.canvas.userMenu.paint(g, true);
        UiPanel.drawItemGrid(g, 33, UiPanel.panelTop, this.potionCount, 40, this.potionItems, true, (byte) 0, true);
    }

    private void paintFoodList(Graphics g) {
        UiPanel.drawTopBanner(g);
        this.canvas.userMenu.paint(g, true);
        UiPanel.drawItemGrid(g, 33, UiPanel.panelTop, this.foodCount, 40, this.foodItems, true, (byte) 0, true);
        if (this.state == 16) {
            UiPanel.drawConfirm(g);
        }
    }

    private void paintPetMenu(Graphics g) {
        this.paintDetail(g);
        // Arrows sit 20 px left of the list's right edge, which is 165 minus the list padding. The
        // rows start 2 px below the list's top margin.
        int arrowX = 165 - UiPanel.getListPad() - 20;
        int startY = UiPanel.panelTop + UiPanel.getListMarginTop() + 2;
        int gap = UiPanel.getListLineHeight();
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        // Arrows go on rows 1 and 2; row 0 of the list is left without one.
        g.drawImage(DrawHelper.getArrowImage(), arrowX, startY + gap * 1, Graphics.TOP | Graphics.LEFT);
        g.drawImage(DrawHelper.getArrowImage(), arrowX, startY + gap * 2, Graphics.TOP | Graphics.LEFT);
        byte type = BattleState.getPetTypes()[PetGridView.getSelectedIndex()];
        // The third arrow appears for types 0 and 1 only, the same rule as the menu length in
        // onActionMenuKey().
        if (type == 0 || type == 1) {
            g.drawImage(DrawHelper.getArrowImage(), arrowX, startY + gap * 3, Graphics.TOP | Graphics.LEFT);
        }
        if (this.state == 8) {
            // The cursor row is menuIndex + 1, so it lines up with the arrows. Example: menuIndex
            // 2 gives row 3, at startY + 3 * gap, drawn 12 px left of the arrow.
            int row = 0;
            if (this.menuIndex == 0) {
                row = 1;
            } else if (this.menuIndex == 1) {
                row = 2;
            } else if (this.menuIndex == 2) {
                row = 3;
            }
            g.drawImage(DrawHelper.getCursorImage(), arrowX - 12, startY + gap * row, Graphics.TOP | Graphics.LEFT);
            return;
        }
        if (this.state == 9) {
            UiPanel.drawMessageBox(g);
            return;
        }
        // These three states draw the waiting screen over the menu while a reply is pending.
        if (this.state == 12 || this.state == 13 || this.state == 15) {
            UiPanel.drawWaitingScreen(g);
            return;
        }
        if (this.state == 10) {
            UiPanel.drawConfirm(g);
        }
    }

    private void paintDetail(Graphics g) {
        UiPanel.drawTopBanner(g);
        this.canvas.userMenu.paint(g, true);
        UiPanel.drawListWhite(g, 33, UiPanel.panelTop, 132, 153);
        // The tip sits 15 px plus one line height above the panel bottom, which is at panelTop +
        // 153.
        int tipY = UiPanel.panelTop + 153 - 15 - UiPanel.getLineHeight();
        String tip;
        // Type 0 gets its own tip, matching the identify branch of key 6 in onDetailKey().
        if (BattleState.getPetTypes()[PetGridView.getSelectedIndex()] == 0) {
            tip = "1键鉴定,3键丢弃";
        } else {
            tip = "1键操作,3键丢弃";
        }
        UiPanel.drawTip(g, tip, 99, tipY);
        if (this.state == 4) {
            UiPanel.drawConfirm(g);
            return;
        }
        if (this.state == 5) {
            UiPanel.drawWaitingScreen(g);
            return;
        }
        if (this.state == 3) {
            UiPanel.drawMessageBox(g);
        }
    }

    /**
     * Takes the name entered in the rename form and whether it was accepted. If accepted, it sends
     * the rename and waits in state 12; otherwise it returns to the action menu.
     */
    public final void startRename(String name, boolean success) {
        if (success) {
            DrawUtil.frameCount = 0;
            BattleState.setRenameReady(false);
            int roleId = GameState2.getInstance().roleId;
            PacketBuilder.send9114(roleId, PetGridView.getSelectedIndex(), name);
            this.state = 12;
            return;
        }
        this.state = 8;
    }

    private static boolean isFood(Item2 item) {
        return item.isPetFood();
    }

    /**
     * True only when the item id equals one of the four public potion ids.
     */
    private static boolean isPotion(Item2 item) {
        if (item.itemId != petItemIdA && item.itemId != petItemIdB && item.itemId != petItemIdC && item.itemId != petItemIdD) {
            return false;
        }
        return true;
    }

    /**
     * Two passes over the bag. The first counts food so both arrays get exactly that size, and the
     * second fills them. Example: food in slots 0 and 2 with other items elsewhere gives foodCount
     * 2 and foodIndices {0, 2}.
     */
    private void prepareFoodList() {
        UiPanel.initGrid();
        GameState2 game = GameState2.getInstance();
        this.foodCount = 0;
        for (byte i = 0; i < game.bagCount; ++i) {
            if (isFood(game.bagItems[i])) {
                ++this.foodCount;
            }
        }
        this.foodItems = new Item2[this.foodCount];
        this.foodIndices = new byte[this.foodCount];
        this.foodCount = 0;
        for (byte i = 0; i < game.bagCount; ++i) {
            Item2 item = game.bagItems[i];
            if (isFood(item)) {
                this.foodItems[this.foodCount] = item.copy();
                this.foodIndices[this.foodCount] = i;
                ++this.foodCount;
            }
        }
        // The cursor starts on the first entry and state 14 hands keys to onFoodKey(), even when
        // the list is empty.
        UiPanel.setGridSelected((byte) 0);
        UiPanel.setGridScroll(0);
        this.state = 14;
    }

    /**
     * Same two-pass build as prepareFoodList(), using the four potion ids in isPotion().
     */
    private void preparePotionList() {
        UiPanel.initGrid();
        GameState2 game = GameState2.getInstance();
        this.potionCount = 0;
        for (byte i = 0; i < game.bagCount; ++i) {
            if (isPotion(game.bagItems[i])) {
                ++this.potionCount;
            }
        }
        this.potionItems = new Item2[this.potionCount];
        this.potionIndices = new byte[this.potionCount];
        this.potionCount = 0;
        for (byte i = 0; i < game.bagCount; ++i) {
            Item2 item = game.bagItems[i];
            if (isPotion(item)) {
                this.potionItems[this.potionCount] = item.copy();
                this.potionIndices[this.potionCount] = i;
                ++this.potionCount;
            }
        }
        UiPanel.setGridSelected((byte) 0);
        UiPanel.setGridScroll(0);
        // State 17 hands keys to onPotionKey(). feedMode 1 and foodSlot were set before this
        // method was called.
        this.state = 17;
    }
}
