package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Chat room (screen 7): the wrapped lines of ChatLog on the whole screen, filtered by channel. The
 * cursor selects one message at a time; while it is on the newest message, new messages move it
 * along. Up and down move between messages, left and right change the channel filter, select
 * opens the chat form on that channel, key 1 answers the selected sender privately, and back
 * returns to the screen recorded in ScreenManager's chatOpener (4 the channel list, 6 the chat
 * form).
 */
public final class MapScreen {
    private static final int MARGIN = 12;
    /**
     * Wrap width of the chat lines, read by ChatLog when it builds them.
     */
    public static int lineWidth = ScreenSize.width - 2 * MARGIN - 6;
    private ScreenManager screen;
    private int lastId;
    private int selectedId;
    private int topLine;
    /**
     * With a height of 320 and a line height of 16: (320 - 12 - 32 - 20 - 12) / 16 = 15 lines.
     */
    private int visibleLines;
    private int lineHeight;
    /**
     * Entry of ChannelNames shown (0 every channel). Static, so the room opens on the channel it
     * showed last unless the channel list picks another.
     */
    private static int filterIndex;

    public MapScreen(ScreenManager screenManager) {
        this.screen = screenManager;
        this.lineHeight = DrawUtil.getFont().getHeight() + 2;
        // Room for the title line above and the tip and soft keys below.
        this.visibleLines = (ScreenSize.height - MARGIN - 2 * this.lineHeight - 20 - MARGIN) / this.lineHeight;
    }

    public static void setFilter(int index) {
        filterIndex = index;
    }

    public final void open() {
        rebuild();
    }

    private void rebuild() {
        // The filter must be set before the lines are cleared and built, or the lines would come
        // from the old channel.
        ChatLog.setFilterChannel(ChannelNames.channelIds[filterIndex]);
        ChatLog.clearLines();
        // Builds from the start. The id returned is kept, and update passes it back so only newer
        // messages are added.
        this.lastId = ChatLog.buildLines(-1);
        selectLast();
    }

    /**
     * Selects the newest message and scrolls so that its last line is the bottom line.
     */
    private void selectLast() {
        int count = ChatLog.lineCount();
        if (count == 0) {
            // -1 means nothing is selected; locate then returns -1 and the keys that need a
            // message do nothing.
            this.selectedId = -1;
            this.topLine = 0;
            return;
        }
        this.selectedId = ChatLog.getLineId(count - 1);
        this.topLine = count - this.visibleLines;
        if (this.topLine < 0) {
            this.topLine = 0;
        }
    }

    /**
     * First line of the message with this id, or -1 when its lines are gone.
     */
    private static int locate(int id) {
        for (int i = 0; i < ChatLog.lineCount(); i++) {
            if (ChatLog.getLineId(i) == id) {
                return i;
            }
        }
        return -1;
    }

    public final void update() {
        GameLoop.repaintNeeded = true;
        int count = ChatLog.lineCount();
        // Decided before building, because the new lines change which line is last.
        boolean following = count == 0 || this.selectedId == ChatLog.getLineId(count - 1);
        int id = ChatLog.buildLines(this.lastId);
        // No new message: the selection and scroll stay as they are.
        if (id == this.lastId) {
            return;
        }
        this.lastId = id;
        if (following) {
            selectLast();
            return;
        }
        // Old lines may have been dropped from the front; keep the selected message in view.
        int start = locate(this.selectedId);
        if (start == -1) {
            // The selected message has been dropped; select the oldest line left.
            start = 0;
            this.selectedId = ChatLog.getLineId(0);
        }
        if (this.topLine > start) {
            this.topLine = start;
        }
    }

    public final void handleKey(int key) {
        int start = locate(this.selectedId);
        if (key == 3) {
            // This excludes both -1 (no selection) and the first line.
            if (start > 0) {
                // The previous message's first line; the view only scrolls up, and only when that
                // line is above it.
                start = ChatLog.prevGroupStart(start);
                this.selectedId = ChatLog.getLineId(start);
                if (this.topLine > start) {
                    this.topLine = start;
                }
            }
        } else if (key == 1) {
            if (start != -1 && (start = ChatLog.nextGroupStart(start)) != -1) {
                this.selectedId = ChatLog.getLineId(start);
                // The last line of the newly selected message, so that all of it comes into view.
                int end = start + ChatLog.countLines(this.selectedId) - 1;
                if (end >= this.topLine + this.visibleLines) {
                    this.topLine = end - this.visibleLines + 1;
                }
            }
        } else if (key == 0) {
            // Adding length - 1 instead of subtracting 1 keeps the index non-negative: from 0 it
            // wraps to the last channel.
            filterIndex = (filterIndex + ChannelNames.channelIds.length - 1) % ChannelNames.channelIds.length;
            rebuild();
        } else if (key == 2) {
            filterIndex = (filterIndex + 1) % ChannelNames.channelIds.length;
            rebuild();
        } else if (key == 5 || key == 21) {
            // Filter 0 shows every channel, so the form keeps whatever channel it had.
            if (filterIndex > 0) {
                ChatForm.setChannel(ChannelNames.channelIds[filterIndex]);
            }
            openChatForm();
        } else if (key == 6) {
            // Only another player's message can be answered.
            if (start != -1 && ChatLog.getLineSenderId(start) != GameState2.getInstance().roleId) {
                ChatForm.setRecipient(ChatLog.getLineSender(start));
                ChatForm.setChannel(5);
                openChatForm();
            }
        } else if (key == 22) {
            int back = ScreenManager.getChatOpener();
            this.screen.clearScreen(7);
            if (back == 6) {
                // The chat form takes the display from the canvas.
                GameLoop.repaintNeeded = false;
            }
            // Any other opener goes back to scene 1.
            if (back == 4 || back == 6) {
                this.screen.setScreen(back);
            } else {
                GameController.setScene(1);
            }
        }
    }

    private void openChatForm() {
        GameLoop.repaintNeeded = false;
        // Recorded so that backing out of the form returns to this room.
        ScreenManager.setChatOpener(7);
        this.screen.clearScreen(7);
        this.screen.setScreen(6);
    }

    public final void paint(Graphics g) {
        int width = ScreenSize.width;
        int height = ScreenSize.height;
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        // The frame stops 20 pixels above the margin, which leaves room for the soft keys.
        UiPanel.drawFrame(g, MARGIN - 4, MARGIN - 4, width - 2 * MARGIN + 8, height - 2 * MARGIN - 20 + 8);
        g.setFont(DrawUtil.getFont());
        g.setColor(16777215);
        g.drawString(new StringBuffer("聊天室-").append(ChannelNames.names[filterIndex]).toString(), width >> 1, MARGIN, Graphics.TOP | Graphics.HCENTER);
        int top = MARGIN + this.lineHeight + 2;
        int count = ChatLog.lineCount();
        // Stops at the visible line count or at the last line, whichever comes first.
        for (int i = 0; i < this.visibleLines & i + this.topLine < count; i++) {
            int index = i + this.topLine;
            // Compared by id, so every wrapped line of the selected message is highlighted.
            if (ChatLog.getLineId(index) == this.selectedId) {
                g.setColor(9699257);
            } else {
                g.setColor(16777215);
            }
            UiPanel.drawColorText(g, MARGIN, top + i * this.lineHeight, ChatLog.getLineText(index));
        }
        if (this.topLine > 0) {
            DrawHelper.drawUpArrow(g, width - MARGIN - 3, top - 7);
        }
        if (this.topLine + this.visibleLines < count) {
            DrawHelper.drawDownArrow(g, width - MARGIN - 3, top + this.visibleLines * this.lineHeight - 5);
        }
        UiPanel.drawTip(g, "左右键频道,1键密语", width >> 1, height - MARGIN - 20 - this.lineHeight);
        UiPanel.drawFooterButtons(g);
    }
}
