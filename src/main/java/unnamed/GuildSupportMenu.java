package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Guild support menu - 帮派声援.
 * Displays pending guilds that can be supported,
 * allows the player to send support to a guild.
 */
public final class GuildSupportMenu {
    /** Reference to main canvas for view management */
    private GameCanvas2 screen;
    
    /** Row height of the guild list */
    private int rowHeight;
    
    /** Number of rows visible at once in the list */
    private int visibleRows;
    
    /** Starting row for the list content */
    private int listTop;
    
    /** Bottom margin reserved for footer */
    private int bottomMargin;
    
    /** Index of the selected guild */
    private int selectedIndex;
    
    /** Scroll offset for paging */
    private int scrollOffset;

    /** Current state: 0=loading, 4=sending, 1=list, 2=error dialog, 3=confirm, 5=result message */
    private byte state;

    /**
     * Constructor.
     * Initializes layout measurements for the list.
     */
    public GuildSupportMenu(GameCanvas2 screen) {
    	this.screen = screen;
        // Measure row height from the font
        rowHeight = DrawUtil.getFont().getHeight() + 2;
        
        // Calculate visible rows count
        listTop = 15 + rowHeight;
        bottomMargin = 28;
        // 153 is the panel height. For example, with a 12-pixel font: rowHeight 14, listTop 29,
        // (153 - 29 - 28) / 14 = 6 rows.
        visibleRows = (153 - listTop - bottomMargin) / rowHeight;
    }

    /**
     * Resets the menu to initial state.
     * Clears state and requests guild data from server.
     */
    public final void reset() {
        selectedIndex = 0;
        scrollOffset = 0;
        // The flag is cleared before the request so that update() only sees data from this
        // request.
        GuildData2.setGuildListReady(false);
        PacketBuilder.send810A(GameState2.getInstance().roleId,GameCanvas2.getSelectedNpc(), (byte)0);
        state = 0;
        DrawUtil.frameCount = 0;
    }

    /**
     * Called every frame to check for data ready state.
     */
    public final void update() {
        switch (state) {
            case 0:
                if (GuildData2.isGuildListReady()) {
                    // getGuildCount is the number of guilds; zero shows a message and then closes
                    // the menu.
                    if (GuildData2.getGuildCount() > 0) {
                        state = 1;
                    } else {
                    	UiPanel.showMessageBox("没有需要声援的帮派", (byte)1);
                    	state = 2;
                    }
                }
                break;

            case 4:
                if (GuildData2.isSupportReady()) {
                    byte result = GuildData2.getSupportResult();
                    StringBuffer message = new StringBuffer();
                    if (result == 0) {
                        message.append("声援帮派成功");
                    } else if (result == 1) {
                        message.append("已有帮派");
                    } else if (result == 2) {
                        message.append("要声援的帮派不存在");
                    } else if (result == 3) {
                        message.append("已经声援过此帮派");
                    } else if (result == 4) {
                        message.append("帮派已建立");
                    } else if (result == 5) {
                        message.append("已经声援过其它帮派");
                    } else {
                        message.append("意外错误");
                    }
                    UiPanel.showMessageBox(message.toString(), (byte)1);
                    state = 5;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Key handling.
     */
    public final void onKey(int key) {
    	GameLoop.repaintNeeded = true;
        switch (state) {
            case 1:
                // Normal navigation state
                if (key == 5) {
                    // [Select/OK] - confirm support
                    StringBuffer message = new StringBuffer();
                    message.append("帮派正式成立后，您会成为帮派会员。若您曾经有申请建帮或声援帮派，则该操作将被覆盖。确定要声援帮派?");
                    UiPanel.showConfirm(message.toString(), (byte)1);
                    state = 3;
                } else if (key == 21) {
                	// confirm support
                    StringBuffer message = new StringBuffer();
                    message.append("帮派正式成立后，您会成为帮派会员。若您曾经有申请建帮或声援帮派，则该操作将被覆盖。确定要声援帮派?");
                    UiPanel.showConfirm(message.toString(), (byte)1);
                    state = 3;
                } else if (key == 22) {
                	// close
                	screen.clearScreen(19);
    				screen.enter(17);
                } else if (key == 3) {
                    // move selection up
                    int idx = selectedIndex - scrollOffset;
                    // Selection moves only within the visible page; it does not scroll to the
                    // previous page.
                    if (idx > 0) {
                        selectedIndex--;
                    }
                } else if (key == 1) {
                    // move selection down
                	int curRow = selectedIndex - scrollOffset;
                    // The & operator evaluates both sides; the row must stay on the page and
                    // within the list.
                    boolean onPage = curRow < visibleRows - 1;
                    int total = GuildData2.getGuildCount();
                    boolean inList = (selectedIndex + 1) < total;
                    if (onPage & inList) {
                    	selectedIndex++;
                    }
                } else if (key == 0) {
                    // previous page
                    if (scrollOffset > 0) {
                        // Goes back one page. For example, with 6 rows and 14 guilds, moving back
                        // from offset 0 wraps to the last page: (14 + 5) / 6 = 3 pages, so offset
                        // (3 - 1) * 6 = 12.
                        scrollOffset -= visibleRows;
                        selectedIndex = scrollOffset;
                    } else if (visibleRows < GuildData2.getGuildCount()) {
                        // Jump to end
                        scrollOffset = (GuildData2.getGuildCount() + visibleRows - 1) / visibleRows;
                        scrollOffset -= 1;
                        scrollOffset = scrollOffset * visibleRows;
                        selectedIndex = scrollOffset;
                    }
                } else if (key == 2) {
                    // next page
                    if (scrollOffset + visibleRows < GuildData2.getGuildCount()) {
                        scrollOffset += visibleRows;
                        selectedIndex = scrollOffset;
                    } else if (scrollOffset != 0) {
                        scrollOffset = 0;
                        selectedIndex = scrollOffset;
                    }
                }
                break;

            case 2:
                // Error dialog - close
                if (key == 5 || key == 21 || key == 22) {
                	screen.clearScreen(19);
    				screen.enter(17);
                }
                break;

            case 3:
                // Confirm dialog
                if (key == 5 || key == 21) {
                    // send support packet
                	GuildData2.setSupportReady(false);
                	PacketBuilder.send8102(GameState2.getInstance().roleId,
                			GameCanvas2.getSelectedNpc(), 
                			GuildData2.getGuildIds()[selectedIndex]);
                    state = 4;
                    DrawUtil.frameCount = 0;
                } else if (key == 22) {
                    // cancel
                    state = 1;
                }
                break;

            case 5:
                // Result message - close
                if (key == 5 || key == 21 || key == 22) {
                    // After the result the menu goes back to the list; the list itself is not
                    // requested again.
                    state = 1;
                }
                break;

            default:
                // Loading state (0) or sending state (4) - no user input
                break;
        }
    }

    /**
     * Paint the guild support menu.
     */
    public final void paint(Graphics g) {
        if (state == 0) {
            // Loading
            UiPanel.drawWaitingScreen(g);
            return;
        }

        // Always draw background screen
        screen.functionMenu.paint(g, true);

        // Draw error dialog if state == 2
        if (state == 2) {
        	UiPanel.drawMessageBox(g);
            return;
        }

        // Clip to canvas bounds
        if (state == 1 || state == 3 || state == 4 || state == 5) {
        	UiPanel.drawTopBanner(g);
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

            // Draw header: 待声援帮派 (white)
            g.setFont(DrawUtil.getFont());
            g.setColor(0xFFFFFF);
            int headerY = UiPanel.panelTop + listTop - rowHeight;
            g.drawString("待声援帮派", 48, headerY, Graphics.TOP | Graphics.LEFT);

            // Draw list rows
            int remainingRows = GuildData2.getGuildCount() - scrollOffset;
            for (int i = 0; i < visibleRows; i++) {
            	// onPage is always true inside the loop; only remainingRows limits how many rows are
            	// drawn.
            	boolean onPage = i < visibleRows;
                boolean inList = i < remainingRows;
                if (!(onPage & inList)) break;
                
                int itemY = UiPanel.panelTop +listTop + i * rowHeight;
                
                // Highlight the selected row
                if (i + scrollOffset == selectedIndex) {
                	g.setColor(0x93FFB9);
                } else {
                	g.setColor(0xFFFFFF);
                }
                
                // Draw guild name
                g.drawString(GuildData2.getGuildNames()[i+scrollOffset], 48, itemY, Graphics.TOP | Graphics.LEFT);
            }

            // Draw footer buttons
            int footerY = UiPanel.panelTop + 153 - 15 - 13;
            DrawHelper.drawLeftArrow(g, 70, footerY);
            DrawHelper.drawRightArrow(g, 121, footerY);
            
            // Draw page navigation
            int curPage = scrollOffset / visibleRows + 1;
            // Rounds up. For example, 14 guilds with 6 rows give 3 pages.
            int totalPages = (GuildData2.getGuildCount() + visibleRows - 1) / visibleRows;
            DrawHelper.drawPageIndicator(g, curPage, totalPages, 99, footerY);

            if (state == 3) {
                // Draw confirm dialog on top
            	UiPanel.drawConfirm(g);
            } else if (state == 4) {
            	UiPanel.drawWaitingScreen(g);
            } else if (state == 5) {
            	UiPanel.drawMessageBox(g);
            }
        }
    }
}
