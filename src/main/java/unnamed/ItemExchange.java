/*
 * Drives the guild item-exchange screen. loadItems gathers bag items with three fixed ids into a
 * grid, onKey picks one (with a typed quantity for stackable ones), startExchange sends the
 * request, and showResult, polled while waiting, turns GuildData2's reply into a message. state
 * runs 0 grid, 1 quantity input, 2 quantity-error message, 3 waiting, 4 final message. items and
 * itemIndexes are parallel, and selectedItem with selectedIndex carry the chosen entry from the
 * key handler to the result.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ItemExchange
{
    private GameCanvas2	screen;     // GameCanvas2引用
    
    // 状态机：0=浏览背包, 1=选择数量, 2=消息框, 3=等待, 4=结果
    private int            state;
    
    /**
     * Length of items and itemIndexes; also the cell count for the grid drawer and cursor.
     */
    private byte count; // 可兑换物品数量
    
    private Item2[]			items;		// 背包中可兑换的道具列表
    
    private byte[]		itemIndexes;	// 道具在背包中的索引，用于更新背包
    
    /**
     * For a stackable pick this is a copy whose count is the typed quantity; otherwise it is the
     * grid's own copy.
     */
    private Item2          selectedItem;       // 当前选择的物品
    private byte   selectedIndex;      // 当前选择的物品在背包中的索引，用于更新背包
    
    /**
     * Indexed by GuildData2.getExchangeCategory(), so that value must be 0, 1 or 2.
     */
    private String[] categoryNames = { "资金", "武器", "物资" }; // 道具类别名称
    
    public ItemExchange(GameCanvas2 screen)
    {
        this.screen = screen;
    }

    /**
     * Count matches first, allocate exactly, then fill. With no matches it shows a message and
     * goes straight to state 4, where any confirm or back key leaves the screen.
     */
    public final void loadItems()
    {
        GameState2 gs = GameState2.getInstance();
        count = 0;
        
        // 统计可兑换道具
        for (byte i = 0; i < gs.bagCount; i++)
        {
            short id;
            // The same three ids are tested in both passes, so the counts agree; every bag entry
            // below bagCount must be non-null.
            if ((id = gs.bagItems[i].itemId) == 3187 || id == 3188 || id == 3186) // 兑换物品
                count++;
        }
        
        items = new Item2[count];
        itemIndexes = new byte[count];
        
        if (count == 0)
        {
            // 没有可兑换道具，显示提示
            UiPanel.showMessageBox("您的背包中没有兑换道具，不能进行兑换", (byte) 1);
            state = 4;
            return;
        }
        
        // 复制可兑换道具
        count = 0;
        for (byte i = 0; i < gs.bagCount; i++)
        {
            short id;
            if ((id = gs.bagItems[i].itemId) == 3187 || id == 3188 || id == 3186) // 兑换物品
            {
                items[count] = gs.bagItems[i].copy();
                itemIndexes[count] = i;
                count++;
            }
        }
        
        // Grid selection and scroll are reset only when there is something to show.
        UiPanel.initGrid();
        UiPanel.setGridSelected((byte)0);
        UiPanel.setGridScroll(0);
        state = 0;
    }

    /**
     * 处理兑换结果
     */
    public final void showResult() {
        // Nothing happens until the screen is waiting in state 3 and the ready flag is set; the
        // flag stays set, but state leaves 3, so each reply is handled once.
        if (state == 3 && GuildData2.isExchangeReady()){
            byte result = GuildData2.getExchangeResult();
            StringBuffer msg = new StringBuffer();

            // On success the bag slot is reduced by selectedItem.count. For a stackable item this is
            // the quantity typed in, not the whole stack.
            if (result == 0) {
                // 成功兑换
                // 减少道具数量
                GameState2.getInstance().reduceItemAt((int)selectedIndex, selectedItem.count);

                // 显示成功信息
                String categoryName = categoryNames[GuildData2.getExchangeCategory()];
                // On success the message names the category and appends the stock and popularity
                // increases reported by GuildData2.
                msg.append("您的帮派的");
                msg.append(categoryName);
                msg.append("储备提高了");
                msg.append(GuildData2.getStockIncrease());
                msg.append(",人气提高了");
                msg.append(GuildData2.getPopularityIncrease());
            } else if (result == 1) {
                msg.append("找不到物品或物品不正确");
            } else if (result == 2) {
                // 容量已满
                short itemId = selectedItem.itemId;
                // Result 2 words its message by which of the three ids was sent.
                if (itemId == 3187) {
                    msg.append("贵帮今日可增加的物资储备及人气值已满,请明日再兑换物资储券!");
                } else if (itemId == 3188) {
                    msg.append("贵帮今日可增加的资金储备及人气值已满,请明日再兑换资金储券!");
                } else if (itemId == 3186) {
                    msg.append("贵帮今日可增加的兵器储备及人气值已满,请明日再兑换兵器储券!");
                }
            } else {
                // Any result code other than 0, 1 or 2 gets the generic error text.
                msg.append("意外错误");
            }

            // 显示消息
            UiPanel.showMessageBox(msg.toString(), (byte) 1);
            this.state = 4;
        }
    }
    
    /**
     * 处理按键输入
     */
    public final void onKey(int keyCode)
    {
        int state = this.state;

        // In state 4 the confirm and back keys clear screen 27 and enter screen 17; keys 3 and 1
        // scroll the message.
        if (state == 4) {
            // 结果显示：确认或返回键离开兑换界面
            if (keyCode == 5 || keyCode == 21 || keyCode == 22) {
                screen.clearScreen(27);
                screen.enter(17);
                return;
            }
            // 消息框滚动
            if (keyCode == 3) {
                UiPanel.scrollMsgUp();
            } else if (keyCode == 1) {
                UiPanel.scrollMsgDown();
            }
        } else if (state == 0) {
            // 浏览背包中的可兑换道具
            if (keyCode == 5 || keyCode == 21) {
                // The grid selection indexes items and itemIndexes alike.
                Item2 item = items[UiPanel.getGridSelected()];
                // Stackable items ask for a quantity first and start the input at 1. Other items send
                // the whole entry at once.
                if (item.isStackable() == true) {
                    // 需要输入数量
                    UiPanel.setInputValue(1);
                    this.state = 1;
                } else {
                    // 直接确认
                    selectedItem = item;
                    selectedIndex = itemIndexes[UiPanel.getGridSelected()];
                    startExchange();
                }
            } else if (keyCode == 22) {
                // 离开兑换界面
                screen.clearScreen(27);
                screen.enter(17);
            } else {
                // 方向键移动选择
                UiPanel.moveGridCursor(keyCode, count);
            }
        } else if (state == 1) {
            // 数量输入
            if (keyCode == 21 || keyCode == 5) {
                // 确认数量
                byte count = (byte)UiPanel.getInputValue();
                // Compares the typed quantity with the stack in the grid copy. E.g. stack 5 and
                // input 7 shows the shortage message in state 2; input 3 sends a copy with count
                // 3.
                Item2 item = items[UiPanel.getGridSelected()];
                // A quantity above the stack is refused with a message that returns to the grid. A
                // quantity of zero or less does nothing.
                if (count > item.count) {
                    UiPanel.showMessageBox("数量不足", (byte) 1);
                    this.state = 2;
                    return;
                } else if (count > 0) {
                    // 复制物品并设置数量
                    selectedItem = item.copy();
                    // The count is set on a copy, so the grid item keeps its full stack.
                    selectedItem.count = count;
                    selectedIndex = itemIndexes[UiPanel.getGridSelected()];
                    startExchange();
                }
            } else if (keyCode == 22) {
                // 删除一位数字，已无数字时返回物品列表
                if (!UiPanel.deleteInputDigit()) {
                    // When deleteInputDigit reports nothing left to delete, back returns to the
                    // grid.
                    this.state = 0;
                }
            } else if (keyCode != -1 && ((keyCode = GameCanvas.lastKeyCode) >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)) {
                // 数字键输入
                UiPanel.appendInputDigit(keyCode - Canvas.KEY_NUM0);
            }
        } else if (state == 2) {
            // 消息框滚动或确认
            if (keyCode == 5 || keyCode == 21 || keyCode == 22) {
                // Any of the three confirm or back keys returns from the shortage message to the
                // grid.
                this.state = 0;
            } else if (keyCode == 3) {
                UiPanel.scrollMsgUp();
            } else if (keyCode == 1) {
                UiPanel.scrollMsgDown();
            }
        }
    }
    
    /**
     * 开始兑换（发送请求）
     */
    private void startExchange() {
        // 清除兑换结果标志
        GuildData2.setExchangeReady(false);

        // 发送兑换请求
        PacketBuilder.send8128(
                GameState2.getInstance().roleId,
                GameCanvas2.getSelectedNpc(),
                selectedIndex,
                selectedItem);

        // 切换到等待状态
        this.state = 3;
        // startExchange clears the ready flag before sending, so an earlier reply cannot end the
        // wait, then zeroes frameCount as the waiting screen starts.
        DrawUtil.frameCount = 0;
    }
    
    /**
     * 渲染道具兑换界面
     */
    public final void paint(Graphics graphics)
    {
        int state = this.state;

        // The final message is drawn over the side panel only, without the grid.
        if (state == 4) {
            // 状态4：消息框显示
            screen.functionMenu.paint(graphics, true);
            UiPanel.drawMessageBox(graphics);
            return;
        }

        if (state == 0 || state == 1 || state == 2) {
            // 状态0/1/2：物品网格显示
            UiPanel.drawTopBanner(graphics);  // 顶部横幅
            screen.functionMenu.paint(graphics, true); // 右侧角色信息面板

            // 绘制物品网格
            UiPanel.drawItemGrid(graphics, 33, UiPanel.panelTop, count, 40, items, true, (byte)0, true);

            // 状态1：数字输入
            if (state == 1) {
                // Quantity input draws over the grid at the same x as the grid.
                UiPanel.drawNumberInput(graphics, 33);
            } else if (state == 2) {
                // 状态2：消息框
                UiPanel.drawMessageBox(graphics);
            }
        } else if (state == 3) {
            // 状态3：等待服务器响应
            screen.functionMenu.paint(graphics, true);
            // Waiting draws only the side panel and the waiting screen.
            UiPanel.drawWaitingScreen(graphics);
        }
    }
}
