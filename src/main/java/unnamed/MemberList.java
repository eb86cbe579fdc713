/*
 * Shows the guild member list page by page and lets the user kick the selected member after a
 * confirmation. update and handleKey share a byte state: 3 sends the list request on the next
 * update, 2 waits for GuildData2 to report the list, 0 browses, 5 asks for confirmation, 4 waits
 * for the kick result and 1 shows its outcome. paint shows a waiting screen in states 3, 2 and 4
 * and the list otherwise. scrollOffset is the index of the first row on the page and moves in
 * steps of visibleRows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 帮派成员列表 场景类
 */
public final class MemberList {
    /** 所属画布 */
    private GameCanvas2 screen;
    // 行高
    private int rowHeight;
    // 可见行数
    private int visibleRows;
    // 列表顶部留白
    private int topMargin;
    // 列表底部预留高度
    private int bottomMargin;
    // 当前页首项索引
    private int scrollOffset;
    // 当前选中项的索引
    private int selectedIndex;
    /** 当前状态标志 */
    private byte state;
    // ==========================================
    // 提示数组 1个
    // ==========================================
    /** 成员状态名称 */
    private static final String[] statusNames = {"离线", "在线"};

    // ==========================================
    // 构造函数
    // ==========================================
    /** 构造函数 */
    public MemberList(GameCanvas2 screen) {
        this.screen = screen;
        this.rowHeight = DrawUtil.getFont().getHeight() + 2;
        this.topMargin = 15;
        this.bottomMargin = this.rowHeight + 15 + 13;
        // With a 14 px font, rowHeight is 16 and bottomMargin 44, giving (153 - 15 - 44) / 16 = 5
        // visible rows.
        this.visibleRows = (153 - this.topMargin - this.bottomMargin) / this.rowHeight;
        // Both stay -1 until the list arrives; resetSelection sets them when state 2 ends.
        this.scrollOffset = -1;
        this.selectedIndex = -1;
    }

    // ==========================================
    // 方法
    // ==========================================
    /** 进入 */
    public final void enter() {
        // Entering only sets state 3; the request itself is sent by the next update call.
        this.state = 3;
        DrawUtil.frameCount = 0;
    }
    /**
     * 重置
     */
    private static void resetPanel() {
        GuildData2.clearArrays();
        DrawHelper.releaseOnlineStateIcons();
    }
    /** 按键处理 */
    public final void handleKey(int keyCode) {
        if (this.state == 0) {
            if (keyCode == 5 || keyCode == 21) {
                // With no member selected, which is the case for an empty list, confirm does
                // nothing.
                if (this.selectedIndex != -1) {
                    UiPanel.showConfirm("确定要踢出此人吗?", (byte) 1);
                    this.state = 5;
                }
            } else if (keyCode == 22) {
                // Leaving clears the guild arrays and the icons before switching screens.
                resetPanel();
                this.screen.clearScreen(23);
                this.screen.enter(21);
            } else if (keyCode == 3) {
                // 上键
                if (this.selectedIndex - this.scrollOffset > 0) {
                    // Up moves only within the current page, never onto the previous one.
                    this.selectedIndex--;
                }
            } else if (keyCode == 1) {
                // 下键
                if (this.selectedIndex - this.scrollOffset < this.visibleRows - 1 & this.selectedIndex + 1 < GuildData2.getMemberCount()) {
                    // Down also stays on the current page and stops at the last member.
                    this.selectedIndex++;
                }
            } else if (keyCode == 0) {
                // 左键
                if (this.scrollOffset > 0) {
                    this.scrollOffset -= this.visibleRows;
                    this.selectedIndex = this.scrollOffset;
                } else if (this.visibleRows < GuildData2.getMemberCount()) {
                    // From the first page left wraps to the last: with 23 members and 5 rows there
                    // are (23 + 5 - 1) / 5 = 5 pages, so scrollOffset becomes (5 - 1) * 5 = 20.
                    this.scrollOffset = (GuildData2.getMemberCount() + this.visibleRows - 1) / this.visibleRows;
                    this.scrollOffset--;
                    this.scrollOffset *= this.visibleRows;
                    this.selectedIndex = this.scrollOffset;
                }
            } else if (keyCode == 2) {
                // 右键
                if (this.scrollOffset + this.visibleRows < GuildData2.getMemberCount()) {
                    // Right advances a page or wraps back to the first; every page change selects
                    // the page's first row.
                    this.scrollOffset += this.visibleRows;
                    this.selectedIndex = this.scrollOffset;
                } else if (this.scrollOffset != 0) {
                    this.scrollOffset = 0;
                    this.selectedIndex = this.scrollOffset;
                }
            }
        } else if (this.state == 1) {
            // 提示状态
            if (keyCode == 5 || keyCode == 21 || keyCode == 22) {
                this.state = 0;
            } else if (keyCode == 3) {
                UiPanel.scrollMsgUp();
            } else if (keyCode == 1) {
                UiPanel.scrollMsgDown();
            }
        } else if (this.state == 5) {
            // 踢人确认状态
            if (keyCode == 5 || keyCode == 21) {
                // The done flag is cleared before sending, so update waits for the answer to this
                // request.
                GuildData2.setKickDone(false);
                // This uses selectedIndex directly; state 5 is only reached with a member selected.
                PacketBuilder.send8119(GameState2.getInstance().roleId, GameCanvas2.getSelectedNpc(), GuildData2.getMemberIds()[this.selectedIndex]);
                this.state = 4;
                DrawUtil.frameCount = 0;
            } else if (keyCode == 22) {
                this.state = 0;
            }
        }
    }
    /** 重置 */
    private static void clearPanel() {
        DrawHelper.releaseOnlineStateIcons();
    }
    /** 更新 */
    public final void update() {
        if (this.state == 3) {
            // The icons are released before the list is requested again.
            clearPanel();
            GuildData2.setMemberListReady(false);
            this.state = 2;
            DrawUtil.frameCount = 0;
            PacketBuilder.send2A15(GameState2.getInstance().roleId);
        }
        if (this.state == 2) {
            if (GuildData2.isMemberListReady()) {
                resetSelection();
                this.state = 0;
            }
        } else if (this.state == 4) {
            if (GuildData2.isKickDone()) {
                byte result = GuildData2.getKickResult();
                StringBuffer buf = new StringBuffer();
                if (result == 0) {
                    buf.append("踢出成功");
                    // After a successful kick the member is removed locally; the selection steps
                    // back if it was past the new end, and if the page is now empty the view moves
                    // back one page.
                    GuildData2.removeMember(this.selectedIndex);
                    if (this.scrollOffset < GuildData2.getMemberCount()) {
                        if (this.selectedIndex >= GuildData2.getMemberCount()) {
                            this.selectedIndex--;
                        }
                    } else {
                        this.scrollOffset -= this.visibleRows;
                        this.selectedIndex = this.scrollOffset;
                    }
                } else if (result == 1) {
                    buf.append("不是帮主权限");
                } else if (result == 2) {
                    buf.append("成员不存在");
                } else if (result == 3) {
                    buf.append("不能踢出帮主");
                } else if (result == 4) {
                    buf.append("不能踢出自己");
                } else {
                    buf.append("意外错误");
                }
                UiPanel.showMessageBox(buf.toString(), (byte) 1);
                this.state = 1;
            }
        }
    }
    /** 重置选中项 */
    private void resetSelection() {
        // An empty list leaves selectedIndex at -1, which blocks the kick confirmation.
        if (GuildData2.getMemberCount() == 0) {
            this.scrollOffset = 0;
            this.selectedIndex = -1;
        } else {
            this.selectedIndex = 0;
            this.scrollOffset = 0;
        }
    }

    // 绘制部分 ******************************************************************************************
    // 绘图方法
    // ==========================================
    /** 绘图 */
    public final void paint(Graphics g) {
        if (this.state == 3 | this.state == 2 | this.state == 4) {
            UiPanel.drawWaitingScreen(g);
        } else {
            paintList(g);
            if (this.state == 1) {
                UiPanel.drawMessageBox(g);
            } else if (this.state == 5) {
                UiPanel.drawConfirm(g);
            }
            UiPanel.drawFooterButtons(g);
        }
    }
    /** 绘制列表 */
    private void paintList(Graphics g) {
        UiPanel.drawTopBanner(g);
        this.screen.functionMenu.paint(g, true);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        // 绘制成员列表
        int remaining = GuildData2.getMemberCount() - this.scrollOffset;
        for (int rowIndex = 0; rowIndex < this.visibleRows & rowIndex < remaining; rowIndex++) {
            int rowY = UiPanel.panelTop + this.topMargin + rowIndex * this.rowHeight;
            // 高亮选中项
            if (rowIndex + this.scrollOffset == this.selectedIndex) {
                g.setColor(9699257);
            } else {
                g.setColor(16777215);
            }
            g.drawString(GuildData2.getMemberNames()[rowIndex + this.scrollOffset], 107, rowY, Graphics.TOP | Graphics.RIGHT);
            byte status = GuildData2.getMemberOnline()[rowIndex + this.scrollOffset];
            // The online byte indexes statusNames directly, so it must be 0 or 1.
            g.drawString(statusNames[status], 112, rowY, Graphics.TOP | Graphics.LEFT);
            // 绘制成员标记图标
            byte level;
            // Ranks 2 and 1 each get an icon at x 47; other ranks get none.
            if ((level = GuildData2.getMemberRanks()[rowIndex + this.scrollOffset]) == 2) {
                g.drawImage(DrawHelper.getOnlineIcon(), 47, rowY + 2, Graphics.TOP | Graphics.LEFT);
            } else if (level == 1) {
                g.drawImage(DrawHelper.getOfflineIcon(), 47, rowY + 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        // 绘制翻页箭头
        int arrowY = UiPanel.panelTop + 153 - 15 - 13;
        DrawHelper.drawLeftArrow(g, 70, arrowY);
        DrawHelper.drawRightArrow(g, 121, arrowY);
        // 绘制页码信息
        DrawHelper.drawPageIndicator(g, this.scrollOffset / this.visibleRows + 1, (GuildData2.getMemberCount() + this.visibleRows - 1) / this.visibleRows, 99, arrowY);
    }
}
