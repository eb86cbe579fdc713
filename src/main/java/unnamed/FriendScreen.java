package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The 属性 page of the guild submenu (screen 23): the own guild's level, members, officers,
 * popularity and reserves. State 0 waits for the guild info reply, state 1 shows it as a list.
 */
public final class FriendScreen {
    private ScreenManager host;
    private byte state;

    public FriendScreen(ScreenManager host) {
        this.host = host;
    }

    /**
     * The ready flag is cleared before the request so update() waits for the new reply.
     */
    public final void open() {
        this.state = 0;
        // The frame counter restarts, so the waiting screen begins from its first frame.
        DrawUtil.frameCount = 0;
        GuildData2.setInfoReady(false);
        PacketBuilder.send2A26(GameState2.getInstance().roleId);
    }

    /**
     * Result 0 carries the info. It is the player's own guild, so the reserves are shown.
     */
    public final void update() {
        if (this.state == 0 && GuildData2.isInfoReady()) {
            byte code = GuildData2.getInfoResult();
            StringBuffer buffer = new StringBuffer();
            // 0 means the info follows, 1 means the guild does not exist, and any other code gets
            // a generic error text.
            if (code == 0) {
                buffer = GuildData2.buildGuildInfo(true, GuildData2.getGuildName());
            } else if (code == 1) {
                buffer.append("帮派不存在");
            } else {
                buffer.append("意外错误");
            }
            // This size matches the drawListWhite call in paint, so the text is laid out for the
            // box that is drawn.
            UiPanel.showList(buffer.toString(), 132, 153);
            this.state = 1;
        }
    }

    public final void handleKey(int key) {
        // Keys are ignored while the reply is still awaited.
        if (this.state == 1) {
            // Confirm and back both return to the guild submenu.
            if (key == 5 || key == 21 || key == 22) {
                // This releases this screen's own id (23) before showing the submenu (22).
                this.host.clearScreen(23);
                this.host.setScreen(22);
            } else if (key == 3) {
                UiPanel.scrollListUp();
            } else if (key == 1) {
                UiPanel.scrollListDown();
            }
        }
    }

    public final void paint(Graphics g) {
        // Until the reply arrives, only the waiting screen is drawn.
        if (this.state == 0) {
            UiPanel.drawWaitingScreen(g);
            return;
        }
        UiPanel.drawTopBanner(g);
        this.host.guildMenu.paint(g, true);
        UiPanel.drawListWhite(g, 33, UiPanel.panelTop, 132, 153);
        UiPanel.drawFooterButtons(g);
    }
}
