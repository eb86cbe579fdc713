/*
 * Shows a paged list of guilds loaded from the server and the details of one chosen guild. enter
 * sends the list request. update polls GuildData2 flags: from state 0 it moves to 1 (list) or 2
 * (empty message), and from state 4 (info pending) it moves to 5 (info text). onKey handles
 * selection and paging in state 1 and dismissal in states 2 and 5, while paint draws the matching
 * layout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RebirthListScreen {
    private GameCanvas2 host;
    private int rowHeight;
    private int maxRows;
    private int listTop;
    private int footerHeight;
    /**
     * Absolute index into the guild arrays. scrollOffset is the first visible row and is kept at a
     * multiple of maxRows.
     */
    private int selectedIndex;
    private int scrollOffset;
    /**
     * 0 = waiting for the list, 1 = list, 2 = empty message, 4 = waiting for info, 5 = info text.
     */
    private byte state;

    public RebirthListScreen(GameCanvas2 host) {
        this.host = host;
        // Computes the row height, a title row, and as many rows as fit in the 153-pixel panel
        // above the footer. For example, a 12-pixel font gives rowHeight 14, listTop 29 and
        // maxRows (153 - 29 - 28) / 14 = 6.
        rowHeight = DrawUtil.getFont().getHeight() + 2;
        listTop = 15 + rowHeight;
        footerHeight = 28;
        maxRows = (153 - listTop - footerHeight) / rowHeight;
    }

    public final void enter() {
        selectedIndex = 0;
        scrollOffset = 0;
        GuildData2.setGuildListReady(false);
        // Asks for the list. update waits for guildListReady before reading the guild count.
        PacketBuilder.send810A(GameState2.getInstance().roleId, GameCanvas2.getSelectedNpc(), (byte) 1);
        state = 0;
        DrawUtil.frameCount = 0;
    }

    public final void update() {
        if (state == 0) {
            if (GuildData2.isGuildListReady()) {
                if (GuildData2.getGuildCount() > 0) {
                    state = 1;
                } else {
                    UiPanel.showMessageBox("没有成立的帮派", (byte) 1);
                    state = 2;
                }
            }
        } else if (state == 4) {
            if (GuildData2.isInfoReady()) {
                byte code = GuildData2.getInfoResult();
                StringBuffer buffer = new StringBuffer();
                if (code == 0) {
                    // The detail text differs when the selected entry's guild id equals the
                    // player's own guild id.
                    short cost = GuildData2.getGuildIds()[selectedIndex];
                    String label = GuildData2.getGuildNames()[selectedIndex];
                    buffer = GuildData2.buildGuildInfo(cost == GuildData2.getGuildId(), label);
                } else if (code == 1) {
                    buffer.append("帮派不存在");
                } else {
                    buffer.append("意外错误");
                }
                // The text goes into a scrollable list sized 132 by 153, which state 5 draws and
                // scrolls.
                UiPanel.showList(buffer.toString(), 132, 153);
                state = 5;
            }
        }
    }

    public final void onKey(int key) {
        // Every key requests a repaint, whatever the state.
        GameLoop.repaintNeeded = true;
        if (state == 1) {
            if (key == 5 || key == 21) {
                GuildData2.setInfoReady(false);
                PacketBuilder.send8126(GameState2.getInstance().roleId, GameCanvas2.getSelectedNpc(),
                        GuildData2.getGuildIds()[selectedIndex]);
                state = 4;
                DrawUtil.frameCount = 0;
            } else if (key == 22) {
                host.clearScreen(25);
                host.enter(17);
            } else {
                if (key == 3) {
                    // Up and down stay inside the current page. Only keys 0 and 2 change the page.
                    if (selectedIndex - scrollOffset > 0) {
                        --selectedIndex;
                    }
                } else if (key == 1) {
                    // Down stops at the last row of the page or the last guild, whichever comes
                    // first.
                    if (selectedIndex - scrollOffset < maxRows - 1
                            & selectedIndex + 1 < GuildData2.getGuildCount()) {
                        ++selectedIndex;
                    }
                } else if (key == 0) {
                    // Left goes back one page. From the first page it wraps to the start of the
                    // last page. For example, with 20 guilds and maxRows 6: (20 + 5) / 6 = 4,
                    // minus 1 = 3, times 6 = 18.
                    if (scrollOffset > 0) {
                        scrollOffset -= maxRows;
                        selectedIndex = scrollOffset;
                    } else if (maxRows < GuildData2.getGuildCount()) {
                        scrollOffset = (GuildData2.getGuildCount() + maxRows - 1) / maxRows;
                        scrollOffset--;
                        scrollOffset *= maxRows;
                        selectedIndex = scrollOffset;
                    }
                } else if (key == 2) {
                    // Right advances a page while guilds remain beyond it. Otherwise it wraps to
                    // 0, and with a single page it does nothing.
                    if (scrollOffset + maxRows < GuildData2.getGuildCount()) {
                        scrollOffset += maxRows;
                        selectedIndex = scrollOffset;
                    } else if (scrollOffset != 0) {
                        scrollOffset = 0;
                        selectedIndex = scrollOffset;
                    }
                }
            }
        } else if (state == 2) {
            if (key == 5 || key == 21 || key == 22) {
                host.clearScreen(20);
                host.enter(17);
            }
        } else if (state == 5) {
            if (key == 5 || key == 21 || key == 22) {
                state = 1;
            } else if (key == 3) {
                UiPanel.scrollListUp();
            } else if (key == 1) {
                UiPanel.scrollListDown();
            }
        }
    }

    public final void paint(Graphics g) {
        if (state == 0) {
            UiPanel.drawWaitingScreen(g);
        } else {
            host.functionMenu.paint(g, true);
            if (state == 2) {
                UiPanel.drawMessageBox(g);
            } else if (state == 1 || state == 4) {
                UiPanel.drawTopBanner(g);
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                g.setFont(DrawUtil.getFont());
                g.setColor(16777215);
                g.drawString("成立帮派列表", 48, UiPanel.panelTop + listTop - rowHeight, Graphics.TOP | Graphics.LEFT);
                // On the last page fewer than maxRows rows may remain, and the loop stops at
                // whichever limit comes first.
                int remaining = GuildData2.getGuildCount() - scrollOffset;
                for (int row = 0; row < maxRows & row < remaining; ++row) {
                    int y = UiPanel.panelTop + listTop + row * rowHeight;
                    if (row + scrollOffset == selectedIndex) {
                        g.setColor(9699257);
                    } else {
                        g.setColor(16777215);
                    }
                    g.drawString(
                            GuildData2.getGuildNames()[row + scrollOffset],
                            48, y, Graphics.TOP | Graphics.LEFT);
                }
                int footerY = UiPanel.panelTop + 153 - 15 - 13;
                DrawHelper.drawLeftArrow(g, 70, footerY);
                DrawHelper.drawRightArrow(g, 121, footerY);
                // Shows the page as offset / maxRows + 1 out of the rounded-up page count. For
                // example, offset 18 with 20 guilds shows 4 of 4.
                DrawHelper.drawPageIndicator(g, scrollOffset / maxRows + 1,
                        (GuildData2.getGuildCount() + maxRows - 1) / maxRows, 99, footerY);
                if (state == 4) {
                    UiPanel.drawWaitingScreen(g);
                }
            } else if (state == 5) {
                UiPanel.drawTopBanner(g);
                UiPanel.drawListWhite(g, 33, UiPanel.panelTop, 132, 153);
            }
        }
    }
}
