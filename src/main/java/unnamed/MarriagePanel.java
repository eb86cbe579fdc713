/*
 * Runs the proposal panel. startMarriage checks the player's gender and marriage state; only
 * gender 1 with marriage state 0 or any other value than 1 and 2 gets a paged list of characters
 * whose gender differs, and every other case ends in a message (state 7) whose keys leave the
 * panel. In the list (state 0) up and down move within a page, left and right change page, and
 * confirm checks for a pending invite, a race item and a required item before asking for
 * confirmation (state 6). sendProposal hands the chosen name to InviteManager. Refusals show a
 * message in state 8 that returns to the list. ids, names, races, genders and teamFlags are
 * parallel arrays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MarriagePanel
{
    // 状态机：
    // 0=玩家列表, 6=确认求婚, 7=消息框(返回主面板), 8=消息框(返回列表)
    private byte state;
    
    // 界面参数
    private int rowHeight; // 行高
    /**
     * Rows per page. With a font height of 12: rowHeight is 14, listBottom is 14+15+13=42, and
     * pageSize is (153-15-42)/14=6.
     */
    private int pageSize; // 每页行数
    /**
     * Y of the first row relative to UiPanel.panelTop.
     */
    private int listTop; // 面板顶部位置
    /**
     * A reserve subtracted from 153 when sizing the page, not a drawn y position.
     */
    private int listBottom; // 面板底部位置
    /**
     * Index of the first row on the current page; every paging step keeps it a multiple of
     * pageSize, and it is -1 before a list is loaded.
     */
    private int itemOffset; // 数据偏移量
    /**
     * Index into the parallel arrays; the key handler keeps it between itemOffset and itemOffset +
     * pageSize - 1.
     */
    private int selectedIndex; // 当前选中的玩家索引
    
    // 玩家列表数据
    private int[] ids;
    /**
     * Parallel with ids; its length is the list size used for paging and the empty checks.
     */
    private String[] names;
    private byte[] races;
    private byte[] genders;
    /**
     * A value of 1 draws a mark image after the class text.
     */
    private byte[] teamFlags;
    
    private GameCanvas2 screen;
    
    public MarriagePanel(GameCanvas2 screen)
    {
        this.screen = screen;
    }
    
    /**
     * 初始化结婚面板
     */
    public final void startMarriage()
    {
        // Each branch ends either in state 7 with a message or, through loadCandidates, in state 0
        // with a non-empty list.
        GameState2 gs = GameState2.getInstance();
        
        // 检查性别（1=男）
        if (gs.baseStats.gender == 1) // 男性
        {
            // 检查是否已结婚
            if (PlayerStatus.getMarriageState() == 2) // 已结婚
            {
                // 显示消息：已结婚
                String msg = "你都已经结婚了,还想搞外插花?";
                UiPanel.showMessageBox(msg, (byte) 1);
                state = 7; // MSG_INFO
                return;
            }
            
            // 检查是否已订婚
            if (PlayerStatus.getMarriageState() == 1) // 已订婚
            {
                // 显示消息：已订婚，需先离婚
                String msg = "你都已经订婚了,还要再向谁求婚丫?先离婚,否则本月老不予批准！";
                
                UiPanel.showMessageBox(msg, (byte) 1);
                state = 7; // MSG_INFO
                return;
            }
            
            // 初始化布局参数
            initLayout();
            
            // 加载异性玩家列表（从CharacterList）
            loadCandidates();
            
            // 检查是否有候选人
            if (names.length == 0)
            {
                // 显示消息：当前地图没有异性玩家
                String msg = "当前地图没有异性玩家！";
                // loadCandidates has already set state 0 and shown a text; this moves to state 7
                // so confirm leaves the panel.
                UiPanel.showMessageBox(msg, (byte) 1);
                state = 7; // MSG_INFO
                return;
            }
        }
        else // 女性
        {
            // 检查是否已结婚
            if (PlayerStatus.getMarriageState() == 2) // 已结婚
            {
                // 显示消息：已结婚
                String msg = "你都已经结婚了,还想搞外插花?";
                // The married check is the same for both genders; only gender 1 can reach the
                // list.
                UiPanel.showMessageBox(msg, (byte) 1);
                state = 7; // MSG_INFO
                return;
            }
            
            // 显示消息：作为一个少女要矜持一些，等待帅哥的求婚吧！
            String msg = "作为一个少女要矜持一些,等待帅哥的求婚吧!";
            // Every other unmarried gender is refused with this message.
            UiPanel.showMessageBox(msg, (byte) 1);
            state = 7; // MSG_INFO
        }
    }
	
    /**
     * 初始化布局参数
     */
    private void initLayout()
    {
        // 行高 = 字体高度 + 2
        rowHeight = DrawUtil.getFont().getHeight() + 2;
        
        // 顶部偏移量
        short topMargin = 15;
        
        // 计算顶部位置
        listTop = topMargin;
        
        // 计算底部位置
        listBottom = rowHeight + topMargin + 13;
        
        // 计算每页容纳行数
        pageSize = (153 - listTop - listBottom) / rowHeight;
        
        // 初始化偏移量和选中索引
        itemOffset = -1;
        // Offset and selection stay -1 until loadCandidates sets them.
        selectedIndex = -1;
    }
    
    /**
     * 发送求婚请求
     */
    private void sendProposal()
    {
        // 清除功能标志
        FeatureGate.setResultPending(false);
        // All three FeatureGate flags are cleared before the request goes out, so later reply
        // checks start from false.
        FeatureGate.setReplyPending(false);
        FeatureGate.setCancelPending(false);

        // 设置目标玩家名
        InviteManager.setTargetName(names[selectedIndex]);

        // 发送求婚请求
        InviteManager.sendMarriageRequest();

        // 返回玩家列表
        state = 0;
    }
    
    /**
     * 加载候选玩家（异性）
     */
    private void loadCandidates()
    {
        // Copies CharacterList's five arrays, keeps the entries whose gender differs from the
        // player's in scratch arrays of full length, then trims to the kept count. E.g. with 4
        // characters where only positions 1 and 2 differ, the result holds those two, in order.
        CharacterList characters = CharacterList.getInstance();
        // arraycopy takes characterCount items from each source, so the other four arrays must be
        // at least as long as ids.
        int characterCount = characters.ids.length;
        
        // 创建临时数组
        int[] keptIds = new int[characterCount];
        String[] keptNames = new String[characterCount];
        byte[] keptRaces = new byte[characterCount];
        byte[] keptGenders = new byte[characterCount];
        byte[] keptFlags = new byte[characterCount];
        
        // 复制数据
        this.ids = new int[characterCount];
        this.names = new String[characterCount];
        races = new byte[characterCount];
        genders = new byte[characterCount];
        teamFlags = new byte[characterCount];
        
        // isOppositeSex reads this.genders, so the full copy must be in place before filtering.
        System.arraycopy(characters.ids, 0, this.ids, 0, characterCount);
        System.arraycopy(characters.names, 0, names, 0, characterCount);
        System.arraycopy(characters.races, 0, races, 0, characterCount);
        System.arraycopy(characters.genders, 0, genders, 0, characterCount);
        
        System.arraycopy(characters.teamFlags, 0, teamFlags, 0, characterCount);
        
        // 过滤异性玩家
        int count = 0;
        for (int i = 0; i < characterCount; i++)
        {
            if (isOppositeSex(i))
            {
                keptIds[count] = this.ids[i];
                keptNames[count] = names[i];
                keptRaces[count] = races[i];
                keptGenders[count] = genders[i];
                keptFlags[count] = teamFlags[i];
                count++;
            }
        }
        
        // 创建最终数组
        this.ids = new int[count];
        names = new String[count];
        races = new byte[count];
        genders = new byte[count];
        teamFlags = new byte[count];
        
        // 复制过滤后的数据
        System.arraycopy(keptIds, 0, this.ids, 0, count);
        System.arraycopy(keptNames, 0, names, 0, count);
        System.arraycopy(keptRaces, 0, races, 0, count);
        System.arraycopy(keptGenders, 0, genders, 0, count);
        System.arraycopy(keptFlags, 0, teamFlags, 0, count);
        
        // 检查是否有候选人
        if (this.ids.length <= 0)
        {
            // The empty-list text is shown here; startMarriage also replaces it with its own
            // message.
            UiPanel.showText("", "当前地图无异性玩家！", 132, 153);
        }
        
        // 重置选中索引
        if (names.length == 0)
        {
            itemOffset = -1;
            selectedIndex = -1;
        }
        else
        {
            // A non-empty list starts on the first page with the first row selected.
            selectedIndex = 0;
            itemOffset = 0;
        }
        
        // 切换到玩家列表
        state = 0;
        
        // 重新加载图片
        DrawHelper.loadMarkImage();
    }
    
    /**
     * 释放列表数组，帮助 GC
     */
    private void clearLists()
    {
        // Called only right before leaving to screen 0, since every list state reads these arrays.
        ids = null;
        names = null;
        races = null;
        genders = null;
        teamFlags = null;
    }
    
    /**
     * 判断是否为异性
     * @param index 玩家索引
     * @return true=异性，false=同性
     */
    private boolean isOppositeSex(int index)
    {
        // Compares the copied gender at index with the player's base gender.
        GameState2 gs = GameState2.getInstance();
        
        // 获取当前玩家性别
        byte myGender = gs.baseStats.gender;
        
        // 判断性别是否不同
        if (genders[index] != myGender)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * 处理按键输入
     */
    public final void onKey(int keyCode)
    {
        // Keys are routed by state; only states 0, 6, 7 and 8 react.
        int state = this.state;
        if (state == 0)
        {
            // 玩家列表 (0)
            handleList(keyCode);
        }
        else if (state == 6)
        {
            // 确认求婚对话框 (6)
            if (keyCode == 21 || keyCode == 5)
            {
                // 确认，发送求婚
                sendProposal();
            }
            else if (keyCode == 22)
            {
                // 返回玩家列表
                this.state = 0;
            }
        }
        else if (state == 7)
        {
            // 消息框 (7)
            handleMessageKey(keyCode);
        }
        else if (state == 8)
        {
            // 消息框，关闭后返回列表 (8)
            handleListMessageKey(keyCode);
        }
    }
    
    /**
     * 绘制结婚面板
     */
    public final void paint(Graphics g)
    {
        // 绘制标题栏（状态7时不绘制）
        if (state != 7)
        {
            // The message-only state 7 skips the banner; every other state draws it.
            UiPanel.drawTopBanner(g);
        }
        
        // 绘制侧边信息面板
        screen.functionMenu.paint(g, true);
        
        // States 6 and 8 draw the list behind their dialog, while state 7 draws the message alone.
        switch (state)
        {
            case 0: // 玩家列表
                paintList(g);
                break;
                
            case 6: // 确认求婚
                // 绘制玩家列表（背景）
                paintList(g);
                // 绘制确认对话框
                UiPanel.drawConfirm(g);
                break;
                
            case 7: // MSG_INFO
                // 绘制消息框
                UiPanel.drawMessageBox(g);
                break;
                
            case 8: // 列表上的消息框
                // 绘制玩家列表（背景）
                paintList(g);
                // 绘制消息框
                UiPanel.drawMessageBox(g);
                break;
        }
    }
    
    /**
     * 处理玩家列表状态的按键
     */
    private void handleList(int keyCode)
    {
        // Only one proposal can be outstanding. While InviteManager is still waiting, a
        // message is shown instead.
        if (keyCode == 21 || keyCode == 5)
        {
            // 检查上次邀请是否已有结果
            if (InviteManager.isWaiting())
            {
                // 等待上次邀请结果
                String msg = "正在等待上次邀请结果";
                // A new proposal is refused while InviteManager still waits on the last one.
                UiPanel.showMessageBox(msg, (byte) 1);
                state = 8;
                return;
            }
            
            // 种族不同时需要通婚令牌
            if (races[selectedIndex] != GameState2.getInstance().baseStats.race
                    && GameState2.getInstance().countItem((short) 0x121a) <= 0)
            {
                // A different race needs at least one item 0x121a; the same race skips this check.
                String msg = "你想要娶那个妖女?没有通婚令牌,以我的法力不能满足你的要求!";
                UiPanel.showMessageBox(msg, (byte) 1);
                state = 8;
                return;
            }
            else if (GameState2.getInstance().countItem((short) 0x150a) > 0) // 检查是否有姻缘红线
            {
                // 显示确认对话框
                state = 6;
                // The confirm dialog opens only when every earlier check passed and at least one
                // item 0x150a is held.
                UiPanel.showConfirmDialog(
                    new StringBuffer("你确定要向").append(names[selectedIndex]).append("求婚吗？").toString(),
                    "是", "否", (byte) 1);
            }
            else
            {
                // Without that item the list shows a refusal in state 8.
                String msg = "你还没有找到你的姻缘红线呢!只有有了姻缘红线后,你才能找到属于自己的真正的开天伴侣.";
                UiPanel.showMessageBox(msg, (byte) 1);
                state = 8; 
            }
        }
        else if (keyCode == 22)
        {
            // 返回主面板
            clearLists();
            // The lists are released before leaving for screen 0.
            screen.clearScreen(30);
            screen.enter(0);
        }
        else
        {
            if (keyCode == 3)
            {
                // 上键 - 在本页内向上移动
                int row = selectedIndex - itemOffset;
                // row is the position within the page; at row 0 up does nothing, since page
                // changes are on left and right only.
                if (row > 0)
                {
                    selectedIndex--;
                    return;
                }
            }
            else if (keyCode == 1)
            {
                // 下键 - 在本页内向下移动
                int row = selectedIndex - itemOffset;
                // Down needs both room on the page and a next entry. E.g. pageSize 6, 8 names,
                // page offset 6: selection stops at index 7.
                if ((row < pageSize - 1) & (selectedIndex + 1 < names.length))
                {
                    selectedIndex++;
                    return;
                }
            }
            else if (keyCode == 0)
            {
                // 左键 - 上一页
                if (itemOffset > 0)
                {
                    // Moving back a page puts the selection on that page's first row.
                    itemOffset -= pageSize;
                    selectedIndex = itemOffset;
                    return;
                }
                // 已在第一页时移动到最后一页
                if (pageSize < names.length)
                {
                    // Wraps to the start of the last page: ceil(length / pageSize) - 1 pages times
                    // pageSize. E.g. 14 names, pageSize 6: (14 + 5) / 6 = 3, minus 1 is 2, times 6
                    // gives offset 12.
                    itemOffset = (names.length + pageSize - 1) / pageSize;
                    itemOffset--;
                    itemOffset *= pageSize;
                    selectedIndex = itemOffset;
                    return;
                }
            }
            else if (keyCode == 2)
            {
                // 右键 - 下一页
                if (itemOffset + pageSize < names.length)
                {
                    // Moving forward a page puts the selection on its first row.
                    itemOffset += pageSize;
                    selectedIndex = itemOffset;
                    return;
                }
                // 已在最后一页时回到开头
                if (itemOffset != 0)
                {
                    // From the last page, right returns to the first; with a single page neither
                    // branch changes anything.
                    itemOffset = 0;
                    selectedIndex = itemOffset;
                }
            }
        }
    }
    
    /**
     * 处理列表上的消息框状态
     */
    private void handleListMessageKey(int keyCode)
    {
        // 确认或返回键回到列表
        if (keyCode == 21 || keyCode == 5 || keyCode == 22)
        {
            // Confirm or back closes the message and returns to the list with its selection kept.
            state = 0;
            return;
        }
        // 其余按键交给UiPanel处理
        UiPanel.handleKey(keyCode);
    }
    
    /**
     * 处理消息框状态
     */
    private void handleMessageKey(int keyCode)
    {
        // 确认或返回键回到主面板
        if (keyCode == 21 || keyCode == 5 || keyCode == 22)
        {
            // Any confirm or back key releases the lists and returns to screen 0.
            clearLists();
            screen.clearScreen(30);
            screen.enter(0);
        }
    }
    
    /**
     * 绘制玩家列表
     */
    private void paintList(Graphics g)
    {
        // Draws at most pageSize rows from itemOffset; max caps the last page, e.g. 8 names at
        // offset 6 gives 2 rows.
        if (names.length > 0)
        {
            // 绘制有数据的情况
            int max = names.length - itemOffset;
            
            // row i maps to data index i + itemOffset, and y steps by rowHeight from panelTop +
            // listTop.
            for (int i = 0; (i < pageSize) & (i < max); i++)
            {
                // 计算数据索引
                int itemIndex = i + itemOffset;
                
                // 根据是否选中设置颜色
                if (itemIndex == selectedIndex) // 选中状态
                {
                    // The selected row is drawn in the highlight colour, all others in white.
                    g.setColor(0x93FFB9); // 高亮
                }
                else
                {
                    g.setColor(0xFFFFFF); // 白色
                }
                
                // 绘制玩家名字（X=102）
                int y = UiPanel.panelTop + listTop + i * rowHeight;
                // Names end at x=102. The class name starts at x=106.
                g.drawString(names[itemIndex], 102, y, Graphics.TOP | Graphics.RIGHT);
                
                // 绘制职业（X=106）
                g.drawString(UiPanel.getClassName(races[itemIndex], genders[itemIndex]), 106, y,
							 Graphics.TOP | Graphics.LEFT);
                
                // 标志为1时绘制标记
                if (teamFlags[itemIndex] == 1)
                {
                    // The mark's x comes from the width of a fixed string, so it does not move
                    // with each row's class text.
                    g.drawImage(DrawHelper.getMarkImage(),
                              109 + DrawUtil.font.stringWidth("\u6218\u58eb"), y + 2, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        else
        {
            // 绘制空列表面板
            UiPanel.drawTextPanel(g, false, 33, 
								  UiPanel.panelTop - UiPanel.getLineHeight(), 
								  132, 153);
        }
        
        // 绘制底部导航
        paintFooter(g);
    }
    
    /**
     * 绘制底部导航（翻页箭头与页码）
     */
    private void paintFooter(Graphics g)
    {
        // footerY is panelTop + 125, that is 153 less the 15 and 13 also used in the layout.
        int footerY = UiPanel.panelTop + 153 - 15 - 13;
        
        DrawHelper.drawLeftArrow(g, 70, footerY);
        
        // The right arrow sits 51 px right of the left one. The page label shows itemOffset /
        // pageSize + 1 of ceil(ids.length / pageSize); e.g. offset 6, pageSize 6, 8 ids shows page
        // 2 of 2.
        DrawHelper.drawRightArrow(g, 70 + 51, footerY);
        
        // 绘制页码
        DrawHelper.drawPageIndicator(g, itemOffset / pageSize + 1,
                           (ids.length + pageSize - 1) / pageSize,
                           70 + 29, footerY);
    }
}
