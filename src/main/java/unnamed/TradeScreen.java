/*
 * Runs the quest log as a state machine keyed on mode. update() sends the list request (0x2401)
 * and polls BattleInfo until the list is ready, then buildRows() turns the quest names into rows.
 * Selecting a row sends 0x2403 and waits for the quest text; abandoning sends 0x2405 and removes
 * the quest locally at once. The selected index itemPosition is used both as the cursor and as the
 * quest index in every request, and paint() shows a waiting screen in the three request modes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Quest log (任务记录, screen 9): the player's current quests. mode 5 requests the list, 3 waits
 * for it, 0 browses, 6 waits for the selected quest's detail, 1 shows the detail, 4 asks before
 * abandoning, 2 shows a message box.
 */
public final class TradeScreen {
    private ScreenManager screen;
    private int pageRows;
    /**
     * Index of the first row on the current page; every assignment leaves it at 0 or a multiple of
     * pageRows.
     */
    private int pageTop;
    private int itemPosition;
    private String[] rows;
    private byte mode;

    public TradeScreen(ScreenManager screenManager) {
        this.screen = screenManager;
        // One row is kept free under the list for the key tip.
        this.pageRows = UiPanel.getMaxVisibleRows() - 1;
    }

    public final void open() {
        // A fresh open starts on the first page; mode 5 makes the next update() send the list
        // request.
        this.pageTop = 0;
        this.itemPosition = 0;
        this.mode = 5;
    }

    /**
     * Entered again (switchScreen): the list is asked for anew, keeping the cursor where it can.
     */
    public final void refresh() {
        // pageTop and itemPosition are kept here; buildRows() pulls them back if the new list is
        // shorter.
        this.mode = 5;
    }

    public final void update() {
        if (this.mode == 5) {
            // The ready flag is cleared before the request, so a flag left from an earlier reply
            // cannot end the wait at once.
            BattleInfo.setQuestListReady(false);
            DrawUtil.frameCount = 0;
            PacketBuilder.send2401(GameState2.getInstance().roleId);
            this.mode = 3;
        } else if (this.mode == 3) {
            if (BattleInfo.isQuestListReady()) {
                buildRows();
                this.mode = 0;
            }
        } else if (this.mode == 6) {
            if (BattleInfo.isQuestTextReady()) {
                // The detail is titled with the row text, so a completed quest keeps its (完成) mark
                // there.
                UiPanel.showText(this.rows[this.itemPosition], BattleInfo.buildKillSummary(), 132, 153);
                this.mode = 1;
            }
        }
    }

    /**
     * Row texts for the list; a quest whose entry is marked ready (level 1) is shown as completed.
     * Keeps the cursor inside a list that has shrunk.
     */
    private void buildRows() {
        byte count = BattleInfo.getQuestCount();
        this.rows = BattleInfo.getQuestNames();
        for (byte i = 0; i < count; i++) {
            if (BattleInfo.isQuestDone(i)) {
                this.rows[i] = new StringBuffer(this.rows[i]).append("(完成)").toString();
            }
        }
        if (count == 0) {
            UiPanel.showText("", "当前没有任务", 132, 153);
            this.itemPosition = 0;
            this.pageTop = 0;
            return;
        }
        // A shrunken list moves the cursor to its last row: for example, 3 quests with the cursor
        // on 3 puts it on 2.
        if (this.itemPosition >= count) {
            this.itemPosition = count - 1;
        }
        if (this.pageTop > this.itemPosition) {
            // For example, with pageRows 5 and the cursor now on 7 while pageTop is 10, the page
            // moves to 5, the one that holds the cursor.
            this.pageTop = this.itemPosition / this.pageRows * this.pageRows;
        }
    }

    public final void handleKey(int key) {
        if (this.mode == 0) {
            handleListKey(key);
        } else if (this.mode == 1) {
            if (key == 5 || key == 21 || key == 22) {
                this.mode = 0;
            } else if (key == 3) {
                UiPanel.scrollTextUp();
            } else if (key == 1) {
                UiPanel.scrollTextDown();
            }
        } else if (this.mode == 2) {
            if (UiPanel.handleKey(key)) {
                this.mode = 0;
            }
        } else if (this.mode == 4) {
            if (key == 5 || key == 21) {
                // The quest leaves the list at once; the server's acknowledgement carries nothing
                // to wait for.
                PacketBuilder.send2405(GameState2.getInstance().roleId, BattleInfo.getQuestId((byte) this.itemPosition));
                // The rows are rebuilt right away, so removing the last quest moves the cursor
                // back onto a row that still exists.
                BattleInfo.removeQuest((byte) this.itemPosition);
                buildRows();
                UiPanel.showMessageBox("任务已放弃", (byte) 1);
                this.mode = 2;
            } else if (key == 22) {
                this.mode = 0;
            }
        }
    }

    private void handleListKey(int key) {
        int count = BattleInfo.getQuestCount();
        // Back works even on an empty list; it drops the rows and returns to screen 1.
        if (key == 22) {
            this.rows = null;
            this.screen.clearScreen(9);
            this.screen.switchScreen(1);
        } else if (count == 0) {
            return;
        } else if (key == 5 || key == 21) {
            BattleInfo.setQuestTextReady(false);
            DrawUtil.frameCount = 0;
            PacketBuilder.send2403(GameState2.getInstance().roleId, BattleInfo.getQuestId((byte) this.itemPosition));
            this.mode = 6;
        } else if (key == 6) {
            UiPanel.showConfirm(new StringBuffer("确定放弃任务").append(BattleInfo.getQuestName((byte) this.itemPosition)).append("吗？").toString(), (byte) 1);
            this.mode = 4;
        } else if (key == 3) {
            // Up and down stay on the page; left and right turn it, wrapping at either end.
            if (this.itemPosition > this.pageTop) {
                this.itemPosition--;
            }
        } else if (key == 1) {
            // Down stops at the page's last row and at the list's end: with pageRows 5, pageTop 5
            // and 8 quests, it stops on 7.
            if (this.itemPosition - this.pageTop < this.pageRows - 1 && this.itemPosition + 1 < count) {
                this.itemPosition++;
            }
        } else if (key == 0) {
            if (this.pageTop > 0) {
                this.pageTop -= this.pageRows;
            } else {
                // Wrapping from the first page jumps to the last one: 12 quests with pageRows 5
                // gives 11 / 5 * 5 = 10.
                this.pageTop = (count - 1) / this.pageRows * this.pageRows;
            }
            this.itemPosition = this.pageTop;
        } else if (key == 2) {
            // With pageTop 10, pageRows 5 and 12 quests, 15 is not below 12, so the page wraps to
            // 0.
            if (this.pageTop + this.pageRows < count) {
                this.pageTop += this.pageRows;
            } else {
                this.pageTop = 0;
            }
            this.itemPosition = this.pageTop;
        }
    }

    public final void paint(Graphics g) {
        // The three request modes show only the waiting screen until their reply arrives.
        if (this.mode == 5 || this.mode == 3 || this.mode == 6) {
            UiPanel.drawWaitingScreen(g);
            return;
        }
        UiPanel.drawTopBanner(g);
        this.screen.roleMenu.paint(g, true);
        if (this.mode == 1) {
            UiPanel.drawTextPanel(g, false, 33, UiPanel.panelTop, 132, 153);
        } else {
            paintList(g);
            if (this.mode == 2) {
                UiPanel.drawMessageBox(g);
            } else if (this.mode == 4) {
                UiPanel.drawConfirm(g);
            }
        }
        UiPanel.drawFooterButtons(g);
    }

    private void paintList(Graphics g) {
        int count = BattleInfo.getQuestCount();
        if (count == 0) {
            // With no quests this draws the panel that buildRows() filled with 当前没有任务, one line
            // higher.
            UiPanel.drawTextPanel(g, false, 33, UiPanel.panelTop - UiPanel.getLineHeight(), 132, 153);
            return;
        }
        // The page's end is clamped to the list: pageTop 10 with pageRows 5 and 12 quests draws
        // rows 10 and 11.
        int end = this.pageTop + this.pageRows;
        UiPanel.drawSelectListRange(g, this.rows, this.itemPosition, this.pageTop, 33, end < count ? end : count);
        UiPanel.drawPageArrows(g, 33, UiPanel.panelTop, 15, count, this.pageTop, this.pageRows, UiPanel.getLineHeight());
        UiPanel.drawTip(g, "1键放弃", 99, UiPanel.panelTop + 153 - 15 - UiPanel.getLineHeight());
    }
}
