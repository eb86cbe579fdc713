/*
 * Drives a guild member list screen through the byte mode field. open sets mode 4, and update then
 * loads icons, requests the member list and waits in mode 3 until GuildData2 reports it ready;
 * after that it resets the selection and enters the list (mode 0). In the list, keys move a cursor
 * within a page of visibleRows rows or flip whole pages, and each move recomputes the selected
 * member's action set. Select opens the action menu (mode 1), whose choice opens chat, sends a
 * friend request or sends a team invite, and message boxes hold mode 2 until dismissed. paint
 * draws a waiting screen in modes 3 and 4, and otherwise draws the rows, the action icons and a
 * page indicator.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SocialMenu {
    private ScreenManager host;

    // ── Guild view state ──────────────────────────────────
    private int rowHeight;
    /**
     * Rows per page, set once in the constructor; also the step used by left/right paging.
     */
    private int visibleRows;
    private int topMargin;
    private int footerHeight;
    /**
     * First member index shown on the current page; the list keeps selectedIndex - topIndex within
     * 0..visibleRows-1.
     */
    private int topIndex;
    /**
     * Absolute member index, or -1 when there is no member to select.
     */
    private int selectedIndex;

    // ── Member action state ───────────────────────────────
    private int actionIndex;
    /**
     * Points at one of the shared static action arrays; actionIndex indexes into it.
     */
    private int[] actions;
    private static String[] actionLabels;
    private static int[] noActions;
    /**
     * Action codes: 0 chat, 1 add friend, 2 team invite; each code also indexes actionLabels.
     */
    private static int[] onlineActions;
    private static int[] offlineActions;

    // ── Mode ──────────────────────────────────────────────
    private byte mode; // 0=list, 1=action, 2=msg, 3=waiting for list, 4=initial

    // ── Status labels ─────────────────────────────────────
    private static final String[] statusLabels;

    public SocialMenu(ScreenManager host) {
        this.host = host;
        // Each row is the font height plus 2 pixels of spacing.
        rowHeight = DrawUtil.getFont().getHeight() + 2;
        topMargin = 15;
        footerHeight = 20 + rowHeight + 15 + 13;
        // Example: with a 12-pixel font, rowHeight is 14, footerHeight is 20+14+15+13 = 62, and
        // visibleRows is (153-15-62)/14 = 76/14 = 5.
        visibleRows = (153 - topMargin - footerHeight) / rowHeight;
        // Indices start at -1; update sets them once the member list arrives.
        topIndex = -1;
        selectedIndex = -1;
        actionIndex = -1;
    }

    /**
     * Call before update; mode 4 makes the next update load icons and request the list, and
     * clearing the flag drops any notice received before opening.
     */
    public final void open() {
        GuildData2.setNoticeReceived(false);
        mode = 4;
        DrawUtil.frameCount = 0;
    }

    // Frees the guild data and the images used by this screen
    private static void releaseImages() {
        GuildData2.clearArrays();
        DrawHelper.releaseChatIconActive();
        DrawHelper.releaseAddFriendIconActive();
        DrawHelper.releaseTeamIconActive();
        DrawHelper.releaseChatIcon();
        DrawHelper.releaseAddFriendIcon();
        DrawHelper.releaseTeamIcon();
        DrawHelper.releaseProtectIcon();
        DrawHelper.releaseLeaderIcon();
    }

    // ==================== Key handling ====================

    public final void handleKey(int key) {
        // Keys are read by mode, and modes 3 and 4 ignore all keys. With an empty guild
        // (selectedIndex -1, topIndex 0), every list key leaves the state unchanged.
        if (mode == 0) { // guild membership list
            int cursorPos;
            if (key == 5 || key == 21) { // Select
                if (selectedIndex == -1) return; // nothing selected
                refreshActions();
                if (actions.length > 0) {
                    mode = 1;
                }
            } else if (key == 22) { // Close
                // Releases the guild arrays and icons before leaving, so a reopened screen must go
                // through open and update again to reload them.
                releaseImages();
                host.clearScreen(21);
                host.setScreen(22);
            } else if (key == 3) { // Up
                // Up stops at the first row of the page instead of scrolling; only left/right
                // change pages.
                cursorPos = selectedIndex - topIndex;
                if (cursorPos > 0) {
                    selectedIndex--;
                    refreshActions();
                }
            } else if (key == 1) { // Down
                cursorPos = selectedIndex - topIndex;
                // Down stops at the last row of the page or at the last member, whichever comes
                // first.
                boolean canGoDown = cursorPos < visibleRows - 1 & selectedIndex + 1 < GuildData2.getMemberCount();
                if (canGoDown) {
                    selectedIndex++;
                    refreshActions();
                }
            } else if (key == 0) { // Left (page up)
                // Left goes back one page; from the first page it wraps to the last page, but only
                // when there is more than one page.
                if (topIndex > 0) {
                    topIndex -= visibleRows;
                    selectedIndex = topIndex;
                    refreshActions();
                } else if (visibleRows < GuildData2.getMemberCount()) {
                    // Example: 12 members and 5 rows give (12+4)/5 = 3 pages, minus 1 is 2, times
                    // 5 is 10, so the last page starts at member 10.
                    topIndex = (GuildData2.getMemberCount() + visibleRows - 1) / visibleRows;
                    topIndex--;
                    topIndex *= visibleRows;
                    selectedIndex = topIndex;
                    refreshActions();
                }
            } else if (key == 2) { // Right (page down)
                // Right advances a page while members remain beyond it; otherwise it wraps to page
                // 0 unless already there.
                if (topIndex + visibleRows < GuildData2.getMemberCount()) {
                    topIndex += visibleRows;
                    selectedIndex = topIndex;
                    refreshActions();
                } else if (topIndex != 0) {
                    topIndex = 0;
                    selectedIndex = topIndex;
                    refreshActions();
                }
            }
        } else if (mode == 1) { // member action menu
            if (key == 5 || key == 21) { // Select
                if (actions.length == 0) return;
                // The ids and names are read at selectedIndex, so refreshActions must have matched
                // actions to this same member.
                int memberId = GuildData2.getMemberIds()[selectedIndex];
                String memberName = GuildData2.getMemberNames()[selectedIndex];
                int action = actions[actionIndex];
                // Action codes match onlineActions/offlineActions: 0 chat, 1 add friend, 2 team
                // invite.
                if (action == 0) { // Chat
                    GameLoop.repaintNeeded = false;
                    // Passes 21, the same screen id that clearScreen receives when this screen
                    // closes.
                    ScreenManager.setChatOpener(21);
                    ChatForm.setRecipient(memberName);
                    ChatForm.setChannel(4);
                    host.setScreen(6);
                } else if (action == 1) { // Add friend
                    int myId = GameState2.getInstance().roleId;
                    // Guards against adding oneself. refreshActions already gives the player's own
                    // row an empty action set, so this only matters if the data changes under it.
                    if (myId == GuildData2.getMemberIds()[selectedIndex]) {
                        UiPanel.showMessageBox("不能添加自己为好友", (byte) 1);
                        // Mode 2 keeps the message box up until Select or Back.
                        mode = 2;
                        return;
                    }
                    // The server's answer (0x2006) tells whether the friend was added.
                    PacketBuilder.send2002(myId, GuildData2.getMemberNames()[selectedIndex]);
                    UiPanel.showMessageBox("请求已发送", (byte) 1);
                    mode = 2;
                } else if (action == 2) { // Team invite
                    if (!InviteManager.isWaiting()) {
                        InviteManager.setTargetId(memberId);
                        InviteManager.setTargetName(memberName);
                        InviteManager.sendTeamInvite();
                        // A sent invite returns straight to the list without a message box.
                        mode = 0;
                    } else {
                        UiPanel.showMessageBox("正在等待上次邀请结果", (byte) 1);
                        mode = 2;
                    }
                }
            } else if (key == 22) { // Back
                mode = 0;
            } else if (key == 0) { // Left key move left
                // actionIndex stays within 0..length-1 of the current action set.
                if (this.actions.length > 0 && actionIndex > 0) actionIndex--;
            } else if (key == 2) { // Right key move right
                if (actions.length > 0 && actionIndex < actions.length - 1) actionIndex++;
            }
        } else if (mode == 2) { // message dialog
            // Keys 5, 21 and 22 all dismiss the message; up and down scroll it.
            if (key == 5 || key == 21 || key == 22) {
                mode = 0;
            } else if (key == 3) {
                UiPanel.scrollMsgUp();
            } else if (key == 1) {
                UiPanel.scrollMsgDown();
            }
        }
    }

    // Loads the images used by this screen
    private static void loadImages() {
        // Each icon loaded here is freed by releaseImages; update calls this once per open, while
        // in mode 4.
        DrawHelper.loadChatIconActive();
        DrawHelper.loadAddFriendIconActive();
        DrawHelper.loadTeamIconActive();
        DrawHelper.loadChatIcon();
        DrawHelper.loadAddFriendIcon();
        DrawHelper.loadTeamIcon();
        DrawHelper.loadProtectIcon();
        DrawHelper.loadLeaderIcon();
    }

    // ==================== Update ====================

    public final void update() {
        // Requests a repaint on every tick.
        GameLoop.repaintNeeded = true;
        // A received notice is consumed here and posted to the chat log with a prefix.
        if (GuildData2.isNoticeReceived()) {
            GuildData2.setNoticeReceived(false);
            String notice = "帮会公告：" + GuildData2.getNotice();
            ChatLog.addMessage(notice);
            ChatLog.addMessage(notice);
        }

        if (mode == 4) {
            loadImages();
            // Clears the ready flag before sending the request, so a flag left from an earlier
            // list cannot end the wait early.
            GuildData2.setMemberListReady(false);
            PacketBuilder.send2A15(GameState2.getInstance().roleId);
            mode = 3;
            DrawUtil.frameCount = 0;
        }

        // Once the member list arrives, the selection is reset before refreshActions.
        // refreshActions indexes the arrays with selectedIndex, so the order matters.
        if (mode == 3 && GuildData2.isMemberListReady()) {
            resetSelection();
            mode = 0;
            refreshActions();
            // The second request goes out only after the list is in place.
            PacketBuilder.send2A0C(GameState2.getInstance().roleId);
        }
    }

    // ==================== Internal helpers ====================

    private void refreshActions() {
        // Resets actionIndex so it fits the new set. When the set is empty, index 0 is never read,
        // because Select enters mode 1 only if actions.length > 0.
        actionIndex = 0;
        // With no member selected (an empty guild) there are no actions.
        if (selectedIndex == -1) {
            actions = noActions;
            return;
        }
        // The player's own row gets no actions. An offline member (flag 0) gets only add friend,
        // and any other flag gets all three actions.
        int selectedMemberId = GuildData2.getMemberIds()[selectedIndex];
        if (selectedMemberId == GameState2.getInstance().roleId) {
            actions = noActions;
        } else if (GuildData2.getMemberOnline()[selectedIndex] == 0) {
            actions = offlineActions;
        } else {
            actions = onlineActions;
        }
    }

    private void resetSelection() {
        // Both branches start at the first page; -1 marks the empty guild that refreshActions
        // tests.
        if (GuildData2.getMemberCount() == 0) {
            topIndex = 0;
            selectedIndex = -1;
        } else {
            selectedIndex = 0;
            topIndex = 0;
        }
    }

    // ==================== Paint ====================

    public final void paint(Graphics g) {
        if (mode == 4 || mode == 3) {
            UiPanel.drawWaitingScreen(g);
        } else {
            paintMembers(g);
            if (mode == 2) {
                UiPanel.drawMessageBox(g);
            }
            UiPanel.drawFooterButtons(g);
        }
    }

    /**
     * Draws the guild menu underneath, then resets the clip to the whole screen before drawing
     * rows.
     */
    private void paintMembers(Graphics g) {
        UiPanel.drawTopBanner(g);
        host.guildMenu.paint(g, true);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

        // topIndex is 0 for an empty guild, so no row is drawn. Names and online flags are
        // indexed at topIndex+i.
        int remaining = GuildData2.getMemberCount() - topIndex;
        for (int i = 0; i < visibleRows & i < remaining; ++i) {
            int rowY = UiPanel.contentTop + topMargin + i * rowHeight;
            if (i + topIndex == selectedIndex) {
                // The selected row uses a highlight colour; other rows are white (16777215 is
                // 0xFFFFFF).
                g.setColor(9699257);
            } else {
                g.setColor(16777215);
            }
            // Names are right-aligned to x 107 and statuses left-aligned from x 112, so the two
            // sit on either side of a 5-pixel gap.
            g.drawString(GuildData2.getMemberNames()[i + topIndex], 107, rowY, Graphics.TOP | Graphics.RIGHT);

            byte kind = GuildData2.getMemberOnline()[i + topIndex];
            // The online flag is the label index, so flag 0 picks the first label, the same value
            // refreshActions treats as offline.
            g.drawString(statusLabels[kind], 112, rowY, Graphics.TOP | Graphics.LEFT);

            byte level = GuildData2.getMemberRanks()[i + topIndex];
            // Rank 2 gets the leader icon and rank 1 the protect icon; other ranks get no icon.
            if (level == 2) {
                g.drawImage(DrawHelper.getLeaderIcon(), 47, rowY + 2, Graphics.TOP | Graphics.LEFT);
            } else if (level == 1) {
                g.drawImage(DrawHelper.getProtectIcon(), 47, rowY + 2, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Centres 20-pixel icon cells in a 132-pixel band starting at x 33; the shift applies to
        // the whole difference. Example: 3 actions give (132-60)>>1 = 36, so startX is 69; 1
        // action gives 56, so startX is 89.
        int startX = 33 + (132 - 20 * actions.length >> 1);
        // Uses the same terms as footerHeight, taken away from 153, so the icons sit just below
        // the last possible row.
        int iconY = UiPanel.contentTop + 153 - 20 - rowHeight - 15 - 13;
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

        for (int i = 0; i < actions.length; ++i) {
            int action = actions[i];
            // The highlighted icon and its label appear only in the action menu; in list mode all
            // icons are drawn plain as a preview.
            if (i == actionIndex & mode == 1) {
                if (action == 0) {
                    g.drawImage(DrawHelper.getChatIconActive(), startX + 20 * i + 10, iconY + 10, Graphics.HCENTER | Graphics.VCENTER);
                } else if (action == 1) {
                    g.drawImage(DrawHelper.getAddFriendIconActive(), startX + 20 * i + 10, iconY + 10, Graphics.HCENTER | Graphics.VCENTER);
                } else if (action == 2) {
                    g.drawImage(DrawHelper.getTeamIconActive(), startX + 20 * i + 10, iconY + 10, Graphics.HCENTER | Graphics.VCENTER);
                }
                g.setColor(16777215);
                g.drawString(actionLabels[action], startX + 20 * i + 10, iconY + 20, Graphics.TOP | Graphics.HCENTER);
            } else {
                if (action == 0) {
                    g.drawImage(DrawHelper.getChatIcon(), startX + 20 * i + 10, iconY + 10, Graphics.HCENTER | Graphics.VCENTER);
                } else if (action == 1) {
                    g.drawImage(DrawHelper.getAddFriendIcon(), startX + 20 * i + 10, iconY + 10, Graphics.HCENTER | Graphics.VCENTER);
                } else if (action == 2) {
                    g.drawImage(DrawHelper.getTeamIcon(), startX + 20 * i + 10, iconY + 10, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }

        int bottomY = UiPanel.contentTop + 153 - 15 - 13;
        DrawHelper.drawLeftArrow(g, 70, bottomY);
        DrawHelper.drawRightArrow(g, 70 + 51, bottomY);
        // Current page is topIndex/visibleRows+1 out of ceil(count/visibleRows). Example: 12
        // members, 5 rows and topIndex 10 give page 3 of 3.
        DrawHelper.drawPageIndicator(g,
                topIndex / visibleRows + 1,
                (GuildData2.getMemberCount() + visibleRows - 1) / visibleRows,
                99, bottomY);
    }

    // ==================== Static initialization ====================

    static {
        // Labels are indexed by action code.
        actionLabels = new String[]{"聊天", "加为好友", "组队"};
        noActions = new int[]{};
        onlineActions = new int[]{0, 1, 2};
        offlineActions = new int[]{1};
        statusLabels = new String[]{"离线", "在线"};
    }
}
