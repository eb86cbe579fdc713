/*
 * Siege application flow. requestSiege checks guild membership and rank locally, then shows either
 * a refusal box (step 0) or a cost confirmation (step 1). Confirming in onKey clears the apply
 * flag, sends the request and waits (step 2). showSiegeResult is polled until GameState reports
 * the reply; on success it applies the cost and the city, then shows the result box and returns to
 * step 0. paint and onKey both switch on step, so each step draws and reacts on its own.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SiegeApplyPage {
    private GameCanvas2 panel;
    private byte step;
    /**
     * noGuildMsg and notOwnerMsg also serve as the text for server result codes 1 and 2.
     */
    private String noGuildMsg = "您还没有加入任何帮会，不可申请攻城！";
    private String notOwnerMsg = "不是帮主，不可申请攻城！";
    private String confirmMsg = "攻城需要花费500铜，确定要攻城吗？";
    /**
     * The amount the server takes on success, as the confirmation text names it.
     */
    private int attackCost = 500;

    public SiegeApplyPage(GameCanvas2 gameCanvas2) {
        this.panel = gameCanvas2;
    }

    public final void requestSiege() {
        // A guild id of 0 or any rank other than 2 is refused before anything is sent.
        if (GuildData2.getGuildId() == 0) {
            UiPanel.showMessageBox(this.noGuildMsg, (byte) 1);
            this.step = 0;
            return;
        }
        if (GuildData2.getRank() != 2) {
            UiPanel.showMessageBox(this.notOwnerMsg, (byte) 1);
            this.step = 0;
            return;
        }
        UiPanel.showConfirm(this.confirmMsg, (byte) 1);
        this.step = 1;
    }

    public final void showSiegeResult() {
        // Polled while waiting; it does nothing until the reply flag is set.
        if (this.step != 2 || !GameState.getApplyReady()) return;
        byte result = GameState.getApplyResult();
        StringBuffer stringBuffer = new StringBuffer();
        if (result == 0) {
            stringBuffer.append("\u653b\u57ce\u7533\u8bf7\u6210\u529f\uff01");
            // Both stat objects get the same deduction and city, for example 500 off each, so the
            // two stay consistent.
            GameState2.getInstance().baseStats.addMoney(-this.attackCost);
            GameState2.getInstance().currentStats.addMoney(-this.attackCost);
            GameState2.getInstance().baseStats.siegeCity = GameState.getSiegeCityId();
            GameState2.getInstance().currentStats.siegeCity = GameState.getSiegeCityId();
        } else if (result == 1) {
            stringBuffer.append(this.noGuildMsg);
        } else if (result == 2) {
            stringBuffer.append(this.notOwnerMsg);
        } else if (result == 3) {
            stringBuffer.append("\u5df2\u7ecf\u662f\u57ce\u4e3b\uff0c\u4e0d\u80fd\u7533\u8bf7\u653b\u57ce\uff01");
        } else if (result == 4) {
            stringBuffer.append("\u7533\u8bf7\u653b\u57ce\u5931\u8d25\uff0c\u6311\u6218\u8005\u5df2\u7ecf\u786e\u5b9a\uff01");
        } else if (result == 5) {
            stringBuffer.append("\u5df2\u7ecf\u7533\u8bf7\u8fc7\u653b\u57ce\uff0c\u4e0d\u5fc5\u518d\u6b21\u7533\u8bf7\uff01");
        } else if (result == 6) {
            stringBuffer.append("\u7533\u8bf7\u653b\u57ce\u5931\u8d25\uff0c\u60a8\u5728\u5931\u8d25\u8005\u5217\u8868\u4e2d\uff01");
        } else if (result == 7) {
            stringBuffer.append("\u7533\u8bf7\u653b\u57ce\u5931\u8d25\uff0c\u91d1\u94b1\u4e0d\u591f\uff01");
        } else {
            stringBuffer.append("\u610f\u5916\u9519\u8bef");
        }
        UiPanel.showMessageBox(stringBuffer.toString(), (byte) 1);
        this.step = 0;
    }

    public final void onKey(int key) {
        // In step 0, any key that UiPanel.handleKey accepts leaves for screen 0; this applies
        // after a refusal and after a result.
        if (this.step == 0) {
            if (UiPanel.handleKey(key)) {
                this.panel.clearScreen(35);
                this.panel.enter(0);
            }
        } else if (this.step == 1) {
            // Keys 21 and 5 confirm and key 22 cancels back to screen 0; in step 2 every key is
            // ignored until the result arrives.
            if (key == 21 || key == 5) {
                DrawUtil.frameCount = 0;
                GameState.setApplyReady(false);
                PacketBuilder.send9010(GameState2.getInstance().roleId);
                this.step = 2;
                return;
            }
            if (key == 22) {
                this.panel.clearScreen(35);
                this.panel.enter(0);
            }
        }
    }

    public final void paint(Graphics graphics) {
        this.panel.functionMenu.paint(graphics, true);
        if (this.step == 0) {
            UiPanel.drawMessageBox(graphics);
            return;
        }
        if (this.step == 1) {
            UiPanel.drawConfirm(graphics);
            return;
        }
        if (this.step == 2) {
            UiPanel.drawWaitingScreen(graphics);
        }
    }
}
