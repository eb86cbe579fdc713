/*
 * Drives the equipment-upgrade screen as a state machine that open, update, onKey and paint share
 * through the state field. open sends the cost-table request and waits in state 0. update is
 * polled every frame: it turns the cost table into a message (state 2) and later turns the upgrade
 * reply into a result message (state 1). onKey goes from the cost message to a confirm box (3),
 * then loadEquips builds the list (4); confirming a cell sends the upgrade and waits in state 5.
 * equips and indexes are parallel, so the grid selection indexes both and indexes maps each cell
 * back to its bag slot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EquipUpgrade
{
    private GameCanvas2	screen;  // GameCanvas2引用
    
    // 状态机：0=等待服务器, 1=升级结果, 2=升级费用信息, 3=确认消息框, 4=装备列表, 5=等待升级结果
    private byte            state;
    
    /**
     * Length of equips and indexes after loadEquips, and the cell count passed to the grid drawer
     * and cursor; at 0, confirm and arrow keys do nothing in state 4.
     */
    private byte count; // 可升级装备数量
    
    /**
     * Copies of the bag items, so the grid draws snapshots; after a successful upgrade the
     * selected cell is replaced with the server's item.
     */
    private Item2[]			equips;		// 背包中可升级装备列表
    
    /**
     * indexes[k] is the bag slot of equips[k], held as a byte; it is the slot sent with the
     * upgrade request and the slot written back on success.
     */
    private byte[]		indexes;	// 装备在背包中的索引，升级成功后用于更新背包
    
    public EquipUpgrade(GameCanvas2 screen)
    {
        this.screen = screen;
    }
    
    /**
     * 打开装备升级界面
     */
    public final void open()
    {
        // 清空选择列表
        UiPanel.initGrid();
        // frameCount is zeroed here and again before the upgrade request, so it restarts each time
        // the screen enters a waiting state.
        DrawUtil.frameCount = 0;
        
        // 重置升级加载标志
        EquipUpgradeData.setCostTableReady(false);
        
        // 发送请求获取服务器数据
        PacketBuilder.send8D05(
            GameState2.getInstance().roleId,
            GameCanvas2.getSelectedNpc()
        );
        
        // 进入等待状态（等待服务器响应）
        state = 0;
    }
    
    /**
     * 处理服务器响应与装备升级结果
     */
    public final void update()
    {
        // Both waiting states poll a ready flag and clear it before reading, so each reply is used
        // once; while the flag is false nothing changes and the check repeats on the next frame.
        if (state == 0)
        {
            // 检查服务器响应标志
            if (EquipUpgradeData.isCostTableReady())
            {
                // 清除标志
                EquipUpgradeData.setCostTableReady(false);
                
                // 生成升级费用信息
                StringBuffer message = new StringBuffer();
                // The slot data is three parallel arrays read up to getSlotCount, one message line
                // per entry; e.g. count 2 gives two lines, each a level, fixed text and
                // formatMoney of its cost.
                byte count = EquipUpgradeData.getSlotCount();
                byte[] levels = EquipUpgradeData.getSlotLevels();
                int[] costs = EquipUpgradeData.getSlotCosts();
                
                for (byte i = 0; i < count; i++)
                {
                    if (i != 0)
                    {
                        // The separator goes before every entry but the first, so n entries get
                        // n-1 separators and no trailing one.
                        message.append("/m"); // 换行
                    }
                    message.append(levels[i]);
                    message.append("级装备升级需要");
                    message.append(UiPanel.formatMoney(costs[i]));
                }
                
                // 显示消息框
                UiPanel.showMessageBox(message.toString(), (byte) 1);
                
                // 进入消息框状态
                state = 2;
                return;
            }
        }
        else if (state == 5)
        {
            // 检查升级结果标志
            if (EquipUpgradeData.isResultReady())
            {
                // 清除标志
                EquipUpgradeData.setResultReady(false);
                
                // Codes 0 to 4 each pick a message; any other code leaves the message empty but
                // still moves to state 1.
                byte code = EquipUpgradeData.getResultCode();
                Item2 result = null;
                StringBuffer message = new StringBuffer();
				
                // Both success (0) and failure (1) update the money of the player and the
                // target. Only success replaces the item.
                if (code == 0 || code == 1) // 成功或失败
                {
                    // 更新人物属性值
					int money = EquipUpgradeData.getUpgradeMoneyLeft();
                    // Both stat blocks get the server's remaining money, so base and current money
                    // always agree after a success or failure reply.
                    GameState2.getInstance().baseStats.money = money;
                    GameState2.getInstance().currentStats.money = money;
                    
                    // 如果升级成功，更新装备
                    if (code == 0)
                    {
                        // The grid selection must still be on the cell confirmed in state 4, since
                        // it indexes both indexes and equips here.
                        byte slotIndex = indexes[UiPanel.getGridSelected()];
                        result = EquipUpgradeData.getResultItem();
						// The bag slot and the grid cell both receive the same result reference,
						// so the list shows the upgraded item without reloading.
						GameState2.getInstance().bagItems[slotIndex] = result;
						equips[UiPanel.getGridSelected()] = result;
                    }
                }
                
                // 生成消息
                if (code == 0)
                {
                    message.append("装备升级成功!");
                    message.append("当前装备为");
                    // result is non-null here because the code 0 branch above assigned it.
                    String itemName = TextCache.getText(result.itemId);
                    message.append(itemName);
                }
                else if (code == 1)
                {
                    message.append("装备升级失败!");
                }
                else if (code == 2)
                {
                    message.append("装备位置不对!");
                }
                else if (code == 3)
                {
                    message.append("金钱不够!");
                }
                else if (code == 4)
                {
                    message.append("该物品不能升级!");
                }
				
                // 显示消息框
                UiPanel.showMessageBox(message.toString(), (byte) 1);
				
                // 显示升级结果
                state = 1;
            }
        }
    }
    
    /**
     * 处理按键输入
     */
    public final void onKey(int keyCode)
	{
        // Keys 21, 5 and 22 all move from the cost message to the confirm box; 3 and 1 scroll the
        // message text.
        if (state == 2)
        {
            // 消息框状态
            if (keyCode == 21 || keyCode == 5 || keyCode == 22)
            {
                // 显示确认框
                String confirmMsg = "确定要使用金钱升级装备吗?";
                UiPanel.showConfirm(confirmMsg, (byte) 1);
                state = 3;
            }
            else if (keyCode == 3)
            {
                UiPanel.scrollMsgUp();
            }
            else if (keyCode == 1)
            {
                UiPanel.scrollMsgDown();
            }
        }
        else if (state == 3)
        {
            // 确认消息框状态
            if (keyCode == 21 || keyCode == 5)
            {
                // 确认，进入装备列表
                loadEquips();
            }
            else if (keyCode == 22)
            {
                // 取消，返回
                screen.clearScreen(41);
                // Cancelling clears screen 41 on the owning canvas and enters screen 0, leaving
                // this panel.
                screen.enter(0);
            }
        }
        else if (state == 4)
        {
            // 装备列表状态
            if (keyCode == 5 || keyCode == 21)
            {
                // With an empty list confirm does nothing, so the indexes lookup never runs on a
                // zero-length array.
                if (count > 0)
                {
                    byte slotIndex = indexes[UiPanel.getGridSelected()];
                    Item2 selectedItem = GameState2.getInstance().bagItems[slotIndex];
                    
                    int roleId = GameState2.getInstance().roleId;
                    // The result flag is cleared before sending so a stale reply cannot end the
                    // state 5 wait early.
                    DrawUtil.frameCount = 0;
                    
                    // 清除升级结果标志
                    EquipUpgradeData.setResultReady(false);
                    
                    // 发送升级请求
                    PacketBuilder.send8D07(
                        roleId,
                        GameCanvas2.getSelectedNpc(),
                        slotIndex,
                        selectedItem
                    );
                    
                    // 切换到升级结果等待状态（5）
                    state = 5;
                }
            }
            else if (keyCode == 22)
            {
                // 返回
                screen.clearScreen(41);
                screen.enter(0);
            }
            else if (count > 0)
            {
                // 其他按键（方向键）传递给 moveGridCursor
                UiPanel.moveGridCursor(keyCode, count);
            }
        }
        else if (state == 1)
        {
            // 升级结果状态
            if (keyCode == 21 || keyCode == 5 || keyCode == 22)
            {
                // 返回装备列表
                state = 4;
            }
            else if (keyCode == 3)
            {
                UiPanel.scrollMsgUp();
            }
            else if (keyCode == 1)
            {
                UiPanel.scrollMsgDown();
            }
        }
    }
	
    /**
     * 渲染装备升级界面
     */
    public final void paint(Graphics g)
	{
        // States 4, 5 and 1 all draw the grid first; state 5 then overlays the waiting screen and
        // state 1 the result message, so the list stays visible behind both.
        if (state == 0)
        {
            // 状态0：等待服务器响应
			screen.functionMenu.paint(g, true);
			UiPanel.drawWaitingScreen(g);
        }
        else if (state == 2)
        {
            // 状态2：消息框（升级费用信息）
			screen.functionMenu.paint(g, true);
			UiPanel.drawMessageBox(g);
        }
        else if (state == 3)
        {
            // 状态3：确认消息框
			screen.functionMenu.paint(g, true);
			UiPanel.drawConfirm(g);
        }
        else if (state == 4 || state == 5 || state == 1)
        {
            // 状态4/5/1：装备列表显示
			UiPanel.drawTopBanner(g);
			// 右侧角色信息面板
			screen.functionMenu.paint(g, true);
			
            // 绘制物品网格
			UiPanel.drawItemGrid(g, 33, UiPanel.panelTop, count, 
								 40, equips, true, (byte)0, true);
			
			if (state == 5)
			{
                // 状态5：等待升级结果
				UiPanel.drawWaitingScreen(g);
			}
			else if (state == 1)
			{
                // 状态1：消息框
				UiPanel.drawMessageBox(g);
			}
        }
    }
    
    /**
     * 从背包中加载可升级装备
     */
    private void loadEquips()
	{
        // Two passes over the bag: the first counts upgradable items to size the arrays exactly,
        // the second fills them. E.g. bagCount 5 with equipment at slots 1 and 3 gives count 2,
        // equips holding copies of slots 1 and 3, and indexes {1, 3}.
        GameState2 gameState = GameState2.getInstance();
        count = 0;
        
        // 统计可升级装备数量
        for (byte i = 0; i < gameState.bagCount; i++)
		{
            if (isUpgradable(gameState.bagItems[i]))
                count++;
        }
        
        equips = new Item2[count];
        indexes = new byte[count];
        
        // 复制可升级装备
        count = 0;
        for (byte i = 0; i < gameState.bagCount; i++)
        {
            Item2 item;
            if (isUpgradable(item = gameState.bagItems[i]))
			{
                equips[count] = item.copy();
                indexes[count] = i;
                count++;
            }
        }
        
        // 重置选择
        UiPanel.setGridSelected((byte)0);
        // Selection and scroll restart at the first cell each time the list is built.
        UiPanel.setGridScroll(0);

		this.state = 4;
    }
    
    /**
     * 检查装备是否可升级
     */
    private static boolean isUpgradable(Item2 item)
	{
        // An item is upgradable exactly when isEquipment is true; every bag entry below bagCount
        // must be non-null, since the method is called on it.
        return item.isEquipment();
    }
}
