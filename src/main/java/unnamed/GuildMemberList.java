/*
 * Shows a paged list of guild members and lets a leader hand leadership to an online member. open
 * puts the screen in state 4. The next update releases the rank icons, clears the ready flag and
 * requests the list, then waits in state 3 until GuildData2 reports the list ready. handleKey
 * moves the selection within a page and flips pages; on confirm it checks rank, online status and
 * self before sending the transfer request. update then turns the reply code into a message box,
 * and paint shows a waiting screen in states 3, 4 and 5 and the list otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GuildMemberList {
    private GameCanvas2 navigator;
    private int rowHeight;
    private int visibleRows;
    private int topMargin;
    private int bottomMargin;
    private int scrollStart;
    private int selectedIndex;
    // 0 list, 2 message box, 3 waiting for member list, 4 about to request list, 5 waiting for transfer reply
    private byte state;
    private static final String[] onlineLabels = new String[]{"离线", "在线"};

    public GuildMemberList(GameCanvas2 navigator) {
        this.navigator = navigator;
        this.rowHeight = DrawUtil.getFont().getHeight() + 2;
        this.topMargin = 15;
        this.bottomMargin = 23;
        // Rows fit in the 153-pixel panel minus both margins: with a 14-pixel font, rowHeight is
        // 16 and (153 - 15 - 23) / 16 gives 7 rows.
        this.visibleRows = (153 - this.topMargin - this.bottomMargin) / this.rowHeight;
        // Both start at -1 because no list is loaded yet; resetSelection sets real values when the
        // reply arrives.
        this.scrollStart = -1;
        this.selectedIndex = -1;
    }

    public final void open() {
        this.state = 4;
        DrawUtil.frameCount = 0;
    }

    private static void reloadMembers() {
        GuildData2.clearArrays();
        DrawHelper.loadOnlineIcons();
        DrawHelper.loadOfflineIcons();
    }

    public final void handleKey(int key) {
        if (this.state == 0) {
            if (key != 5 && key != 21) {
                if (key == 22) {
                    GuildMemberList.reloadMembers();
                    this.navigator.clearScreen(22);
                    this.navigator.enter(21);
                    return;
                }
                if (key == 3) {
                    // Up moves only within the current page; the selection does not cross to the
                    // previous page here.
                    if (this.selectedIndex - this.scrollStart > 0) {
                        --this.selectedIndex;
                    }
                } else if (key == 1) {
                    // Down needs both a free row on this page and a member after the current one;
                    // the bitwise AND of the 1/0 values acts as a logical AND.
                    if (((this.selectedIndex - this.scrollStart < this.visibleRows - 1 ? 1 : 0) & (this.selectedIndex + 1 < GuildData2.getMemberCount() ? 1 : 0)) != 0) {
                        ++this.selectedIndex;
                    }
                } else if (key == 0) {
                    if (this.scrollStart > 0) {
                        this.scrollStart -= this.visibleRows;
                        this.selectedIndex = this.scrollStart;
                    } else if (this.visibleRows < GuildData2.getMemberCount()) {
                        // From the first page this wraps to the start of the last page: with 20
                        // members and 7 rows, (20 + 6) / 7 = 3 pages, so scrollStart becomes (3 -
                        // 1) * 7 = 14.
                        this.scrollStart = (GuildData2.getMemberCount() + this.visibleRows - 1) / this.visibleRows;
                        --this.scrollStart;
                        this.scrollStart *= this.visibleRows;
                        this.selectedIndex = this.scrollStart;
                    }
                } else if (key == 2) {
                    // Moves to the next page when one exists, otherwise wraps back to the first
                    // page; either way the selection goes to the top row of the new page.
                    if (this.scrollStart + this.visibleRows < GuildData2.getMemberCount()) {
                        this.scrollStart += this.visibleRows;
                        this.selectedIndex = this.scrollStart;
                    } else if (this.scrollStart != 0) {
                        this.scrollStart = 0;
                        this.selectedIndex = this.scrollStart;
                    }
                }
            } else if (this.selectedIndex != -1) {
                // Only rank 2 may transfer; the server reply can still refuse with its own codes,
                // which update turns into messages.
                if (GuildData2.getRank() != 2) {
                    UiPanel.showMessageBox("不是帮主权限!", (byte)1);
                    this.state = 2;
                    return;
                }
                if (GuildData2.getMemberOnline()[this.selectedIndex] == 1) {
                    DrawUtil.frameCount = 0;
                    int myId = GameState2.getInstance().roleId;
                    int targetId = GuildData2.getMemberIds()[this.selectedIndex];
                    if (myId == targetId) {
                        UiPanel.showMessageBox("不可将帮主之位传给自己!", (byte)1);
                        this.state = 2;
                        return;
                    }
                    PacketBuilder.send8132(myId, GameCanvas2.getSelectedNpc(), targetId);
                    this.state = 5;
                    return;
                }
                UiPanel.showMessageBox("你要传位的新帮主不在线!", (byte)1);
                this.state = 2;
                return;
            }
        } else if (this.state == 2) {
            if (key == 5 || key == 21 || key == 22) {
                this.state = 0;
                return;
            }
            if (key == 3) {
                UiPanel.scrollMsgUp();
            } else if (key == 1) {
                UiPanel.scrollMsgDown();
            }
        }
    }

    private static void releaseResources() {
        DrawHelper.releaseOnlineIcons();
        DrawHelper.releaseOfflineIcons();
    }

    public final void update() {
        // The request is sent from update rather than from open, and the same call falls through
        // to the state-3 check below.
        if (this.state == 4) {
            GuildMemberList.releaseResources();
            GuildData2.setMemberListReady(false);
            this.state = 3;
            DrawUtil.frameCount = 0;
            PacketBuilder.send2A15(GameState2.getInstance().roleId);
        }
        if (this.state == 3) {
            if (GuildData2.isMemberListReady()) {
                this.resetSelection();
                this.state = 0;
                return;
            }
        } else if (this.state == 5 && GuildData2.isTransferResultReady()) {
            byte result = GuildData2.getTransferResult();
            StringBuffer buffer = new StringBuffer();
            if (result == 0) {
                buffer.append("您成功的把帮主之位传给了");
                // selectedIndex still points at the chosen member because keys are ignored in
                // state 5; rank becomes 0, so this screen refuses a second transfer locally.
                buffer.append(GuildData2.getMemberNames()[this.selectedIndex]);
                GuildData2.setRank((byte)0);
            } else if (result == 1) {
                buffer.append("不是帮主权限");
            } else if (result == 2) {
                buffer.append("你要传位的新帮主不在线");
            } else if (result == 3) {
                buffer.append("你要传位的不是本帮派成员");
            } else {
                buffer.append("意外错误");
            }
            UiPanel.showMessageBox(buffer.toString(), (byte)1);
            this.state = 2;
        }
    }

    private void resetSelection() {
        if (GuildData2.getMemberCount() == 0) {
            // With no members, -1 leaves nothing to select, and confirm does nothing; the page
            // starts at 0, so no row is drawn.
            this.scrollStart = 0;
            this.selectedIndex = -1;
        } else {
            this.selectedIndex = 0;
            this.scrollStart = 0;
        }
    }

    public final void paint(Graphics graphics) {
        if (this.state != 4 && this.state != 3 && this.state != 5) {
            this.paintList(graphics);
            if (this.state == 2) {
                UiPanel.drawMessageBox(graphics);
            }
            UiPanel.drawFooterButtons(graphics);
        } else {
            UiPanel.drawWaitingScreen(graphics);
        }
    }

    private void paintList(Graphics graphics) {
        UiPanel.drawTopBanner(graphics);
        this.navigator.functionMenu.paint(graphics, true);
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        int remaining = GuildData2.getMemberCount() - this.scrollStart;
        // Draws at most visibleRows rows and stops at the last member.
        for (int row = 0; ((row < this.visibleRows ? 1 : 0) & (row < remaining ? 1 : 0)) != 0; ++row) {
            int y = UiPanel.panelTop + this.topMargin + row * this.rowHeight;
            if (row + this.scrollStart == this.selectedIndex) {
                graphics.setColor(9699257);
            } else {
                graphics.setColor(16777215);
            }
            graphics.drawString(GuildData2.getMemberNames()[row + this.scrollStart], 107, y, Graphics.TOP | Graphics.RIGHT);
            byte kind = GuildData2.getMemberOnline()[row + this.scrollStart];
            // The online byte indexes onlineLabels directly, so it is expected to be 0 or 1.
            graphics.drawString(onlineLabels[kind], 112, y, Graphics.TOP | Graphics.LEFT);
            byte level;
            // Rank 2 rows get one icon and rank 1 rows the other; other ranks get none.
            if ((level = GuildData2.getMemberRanks()[row + this.scrollStart]) == 2) {
                graphics.drawImage(DrawHelper.getOnlineIcon(), 47, y + 2, Graphics.TOP | Graphics.LEFT);
                continue;
            }
            if (level != 1) continue;
            graphics.drawImage(DrawHelper.getOfflineIcon(), 47, y + 2, Graphics.TOP | Graphics.LEFT);
        }
        int headerY = UiPanel.panelTop + 153 - 15 - 13;
        DrawHelper.drawLeftArrow(graphics, 70, headerY);
        DrawHelper.drawRightArrow(graphics, 121, headerY);
        // Page numbers are 1-based: scrollStart 14 with 7 rows shows page 3. The total is the
        // member count rounded up to whole pages, 3 for 20 members, and 0 for an empty list.
        DrawHelper.drawPageIndicator(graphics, this.scrollStart / this.visibleRows + 1, (GuildData2.getMemberCount() + this.visibleRows - 1) / this.visibleRows, 99, headerY);
    }
}
