/*
 * Runs the divorce exchange as a screen with two states. startDivorce checks the marriage state
 * and an item count, then opens either a confirmation (state 0) or a message box (state 1). onKey
 * and paint both branch on that state. Accepting in state 0 sends the request packet with the role
 * id and shows a message box. Closing either screen clears the host and returns it to screen 0.
 * paint draws the host's function menu first, so the dialog sits over it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DivorceController {
    private GameCanvas2 host;
    private byte state;

    public DivorceController(GameCanvas2 host) {
        this.host = host;
    }

    public final void startDivorce() {
        // Only marriage states 1 and 2 may go on. Any other value shows a message and sets state
        // 1, where key 21, 5 or 22 closes it.
        if(PlayerStatus.getMarriageState() != 2 && PlayerStatus.getMarriageState() != 1) {
            this.state = 1;
            UiPanel.showMessageBox("\u4f60\u8fd8\u6ca1\u6709\u7ed3\u5a5a\uff01", (byte)1);
            return;
        }

        // the player must carry item 4625 to divorce
        if(GameState2.getInstance().countItem((short)4625) > 0) {
            UiPanel.showConfirmDialog("\u4f60\u786e\u5b9a\u8981\u79bb\u5a5a\u5417\uff1f", "\u662f", "\u5426", (byte)2);
            this.state = 0;
            return;
        }

        this.state = 1;
        UiPanel.showMessageBox("\u4f60\u8fd8\u6ca1\u6709\u5199\u4f11\u4e66\uff01", (byte)1);
    }

    public final void onKey(int key) {
        if(this.state == 0) {
            // Keys 21 and 5 both accept. The packet goes out first and the follow-up message box
            // opens at once, without waiting for any reply.
            if(key == 21 || key == 5) {
                PacketBuilder.send8F0D(GameState2.getInstance().roleId);
                this.state = 1;
                UiPanel.showMessageBox("\u54ce!\u65e2\u7136\u4f60\u4eec\u5df2\u7ecf\u6ca1\u6709\u611f\u60c5\u4e86,\u90a3\u6211\u5c31\u6279\u51c6\u4f60\u4eec\u79bb\u5a5a\u5427!", (byte)1);
                return;
            }

            // Key 22 declines without sending anything. Any other key in state 0 is ignored.
            if(key == 22) {
                this.host.clearScreen(33);
                this.host.enter(0);
                return;
            }
        } else if(this.state == 1) {
            handleMessageKey(key);
        }

    }

    public final void paint(Graphics graphics) {
        this.host.functionMenu.paint(graphics, true);
        if(this.state == 0) {
            UiPanel.drawConfirm(graphics);
        } else if(this.state == 1) {
            paintPrompt(graphics);
        }

    }

    private void handleMessageKey(int key) {
        if(key == 21 || key == 5 || key == 22) {
            this.host.clearScreen(33);
            this.host.enter(0);
        }

    }

    private static void paintPrompt(Graphics graphics) {
        UiPanel.drawMessageBox(graphics);
    }
}
