/*
 * Shows the role's talent breakdown as a scrolling text list. reset() clears the talent ready flag
 * and sends a request, leaving state 0, where paint() draws the waiting screen. showStats() must
 * be called until BattleInfo reports the reply; it then builds the text once, hands it to the list
 * panel and enters state 1. In state 1, keys scroll the list or leave for screen 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PetStatsScreen {
    private ScreenManager canvas;
    private byte state;

    public PetStatsScreen(ScreenManager canvas) {
        this.canvas = canvas;
    }

    public final void reset() {
        this.state = 0;
        DrawUtil.frameCount = 0;
        BattleInfo.setTalentReady(false);
        PacketBuilder.send1526(GameState2.getInstance().roleId);
    }

    /**
     * Array order: 0 level, 1 refine, 2 quality, 3 pet, 4 guild, 5 total. buildStatsText() prints
     * index 5 first.
     */
    private static short[] getRoleStats() {
        short[] stats = new short[6];
        stats[0] = BattleInfo.getTalentFromLevel();
        stats[1] = BattleInfo.getTalentFromRefine();
        stats[2] = BattleInfo.getTalentFromQuality();
        stats[3] = BattleInfo.getTalentFromPet();
        stats[4] = BattleInfo.getTalentFromGuild();
        stats[5] = BattleInfo.getTalentTotal();
        return stats;
    }

    /**
     * Each of the six entries is a label, then its value, then the /m marker. The total comes
     * first, followed by indices 0 to 4 in order.
     */
    private String buildStatsText() {
        StringBuffer buffer = new StringBuffer("");
        short[] stats = getRoleStats();
        buffer.append("\u89d2\u8272\u795e\u8d4b\uff1a");
        buffer.append(stats[5]);
        buffer.append("/m");
        buffer.append("\u7ea7\u522b\u83b7\u5f97+");
        buffer.append(stats[0]);
        buffer.append("/m");
        buffer.append("\u7cbe\u70bc\u6700\u5c0f+");
        buffer.append(stats[1]);
        buffer.append("/m");
        buffer.append("\u88c5\u5907\u54c1\u8d28+");
        buffer.append(stats[2]);
        buffer.append("/m");
        buffer.append("\u5ba0\u7269\u83b7\u5f97+");
        buffer.append(stats[3]);
        buffer.append("/m");
        buffer.append("\u5e2e\u4f1a\u5934\u8854+");
        buffer.append(stats[4]);
        buffer.append("/m");
        return buffer.toString();
    }

    public final void showStats() {
        // The state check makes the text build only once, even if the ready flag stays set.
        if (this.state == 0 && BattleInfo.isTalentReady()) {
            UiPanel.showList(this.buildStatsText(), 132, 153);
            this.state = 1;
        }
    }

    public final void handleKey(int key) {
        if (this.state == 1) {
            // Confirm and back both leave, clearing with code 24 and then switching to screen 1.
            if (key == 5 || key == 21 || key == 22) {
                this.canvas.clearScreen(24);
                this.canvas.switchScreen(1);
                return;
            }
            if (key == 3) {
                UiPanel.scrollListUp();
                return;
            }
            if (key == 1) {
                UiPanel.scrollListDown();
                return;
            }
        }
    }

    public final void paint(Graphics g) {
        if (this.state == 0) {
            this.canvas.roleMenu.paint(g, true);
            UiPanel.drawWaitingScreen(g);
            return;
        }
        if (this.state == 1) {
            this.paintStats(g);
            return;
        }
    }

    /**
     * The role menu is drawn first, so the banner, list panel and footer cover it.
     */
    private void paintStats(Graphics g) {
        this.canvas.roleMenu.paint(g, true);
        UiPanel.drawTopBanner(g);
        UiPanel.drawListWhite(g, 33, UiPanel.panelTop, 132, 153);
        UiPanel.drawFooterButtons(g);
    }
}
