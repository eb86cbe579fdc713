/*
 * Runs the castle tax withdrawal. requestCollect shows a confirmation in mode 2, and confirming
 * sends request 9003 and waits in mode 0. collectTax, polled during the wait, turns the reply into
 * a message box in mode 1, and dismissing that box leaves for screen 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TaxCollectView {
    private GameCanvas2 screen;
    /**
     * 0 is the wait for the reply, 1 the result message and 2 the confirmation; 0 is also the
     * initial value.
     */
    private byte mode;

    public TaxCollectView(GameCanvas2 screen) {
        this.screen = screen;
    }

    public final void requestCollect() {
        UiPanel.showConfirm("确定要提取税收吗？", (byte) 1);
        this.mode = 2;
    }

    public final void collectTax() {
        // Acts only while waiting, and only once the reply has set the tax reply flag.
        if (this.mode != 0) {
            return;
        }
        if (GameState.getTaxReady()) {
            StringBuffer buffer = new StringBuffer();

            if (GameState.getTaxResult() == 0) {
                int amount = GameState.getTaxCollected();
                // A successful reply adds the collected amount to both the base and the current
                // stats, and an amount of 0 gets its own message.
                GameState2.getInstance().baseStats.addMoney(amount);
                GameState2.getInstance().currentStats.addMoney(amount);
                if (amount > 0) {
                    buffer.append("税收提取成功，提取了");
                    buffer.append(UiPanel.formatMoney(amount));
                } else {
                    buffer.append("没有提取到税收");
                }
            } else {
                buffer.append("不是城主，无法提取税收！");
            }

            UiPanel.showMessageBox(buffer.toString(), (byte) 1);
            this.mode = 1;
        }
    }

    public final void handleKey(int key) {
        if (this.mode == 1) {
            // Leaves for screen 0 once UiPanel.handleKey returns true.
            if (UiPanel.handleKey(key)) {
                this.screen.clearScreen(36);
                this.screen.enter(0);
            }
        } else if (this.mode == 2) {
            if (key != 21 && key != 5) {
                if (key == 22) {
                    this.screen.clearScreen(36);
                    this.screen.enter(0);
                }
            } else {
                // The reply flag is cleared before sending, so collectTax waits for this request's
                // answer.
                GameState.setTaxReady(false);
                DrawUtil.frameCount = 0;
                PacketBuilder.send9003(GameState2.getInstance().roleId);
                this.mode = 0;
            }
        }
    }

    public final void draw(Graphics graphics) {
        this.screen.functionMenu.paint(graphics, true);
        if (this.mode == 1) {
            UiPanel.drawMessageBox(graphics);
        } else if (this.mode == 0) {
            UiPanel.drawWaitingScreen(graphics);
        } else if (this.mode == 2) {
            UiPanel.drawConfirm(graphics);
        }

    }
}
