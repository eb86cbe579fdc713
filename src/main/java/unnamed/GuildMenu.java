/*
 * Runs the guild menu, a scrolling list of seven actions that each open another screen, an input
 * form or a server request. reset requests the guild notice, and pollResults is polled to show
 * that notice and to turn the notice-change and upgrade replies into a message box. handleKey
 * drives the state machine: browsing in state 0, message dismissal in state 1, and the upgrade
 * confirm in state 4, which sends the request and waits in state 3. changeNotice and inviteMember
 * are called with text from elsewhere and start their own requests.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GuildMenu {
    private GameCanvas2 navigator;
    private int cursor;
    private int scrollOffset;
    // 0 menu, 1 message box, 2 waiting for notice reply, 3 waiting for upgrade reply, 4 upgrade confirm
    private int state;

    /**
     * handleKey picks the action by the cursor's position in this array, so reordering it changes
     * which action each entry runs.
     */
    public static final String[] menuItems = new String[]{"帮派公告", "护法任免", "邀请加入", "踢出帮派", "升级帮派", "帮派奖励", "帮主传位"};

    public GuildMenu(GameCanvas2 navigator) {
        this.navigator = navigator;
    }

    public final void reset() {
        this.cursor = 0;
        this.scrollOffset = 0;
        this.state = 0;
        // A positive guild id means the player is in a guild. The notice flag is cleared before
        // the request goes out, so an old notice cannot be shown as the reply.
        if (GuildData2.getGuildId() > 0) {
            GuildData2.setNoticeReceived(false);
            PacketBuilder.send2A0C(GameState2.getInstance().roleId);
        }
    }

    public final void pollResults() {
        String notice;
        // Set on every call, so the menu is redrawn each time it is polled.
        GameLoop.repaintNeeded = true;
        if (GuildData2.isNoticeReceived()) {
            GuildData2.setNoticeReceived(false);
            Dialog2.showMessage(notice = new StringBuffer("帮会公告：").append(GuildData2.getNotice()).toString());
            Dialog2.showMessage(notice);
        }
        // The waiting states end only when their ready flag is seen; nothing here times them out.
        if (this.state == 2) {
            if (GuildData2.isNoticeResultReady()) {
                byte result = GuildData2.getNoticeResult();
                StringBuffer buffer = new StringBuffer();
                if (result == 0) {
                    buffer.append("公告修改成功");
                } else if (result == 1) {
                    buffer.append("权限不够");
                } else {
                    buffer.append("意外错误");
                }
                UiPanel.showMessageBox(buffer.toString(), (byte)1);
                this.state = 1;
                return;
            }
        } else if (this.state == 3 && GuildData2.isUpgradeResultReady()) {
            UiPanel.showMessageBox(GuildData2.buildPromoteMessage().toString(), (byte)1);
            this.state = 1;
        }
    }

    public final void handleKey(int key) {
        if (this.state == 0) {
            if (key != 5 && key != 21) {
                if (key == 22) {
                    this.navigator.clearScreen(21);
                    this.navigator.enter(17);
                    return;
                }
                if (key == 3) {
                    if (this.cursor > 0) {
                        --this.cursor;
                        // Scrolls up one row when the cursor moves above the first visible row.
                        if (this.scrollOffset > this.cursor) {
                            --this.scrollOffset;
                            return;
                        }
                    }
                } else if (key == 1 && this.cursor < menuItems.length - 1) {
                    ++this.cursor;
                    // Scrolls down when the cursor reaches the row just past the window: with 4
                    // visible rows and scrollOffset 0, moving to cursor 4 makes scrollOffset 1.
                    if (this.scrollOffset + UiPanel.getMaxVisibleRows() <= this.cursor) {
                        ++this.scrollOffset;
                        return;
                    }
                }
            } else {
                if (this.cursor == 0) {
                    // Entries 0 and 2 share the input form: mode 1 or 2 tells it what to collect,
                    // and index 21 where to return.
                    GuildInputForm.setReturnIndex(21);
                    GuildInputForm.setMode(1);
                    this.navigator.enter(18);
                    return;
                }
                if (this.cursor == 1) {
                    // Appointing officers and kicking members both need rank 2; other ranks get a
                    // message and stay on this screen.
                    if (GuildData2.getRank() != 2) {
                        UiPanel.showMessageBox("不是帮主，无法进行护法任免", (byte)1);
                        this.state = 1;
                        return;
                    }
                    this.navigator.enter(22);
                    return;
                }
                if (this.cursor == 2) {
                    GuildInputForm.setReturnIndex(21);
                    GuildInputForm.setMode(2);
                    this.navigator.enter(18);
                    return;
                }
                if (this.cursor == 3) {
                    if (GuildData2.getRank() != 2) {
                        UiPanel.showMessageBox("不是帮主，无法踢出帮会成员", (byte)1);
                        this.state = 1;
                        return;
                    }
                    this.navigator.enter(23);
                    return;
                }
                if (this.cursor == 4) {
                    UiPanel.showConfirm("确定要升级帮派吗?", (byte)1);
                    this.state = 4;
                    return;
                }
                if (this.cursor == 5) {
                    this.navigator.enter(26);
                    return;
                }
                if (this.cursor == 6) {
                    this.navigator.enter(46);
                    return;
                }
            }
        } else if (this.state == 1) {
            if (key == 5 || key == 21 || key == 22) {
                this.state = 0;
                return;
            }
        } else if (this.state == 4) {
            if (key == 5 || key == 21) {
                // The upgrade flag is cleared before sending, so pollResults only sees a reply to
                // this request.
                GuildData2.setUpgradeResultReady(false);
                PacketBuilder.send8124(GameState2.getInstance().roleId, GameCanvas2.getSelectedNpc());
                this.state = 3;
                DrawUtil.frameCount = 0;
                return;
            }
            if (key == 22) {
                this.state = 0;
            }
        }
    }

    public final void paint(Graphics graphics) {
        UiPanel.drawTopBanner(graphics);
        UiPanel.drawPageArrows(graphics, 33, UiPanel.panelTop, 15, menuItems.length, this.scrollOffset, UiPanel.getMaxVisibleRows(), UiPanel.getLineHeight());
        this.navigator.functionMenu.paint(graphics, true);
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        UiPanel.drawSelectList(graphics, menuItems, this.cursor, this.scrollOffset, 33);
        if (this.state == 1) {
            UiPanel.drawMessageBox(graphics);
        } else if (this.state == 2) {
            UiPanel.drawWaitingScreen(graphics);
        } else if (this.state == 3) {
            UiPanel.drawWaitingScreen(graphics);
        } else if (this.state == 4) {
            UiPanel.drawConfirm(graphics);
        }
    }

    public final void changeNotice(String notice) {
        // Same order as the upgrade request: clear the result flag, send, then wait in state 2.
        GuildData2.setNoticeResultReady(false);
        PacketBuilder.send8117(GameState2.getInstance().roleId, GameCanvas2.getSelectedNpc(), notice);
        this.state = 2;
        DrawUtil.frameCount = 0;
    }

    public final void inviteMember(String targetName) {
        // Only one guild invite can be pending; a second attempt shows a message instead of
        // sending.
        if (!InviteManager.isWaiting()) {
            InviteManager.setTargetName(targetName);
            InviteManager.sendGuildInvite();
            this.state = 0;
        } else {
            UiPanel.showMessageBox("正在等待上次邀请结果", (byte)1);
            this.state = 1;
        }
    }
}
