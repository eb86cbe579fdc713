/*
 * Shows the current team's members as a selectable list with a row of action icons, driven by the
 * byte state whose values the state field's comment lists. The roster comes from GuildData by
 * index, and updateActions picks the actions for the selected member: chat and leave for the
 * player, chat, kick and view when the player is the leader looking at someone else, chat and view
 * otherwise. Each action value indexes actionLabels, icons and focusIcons alike. handleKey
 * dispatches to one handler per state, render picks the matching drawing, and closing to screen 0
 * or opening chat releases the icons first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TeamMenu {

    private ScreenManager manager;
    private byte state;           // 0=成员列表, 1=浮动操作菜单, 2=离开确认, 3=离开成功, 4=踢人确认, 5=踢人结果, 6=踢人失败
    private byte selected;        // 当前选中成员索引
    private byte[] actions;       // 当前可用操作列表
    private byte cursor;          // 操作菜单光标
    private byte scroll;          // 操作菜单滚动偏移
    /**
     * Number of action icons drawn at once; with the arrays declared here no list is longer than
     * this, so scroll stays 0 during navigation.
     */
    private static byte maxVisible = 3;

    // 操作列表名字
    public static String[] actionLabels = {
            "聊天", "离开队伍", "踢出此人", "查看"
    };

    // 预定义操作列表
    public static byte[] leaderTargetActions = {0, 2, 3}; // 队长视角：聊天、踢出、查看
    public static byte[] selfActions = {0, 1};             // 自己视角：聊天、离开
    public static byte[] memberActions = {0, 3};           // 队员视角：聊天、查看

    // 图标数组
    private Image[] icons;
    /**
     * focusIcons[k] and icons[k] are the highlighted and plain images for action value k, so both
     * arrays need one slot per entry in actionLabels.
     */
    private Image[] focusIcons;

    public TeamMenu(ScreenManager screenManager) {
        this.manager = screenManager;
        this.focusIcons = new Image[4];
        this.icons = new Image[4];
    }

    public final void open() {
        loadIcons();
        state = 0;
        selected = 0;
        // Resets cursor and scroll; moving between members keeps them, within the new member's
        // actions.
        updateActions(true);
    }

    public final void update() {
        // Icons are reloaded on every update call, so they are in place again even after
        // releaseIcons has nulled them.
        loadIcons();
    }

    private void loadIcons() {
        focusIcons[0] = DrawUtil.loadImage("small/22");
        focusIcons[1] = DrawUtil.loadImage("small/86");
        focusIcons[2] = DrawUtil.loadImage("small/34");
        focusIcons[3] = DrawUtil.loadImage("small/24");
        icons[0] = DrawUtil.loadImage("small/23");
        icons[1] = DrawUtil.loadImage("small/87");
        icons[2] = DrawUtil.loadImage("small/35");
        icons[3] = DrawUtil.loadImage("small/25");
    }

    /**
     * Drops the references to all eight images; it runs on each path that switches to screen 0 and
     * before opening chat.
     */
    private void releaseIcons() {
        focusIcons[0] = null;
        focusIcons[1] = null;
        focusIcons[2] = null;
        focusIcons[3] = null;
        icons[0] = null;
        icons[1] = null;
        icons[2] = null;
        icons[3] = null;
    }

    /**
     * States 0 and 1 navigate; the rest are dialogs that commit an action, fall back to the action
     * menu (state 1) or the list (state 0), or leave the screen.
     */
    public final void handleKey(int key) {
        if (state == 0) {
            handleKeyList(key);
        } else if (state == 1) {
            handleKeyMenu(key);
        } else if (state == 2) {
            handleKeyLeaveConfirm(key);
        } else if (state == 3) {
            handleKeyLeaveDone(key);
        } else if (state == 4) {
            handleKeyKickConfirm(key);
        } else if (state == 5) {
            handleKeyAfterKick(key);
        } else if (state == 6) {
            handleKeyKickFailed(key);
        }
    }

    private void handleKeyKickFailed(int key) {
        if (key == 5 || key == 21 || key == 22) {
            state = 1; // 返回操作菜单
        }
    }

    private void handleKeyKickConfirm(int key) {
        if (key == 5 || key == 21) {
            // Only the player whose id equals GuildData.getLeaderId can kick; anyone else gets
            // state 6, which returns to the action menu.
            if (GuildData.getLeaderId() == GameState2.getInstance().roleId) {
                // 队长确认踢人
                int targetId = GuildData.getIdAt(selected);
                String targetName = GuildData.getNameAt(selected);
                PacketBuilder.send1805(GameState2.getInstance().roleId, targetId);
                // The member is removed from the local roster right after the kick packet, without
                // waiting for a reply, so getCount already reflects it when the message closes.
                GuildData.removeMember(targetId);
                UiPanel.showMessageBox(new StringBuffer().append("你将").append(targetName).append("踢出了队伍！").toString(), (byte) 1);
                state = 5;
            } else {
                // 不是队长，踢人失败
                UiPanel.showMessageBox("你不是队长，无法踢人！", (byte) 1);
                state = 6;
            }
        } else if (key == 22) {
            state = 1; // 返回操作菜单
        }
    }

    private void handleKeyAfterKick(int key) {
        if (key == 5 || key == 21 || key == 22) {
            // isInTeam decides whether a team remains after the kick; if not, the screen closes as
            // it does after leaving.
            if (GuildData.isInTeam()) {
                // 还在队伍中，返回列表
                state = 0;
                // Cursor and scroll are reset because the selected row's action list may differ
                // from the one just used.
                cursor = 0;
                scroll = 0;
                // Keeps selected inside the shortened roster: with 3 members and the last row (2)
                // kicked, getCount is 2 and selected becomes 1.
                if (selected >= GuildData.getCount()) {
                    selected--;
                }
                // Another member (or the player) is on the selected row now: its actions.
                updateActions(false);
            } else {
                // 关闭队伍界面
                releaseIcons();
                manager.clearScreen(19);
                manager.switchScreen(0);
            }
        }
    }

    private void handleKeyLeaveDone(int key) {
        if (key == 5 || key == 21 || key == 22) {
            // 关闭队伍界面
            releaseIcons();
            manager.clearScreen(19);
            manager.switchScreen(0);
        }
    }

    private void handleKeyLeaveConfirm(int key) {
        if (key == 5 || key == 21) {
            // Only the leave request is sent; unlike a kick, nothing is removed from the local
            // roster, and state 3 closes the screen on the next key.
            PacketBuilder.send1801(GameState2.getInstance().roleId);
            UiPanel.showMessageBox("你离开了队伍，独自闯荡江湖！", (byte) 1);
            state = 3;
        } else if (key == 22) {
            state = 1; // 返回操作菜单
        }
    }

    private void handleKeyMenu(int key) {
        if (key == 5 || key == 21) {
            // 选中操作
            if (selected >= 0) {
                // The chosen action value decides the branch; member id and name come from the
                // roster row under selected.
                byte actionIdx   = actions[cursor + scroll];
                int  memberId    = GuildData.getIdAt(selected);
                String memberName = GuildData.getNameAt(selected);
                if (actionIdx == 0) {
                    // 聊天
                    releaseIcons();
                    // Chat hands off to screen 6 with recipient and channel set, passing 19, the
                    // same id this menu clears with, as the opener; icons are released and the
                    // pending repaint flag cleared before the switch.
                    GameLoop.repaintNeeded = false;
                    ScreenManager.setChatOpener(19);
                    ChatForm.setRecipient(memberName);
                    ChatForm.setChannel(3);
                    manager.clearScreen(19);
                    manager.setScreen(6);
                } else if (actionIdx == 1) {
                    // 离开队伍
                    UiPanel.showConfirm("您要退出队伍吗？", (byte) 1);
                    state = 2;
                } else if (actionIdx == 2) {
                    // 踢出此人
                    UiPanel.showConfirm("您确定要踢出此人吗？", (byte) 1);
                    state = 4;
                } else if (actionIdx == 3) {
                    // 查看
                    PlayFlow.setPlayerId(memberId);
                    PlayFlow.setTitle(memberName);
                    PlayFlow.setReturnPage(19);
                    // View resets state to 0 before switching to screen 20, so this menu is on the
                    // member list if shown again.
                    state = 0;
                    manager.setScreen(20);
                }
            }
        } else if (key == 22) {
            // 返回成员列表
            state = 0;
        } else if (key == 0) {
            // Codes 0 and 2 step through the action icons; scroll follows cursor so the focused
            // icon stays among the maxVisible drawn.
            if (cursor > 0) {
                cursor--;
                if (cursor < scroll) {
                    scroll = cursor;
                }
            }
        } else if (key == 2) {
            if (cursor < actions.length - 1) {
                cursor++;
                if (cursor + 1 > scroll + maxVisible) {
                    scroll = (byte) (cursor + 1 - maxVisible);
                }
            }
        }
    }

    private void handleKeyList(int key) {
        if (key == 5 || key == 21) {
            state = 1; // 弹出操作菜单
        } else if (key == 22) {
            // 关闭队伍界面
            releaseIcons();
            manager.clearScreen(19);
            manager.switchScreen(0);
        } else if (key == 3) {
            // Codes 3 and 1 move between members within 0 and getCount - 1, and the action list is
            // recomputed for the newly selected member.
            if (selected > 0) {
                selected--;
                updateActions(false);
            }
        } else if (key == 1) {
            if (selected < GuildData.getCount() - 1) {
                selected++;
                updateActions(false);
            }
        }
    }

    private void updateActions(boolean reset) {
        if (reset) {
            cursor = 0;
            scroll = 0;
        }
        int myId    = GameState2.getInstance().roleId;
        int memberId = GuildData.getIdAt(selected);
        // The self check comes first, so the leader on their own row gets the leave actions rather
        // than kick.
        if (memberId == myId) {
            // 自己
            actions = selfActions;
        } else if (myId == GuildData.getLeaderId()) {
            // 队长，目标是队员
            actions = leaderTargetActions;
        } else {
            // 普通队员
            actions = memberActions;
        }
        // Example: cursor 2 on the leader's three actions, then moving to a member with two
        // actions, sets cursor to 1.
        if (cursor >= actions.length) {
            cursor = (byte) (actions.length - 1);
        }
    }

    public final void render(Graphics graphics) {
        if (state == 0) {
            renderMemberList(graphics);
        } else if (state == 1) {
            renderMemberList(graphics);
        } else if (state == 2) {
            renderMemberList(graphics);
            UiPanel.drawConfirm(graphics);
        } else if (state == 3) {
            // States 3 and 5 draw the message over the user menu without the member list.
            renderResult(graphics);
        } else if (state == 4) {
            // 踢人确认弹窗
            renderMemberList(graphics);
            UiPanel.drawConfirm(graphics);
        } else if (state == 5) {
            // 踢人成功提示
            renderResult(graphics);
        } else if (state == 6) {
            // 踢人失败提示（非队长）
            renderMemberList(graphics);
            UiPanel.drawMessageBox(graphics);
        }
    }

    private void renderResult(Graphics graphics) {
        // 底层界面
        manager.userMenu.paint(graphics, true);
        // 结果弹窗
        UiPanel.drawMessageBox(graphics);
    }

    private void renderMemberList(Graphics graphics) {
        UiPanel.drawTopBanner(graphics);
        manager.userMenu.paint(graphics, true);

        // 绘制队员名字列表
        UiPanel.drawSelectListRange(graphics, GuildData.getNames(), selected, 0, 33, GuildData.getCount());

        // 队长标记
        for (byte i = 0; i < GuildData.getCount(); i++) {
            // The row whose id equals getLeaderId gets the leader mark at x=125.
            if (GuildData.getIdAt(i) == GuildData.getLeaderId()) {
                int y = UiPanel.getRowY((int) i);
                graphics.drawImage(DrawHelper.getMarkImage(), 125, y, Graphics.TOP | Graphics.LEFT);
            }
        }

        // 底部操作按钮
        int actionCount = actions.length;
        // Centres the 20-pixel icon slots in a 132-pixel band starting at x 33; the subtraction
        // binds before the shift, so three actions give 33 + (72 >> 1) = 69 and icon centres at
        // 79, 99 and 119.
        int startX = 33 + (132 - 20 * actionCount >> 1);
        // Leaves room above the footer for a 20-pixel icon and one text line for the focused
        // label.
        int topY   = UiPanel.panelTop + 153 - 20 - UiPanel.getLineHeight() - 15;
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);

        int drawCount = actionCount - scroll;
        for (int i = 0; i < maxVisible; i++) {
            if (i >= drawCount) break;
            byte idx = (byte) (i + scroll);
            // The focused icon and its label only appear while the action menu is open (state 1);
            // in the list and in dialogs every icon is drawn plain.
            boolean focused = (idx == cursor && state == 1);
            if (focused) {
                graphics.drawImage(focusIcons[actions[idx]], startX + 20 * i + 10, topY + 10, Graphics.HCENTER | Graphics.VCENTER);
                graphics.setColor(16777215);
                // The label is centred under the focused icon, 20 pixels below topY.
                graphics.drawString(actionLabels[actions[idx]], startX + 20 * i + 10, topY + 20, Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.drawImage(icons[actions[i + scroll]], startX + 20 * i + 10, topY + 10, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }
}
