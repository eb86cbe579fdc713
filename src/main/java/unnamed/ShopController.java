/*
 * Drives a marketplace screen through the int field state: 0 is the three-entry top menu, 10 a
 * seven-row category list, 11 an item grid, 4 item detail, 9 quantity entry, 5 price entry, 6 and
 * 8 waiting for a server reply, and 7 and 12 message boxes. Choosing a menu entry sets shopMode:
 * mode 1 adds a bought item to the bag, mode 2 lists a bag item at a typed price, and mode 3 sends
 * a request for a listed item. Key handlers send PacketBuilder requests and switch to a waiting
 * state. processPending must be polled to notice SessionData.isMarketReady, apply the result and
 * clear the flag. SessionData's goods arrays and UiPanel's grid cursor are shared, so one selected
 * index reads all of them. loadImages must run before painting.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopController {
    private MainMenu navigator;
    private int state;
    /**
     * Set to menuIndex + 1 when a top-menu entry is accepted, so it is 1, 2 or 3. It picks the
     * message table, the request sent and the return path.
     */
    private int shopMode;
    private static final String[] purchaseMessages = {"\u8d2d\u4e70\u6210\u529f\uff0c\u7269\u54c1\u5df2\u653e\u5165\u5305\u88f9", "\u8be5\u7269\u54c1\u5df2\u88ab\u5176\u4ed6\u73a9\u5bb6\u8d2d\u4e70", "\u60a8\u7684\u91d1\u94b1\u4e0d\u8db3", "\u60a8\u7684\u5305\u88f9\u5df2\u6ee1"};
    private static final String[] listingMessages = {"\u64cd\u4f5c\u6210\u529f\uff0c\u7269\u54c1\u5df2\u4e0a\u67b6", "\u8be5\u7c7b\u578b\u8d27\u67b6\u5df2\u6ee1", "\u65e0\u6cd5\u4ece\u5305\u88f9\u4e2d\u53d6\u51fa\u7269\u54c1", "\u91d1\u94b1\u4e0d\u8db3\u4ee5\u652f\u4ed8\u6258\u7ba1\u8d39", "\u4e0a\u67b6\u7684\u7269\u54c1\u4e2a\u6570\u5df2\u6ee1"};
    private static final String[] removalMessages = {"\u64cd\u4f5c\u6210\u529f\uff0c\u7269\u54c1\u5df2\u4e0b\u67b6", "\u8be5\u7269\u54c1\u5df2\u88ab\u8d2d\u4e70", "\u60a8\u7684\u4ed3\u5e93\u5df2\u6ee1"};
    /**
     * Sent with every listing in send3001; nothing in this class changes it.
     */
    private short saleMinutes = 30;
    private Image[] tabIcons;
    private Image[] shelfIcons;
    /**
     * Top-menu cursor; it wraps within 0..2, one position per tab icon.
     */
    private int menuIndex;
    /**
     * Category cursor in 0..6, one row per shelfIcons entry. scrollTop is the first of the three
     * visible rows.
     */
    private int shelfIndex;
    private int scrollTop;
    private int priceValue;
    /**
     * Number of stackable items to list, set in quantity entry and applied to the item sent from
     * price entry.
     */
    private byte quantity;
    private byte pricePart;
    /**
     * During price entry, the first accept sets this flag and shows the fee overlay. A second
     * accept sends the listing, and the back key only clears the flag.
     */
    private boolean confirming;

    public ShopController(MainMenu navigator) {
        this.confirming = false;
        this.navigator = navigator;
    }

    /**
     * Returns to the top menu. The arrays are allocated only once, but the images are reloaded on
     * every call. marketReady is cleared so a reply left from an earlier visit is not taken as
     * this visit's result.
     */
    public final void loadImages() {
        this.state = 0;
        this.menuIndex = 0;
        if (this.tabIcons == null) {
            this.tabIcons = new Image[3];
        }

        this.tabIcons[0] = DrawUtil.loadImage("sysmenu/92");
        this.tabIcons[1] = DrawUtil.loadImage("sysmenu/93");
        this.tabIcons[2] = DrawUtil.loadImage("sysmenu/94");
        if (this.shelfIcons == null) {
            this.shelfIcons = new Image[7];
        }

        this.shelfIcons[0] = DrawUtil.loadImage("sysmenu/11");
        this.shelfIcons[1] = DrawUtil.loadImage("sysmenu/12");
        this.shelfIcons[2] = DrawUtil.loadImage("sysmenu/13");
        this.shelfIcons[3] = DrawUtil.loadImage("sysmenu/14");
        this.shelfIcons[4] = DrawUtil.loadImage("sysmenu/15");
        this.shelfIcons[5] = DrawUtil.loadImage("sysmenu/16");
        this.shelfIcons[6] = DrawUtil.loadImage("sysmenu/17");
        SessionData.marketReady = false;
        init();
        UiPanel.initGrid();
    }

    /**
     * Nulls the entries but keeps both arrays, so a later loadImages refills them. It also
     * releases the item images that init loaded.
     */
    private void unloadImages() {
        this.tabIcons[0] = null;
        this.tabIcons[1] = null;
        this.tabIcons[2] = null;
        this.shelfIcons[0] = null;
        this.shelfIcons[1] = null;
        this.shelfIcons[2] = null;
        this.shelfIcons[3] = null;
        this.shelfIcons[4] = null;
        this.shelfIcons[5] = null;
        this.shelfIcons[6] = null;
        DrawHelper.releaseItemImages();
    }

    private static void init() {
        DrawHelper.loadItemImages();
    }

    /**
     * Does nothing outside states 6 and 8, or until the market reply flag is set, so it is safe to
     * call every frame.
     */
    public final void processPending() {
        switch(this.state) {
        case 6:
            if(SessionData.isMarketReady()) {
                byte resultCode = SessionData.getMarketResult();
                StringBuffer message = new StringBuffer();
                String[] messages = null;
                switch(this.shopMode) {
                case 1:
                    messages = purchaseMessages;
                    break;
                case 2:
                    messages = listingMessages;
                    break;
                case 3:
                    messages = removalMessages;
                }

                // The result code indexes the table for the current mode. Codes outside its range,
                // negatives included, get the generic text. For example, listing code 4 picks the
                // fifth entry, while 5 falls back.
                if(resultCode < messages.length && resultCode >= 0) {
                    message.append(messages[resultCode]);
                } else {
                    message.append("\u610f\u5916\u9519\u8bef");
                }

                // Only code 0 changes the local bag. Mode 1 adds the item. Mode 2 reduces the bag
                // slot at the grid index by the chosen quantity, or by 1 for items that are not
                // stackable; the goods array is the bag here because state 12 set it. The grid
                // count and cursor then follow the new bag size. Mode 3 changes nothing locally.
                if(resultCode == 0) {
                    Item2 item = SessionData.getGoodsItems()[UiPanel.getGridSelected()];
                    switch(this.shopMode) {
                    case 1:
                        GameState2.getInstance().addItem(item);
                        break;
                    case 2:
                        if(item.isStackable()) {
                            GameState2.getInstance().reduceItemAt(UiPanel.getGridSelected(), this.quantity);
                        } else {
                            GameState2.getInstance().reduceItemAt(UiPanel.getGridSelected(), (byte)1);
                        }

                        SessionData.setGoodsCount(GameState2.getInstance().bagCount);
                        UiPanel.setGridCursor(false, GameState2.getInstance().bagCount);
                    }
                }

                // The ready flag and shop items are cleared after the box is shown, so the next
                // request waits for a fresh reply.
                UiPanel.showMessageBox(message.toString(), (byte)0);
                this.state = 7;
                SessionData.setMarketReady(false);
                SessionData.setShopItems(null);
            }
            break;
        // Waits for a goods list requested from the category list or the top menu, then opens the
        // grid with its cursor reset.
        case 8:
            if(SessionData.isMarketReady()) {
                UiPanel.setGridCursor(true, SessionData.getGoodsCount());
                this.state = 11;
                SessionData.setMarketReady(false);
                SessionData.setShopItems(null);
            }
        }
    }

    /**
     * Builds the detail text for the selected grid entry. In mode 1 the sale price and seller come
     * first, taken from SessionData arrays at the same index, each followed by the "/m" marker.
     * This is also where quantity and price entry return when backed out.
     */
    private void showItemDetail() {
        Item2 item = SessionData.getGoodsItems()[UiPanel.getGridSelected()];
        short itemId = item.itemId;
        String text = TextCache.getText(itemId);
        String name = UiPanel.getItemName(itemId);
        StringBuffer detail = new StringBuffer();
        if(this.shopMode == 1) {
            String owner = SessionData.getSellerNames()[UiPanel.getGridSelected()];
            int price = SessionData.getGoodsPrices()[UiPanel.getGridSelected()];
            detail.append("\u5bc4\u552e\u4ef7\u683c\uff1a" + UiPanel.formatMoney(price));
            detail.append("/m");
            detail.append("\u6240\u6709\u8005\uff1a" + owner);
            detail.append("/m");
            detail.append(UiPanel.buildItemDescription(text, name, item, false, false).toString());
        } else {
            detail = UiPanel.buildItemDescription(text, name, item, false, false);
        }

        UiPanel.showList(detail.toString(), 132, 153 - UiPanel.getLineHeight());
        this.state = 4;
    }

    /**
     * States 6 and 8 take no keys, so a second request cannot be sent while one is pending.
     */
    public final void onKey(int key) {
        switch(this.state) {
        case 0:
            this.handleMenuKey(key);
            break;
        case 4:
            this.handleItemKey(key);
            break;
        case 5:
            this.handlePriceKey(key);
            break;
        case 7:
            this.handleResultKey(key);
            break;
        case 9:
            this.handleQuantityKey(key);
            break;
        case 10:
            this.handleShelfListKey(key);
            break;
        case 11:
            this.handleShelfKey(key);
            break;
        case 12:
            // State 12 is the notice shown before listing. Once UiPanel reports it closed, the
            // grid is filled from the bag so the player picks one of their own items.
            if(UiPanel.handleKey(key)) {
                SessionData.setGoodsItems(GameState2.getInstance().bagItems);
                SessionData.setGoodsCount(GameState2.getInstance().bagCount);
                UiPanel.setGridCursor(true, GameState2.getInstance().bagCount);
                this.state = 11;
            }
            break;
        default:
            break;
        }

    }

    /**
     * Digits are read from GameCanvas.lastKeyCode rather than the key argument, and key -1 is
     * skipped. Key 22 deletes one digit, and only when nothing is left to delete does it return to
     * the detail view.
     */
    private void handleQuantityKey(int key) {
        if(key != 21 && key != 5) {
            if(key == 22) {
                if(!UiPanel.deleteInputDigit()) {
                    this.showItemDetail();
                }
            } else if(key != -1) {
                int keyCode = GameCanvas.lastKeyCode;
                if(keyCode >= Canvas.KEY_NUM0 & keyCode <= Canvas.KEY_NUM9) {
                    UiPanel.appendInputDigit(keyCode - Canvas.KEY_NUM0);
                }
            }
        } else {
            Item2[] entries = SessionData.getGoodsItems();
            // The entry holds two digits at most, so the byte cast keeps it. Zero is ignored and
            // the state does not change.
            byte amount = (byte)UiPanel.getInputValue();
            // Asking for more than the stack holds shows a message in state 7. The quantity field
            // keeps its old value.
            if(amount > entries[UiPanel.getGridSelected()].count) {
                UiPanel.showMessageBox("\u6570\u91cf\u4e0d\u8db3\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165", (byte)0);
                this.state = 7;
            } else if(amount > 0) {
                this.quantity = amount;
                this.state = 5;
            }
        }

    }

    private void handleShelfKey(int key) {
        // Backing out of the grid goes to the category list in mode 1 and to the top menu
        // otherwise. Accept opens details only when the grid has entries, because showItemDetail
        // indexes the goods arrays.
        if(key != 5 && key != 21) {
            if(key == 22) {
                switch(this.shopMode) {
                case 1:
                    this.state = 10;
                    break;
                case 2:
                    this.state = 0;
                    break;
                case 3:
                    this.state = 0;
                }
            } else {
                UiPanel.moveGridCursor(key, SessionData.getGoodsCount());
            }
        } else if(SessionData.getGoodsCount() > 0) {
            this.showItemDetail();
        }

    }

    private void handleShelfListKey(int key) {
        if(key != 5 && key != 21) {
            // Key 22 returns to the top menu. Keys 3 and 1 move the cursor, and any other key is
            // ignored.
            if(key == 22) {
                this.state = 0;
            } else if(key == 3) {
                // The item list has 7 rows (0..6) with 3 visible, and scrollTop follows the
                // cursor. For example, at shelfIndex 3 with scrollTop 0, scrollTop becomes 1.
                if(this.shelfIndex > 0) {
                    --this.shelfIndex;
                }

                if(this.scrollTop > this.shelfIndex) {
                    --this.scrollTop;
                }
            } else if(key == 1) {
                // The cursor stops at row 6. scrollTop moves down once the cursor passes the last
                // visible row: with scrollTop 3 and the cursor moving from 5 to 6, 3 + 3 <= 6, so
                // scrollTop becomes 4 and rows 4..6 show.
                if(this.shelfIndex < 6) {
                    ++this.shelfIndex;
                }

                if(this.scrollTop + 3 <= this.shelfIndex) {
                    ++this.scrollTop;
                }
            }
        } else {
            // The selected category index goes with the role id. The same pattern of request,
            // waiting state and a reset DrawUtil.frameCount recurs wherever a request is sent.
            PacketBuilder.send3007(GameState2.getInstance().roleId, (byte)this.shelfIndex);
            this.state = 8;
            DrawUtil.frameCount = 0;
        }

    }

    private void handleMenuKey(int key) {
        if(key != 5 && key != 21) {
            // Leaving releases the images and hands control back to the navigator's state 0.
            if(key == 22) {
                this.unloadImages();
                this.navigator.switchState(0);
            } else {
                if(key == 3) {
                    --this.menuIndex;
                    if(this.menuIndex < 0) {
                        this.menuIndex = 2;
                    }
                } else if(key == 1) {
                    ++this.menuIndex;
                    if(this.menuIndex > 2) {
                        this.menuIndex = 0;
                    }
                }

            }
        } else {
            this.shopMode = this.menuIndex + 1;
            // Entry 0 opens the category list from its first row. Entry 1 shows the notice in
            // state 12 before the bag grid. Entry 2 asks for this role's listings and waits in
            // state 8.
            switch(this.menuIndex) {
            case 0:
                this.state = 10;
                this.shelfIndex = 0;
                this.scrollTop = 0;
                // Cleared here so that only the reply to the coming send3007 ends the wait in
                // state 8.
                SessionData.setMarketReady(false);
                break;
            case 1:
                UiPanel.showMessageBox("\u5bc4\u552e\u9000\u56de\u7684\u7269\u54c1\u5c06\u56de\u5230\u4ed3\u5e93\uff0c\u5982\u4ed3\u5e93\u5df2\u6ee1\uff0c\u5bc4\u552e\u9000\u56de\u7684\u7269\u54c1\u5c06\u4f1a\u6d88\u5931\uff0c\u4e3a\u907f\u514d\u4e0d\u5fc5\u8981\u7684\u635f\u5931\uff0c\u5bc4\u552e\u524d\u8bf7\u786e\u8ba4\u4ed3\u5e93\u662f\u5426\u6709\u7a7a\u4f4d\u3002", (byte)0);
                this.state = 12;
                break;
            case 2:
                PacketBuilder.send3009(GameState2.getInstance().roleId);
                this.state = 8;
                DrawUtil.frameCount = 0;
            }

        }
    }

    private void handleItemKey(int key) {
        // Keys 5, 21 and 22 all return to the grid. Key 6 acts according to shopMode, and keys 3
        // and 1 scroll the text.
        if(key == 5 || key == 21 || key == 22) {
            this.state = 11;
        } else if(key == 6) {
            switch(this.shopMode) {
            case 1:
                // The goods id and the item are read from SessionData arrays that share the grid
                // index.
                PacketBuilder.send3003(GameState2.getInstance().roleId, SessionData.getGoodsIds()[UiPanel.getGridSelected()], SessionData.getGoodsItems()[UiPanel.getGridSelected()]);
                this.state = 6;
                DrawUtil.frameCount = 0;
                break;
            case 2:
                if(SessionData.getGoodsItems()[UiPanel.getGridSelected()].isSellable()) {
                    // Each listing starts its price from 0, typed into the low part.
                    this.priceValue = 0;
                    this.pricePart = 0;
                    // Stackable items ask for a quantity first (state 9), with the input reset to
                    // 0. Other items go straight to price entry.
                    if(SessionData.getGoodsItems()[UiPanel.getGridSelected()].isStackable()) {
                        this.quantity = 0;
                        UiPanel.setInputValue(0);
                        this.state = 9;
                    } else {
                        this.state = 5;
                    }
                } else {
                    // An item that cannot be sold shows a message. handleResultKey then returns
                    // mode 2 to the grid.
                    this.state = 7;
                    UiPanel.showMessageBox("\u7269\u54c1\u65e0\u6cd5\u5bc4\u552e", (byte)0);
                }
                break;
            case 3:
                PacketBuilder.send3005(GameState2.getInstance().roleId, SessionData.getGoodsIds()[UiPanel.getGridSelected()], SessionData.getGoodsItems()[UiPanel.getGridSelected()]);
                this.state = 6;
                DrawUtil.frameCount = 0;
                break;
            default:
                break;
            }
        } else if(key == 3) {
            UiPanel.scrollListUp();
        } else if(key == 1) {
            UiPanel.scrollListDown();
        }

    }

    // priceValue holds a high part times 10000 plus a low part below 10000; pricePart selects the part being edited
    private void handlePriceKey(int key) {
        if(key != 21 && key != 5) {
            if(key == 22) {
                // While the fee overlay is open, back only closes it. Otherwise it deletes the
                // last digit of the part being edited. For example, 51234 (high 5, low 1234)
                // becomes 5 * 10000 + 123 = 50123.
                if(!this.confirming) {
                    if(this.pricePart == 0) {
                        // This test looks at the whole value. Only a single-digit price is cleared
                        // back to the detail view, so 50003 becomes 50000 instead.
                        if(this.priceValue / 10 <= 0) {
                            this.priceValue = 0;
                            this.showItemDetail();
                        } else {
                            this.priceValue = this.priceValue / 10000 * 10000 + this.priceValue % 10000 / 10;
                        }
                    } else {
                        // A high part of one digit is dropped and editing moves to the low part.
                        // Otherwise its last digit goes: 1234567 (high 123) becomes 12 * 10000 +
                        // 4567 = 124567.
                        if(this.priceValue / 100000 <= 0) {
                            this.priceValue = this.priceValue % 10000;
                            this.pricePart = 0;
                        } else {
                            this.priceValue = this.priceValue / 100000 * 10000 + this.priceValue % 10000;
                        }
                    }
                } else {
                    this.confirming = false;
                }
            } else if(key != -1) {
                int keyCode = GameCanvas.lastKeyCode;
                if(keyCode >= Canvas.KEY_NUM0 & keyCode <= Canvas.KEY_NUM9) {
                    int digit = keyCode - Canvas.KEY_NUM0;
                    int lowPart;
                    int highPart;
                    if(this.pricePart == 0) {
                        lowPart = this.priceValue % 10000;
                        highPart = this.priceValue / 10000;
                        // Once the low part reaches 9999, the typed digit is discarded and editing
                        // moves to the high part. Otherwise the digit is appended and capped: low
                        // 1234 plus digit 5 gives 12345, which caps at 9999.
                        if(lowPart == 9999) {
                            this.pricePart = 1;
                        } else {
                            lowPart = lowPart * 10 + digit;
                            if(lowPart > 9999) {
                                lowPart = 9999;
                            }

                            this.priceValue = highPart * 10000 + lowPart;
                        }
                    } else {
                        highPart = this.priceValue / 10000;
                        lowPart = this.priceValue % 10000;
                        // The high part grows until it equals 9999. The cap below limits the
                        // total: high 1000 plus digit 0 gives 100000000 + low, which is clamped to
                        // 99999999.
                        if(highPart != 9999) {
                            highPart = highPart * 10 + digit;
                            this.priceValue = highPart * 10000 + lowPart;
                        }
                    }
                } else if(key == 0 || key == 2) {
                    // Keys 0 and 2 both switch which part is edited.
                    this.pricePart = (byte)(1 - this.pricePart);
                }

                if(this.priceValue > 99999999) {
                    this.priceValue = 99999999;
                }
            }
        } else if(!this.confirming) {
            this.confirming = true;
        } else {
            // The item comes from the bag slot at the grid index, through copy(). For stackables
            // its count is set to the chosen quantity before the slot, item, price and saleMinutes
            // are sent.
            Item2 item = GameState2.getInstance().bagItems[UiPanel.getGridSelected()].copy();
            if(item.isStackable()) {
                item.count = this.quantity;
            }

            PacketBuilder.send3001(GameState2.getInstance().roleId, UiPanel.getGridSelected(), item, this.priceValue, this.saleMinutes);
            this.state = 6;
            DrawUtil.frameCount = 0;
            this.confirming = false;
        }

    }

    private void handleResultKey(int key) {
        // After a result, mode 1 returns to the category list from the top, mode 2 to the grid,
        // and mode 3 to the top menu.
        if(key == 5 || key == 21 || key == 22) {
            switch(this.shopMode) {
            case 1:
                this.state = 10;
                this.shelfIndex = 0;
                this.scrollTop = 0;
                break;
            case 2:
                this.state = 11;
                break;
            case 3:
                this.state = 0;
                this.shelfIndex = 0;
            }
        } else if(key == 3) {
            UiPanel.scrollMsgUp();
        } else if(key == 1) {
            UiPanel.scrollMsgDown();
        }

    }

    public final void paint(Graphics graphics) {
        // States 6 and 8 share the waiting screen.
        if(this.state == 8) {
            UiPanel.drawWaitingScreen(graphics);
        } else if(this.state == 6) {
            UiPanel.drawWaitingScreen(graphics);
        } else if(this.state == 0) {
            this.paintMenu(graphics);
            UiPanel.drawFooterButtons(graphics);
        } else if(this.state == 11) {
            paintShelf(graphics);
        } else if(this.state == 10) {
            this.paintShelfList(graphics);
            UiPanel.drawFooterButtons(graphics);
        } else if(this.state == 4) {
            this.paintDetail(graphics);
        } else if(this.state == 5) {
            this.paintDetail(graphics);
            // The box is 11 wide-character widths plus 5 across and seven text lines plus 30 tall,
            // centred with a shift by 1.
            short boxWidth = (short)(DrawUtil.font.stringWidth("\u65e5") * 11 + 5);
            short boxHeight = (short)(DrawUtil.font.getHeight() * 7 + 30);
            short left = (short)(ScreenSize.width - boxWidth >> 1);
            UiPanel.drawFrame(graphics, left, 20, boxWidth, boxHeight);
            graphics.setColor(16777215);
            graphics.drawString("\u8f93\u5165\u4ef7\u683c", left + 2, 22, Graphics.TOP | Graphics.LEFT);
            short y = (short)(22 + DrawUtil.font.getHeight());
            // The two parts are drawn separately: the high part before the gold icon and the low
            // part before the copper icon. A green marker at +22 or +73 shows which part is being
            // edited.
            UiPanel.drawButtonLabel(graphics, left + 2, y, this.priceValue / 10000, false);
            UiPanel.drawGoldIcon(graphics, left + 37, y);
            UiPanel.drawButtonLabel(graphics, left + 53, y, this.priceValue % 10000, false);
            UiPanel.drawCopperIcon(graphics, left + 88, y);
            if(this.pricePart == 1) {
                DrawUtil.drawString(graphics, "", left + 22, y + 3, 65280);
            } else {
                DrawUtil.drawString(graphics, "", left + 73, y + 3, 65280);
            }

            y = (short)(y + 26);
            graphics.setColor(16777215);
            graphics.drawString("\u63d0\u793a", left + 2, y, Graphics.TOP | Graphics.LEFT);
            y = (short)(y + DrawUtil.font.getHeight());
            graphics.drawString("\u6574\u7406\u597d\u4f60\u7684\u4ed3\u5e93\uff0c\u987b\u6709\u7a7a", left + 2, y, Graphics.TOP | Graphics.LEFT);
            y = (short)(y + DrawUtil.font.getHeight());
            graphics.drawString("\u4f4d\u3002\u5bc4\u552e\u7684\u7269\u54c130\u5206\u949f", left + 2, y, Graphics.TOP | Graphics.LEFT);
            y = (short)(y + DrawUtil.font.getHeight());
            graphics.drawString("\u65e0\u4eba\u8d2d\u4e70\u8fd4\u56de\u4f60\u7684\u4ed3\u5e93\u3002", left + 2, y, Graphics.TOP | Graphics.LEFT);
            y = (short)(y + DrawUtil.font.getHeight());
            graphics.drawString("\u4ed3\u5e93\u6ee1\u5219\u7269\u54c1\u6d88\u5931", left + 2, y, Graphics.TOP | Graphics.LEFT);
            y = (short)(y + DrawUtil.font.getHeight());
            graphics.drawString("\u786e\u5b9a", left + 2, y, Graphics.TOP | Graphics.LEFT);
            // The right-hand label follows the back-key rule above: one label while more than one
            // digit remains, the other when back would return to the detail view.
            if(this.priceValue / 10 > 0) {
                graphics.drawString("\u9000\u683c", left + boxWidth - DrawUtil.font.stringWidth("\u9000\u683c"), y, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawString("\u8fd4\u56de", left + boxWidth - DrawUtil.font.stringWidth("\u8fd4\u56de"), y, Graphics.TOP | Graphics.LEFT);
            }

            if(this.confirming) {
                UiPanel.drawFrame(graphics, ScreenSize.width - 120 >> 1, 80, 120, 60);
                graphics.setColor(16777215);
                graphics.drawString("\u672c\u6b21\u4ea4\u6613\u9700\u8981", ScreenSize.width - DrawUtil.font.stringWidth("\u672c\u6b21\u4ea4\u6613\u9700\u8981") >> 1, 82, Graphics.TOP | Graphics.LEFT);
                // listing fee: a twentieth of the price, kept between 500 and 10000
                int fee = this.priceValue / 20;
                // For example, a price of 5000 gives 250, raised to 500. 100000 gives 5000 as is,
                // and 300000 gives 15000, lowered to 10000.
                if(fee < 500) {
                    fee = 500;
                }

                if(fee > 10000) {
                    fee = 10000;
                }

                String feeText = "\u652f\u4ed8" + UiPanel.formatMoney(fee);
                graphics.drawString(feeText, ScreenSize.width - DrawUtil.font.stringWidth(feeText) >> 1, 102, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("\u662f\u5426\u786e\u8ba4\u4ef7\u683c\uff1f", ScreenSize.width - DrawUtil.font.stringWidth("\u662f\u5426\u786e\u8ba4\u4ef7\u683c\uff1f") >> 1, 122, Graphics.TOP | Graphics.LEFT);
            }
        } else if(this.state == 9) {
            // Quantity entry draws its number input over the same detail view.
            this.paintDetail(graphics);
            UiPanel.drawNumberInput(graphics, 33);
        } else if(this.state == 7 || this.state == 12) {
            this.paintMenu(graphics);
            UiPanel.drawMessageBox(graphics);
        }

    }

    /**
     * A null goods array is drawn as an empty one, so the grid can paint before any list arrives.
     */
    private static void paintShelf(Graphics graphics) {
        UiPanel.drawBottomBanner(graphics);
        int left = UiPanel.contentLeft;
        int top = UiPanel.panelTop;
        Item2[] entries;
        if((entries = SessionData.getGoodsItems()) == null) {
            entries = new Item2[0];
        }

        UiPanel.drawItemGrid(graphics, left, top, SessionData.getGoodsCount(), 40, entries, true, (byte)0, true);
        UiPanel.drawFooterButtons(graphics);
    }

    private void paintShelfList(Graphics graphics) {
        UiPanel.drawImageListBoxed(graphics, this.scrollTop, this.shelfIndex, this.shelfIcons, false);
    }

    private void paintMenu(Graphics graphics) {
        UiPanel.drawImageListBoxed(graphics, 0, this.menuIndex, this.tabIcons, false);
    }

    /**
     * Draws the detail list over the grid, tinted with the selected item's name colour, and adds a
     * one-line tip for the current mode at a fixed offset near the panel bottom.
     */
    private void paintDetail(Graphics graphics) {
        paintShelf(graphics);
        UiPanel.drawBottomBanner(graphics);
        UiPanel.drawList(graphics, UiPanel.contentLeft, UiPanel.panelTop, Item2.getNameColor(SessionData.getGoodsItems()[UiPanel.getGridSelected()]));
        int tipX = UiPanel.contentLeft + 66;
        int tipY = UiPanel.panelTop + 153 - 15 - UiPanel.getLineHeight();
        String tip = null;
        switch(this.shopMode) {
        case 1:
            tip = "1\u952e\u8d2d\u4e70";
            break;
        case 2:
            tip = "1\u952e\u6807\u4ef7";
            break;
        case 3:
            tip = "1\u952e\u4e0b\u67dc";
        }

        UiPanel.drawTip(graphics, tip, tipX, tipY);
    }
}
