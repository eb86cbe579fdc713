package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Chat channel list (screen 4, 聊天 in the user menu). Select opens the chat form on the chosen
 * channel, key 1 switches receiving that channel on or off at the server, key 3 opens the chat
 * room showing that channel. mode 0 browses, 1 shows a message box.
 */
public final class ChannelNames {
    /**
     * Entry 0 is no channel: it names the chat room view of every channel. Entries 1 to 6 are the
     * channels in the order ChatForm lists them; channelIds holds the channel id of each entry.
     */
    public static final String[] names = {"全部", "密语", "队伍", "区域", "帮派", "种族", "世界"};
    /**
     * The -1 of entry 0 is never used as an index into closed: selected stays between 1 and 6, and
     * draw starts at entry 1.
     */
    public static final byte[] channelIds = {-1, 5, 3, 2, 4, 1, 0};
    /**
     * Indexed by channel id. Every channel is received until it is switched off here; the setting
     * lasts until the client exits.
     */
    private static boolean[] closed = new boolean[6];
    private ScreenManager screen;
    private int selected;
    private byte mode;

    public ChannelNames(ScreenManager screenManager) {
        this.screen = screenManager;
        this.selected = 1;
    }

    public final void open() {
        this.mode = 0;
    }

    /**
     * Nothing is awaited here: a channel switch shows its new state at once.
     */
    public static void update() {
        GameLoop.repaintNeeded = true;
    }

    public final void handleKey(int key) {
        if (this.mode == 1) {
            if (key == 5 || key == 21 || key == 22) {
                this.mode = 0;
            }
            return;
        }
        byte channel = channelIds[this.selected];
        if (key == 5 || key == 21) {
            // Chat form on this channel; the form itself returns to the map.
            GameLoop.repaintNeeded = false;
            ScreenManager.setChatOpener(4);
            ChatForm.setChannel(channel);
            this.screen.clearScreen(4);
            this.screen.setScreen(6);
        } else if (key == 6) {
            // The switch is toggled before sending; the flag is 0 to switch the channel off and 1
            // to switch it on.
            closed[channel] = !closed[channel];
            PacketBuilder.send1303(GameState2.getInstance().roleId, channel, (byte) (closed[channel] ? 0 : 1));
            UiPanel.showMessageBox(new StringBuffer(names[this.selected]).append(closed[channel] ? "频道已关闭" : "频道已打开").toString(), (byte) 1);
            // In mode 1 only keys 5, 21 and 22 close the box, and other keys are ignored.
            this.mode = 1;
        } else if (key == 8) {
            // This passes the list entry, not the channel id.
            MapScreen.setFilter(this.selected);
            ScreenManager.setChatOpener(4);
            this.screen.clearScreen(4);
            this.screen.setScreen(7);
        } else if (key == 22) {
            this.screen.clearScreen(4);
            this.screen.setScreen(0);
        } else if (key == 3) {
            // The cursor does not wrap: it stops at entry 1 and at the last entry.
            if (this.selected > 1) {
                this.selected--;
            }
        } else if (key == 1) {
            if (this.selected < names.length - 1) {
                this.selected++;
            }
        }
    }

    public final void draw(Graphics graphics) {
        UiPanel.drawTopBanner(graphics);
        this.screen.userMenu.paint(graphics, true);
        String[] rows = new String[names.length - 1];
        for (int i = 1; i < names.length; i++) {
            rows[i - 1] = new StringBuffer(names[i]).append(closed[channelIds[i]] ? "(关)" : "(开)").toString();
        }
        // The rows leave out entry 0, so the cursor row is selected - 1.
        UiPanel.drawSelectList(graphics, rows, this.selected - 1, 0, 33);
        UiPanel.drawTip(graphics, "1键开关,3键聊天室", 99, UiPanel.panelTop + 153 - 15 - UiPanel.getLineHeight());
        if (this.mode == 1) {
            UiPanel.drawMessageBox(graphics);
        }
        UiPanel.drawFooterButtons(graphics);
    }
}
