/*
 * Shows who holds the city and the next siege challenge, using data filled into GameState by the
 * server's reply. start clears the lord-ready flag, resets the frame counter, sends request 9009
 * with the player's role id and enters state 0. While in state 0, buildSiegeInfo is polled; once
 * the reply has arrived it builds one "/m"-separated text, hands it to UiPanel as a scrollable
 * list and moves to state 1. paint shows a waiting screen in state 0 and the list in state 1, and
 * handleKey acts only in state 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 管理城市攻城战界面
 */
public final class CastleSiegeView {

    private GameCanvas2 manager;
    /**
     * 0 waits for the reply and 1 shows the list; for any other value paint and handleKey do
     * nothing.
     */
    private byte state;

    // ========== 构造函数 ==========
    public CastleSiegeView(GameCanvas2 manager) {
        this.manager = manager;
    }

    // ========== 初始化 ==========
    public final void start() {
        GameState.setLordReady(false);
        DrawUtil.frameCount = 0;
        PacketBuilder.send9009(GameState2.getInstance().roleId);
        this.state = 0;
    }

    // ========== 构建攻城信息 ==========
    public final void buildSiegeInfo() {
        // The text is built only once per start, because moving to state 1 makes later calls skip
        // this block until start resets the state to 0.
        if (this.state == 0 && GameState.getLordReady()) {
            StringBuffer text = new StringBuffer();
            // A result of 0 builds the owner and challenge lines; any other result shows only the
            // no-owner line.
            if (GameState.getLordResult() == 0) {
                text.append("凤凰城拥有者：");
                text.append("/m");
                text.append(GameState.getLordGuildName());
                text.append("/m");
                text.append("战争备忘：");
                text.append("/m");
                if (GameState.getHasChallenger() == 1) {
                    if (GameState.getChallengeToday() == 1) {
                        text.append("今日");
                    } else {
                        text.append("明日");
                    }
                    text.append(GameState.getChallengeHour());
                    text.append("点");
                    // The minute is padded to two digits, so hour 20 and minute 5 give "20点05分".
                    byte minute = GameState.getChallengeMinute();
                    if (minute < 10) {
                        text.append("0");
                    }
                    text.append(minute);
                    text.append("分，将迎来");
                    text.append(GameState.getChallengerGuildName());
                    text.append("夺城挑战！");
                } else {
                    text.append("根据今日攻城资格排名，无特殊情况将在20：00公布今日攻城战的进攻帮会！");
                }
            } else {
                text.append("当前没有城主！");
            }
            UiPanel.showList(text.toString(), 132, 153);
            this.state = 1;
        }
    }

    // ========== 按键处理 ==========
    public final void handleKey(int keyCode) {
        if (state == 1) {
            // Keys 5, 21 and 22 leave through clearScreen(34) and enter(0); keys 3 and 1 scroll
            // the list.
            if (keyCode == 5 || keyCode == 21 || keyCode == 22) {
                manager.clearScreen(34);
                manager.enter(0);
            } else if (keyCode == 3) {
                UiPanel.scrollListUp();
            } else if (keyCode == 1) {
                UiPanel.scrollListDown();
            }
        }
    }

    // ========== 绘制 ==========
    public final void paint(Graphics g) {
        if (state == 0) {
            UiPanel.drawWaitingScreen(g);
        } else if (state == 1) {
            UiPanel.drawTopBanner(g);
            manager.functionMenu.paint(g, true);
            UiPanel.drawListWhite(g, 33, UiPanel.panelTop, 132, 153);
        }
    }
}
