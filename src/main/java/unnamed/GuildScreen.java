/*
 * Runs the guild menu as a small state machine: state 0 is menu navigation, 1 shows a message box,
 * 2, 4 and 6 wait on a confirm dialog for create, quit and disband, and 3, 5 and 7 wait for the
 * matching server reply. handleKey moves between states and sends requests; update polls
 * GuildData2 for replies and turns the result codes into messages. paint draws the list and then
 * the overlay for the current state. requestCreateGuild is the way into state 2: it stores the
 * name that is sent once the player confirms.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GuildScreen {
    /**
     * Used to switch to other screens by id and to paint the shared function menu behind the list.
     */
    private GameCanvas2 parentScreen;
    /**
     * Index into menuItems; kept between 0 and menuItems.length - 1 by the navigation keys.
     */
    private int selectedIndex;
    /**
     * First visible row of the list; moved just enough to keep selectedIndex inside the visible
     * window.
     */
    private int scrollOffset;
    /**
     * The position of each entry is what handleKey branches on, so reordering these strings
     * changes which action each entry runs.
     */
    public static final String[] menuItems = {"创建帮派", "声援帮派", "加入帮派", "帮派管理", "退出帮派", "解散帮派", "帮派列表", "兑换储备"};
    /**
     * One of 0 to 7 as laid out above; paint and handleKey both branch on it.
     */
    private byte state;
    /**
     * Set only by requestCreateGuild and read when state 2 is confirmed.
     */
    private String guildName;

    public GuildScreen(GameCanvas2 parent) {
        this.parentScreen = parent;
    }

    /**
     * Returns to the top of the menu with no dialog open.
     */
    public final void reset() {
        this.selectedIndex = 0;
        this.scrollOffset = 0;
        this.state = 0;
    }

    /**
     * Only the three waiting states do anything here, and each acts only once its reply flag is
     * set. Every path that shows a result sets state 1, so the message stays until a key dismisses
     * it.
     */
    public final void update() {
        GameLoop.repaintNeeded = true;
        StringBuffer text;
        byte result;
        // The create result code picks the message; for example code 3 appends the fourth text,
        // and any code above 8 falls through to the generic error.
        if (this.state == 3) {
            if (GuildData2.isCreateResultReady()) {
                result = GuildData2.getCreateResult();
                text = new StringBuffer();
                if (result == 0) {
                    text.append("帮派创建成功");
                } else if (result == 1) {
                    text.append("名称过长，创建失败");
                } else if (result == 2) {
                    text.append("声望不够");
                } else if (result == 3) {
                    text.append("游戏币不足");
                } else if (result == 4) {
                    text.append("帮派已存在");
                } else if (result == 5) {
                    text.append("已有帮派");
                } else if (result == 6) {
                    text.append("已经声援过其它帮派");
                } else if (result == 7) {
                    text.append("帮派数已满,不能再创建帮派");
                } else if (result == 8) {
                    text.append("等级不够");
                } else {
                    text.append("意外错误");
                }

                UiPanel.showMessageBox(text.toString(), (byte) 1);
                this.state = 1;
            }
        } else if (this.state == 5) {
            if (GuildData2.isQuitResultReady()) {
                result = GuildData2.getQuitResult();
                text = new StringBuffer();
                if (result == 0) {
                    text.append("退出帮派成功");
                } else if (result == 1) {
                    text.append("帮主不能退出帮派");
                }

                UiPanel.showMessageBox(text.toString(), (byte) 1);
                this.state = 1;
            }
        } else if (this.state == 7 && GuildData2.isDisbandResultReady()) {
            result = GuildData2.getDisbandResult();
            text = new StringBuffer();
            if (result == 0) {
                text.append("解散帮派成功");
                // After a successful disband the local guild id is set to 0, so the checks that
                // need guild membership now fail.
                GuildData2.setGuildId(0);
            } else if (result == 1) {
                text.append("不是帮主权限，无法解散帮派");
            } else if (result == 2) {
                text.append("不在帮派中,操作无效");
            }

            UiPanel.showMessageBox(text.toString(), (byte) 1);
            this.state = 1;
        }

    }

    public final void handleKey(int key) {
        if (this.state == 0) {
            // Keys 5 and 21 run the selected entry; 22 leaves the screen, 3 moves up and 1 moves
            // down.
            if (key != 5 && key != '\u0015') {
                if (key == 22) {
                    this.parentScreen.clearScreen(17);
                    this.parentScreen.enter(0);
                } else if (key == 3) {
                    if (this.selectedIndex > 0) {
                        --this.selectedIndex;
                        // Example: scrollOffset 3 and selection moving from 3 to 2 puts the
                        // selection above the window, so the offset drops to 2.
                        if (this.scrollOffset > this.selectedIndex) {
                            --this.scrollOffset;
                        }
                    }
                } else if (key == 1 && this.selectedIndex < menuItems.length - 1) {
                    ++this.selectedIndex;
                    // Example: with 5 visible rows and scrollOffset 0, moving to index 5 gives 0 +
                    // 5 <= 5, so the window scrolls to start at 1.
                    if (this.scrollOffset + UiPanel.getMaxVisibleRows() <= this.selectedIndex) {
                        ++this.scrollOffset;
                    }
                }
            } else if (this.selectedIndex == 0) {
                // A guild id above 0 means the player is already in a guild, which blocks both
                // creating and backing a guild.
                if (GuildData2.getGuildId() > 0) {
                    StringBuffer text = new StringBuffer();
                    text.append("您已经加入了");
                    text.append(GuildData2.getGuildName());
                    text.append("帮派,请退出或解散帮派后再申请创建");
                    UiPanel.showMessageBox(text.toString(), (byte) 1);
                    this.state = 1;
                } else {
                    // The input form is set up through static calls before screen 18 is entered.
                    GuildInputForm.setReturnIndex(17);
                    GuildInputForm.setMode(0);
                    this.parentScreen.enter(18);
                }
            } else if (this.selectedIndex == 1) {
                if (GuildData2.getGuildId() > 0) {
                    StringBuffer text = new StringBuffer();
                    text.append("您已经是");
                    text.append(GuildData2.getGuildName());
                    text.append("帮派的会员了,请退出或解散帮派后再声援该帮派");
                    UiPanel.showMessageBox(text.toString(), (byte) 1);
                    this.state = 1;
                } else {
                    this.parentScreen.enter(19);
                }
            } else if (this.selectedIndex == 2) {
                this.parentScreen.enter(20);
            } else {
                String message;
                if (this.selectedIndex == 3) {
                    // Rank 0 is refused management; ranks 1 and 2 may open screen 21.
                    if (GuildData2.getGuildId() == 0) {
                        message = "您还未加入任何帮派，该操作无效";
                        UiPanel.showMessageBox(message, (byte) 1);
                        this.state = 1;
                    } else if (GuildData2.getRank() == 0) {
                        message = "不是帮主或护法，无法管理帮派";
                        UiPanel.showMessageBox(message, (byte) 1);
                        this.state = 1;
                    } else {
                        this.parentScreen.enter(21);
                    }
                } else if (this.selectedIndex == 4) {
                    if (GuildData2.getGuildId() == 0) {
                        message = "您还未加入任何帮派，该操作无效";
                        UiPanel.showMessageBox(message, (byte) 1);
                        this.state = 1;
                    } else if (GuildData2.getRank() == 2) {
                        message = "帮主无法退出帮派";
                        UiPanel.showMessageBox(message, (byte) 1);
                        this.state = 1;
                    } else {
                        message = "确定要退出帮派吗？";
                        UiPanel.showConfirm(message, (byte) 1);
                        // Nothing is sent yet; the request goes out only when state 4 sees a
                        // confirm key.
                        this.state = 4;
                    }
                } else if (this.selectedIndex == 5) {
                    if (GuildData2.getGuildId() == 0) {
                        message = "您还未加入任何帮派，该操作无效";
                        UiPanel.showMessageBox(message, (byte) 1);
                        this.state = 1;
                    } else if (GuildData2.getRank() != 2) {
                        message = "不是帮主,无法解散帮派";
                        UiPanel.showMessageBox(message, (byte) 1);
                        this.state = 1;
                    } else {
                        message = "确定要解散帮派吗？";
                        UiPanel.showConfirm(message, (byte) 1);
                        this.state = 6;
                    }
                } else if (this.selectedIndex == 6) {
                    this.parentScreen.enter(25);
                } else if (this.selectedIndex == 7) {
                    if (GuildData2.getGuildId() == 0) {
                        message = "您还未加入任何帮派，该操作无效";
                        UiPanel.showMessageBox(message, (byte) 1);
                        this.state = 1;
                    } else {
                        this.parentScreen.enter(27);
                    }
                }
            }
        } else if (this.state == 1) {
            // Any of keys 5, 21 or 22 closes the message and returns to the menu.
            if (key == 5 || key == '\u0015' || key == '\u0016') {
                this.state = 0;
            }
        } else if (this.state == 2) {
            if (key == 5 || key == '\u0015') {
                // The ready flag is cleared before the send so update waits for a fresh reply
                // rather than reading an old one; frameCount is reset for the waiting animation.
                GuildData2.setCreateResultReady(false);
                PacketBuilder.send8100(GameState2.getInstance().roleId, GameCanvas2.getSelectedNpc(), this.guildName);
                this.state = 3;
                DrawUtil.frameCount = 0;
            } else if (key == 22) {
                // Cancelling the confirm drops back to the menu without sending anything.
                this.state = 0;
            }
        } else if (this.state == 4) {
            if (key == 5 || key == '\u0015') {
                GuildData2.setQuitResultReady(false);
                PacketBuilder.send8111(GameState2.getInstance().roleId, GameCanvas2.getSelectedNpc());
                this.state = 5;
                DrawUtil.frameCount = 0;
            } else if (key == 22) {
                this.state = 0;
            }
        } else if (this.state == 6) {
            if (key == 5 || key == '\u0015') {
                GuildData2.setDisbandResultReady(false);
                PacketBuilder.send8113(GameState2.getInstance().roleId, GameCanvas2.getSelectedNpc());
                this.state = 7;
                DrawUtil.frameCount = 0;
            } else if (key == 22) {
                this.state = 0;
            }
        }

    }

    /**
     * The list is always drawn. On top of it, state 1 adds the message box, states 2, 4 and 6 add
     * the confirm dialog, states 3, 5 and 7 add the waiting screen, and state 0 adds nothing.
     */
    public final void paint(Graphics graphics) {
        UiPanel.drawTopBanner(graphics);
        UiPanel.drawPageArrows(graphics, 33, UiPanel.panelTop, 15, menuItems.length, this.scrollOffset, UiPanel.getMaxVisibleRows(), UiPanel.getLineHeight());
        this.parentScreen.functionMenu.paint(graphics, true);
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        UiPanel.drawSelectList(graphics, menuItems, this.selectedIndex, this.scrollOffset, 33);
        if (this.state == 1) {
            UiPanel.drawMessageBox(graphics);
        } else if (this.state != 2 && this.state != 4 && this.state != 6) {
            if (this.state == 3 || this.state == 5 || this.state == 7) {
                UiPanel.drawWaitingScreen(graphics);
            }
        } else {
            UiPanel.drawConfirm(graphics);
        }

        UiPanel.drawFooterButtons(graphics);
    }

    /**
     * Only shows the confirm dialog, which includes the 100-coin cost; the create packet is sent
     * later from state 2 in handleKey using the name stored here.
     */
    public final void requestCreateGuild(String name) {
        this.guildName = name;
        StringBuffer text = new StringBuffer();
        text.append("申请创建的帮派名称为“");
        text.append(this.guildName);
        text.append("”，本次申请需要支付100游戏币。若您曾经有申请建帮或声援帮派，则该操作将被覆盖。确认申请建立该帮会？");
        UiPanel.showConfirm(text.toString(), (byte) 1);
        this.state = 2;
    }
}
