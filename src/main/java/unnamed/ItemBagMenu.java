/*
 * Runs the bag screen as a state machine kept in one byte. onKey hands each key to the handler for
 * the current state, paint draws that state, and processResult polls BattleInfo for the server
 * reply in the waiting states: 5 for use, 7 for bless, 9 for chest and 11 for gift. From the grid
 * (state 0), a confirm opens the item menu (state 1). Its action flags decide whether the action
 * key uses, blesses or opens the item, or lists players to gift it to, and each of these ends in a
 * PacketBuilder request. Bag contents live in GameState2 and are reread after each change, while
 * the grid selection and scroll live in UiPanel and index into that bag. Results end on a message
 * box in state 6 or 10, which the next key dismisses.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ItemBagMenu {

    /**
     * Owning screen manager, used to leave the bag (clearScreen, setScreen), to paint the shared
     * user menu and to reach the map view that shows item effects.
     */
    private ScreenManager host;
    /**
     * Screen state read by both onKey and paint: 0 grid, 1 item menu, 2 discard confirm, 3 count
     * entry, 5/7/9/11 waiting for a use, bless, chest or gift reply, 6 message over the grid, 8
     * bless confirm, 10 message over the item menu, 12 player list.
     */
    private byte state;

    /**
     * After reloadBag this is the same array object as GameState2.bagItems, so a write through
     * either name is seen by both; it is indexed by UiPanel's grid selection.
     */
    private Item2[] items;
    /**
     * Number of occupied bag slots, passed to UiPanel to bound the grid cursor.
     */
    private byte bagCount;

    /**
     * Item-use reply messages indexed by the server's result code in processResult; entry 0 is
     * also shown after an instant use, and entry 9 when a timed effect of the same type is already
     * at least as strong.
     */
    private static final String[] messages = {
        "\u6210\u529f", 
        "\u8fd8\u6ca1\u6709\u8fbe\u5230\u53ef\u4ee5\u5b66\u4e60\u8be5\u6280\u80fd\u7684\u7b49\u7ea7", 
        "\u79cd\u65cf\u4e0d\u7b26\u5408", 
        "\u804c\u4e1a\u4e0d\u7b26\u5408", 
        "\u9636\u7ea7\u4e0d\u7b26\u5408", 
        "\u8be5\u6280\u80fd\u5df2\u5b66\u4f1a", 
        "\u4e0d\u80fd\u4f7f\u7528", 
        "\u4e0d\u80fd\u4f7f\u7528", 
        "\u4f20\u9001\u5377\u8f74\u4f7f\u7528\u5931\u8d25", 
        "\u5df2\u6709\u76f8\u540c\u7c7b\u578b\u6548\u679c"
    };

    /**
     * Action flags rebuilt by openItemMenu for the selected item; key 6 acts on only the first set
     * one of use, bless, open and gift, in that order, and canDiscard gates key 8.
     */
    private boolean canUse;
    private boolean canGift;
    private boolean canBless;
    private boolean canDiscard;
    private boolean canOpen;

    /**
     * Gem id chosen by openItemMenu for the item's grade; handleBlessKey looks up its slot, and
     * processResult later consumes one of it.
     */
    private short blessItemId;
    /**
     * Slots of the chest and its key, saved when the chest request is sent so processResult can
     * consume both on success.
     */
    private byte chestSlot;
    private byte keySlot;

    /**
     * List layout filled by computeLayout: row height is the font height plus 2, and rowsPerPage
     * is how many rows fit in the 153-pixel panel after the top margin and footer.
     */
    private int cellHeight;
    private int rowsPerPage;
    private int topMargin;
    private int footerHeight;
    /**
     * pageStart is the index of the first row on the current page and stays a multiple of
     * rowsPerPage while paging; cursor is the selected player index and stays within that page.
     * Both are -1 when the list is empty.
     */
    private int pageStart;
    private int cursor;
    /**
     * Parallel per-player arrays copied from CharacterList when the gift list opens, so the list
     * stays fixed while it is shown; index i of each array describes the same player.
     */
    private int[] playerIds;
    private String[] playerNames;
    private byte[] playerRaces;
    private byte[] playerClasses;
    private byte[] playerMarks;
    
    /**
     * Set when the item being used is a teleport, so a successful reply switches game state and
     * scene instead of reducing the item locally.
     */
    private boolean pendingReturn = false;

    /**
     * Starts in the grid state and prepares UiPanel's grid; the bag itself is not read until reset
     * or processResult loads it.
     */
    public ItemBagMenu(ScreenManager host) {
        this.host = host;
        this.state = 0;
        UiPanel.initGrid();
    }

    /**
     * Reloads the bag with the grid cursor reset and returns to the grid.
     */
    public final void reset() {
        reloadBag(true);
        this.state = 0;
    }

    /**
     * Rereads the bag array and count from GameState2 and rebounds UiPanel's grid cursor to the
     * new count; callers pass false after an item changes so the current selection is kept.
     */
    private void reloadBag(boolean resetCursor) {
        this.items = GameState2.getInstance().bagItems;
        this.bagCount = GameState2.getInstance().bagCount;
        UiPanel.setGridCursor(resetCursor, this.bagCount);
    }

    /**
     * Example: a font 12 pixels high gives cellHeight 14, footerHeight 14 + 28 = 42 and
     * rowsPerPage (153 - 15 - 42) / 14 = 6 by integer division. Paging is reset to -1 so that
     * loadPlayers sets the real start.
     */
    private void computeLayout() {
        this.cellHeight = DrawUtil.getFont().getHeight() + 2;
        this.topMargin = 15;
        this.footerHeight = cellHeight + 15 + 13;
        this.rowsPerPage = (153 - topMargin - footerHeight) / cellHeight;
        this.pageStart = -1;
        this.cursor = -1;
    }

    /**
     * Copies the player arrays out of CharacterList, shows a text panel when there are none, and
     * puts the cursor on the first player, or at -1 for an empty list.
     */
    private void loadPlayers() {
        CharacterList chars = CharacterList.getInstance();
        int count = chars.ids.length;
        playerIds = new int[count];
        playerNames = new String[count];
        playerRaces = new byte[count];
        playerClasses = new byte[count];
        playerMarks = new byte[count];

        System.arraycopy(chars.ids, 0, playerIds, 0, count);
        System.arraycopy(chars.names, 0, playerNames, 0, count);
        System.arraycopy(chars.races, 0, playerRaces, 0, count);
        System.arraycopy(chars.genders, 0, playerClasses, 0, count);
        System.arraycopy(chars.teamFlags, 0, playerMarks, 0, count);

        if (this.playerIds.length <= 0) {
            UiPanel.showText("", "\u5f53\u524d\u5730\u56fe\u65e0\u73a9\u5bb6\uff01", 132, 153);
        }
        if (this.playerNames.length == 0) {
            this.pageStart = -1;
            this.cursor = -1;
        } else {
            this.cursor = 0;
            this.pageStart = 0;
        }
        // Loads the mark image that paintList draws beside players whose mark is 1.
        DrawHelper.loadMarkImage();
    }

    /**
     * Drops the bag reference when the screen is left; reset or processResult reads the bag again.
     */
    private void clearBag() {
        this.items = null;
        this.bagCount = 0;
    }

    /**
     * Polled while a reply is awaited: it first rereads the bag while keeping the selection, then
     * acts on the reply for the current state. In states 5, 9 and 11 it returns unchanged until
     * BattleInfo reports the reply ready, so a later call picks it up.
     */
    public final void processResult() {
        this.items = GameState2.getInstance().bagItems;
        this.bagCount = GameState2.getInstance().bagCount;
        UiPanel.setGridCursor(false, this.bagCount);
        // whether the state falls back to the message screen afterwards
        boolean handled = true;
        
        if (this.state == 5) {
            if (!BattleInfo.isItemUseReady()) {
                return;
            }
            // Result 0 is success; any other value only selects a message below.
            byte result = BattleInfo.getItemUseResult();
            if (result == 0) {
                // The amount passed is 1 for a stackable item and 0 otherwise, the same rule used
                // after an instant use.
                if (!this.pendingReturn) {
                    Item2 item = this.items[UiPanel.getGridSelected()];
                    try {
                        GameState2.getInstance().reduceItemAt(UiPanel.getGridSelected(), 
                            (byte)(item.isStackable() ? 1 : 0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    GameLoop.setState(2);
                    GameController.setScene(6);
                    GameController.setBusy(false); 
                    GameState2.getInstance().skillBarStale = true;
                    this.pendingReturn = false;
                }
                reloadBag(false);
            }
            StringBuffer msg = new StringBuffer();
            // messages holds ten entries, so any code outside 0 to 9 falls back to a fixed error
            // text instead of indexing past the table.
            if (result < messages.length && result >= 0) {
                msg.append(messages[result]);
            } else {
                msg.append("\u610f\u5916\u9519\u8bef");
            }
            UiPanel.showMessageBox(msg.toString(), (byte)1);
        } else if (this.state == 7) {
            // If the bless reply is not ready, nothing changes and the state stays 7, because
            // handled is cleared below.
            if (BattleInfo.isBlessReady()) {
                byte status = BattleInfo.getBlessResult();
                // Statuses 0 and 4 both return a changed item, which replaces the selected slot.
                // openItemMenu then rebuilds the description from it before BattleInfo's copy is
                // cleared; openItemMenu sets state 1, which the assignment to 6 overrides.
                if (status == 0 || status == 4) {
                    GameState2.getInstance().bagItems[UiPanel.getGridSelected()] = BattleInfo.getBlessedItem();
                    openItemMenu();
                    BattleInfo.clearBlessedItem();
                    if (status == 0) {
                        UiPanel.showMessageBox("\u795d\u798f\u6210\u529f\uff0c\u5c5e\u6027\u589e\u52a0", (byte)1);
                    } else {
                        UiPanel.showMessageBox("\u795d\u798f\u5931\u8d25\uff0c\u5c5e\u6027\u51cf\u5c11", (byte)1);
                    }
                    this.state = 6;
                } else if (status == 1) {
                    UiPanel.showMessageBox("\u795d\u798f\u5931\u8d25", (byte)1);
                    this.state = 6;
                } else if (status == 2) {
                    UiPanel.showMessageBox("\u88c5\u5907\u7684\u5c5e\u6027\u4e2a\u6570\u548c\u5b9d\u77f3\u4e0d\u7b26\u5408", (byte)1);
                    this.state = 6;
                } else if (status == 3) {
                    UiPanel.showMessageBox("\u5c5e\u6027\u5df2\u6ee1", (byte)1);
                    this.state = 6;
                } else {
                    UiPanel.showMessageBox("\u610f\u5916\u9519\u8bef", (byte)1);
                    this.state = 6;
                }
                // the blessing gem is used up; keep the selection on the same item
                if (status == 0 || status == 1 || status == 4) {
                    // Example: gem in slot 2 and selected item in slot 5. If consuming the gem
                    // empties its slot, the bag count drops and the selection moves to 4 to stay
                    // on the same item. If 4 is then above the first visible cell, the grid
                    // scrolls back by one row of getGridCols cells. Statuses 2 and 3 keep the gem.
                    byte prevCount = GameState2.getInstance().bagCount;
                    byte blessIndex = GameState2.getInstance().indexOfItem(this.blessItemId);
                    GameState2.getInstance().reduceItemAt(blessIndex, (byte)1); 
                    if ((blessIndex < UiPanel.getGridSelected()) & (GameState2.getInstance().bagCount < prevCount)) {
                        UiPanel.setGridSelected((byte)(UiPanel.getGridSelected() - 1));
                        this.bagCount = GameState2.getInstance().bagCount;
                        if (UiPanel.getGridSelected() < UiPanel.getGridScroll()) {
                            UiPanel.setGridScroll(UiPanel.getGridScroll() - UiPanel.getGridCols());
                        }
                    }
                }
            }
            // Each ready branch has already set state 6, and a reply that is not ready must keep
            // state 7, so the shared fallback is skipped.
            handled = false;
        } else if (this.state == 9) {
            if (!BattleInfo.isChestReady()) return;
            byte result = BattleInfo.getChestResult();
            StringBuffer sb = new StringBuffer();
            GameState2 gs = GameState2.getInstance();
            // On success, one chest and one key are consumed from the saved slots and the bag is
            // compacted before the new item is added. The message shows its name and count, or 1
            // for an unstackable item.
            if (result == 0) {
                gs.consumeItem(this.chestSlot, (byte)1);
                gs.consumeItem(this.keySlot, (byte)1);
                gs.compactBag();
                Item2 newItem = BattleInfo.getChestItem();
                gs.addItem(newItem);
                sb.append("\u5f00\u7bb1\u6210\u529f,\u83b7\u5f97\u7269\u54c1");
                sb.append(TextCache.getText(newItem.itemId));
                sb.append("*");
                if (newItem.isStackable()) sb.append(newItem.count);
                else sb.append(1);
                // The bag count has changed, so the grid cursor is rebounded while keeping the
                // selection.
                this.bagCount = gs.bagCount;
                UiPanel.setGridCursor(false, this.bagCount);
                BattleInfo.clearChestItem();
            } else if (result == 1) {
                sb.append("\u5b9d\u7bb1\u4f4d\u7f6e\u4e0d\u5bf9");
            } else if (result == 2) {
                sb.append("\u94a5\u5319\u4f4d\u7f6e\u4e0d\u5bf9");
            } else if (result == 3) {
                sb.append("\u6ca1\u6709\u53ef\u4ee5\u751f\u6210\u7684\u7269\u54c1");
            } else if (result == 4) {
                sb.append("\u80cc\u5305\u5df2\u6ee1");
            } else if (result == 5) {
                sb.append("\u94a5\u5319\u4e0e\u5b9d\u7bb1\u4e0d\u5339\u914d");
            } else {
                sb.append("\u610f\u5916\u9519\u8bef");
            }
            UiPanel.showMessageBox(sb.toString(), (byte)1);
        } else if (this.state == 11) {
            if (!BattleInfo.isGiftReady()) return;
            byte result = BattleInfo.getGiftResult();
            // Success removes one unit of the selected item. Codes above 3 open no message box,
            // yet the state still moves to 6 below.
            if (result == 0) {
                GameState2.getInstance().reduceItemAt(UiPanel.getGridSelected(), (byte)1);
                UiPanel.showMessageBox("\u7269\u54c1\u8d60\u9001\u6210\u529f", (byte)1);
            } else if (result == 1) {
                UiPanel.showMessageBox("\u5bf9\u65b9\u4e0d\u5728\u7ebf", (byte)1);
            } else if (result == 2) {
                UiPanel.showMessageBox("\u7269\u54c1\u4f4d\u7f6e\u9519\u8bef", (byte)1);
            } else if (result == 3) {
                UiPanel.showMessageBox("\u65e0\u6cd5\u4f7f\u7528\u8be5\u7269\u54c1", (byte)1);
            }
        } else {
            handled = false;
        }
        // States 5, 9 and 11 end on the message over the grid; their not-ready cases returned
        // earlier, so reaching here means the reply was handled.
        if (handled) {
           this.state = 6;
        }
    }

    /**
     * Routes a key to the handler of the current state. States 5, 7, 9 and 11 have no handler, so
     * keys are dropped while a reply is awaited.
     */
    public final void onKey(int key) {
        if (this.state == 0) {
            handleMenuKey(key);
        } else if (this.state == 1) {
            handleItemMenuKey(key);
        } else if (this.state == 2) {
            handleDiscardKey(key);
        } else if (this.state == 8) {
            handleBlessKey(key);
        } else if (this.state == 3) {
            handleCountKey(key);
        } else if (this.state == 5) {
            // waiting for the server reply, keys are ignored
        } else if (this.state == 6) {
            handleCancelKey(key);
        } else if (this.state == 10) {
            handleResultKey(key);
        } else if (this.state == 12) {
            handleListKey(key);
        }
    }

    /**
     * Player list keys: 5 or 21 sends the gift, 22 returns to the item menu, 3 and 1 move within
     * the page, and 0 and 2 change page with wrap-around.
     */
    private void handleListKey(int key) {
        if ((key == 21) || (key == 5)) {
            // With no players there is nobody to send to, so the key only returns to the item
            // menu.
            if (this.playerIds.length <= 0) {
                this.state = 1;
                return;
            }
            byte slot = UiPanel.getGridSelected();
            // A copy with count 1 is sent and the bag entry is untouched until the reply arrives.
            // The gift flag is cleared so that processResult waits for this reply, and frameCount
            // is zeroed as for every other request.
            Item2 giftItem = this.items[slot].copy();
            giftItem.count = 1;
            PacketBuilder.send1528(GameState2.getInstance().roleId, slot, giftItem, this.playerIds[this.cursor]);
            DrawUtil.frameCount = 0;
            BattleInfo.setGiftReady(false);
            this.state = 11;
        } else if (key == 22) {
            this.state = 1;
        } else if (key == 3) {
            // Up stops at the first row of the page and never crosses to the previous page.
            if (this.cursor - this.pageStart > 0) this.cursor--;
        } else if (key == 1) {
            // Down stops at the page's last row or at the last player, whichever comes first.
            if ((this.cursor - this.pageStart < this.rowsPerPage - 1) & (this.cursor + 1 < this.playerNames.length)) {
                this.cursor++;
            }
        } else if (key == 0) {
            // From the first page, page-up wraps to the last page when there is more than one.
            // Example: 7 players and 6 rows per page give (7 + 5) / 6 = 2 pages, so the last page
            // starts at (2 - 1) * 6 = 6 with the cursor on its first row.
            if (this.pageStart > 0) {
                this.pageStart -= this.rowsPerPage;
                this.cursor = this.pageStart;
            } else if (this.rowsPerPage < this.playerNames.length) {
                // wrap around to the last page
                this.pageStart = (this.playerNames.length + this.rowsPerPage - 1) / this.rowsPerPage;
                this.pageStart--;
                this.pageStart *= this.rowsPerPage;
                this.cursor = this.pageStart;
            }
        } else if (key == 2) {
            // Page-down moves on while rows remain beyond this page, otherwise it wraps to the
            // first page; with a single page nothing changes.
            if (this.pageStart + this.rowsPerPage < this.playerNames.length) {
                this.pageStart += this.rowsPerPage;
                this.cursor = this.pageStart;
            } else if (this.pageStart != 0) {
                this.pageStart = 0;
                this.cursor = this.pageStart;
            }
        }
    }

    /**
     * Count entry for discarding part of a stack: digits build the number, 5 or 21 submits, and 22
     * deletes a digit, returning to the item menu when deleteInputDigit reports false.
     */
    private void handleCountKey(int key) {
        if ((key == 21) || (key == 5)) {
            // The entry holds two digits at most (UiPanel.appendInputDigit), so the byte cast
            // keeps the count typed.
            byte count = (byte) UiPanel.getInputValue();
            // A count larger than the stack shows a message over the item menu. A count of 0 is
            // ignored and the entry stays open.
            if (count > this.items[UiPanel.getGridSelected()].count) {
                UiPanel.showMessageBox("\u6570\u91cf\u8d85\u51fa\u8303\u56f4\uff01", (byte)1);
                this.state = 10;
                return;
            }
            if (count != 0) {
                discardItem(count);
            }
        } else if (key == 22) {
            if (!UiPanel.deleteInputDigit()) {
                this.state = 1;
            }
        } else {
            // -1 stands for no key; any other code is checked as a raw digit below.
            if (key != -1) {
                // Uses the raw key code so that only the characters '0' to '9' (KEY_NUM0 to
                // KEY_NUM9) are added as digits.
                int digit = GameCanvas.lastKeyCode;
                if ((digit >= Canvas.KEY_NUM0) & (digit <= Canvas.KEY_NUM9)) {
                    UiPanel.appendInputDigit(digit - Canvas.KEY_NUM0);
                }
            }
        }
    }

    /**
     * Both confirm and back dismiss the message over the grid and return to the grid.
     */
    private void handleCancelKey(int key) {
        if ((key == 5) || (key == 21)) this.state = 0;
        else if (key == 22) this.state = 0;
    }

    /**
     * Both confirm and back dismiss the message drawn over the item menu and return to that menu.
     */
    private void handleResultKey(int key) {
        if ((key == 5) || (key == 21)) this.state = 1;
        else if (key == 22) this.state = 1;
    }

    /**
     * A stack of more than one unit asks how many to drop, starting the entry at 1. A single unit
     * or an unstackable item is dropped at once.
     */
    private void handleDiscardKey(int key) {
        if ((key == 5) || (key == 21)) {
            Item2 item = this.items[UiPanel.getGridSelected()];
            if (item.isStackable() & (item.count > 1)) {
                UiPanel.setInputValue(1);
                this.state = 3;
            } else {
                discardItem((byte)1);
            }
        } else if (key == 22) this.state = 1;
    }

    /**
     * The bless ready flag is cleared before sending so that processResult waits for this reply.
     * The gem's slot is looked up by id when the request is sent, not stored.
     */
    private void handleBlessKey(int key) {
        if ((key == 5) || (key == 21)) {
            BattleInfo.setBlessReady(false);
            byte slot = UiPanel.getGridSelected();
            byte blessIdx = GameState2.getInstance().indexOfItem(this.blessItemId);
            PacketBuilder.send1500(GameState2.getInstance().roleId, slot, blessIdx);
            this.state = 7;
            DrawUtil.frameCount = 0;
        } else if (key == 22) this.state = 1;
    }

    /**
     * Grid keys: 5 or 21 opens the item menu unless the selection is -1 (empty bag), 22 closes to
     * host screen 0, 10 also releases the user menu icons and switches the controller to scene 1,
     * and any other key moves the grid cursor.
     */
    private void handleMenuKey(int key) {
        if ((key == 5) || (key == 21)) {
            if (UiPanel.getGridSelected() == -1) return;
            openItemMenu();
        } else if (key == 22) {
            clearBag();
            this.host.clearScreen(2);
            this.host.setScreen(0);
        } else if (key == 10) {
            clearBag();
            this.host.userMenu.releaseIcons();
            this.host.clearScreen(2);
            GameController.setScene(1);
        } else {
            UiPanel.moveGridCursor(key, this.bagCount);
        }
    }

    /**
     * Item menu keys: 5, 21 and 22 all return to the grid, 3 and 1 scroll the description, 6 runs
     * the one action the flags allow, and 8 asks to discard.
     */
    private void handleItemMenuKey(int key) {
        if ((key == 5) || (key == 21) || (key == 22)) {
            this.state = 0;
        } else if (key == 3) {
            UiPanel.scrollListUp();
        } else if (key == 1) {
            UiPanel.scrollListDown();
        } else if (key == 6) {
            if (this.canUse) {
                // Cleared on each use so that a previous teleport cannot change how this reply is
                // handled.
                this.pendingReturn = false;
                Item2 usedItem = this.items[UiPanel.getGridSelected()];
                Item2 copyItem = usedItem.copy();
                copyItem.count = 1;
                BattleInfo.setItemUseReady(false);
                
                // Items that need a position or teleport keep the player's hp and mp in savedHp
                // and savedMp, go out with mode 0 and wait for the server.
                if (usedItem.needsPosition() || usedItem.isTeleport()) {
                    if (usedItem.isTeleport()) {
                        this.pendingReturn = true;
                    }
                    GameState2.getInstance().savedHp = EntityPool.getSlot(0).hp;
                    GameState2.getInstance().savedMp = EntityPool.getSlot(0).mana;
                    PacketBuilder.send1512(GameState2.getInstance().roleId, UiPanel.getGridSelected(), (byte)0, copyItem);
                } else {
                    PacketBuilder.send1512(GameState2.getInstance().roleId, UiPanel.getGridSelected(), (byte)1, copyItem);
                }

                // Instant items are applied locally without waiting: success message, first
                // restoring effect, timed effect, effect sprite and the used unit removed, ending
                // in state 6. Items that went out with mode 0 wait in state 5 instead.
                if (usedItem.isInstantUse()) {
                    GameState2 gs = GameState2.getInstance();
                    UiPanel.showMessageBox(messages[0], (byte)1);
                    
                    // apply the first restoring effect of the item to the player
                    boolean bonusApplied = false;
                    PoolEntry player = EntityPool.getSlot(0);
                    byte effectCount = (byte) gs.bagItems[UiPanel.getGridSelected()].effectTypes.length;
                    
                    // Example for case 20: maxHp 500 and value 30 add 500 * 30 / 100 = 150 hp, and
                    // the same amount goes to the map view. Only the first restoring effect is
                    // applied, because the loop breaks once bonusApplied is set.
                    for (byte i = 0; i < effectCount; i++) {
                        short effectId = gs.bagItems[UiPanel.getGridSelected()].effectTypes[i];
                        switch (effectId) {
                            case 1:
                                player.hp += gs.bagItems[UiPanel.getGridSelected()].effectValues[i];
                                this.host.controller.mapView.effectKind = 1;
                                this.host.controller.mapView.effectAmount = gs.bagItems[UiPanel.getGridSelected()].effectValues[i];
                                bonusApplied = true;
                                break;
                            case 3:
                                player.mana += gs.bagItems[UiPanel.getGridSelected()].effectValues[i];
                                this.host.controller.mapView.effectKind = 2;
                                this.host.controller.mapView.effectAmount = gs.bagItems[UiPanel.getGridSelected()].effectValues[i];
                                bonusApplied = true;
                                break;
                            case 20:
                                player.hp += (short)(player.maxHp * gs.bagItems[UiPanel.getGridSelected()].effectValues[i] / 100);
                                this.host.controller.mapView.effectKind = 1;
                                this.host.controller.mapView.effectAmount = (short)(player.maxHp * gs.bagItems[UiPanel.getGridSelected()].effectValues[i] / 100);
                                bonusApplied = true;
                                break;
                            case 21:
                                player.mana += (short)(player.maxMp * gs.bagItems[UiPanel.getGridSelected()].effectValues[i] / 100);
                                this.host.controller.mapView.effectKind = 2;
                                this.host.controller.mapView.effectAmount = (short)(player.maxMp * gs.bagItems[UiPanel.getGridSelected()].effectValues[i] / 100);
                                bonusApplied = true;
                                break;
                            case 22:
                                player.hp += (short)(player.maxHp * gs.bagItems[UiPanel.getGridSelected()].effectValues[i] / 100);
                                player.mana += (short)(player.maxMp * gs.bagItems[UiPanel.getGridSelected()].effectValues[i] / 100);
                                this.host.controller.mapView.effectKind = 3;
                                this.host.controller.mapView.effectAmount = (short)(player.maxMp * gs.bagItems[UiPanel.getGridSelected()].effectValues[i] / 100);
                                bonusApplied = true;
                                break;
                            default:
                                break;
                        }
                        if (bonusApplied) break;
                    }
                    
                    // Both this call and the sprite load read the item at the selected slot, so
                    // they run before reduceItemAt changes that slot.
                    applyEffect(UiPanel.getGridSelected());
                    try {
                        this.host.controller.mapView.effectSprite = Dialog2.loadEffect(gs.bagItems[UiPanel.getGridSelected()].itemId).sprite;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    GameState2.getInstance().reduceItemAt(UiPanel.getGridSelected(), 
                        (byte)(usedItem.isStackable() ? 1 : 0));
                    reloadBag(false);
                    this.host.controller.mapView.effectTimer = 10;
                    this.state = 6;
                } else if (usedItem.needsPosition() || usedItem.isTeleport()) {
                    this.state = 5;
                    DrawUtil.frameCount = 0;
                }
            } else if (this.canBless) {
                // Bless only asks for confirmation here; the request is sent from handleBlessKey
                // in state 8.
                UiPanel.showConfirmDialog("\u60a8\u786e\u5b9a\u8981\u795d\u798f\u8be5\u7269\u54c1\u5417\uff1f", "\u786e\u5b9a", "\u53d6\u6d88", (byte)1);
                this.state = 8;
            } else if (this.canOpen) {
                GameState2 gs = GameState2.getInstance();
                this.chestSlot = UiPanel.getGridSelected();
                // each chest is opened by its own key item
                short keyId = -1;
                short itemId = gs.bagItems[this.chestSlot].itemId;
                if (itemId == 4616) keyId = 4617;
                else if (itemId == 4643) keyId = 4644;
                else if (itemId == 4645) keyId = 4646;
                else if (itemId == 4647) keyId = 4648;

                // Without the matching key no request is sent, and a message is shown over the
                // item menu.
                if (gs.countItem(keyId) > 0) {
                    this.keySlot = gs.indexOfItem(keyId);
                    // Both items go out as count-1 copies with their slots; the bag changes only
                    // when processResult sees success.
                    Item2 keyCopy = gs.bagItems[this.keySlot].copy();
                    keyCopy.count = 1;
                    Item2 chestCopy = gs.bagItems[this.chestSlot].copy();
                    chestCopy.count = 1;
                    PacketBuilder.send3101(gs.roleId, this.chestSlot, chestCopy, this.keySlot, keyCopy);
                    BattleInfo.setChestReady(false);
                    this.state = 9;
                    DrawUtil.frameCount = 0;
                } else {
                    UiPanel.showMessageBox("\u4f60\u597d\u50cf\u6ca1\u6709\u94a5\u5319!", (byte)1);
                    this.state = 10;
                }
            } else if (this.canGift) {
                // A gift first builds the layout and player list and shows it in state 12; the
                // request is sent from handleListKey.
                computeLayout();
                loadPlayers();
                this.state = 12;
                DrawUtil.frameCount = 0;
            }
        } else if (key == 8) {
            if (this.canDiscard) {
                // Discarding is confirmed first; handleDiscardKey in state 2 then drops the item
                // or asks for a count.
                UiPanel.showConfirmDialog("\u60a8\u786e\u5b9a\u8981\u4e22\u5f03\u8be5\u7269\u54c1\u5417\uff1f", "\u786e\u5b9a", "\u53d6\u6d88", (byte)1);
                this.state = 2;
            }
        }
    }

    /**
     * States 5, 7 and 11 show only the waiting screen, while state 9 draws it over the item menu.
     * Message, confirm and number-entry states draw their overlay over the screen they return to.
     */
    public final void paint(Graphics g) {        
        if ((this.state == 5) || (this.state == 7) || (this.state == 11)) {
            UiPanel.drawWaitingScreen(g);
            return;
        }
        if ((this.state == 0) || (this.state == 6)) {
            paintGrid(g);
            if (this.state == 6) {
                UiPanel.drawMessageBox(g);
            }
        } else if (this.state == 1) {
            paintItemMenu(g);
        } else if (this.state == 10) {
            paintItemMenu(g);
            UiPanel.drawMessageBox(g);
        } else if ((this.state == 2) || (this.state == 8)) {
            paintItemMenu(g);
            UiPanel.drawConfirm(g);
        } else if (this.state == 3) {
            paintItemMenu(g);
            UiPanel.drawNumberInput(g, 33);
        } else if (this.state == 9) {
            paintItemMenu(g);
            UiPanel.drawWaitingScreen(g);
        } else if (this.state == 12) {
            paintList(g);
        }
    }

    /**
     * Draws at most rowsPerPage players from pageStart and stops at the end of the list; for
     * example, 7 players from pageStart 6 give limit 1. The cursor row gets the highlight colour,
     * the name is right-aligned at x 102, the class text is left-aligned at 106, and a mark of 1
     * adds the image after a fixed text width.
     */
    private void paintList(Graphics g) {
        UiPanel.drawTopBanner(g);
        this.host.userMenu.paint(g, true);
        if (this.playerNames.length > 0) {
            int limit = this.playerNames.length - this.pageStart;
            for (int i = 0; i < this.rowsPerPage && i < limit; i++) {
                int index = pageStart + i;
                if (index == this.cursor) {
                    g.setColor(9699257);
                } else {
                    g.setColor(16777215);
                }
                int YPos = UiPanel.panelTop + this.topMargin + (i * this.cellHeight);
                g.drawString(this.playerNames[index], 102, YPos, Graphics.TOP | Graphics.RIGHT);
                String className = UiPanel.getClassName(this.playerRaces[index], this.playerClasses[index]);
                g.drawString(className, 106, YPos, Graphics.TOP | Graphics.LEFT);
                if (this.playerMarks[index] == 1) {
                    g.drawImage(DrawHelper.getMarkImage(), 109 + DrawUtil.font.stringWidth("\u6218\u58eb"), YPos + 2, Graphics.TOP | Graphics.LEFT);
                }
            }
        } else {
            UiPanel.drawTextPanel(g, false, 33, UiPanel.panelTop - UiPanel.getLineHeight(), 132, 153);
        }
        paintPager(g);
    }

    /**
     * Page number is pageStart / rowsPerPage + 1, and the total is the player count divided by
     * rowsPerPage, rounded up. For example, 7 players, 6 rows and pageStart 6 give page 2 of 2.
     */
    private void paintPager(Graphics g) {
        int pagerY = UiPanel.panelTop + 153 - 15 - 13;
        DrawHelper.drawLeftArrow(g, 70, pagerY);
        DrawHelper.drawRightArrow(g, 121, pagerY);
        DrawHelper.drawPageIndicator(g, (pageStart / rowsPerPage) + 1, (playerIds.length + rowsPerPage - 1) / rowsPerPage, 99, pagerY);
    }

    /**
     * Draws the bag grid below the banner and the shared user menu, then the footer buttons.
     */
    private void paintGrid(Graphics g) {
        UiPanel.drawTopBanner(g);
        this.host.userMenu.paint(g, true);
        
        UiPanel.drawItemGrid(g, 33, UiPanel.panelTop, this.bagCount, 40, this.items, true, (byte)0, true);

        UiPanel.drawFooterButtons(g);
    }

    /**
     * Draws the selected item's description in its name colour, with one key hint chosen in the
     * same order in which handleItemMenuKey checks the action flags.
     */
    private void paintItemMenu(Graphics g) {
        UiPanel.drawTopBanner(g);
        this.host.userMenu.paint(g, true);

        Item2 current = this.items[UiPanel.getGridSelected()];
        UiPanel.drawList(g, 33, UiPanel.panelTop, Item2.getNameColor(current));
        
        int hintY = UiPanel.panelTop + 153 - 15 - UiPanel.getLineHeight();
        
        if (canUse & canDiscard) UiPanel.drawTip(g, "1\u952e\u4f7f\u7528,3\u952e\u4e22\u5f03", 99, hintY);
        else if (canBless & canDiscard) UiPanel.drawTip(g, "1\u952e\u795d\u798f,3\u952e\u4e22\u5f03", 99, hintY);
        else if (canOpen & canDiscard) UiPanel.drawTip(g, "1\u952e\u5f00\u7bb1,3\u952e\u4e22\u5f03", 99, hintY);
        else if (canGift & canDiscard) UiPanel.drawTip(g, "1\u952e\u8d60\u9001,3\u952e\u4e22\u5f03", 99, hintY);
        else if (canUse) UiPanel.drawTip(g, "1\u952e\u4f7f\u7528", 99, hintY);
        else if (canBless) UiPanel.drawTip(g, "1\u952e\u795d\u798f", 99, hintY);
        else if (canDiscard) UiPanel.drawTip(g, "3\u952e\u4e22\u5f03", 99, hintY);
        else if (canGift) UiPanel.drawTip(g, "1\u952e\u5f00\u7bb1", 99, hintY);
    }

    /**
     * Builds the selected item's description, recomputes every action flag and shows the list in
     * state 1. paintItemMenu and handleItemMenuKey read these flags, so this must run before the
     * item menu is used.
     */
    private void openItemMenu() {
        Item2 item = this.items[UiPanel.getGridSelected()];
        short id = item.itemId;
        String name = TextCache.getText(id);
        String description = UiPanel.getItemName(id);
        StringBuffer buffer = UiPanel.buildItemDescription(name, description, item, false);

        buffer.append("/m");
        if (item.isStackable()) {
            buffer.append("\u6570\u91cf:");
            buffer.append(item.count);
        }

        if (item.isUsable()) this.canUse = true; else this.canUse = false;
        if (item.isGiftable()) this.canGift = true; else this.canGift = false;

        // blessing needs the gem matching the item's grade
        if ((item.isEquipment()) & !item.isStackable()) {
            // Grades 1, 2 and 3 each need their own gem id in the bag; any other grade, or a
            // missing gem, turns bless off.
            byte grade = item.grade;
            if (((grade == 1) & (GameState2.getInstance().countItem((short) 4612) > 0))) { 
                this.canBless = true; this.blessItemId = 4612;
            } else if (((grade == 2) & (GameState2.getInstance().countItem((short) 4613) > 0))) { 
                this.canBless = true; this.blessItemId = 4613;
            } else if (((grade == 3) & (GameState2.getInstance().countItem((short) 4614) > 0))) { 
                this.canBless = true; this.blessItemId = 4614;
            } else {
                this.canBless = false;
            }
        } else {
            this.canBless = false;
        }

        // Only these four ids count as chests, the same ids the key table in handleItemMenuKey
        // covers.
        if (((id == 4616) || (id == 4643) || (id == 4645) || (id == 4647))) this.canOpen = true; else this.canOpen = false;

        // Discard is offered for every item.
        this.canDiscard = true;
        UiPanel.showList(buffer.toString(), 132, 153 - UiPanel.getLineHeight());
        this.state = 1;
    }

    /**
     * Sends the discard with mode 1 on a copy holding the chosen count, then reduces the bag at
     * once without waiting for a reply: by the count for a stack, 0 otherwise. Ends on the message
     * over the grid.
     */
    private void discardItem(byte count) {
        BattleInfo.setItemUseReady(false);
        Item2 discarded = this.items[UiPanel.getGridSelected()].copy();
        discarded.count = count;
        PacketBuilder.send1512(GameState2.getInstance().roleId, UiPanel.getGridSelected(), (byte)1, discarded);
        
        Item2 target = this.items[UiPanel.getGridSelected()];
        try {
            GameState2.getInstance().reduceItemAt(UiPanel.getGridSelected(), 
                target.isStackable() ? count : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        reloadBag(false);
        UiPanel.showMessageBox("\u4e22\u5f03\u7269\u54c1\u6210\u529f", (byte)1);
        this.state = 6;
    }

    /**
     * Finds the item's timed effect, taking the last listed type in the set below, and records it
     * in GameState2's effect table. It does nothing for an item without such an effect or when the
     * table already holds 20.
     */
    private void applyEffect(byte index) {
        GameState2 gs = GameState2.getInstance();
        Item2 item = gs.bagItems[index];
        
        byte effType = 0;
        short effVal = 0;
        byte length = (byte)item.effectTypes.length;
        
        for (byte i = 0; i < length; i++) {
            switch (item.effectTypes[i]) {
                case 2: case 4: case 8: case 9: case 10: case 12: case 14: case 17:
                    effType = item.effectTypes[i];
                    effVal = item.effectValues[i];
                    break;
            }
        }
        
        if (effType == 0) return;
        
        // at most 20 timed effects; an effect of the same type is only raised, never lowered
        if (gs.effectCount < 20) {
            boolean handled = false;
            if (gs.effectCount > 0) {
                for (byte i = 0; i < gs.effectCount; i++) {
                    if (effType == gs.effectKinds[i]) {
                        // A stronger value applies only the difference: an existing 10 and a new
                        // 25 apply 15, then 25 is stored and the ticks restart at 12000.
                        if (effVal > gs.effectAmounts[i]) {
                            Dialog2.applyBuff(effType, (short)(effVal - gs.effectAmounts[i]));
                            gs.effectAmounts[i] = effVal;
                            gs.effectTicks[i] = 12000; 
                            handled = true;
                            break;
                        } else {
                            UiPanel.showMessageBox(messages[9], (byte)1);
                            GameState2.getInstance().reduceItemAt(UiPanel.getGridSelected(), (byte)-1);
                            return;
                        }
                    }
                }
            }
            
            // A new effect type goes into the next free entry, and its full value is applied.
            if (!handled) {
                gs.effectKinds[gs.effectCount] = effType;
                gs.effectAmounts[gs.effectCount] = effVal;
                gs.effectTicks[gs.effectCount] = 12000;
                Dialog2.applyBuff(effType, effVal);
                gs.effectCount++;
            }
        }
    }
}
