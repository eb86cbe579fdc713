/*
 * Siege ranking screen. openRankPage sends the request and waits (step 0). showRank is polled
 * until GameState reports the reply and builds a numbered list of guild names (step 1), which
 * onKey scrolls or closes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SiegeRankPage {
    private GameCanvas2 panel;
    private byte step;

    public SiegeRankPage(GameCanvas2 gameCanvas2) {
        this.panel = gameCanvas2;
    }

    public final void openRankPage() {
        GameState.setRankReady(false);
        DrawUtil.frameCount = 0;
        PacketBuilder.send900B(GameState2.getInstance().roleId);
        this.step = 0;
    }

    public final void showRank() {
        if (this.step != 0 || !GameState.getRankReady()) return;
        StringBuffer stringBuffer = new StringBuffer();
        byte total;
        // Entries are numbered from 1, so the first name is preceded by "/m1、". A total of 0 or
        // below gives a single message instead.
        if ((total = GameState.getRankTotal()) > 0) {
            stringBuffer.append("\u53c2\u4e0e\u4eca\u65e5\u653b\u57ce\u6218\u7533\u8bf7\u7684\u5e2e\u4f1a\u524d20\u4f4d\u8d44\u683c\u6392\u540d\u5982\u4e0b\uff1a");
            for (byte i = 0; i < total; ++i) {
                stringBuffer.append("/m").append(i + 1).append("\u3001").append(GameState.getRankNames()[i]);
            }
        } else {
            stringBuffer.append("\u76ee\u524d\u6ca1\u6709\u4eba\u7533\u8bf7\u653b\u57ce");
        }
        // 132 and 153 match the size that paint passes to drawListWhite, so change them together.
        UiPanel.showList(stringBuffer.toString(), 132, 153);
        this.step = 1;
    }

    public final void onKey(int key) {
        if (this.step != 1) return;
        // Keys 5, 21 and 22 return to screen 0; keys 3 and 1 scroll the list.
        if (key == 5 || key == 21 || key == 22) {
            this.panel.clearScreen(40);
            this.panel.enter(0);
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

    public final void paint(Graphics graphics) {
        if (this.step == 0) {
            UiPanel.drawWaitingScreen(graphics);
            return;
        }
        // In step 1 the banner and function menu are drawn first, under the list.
        if (this.step == 1) {
            UiPanel.drawTopBanner(graphics);
            this.panel.functionMenu.paint(graphics, true);
            UiPanel.drawListWhite(graphics, 33, UiPanel.panelTop, 132, 153);
        }
    }
}
