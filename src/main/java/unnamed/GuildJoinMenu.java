/*
 * Runs the screen where the player picks a listed guild and asks to join it, as a small state
 * machine in the byte state: 0 waits for the guild list, 1 shows the paged list, 2 reports that
 * none exist, 3 asks for confirmation, 4 waits for the join reply and 5 shows a message. open
 * sends the list request, update polls GuildData2 flags to leave the two waiting states, handleKey
 * moves between the others and render draws the list under whichever dialog the state calls for.
 * cursor is an absolute index into the guild arrays, and scrollOffset is the first row of the
 * current page and stays a multiple of visibleRows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GuildJoinMenu {
    private GameCanvas2 canvas;
    private int rowHeight;
    private int visibleRows;
    private int listTop;
    private int footerHeight;
    private int cursor;
    private int scrollOffset;
    private byte state;

    public GuildJoinMenu(GameCanvas2 parent) {
        this.canvas = parent;
        // Rows are two pixels taller than the font, and the list starts one row below a 15-pixel
        // margin so the title fits in that row (see render).
        this.rowHeight = DrawUtil.getFont().getHeight() + 2;
        this.listTop = 15 + rowHeight;
        this.footerHeight = 28;
        // Rows that fit in a 153-pixel panel after the top area and a 28-pixel footer; with a
        // 12-pixel font, rowHeight is 14, listTop 29 and visibleRows (153 - 29 - 28) / 14 = 6.
        this.visibleRows = (153 - listTop - footerHeight) / rowHeight;
    }

    public final void open() {
        cursor = 0;
        scrollOffset = 0;
        // Cleared before the request so a list left from an earlier opening does not end the wait
        // at once.
        GuildData2.setGuildListReady(false);
        // Asks for the guild list; update stays in state 0 until GuildData2.isGuildListReady is set.
        PacketBuilder.send810A(GameState2.getInstance().roleId, GameCanvas2.getSelectedNpc(), (byte) 1);
        state = 0;
        DrawUtil.frameCount = 0;
    }

    public final void update() {
        if (state == 0) {
            if (GuildData2.isGuildListReady()) {
                // getGuildCount is used as the number of listed guilds; zero shows the no-guild
                // message and state 2 only allows leaving.
                if (GuildData2.getGuildCount() > 0) {
                    state = 1;
                } else {
                    UiPanel.showMessageBox("没有成立的帮派", (byte) 1);
                    state = 2;
                }
            }
        } else if (state == 4 && GuildData2.isJoinReplied()) {
            // Codes 0 to 6 each get their own text, 0 being the submitted-and-awaiting-leader
            // message; any other code gets the generic error text.
            byte code = GuildData2.getJoinResult();
            StringBuffer sb = new StringBuffer();
            if (code == 0) {
                sb.append("您的入帮申请已经提交，请等待帮主确认");
            } else if (code == 1) {
                sb.append("已有帮派");
            } else if (code == 2) {
                sb.append("要加入的帮派不存在");
            } else if (code == 3) {
                sb.append("帮派未建立");
            } else if (code == 4) {
                sb.append("已在帮派中");
            } else if (code == 5) {
                sb.append("该帮派帮主护法不在线或正忙");
            } else if (code == 6) {
                sb.append("帮派人数已满");
            } else {
                sb.append("意外错误");
            }
            UiPanel.showMessageBox(sb.toString(), (byte) 1);
            // State 5 returns to the list on the next accept or back key.
            state = 5;
        }
    }

    public final void handleKey(int key) {
        // Every key press asks for a repaint, even one that changes nothing.
        GameLoop.repaintNeeded = true;

        if (state == 1) {
            if (key == 5 || key == 21) {
                // Already belonging to a guild stops the request before any confirmation is shown.
                if (GuildData2.getGuildId() > 0) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("您已经是");
                    sb.append(GuildData2.getGuildName());
                    sb.append("帮派的会员了,请退出或解散帮派后再加入该帮派");
                    UiPanel.showMessageBox(sb.toString(), (byte) 1);
                    state = 5;
                    return;
                }
                StringBuffer sb = new StringBuffer();
                sb.append("若您曾经有申请建帮或声援帮派，则该操作将被覆盖。确定要申请加入该帮派？");
                UiPanel.showConfirm(sb.toString(), (byte) 1);
                state = 3;
                return;
            }

            if (key == 22) {
                canvas.clearScreen(20);
                canvas.enter(17);
                return;
            }

            if (key == 3) {
                // Codes 3 and 1 only move within the current page; at its edge they do nothing,
                // and paging is left to codes 0 and 2.
                if (cursor - scrollOffset > 0) {
                    cursor--;
                    return;
                }
            } else if (key == 1) {
                // The second test stops at the last guild on a partly filled final page.
                if (cursor - scrollOffset < visibleRows - 1 && cursor + 1 < GuildData2.getGuildCount()) {
                    cursor++;
                    return;
                }
            } else if (key == 0) {
                if (scrollOffset > 0) {
                    scrollOffset -= visibleRows;
                    cursor = scrollOffset;
                    return;
                }
                // On the first page, code 0 wraps to the last page when there is more than one:
                // with 14 guilds and 6 rows, (14 + 5) / 6 = 3 pages, so scrollOffset becomes (3 -
                // 1) * 6 = 12 and the cursor lands on that page's first row.
                if (visibleRows < GuildData2.getGuildCount()) {
                    scrollOffset = (GuildData2.getGuildCount() + visibleRows - 1) / visibleRows;
                    scrollOffset--;
                    scrollOffset *= visibleRows;
                    cursor = scrollOffset;
                    return;
                }
            } else if (key == 2) {
                if (scrollOffset + visibleRows < GuildData2.getGuildCount()) {
                    scrollOffset += visibleRows;
                    cursor = scrollOffset;
                    return;
                }
                // From the last page, code 2 wraps back to the first page.
                if (scrollOffset != 0) {
                    scrollOffset = 0;
                    cursor = scrollOffset;
                    return;
                }
            }
        } else if (state == 2) {
            if (key == 5 || key == 21 || key == 22) {
                canvas.clearScreen(20);
                canvas.enter(17);
                return;
            }
        } else if (state == 3) {
            if (key == 5 || key == 21) {
                // The reply flag is cleared before sending so update only reacts to the answer to
                // this request; the guild id is taken at the cursor's absolute index.
                GuildData2.setJoinReplied(false);
                PacketBuilder.send8104(GameState2.getInstance().roleId, GameCanvas2.getSelectedNpc(), GuildData2.getGuildIds()[cursor]);
                state = 4;
                DrawUtil.frameCount = 0;
                return;
            }
            if (key == 22) {
                state = 1;
            }
        } else if (state == 5) {
            if (key == 5 || key == 21 || key == 22) {
                state = 1;
            }
        }
    }

    public final void render(Graphics g) {
        if (state == 0) {
            UiPanel.drawWaitingScreen(g);
            return;
        }

        // Every state but 0 draws the function menu first so the list and dialogs appear over it.
        canvas.functionMenu.paint(g, true);

        if (state == 2) {
            UiPanel.drawMessageBox(g);
            return;
        }

        if (state == 1 || state == 3 || state == 4 || state == 5) {
            UiPanel.drawTopBanner(g);

            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            g.setFont(DrawUtil.getFont());
            g.setColor(16777215);
            // The title sits one row above listTop, in the space reserved by the constructor.
            g.drawString("成立帮派列表", 48, UiPanel.panelTop + listTop - rowHeight, Graphics.TOP | Graphics.LEFT);

            int remaining = GuildData2.getGuildCount() - scrollOffset;
            // Draws at most one page, stopping early on the final page when fewer guilds remain
            // than visibleRows.
            for (int i = 0; i < visibleRows && i < remaining; i++) {
                int y = UiPanel.panelTop + listTop + i * rowHeight;
                if (i + scrollOffset == cursor) {
                    g.setColor(9699257);
                } else {
                    g.setColor(16777215);
                }
                g.drawString(GuildData2.getGuildNames()[i + scrollOffset], 48, y, Graphics.TOP | Graphics.LEFT);
            }

            int navY = UiPanel.panelTop + 153 - 15 - 13;
            DrawHelper.drawLeftArrow(g, 70, navY);
            DrawHelper.drawRightArrow(g, 121, navY);
            // Page numbers are 1-based; with 14 guilds, 6 rows and scrollOffset 12, it shows page
            // 3 of 3.
            DrawHelper.drawPageIndicator(g, scrollOffset / visibleRows + 1, (GuildData2.getGuildCount() + visibleRows - 1) / visibleRows, 99, navY);

            // Dialogs are drawn last so they cover the list in states 3, 4 and 5.
            if (state == 3) {
                UiPanel.drawConfirm(g);
            } else if (state == 4) {
                UiPanel.drawWaitingScreen(g);
            } else if (state == 5) {
                UiPanel.drawMessageBox(g);
            }
        }
    }
}
