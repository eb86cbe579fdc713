/*
 * Asks the server to move the player onto the city-war battle map and reports the reply. enter
 * sends the request, or refuses at once when the player is in a team. pollResult is then polled
 * until the shared ready flag is set, and turns the result code into a message. handleKey leaves
 * the screen once that message is dismissed, and paint draws a waiting screen or the message box
 * according to the state byte.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CityWarEntry {
    private GameCanvas2 navigator;
    /**
     * 0 means a message box is shown; 1 means a request is in flight or was accepted.
     */
    private byte state;
    private String teamBusyMessage = "组队状态下无法进入城战,请退出队伍后再进入!";

    public CityWarEntry(GameCanvas2 navigator) {
        this.navigator = navigator;
    }

    public final void enter() {
        // If the player is in a team, the request is refused with the team message and nothing is sent.
        if (GuildData.isInTeam()) {
            UiPanel.showMessageBox(this.teamBusyMessage, (byte)1);
            this.state = 0;
            return;
        }
        DrawUtil.frameCount = 0;
        // The ready flag is cleared before the request goes out, so pollResult only reacts to a
        // reply that arrives after this call.
        GameState.setEnterReady(false);
        PacketBuilder.send900D(GameState2.getInstance().roleId);
        this.state = 1;
    }

    public final void pollResult() {
        if (this.state == 1 && GameState.getEnterReady()) {
            GameState.setEnterReady(false);
            byte result;
            // Code 0 is success: the state stays 1, so the waiting screen keeps showing and no
            // message is raised.
            if ((result = GameState.getEnterResult()) == 0) {
                GameState.setSiegeState((byte)0);
                DrawUtil.frameCount = 0;
                this.state = 1;
                return;
            }
            StringBuffer buffer = new StringBuffer();
            if (result == 1) {
                buffer.append("现在不是进入战斗地图的时间");
            } else if (result == 2) {
                buffer.append("不是攻方也不是守方，无法进入战斗地图");
            } else if (result == 3) {
                buffer.append("目标地图不存在");
            } else if (result == 4) {
                buffer.append("当前就是战斗地图");
            } else if (result == 5) {
                buffer.append("切换地图失败");
            } else if (result == 6) {
                buffer.append(this.teamBusyMessage);
            } else {
                buffer.append("意外错误");
            }
            UiPanel.showMessageBox(buffer.toString(), (byte)1);
            this.state = 0;
        }
    }

    public final void handleKey(int key) {
        if (this.state == 0 && UiPanel.handleKey(key)) {
            this.navigator.clearScreen(35);
            this.navigator.enter(0);
        }
    }

    public final void paint(Graphics graphics) {
        this.navigator.functionMenu.paint(graphics, true);
        if (this.state == 0) {
            UiPanel.drawMessageBox(graphics);
        } else if (this.state == 1 || this.state == 1) {
            UiPanel.drawWaitingScreen(graphics);
        }
    }
}
