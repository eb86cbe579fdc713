/*
 * Shows the notice text from GameCanvas2 in the shared message box: showNotice fills the box and
 * paint draws it over the function menu. Keys 3 and 1 scroll the text; keys 5, 21 or 22 clear the
 * screen and return to state 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 通知显示.
 */
public final class InfoPanel {
    private GameCanvas2 host;

    public InfoPanel(GameCanvas2 host) {
        this.host = host;
    }

    public static void showNotice() {
        UiPanel.showMessageBox(GameCanvas2.getNoticeText(), (byte) 1);
    }

    public final void onKey(int keyCode) {
        if (keyCode == 5 || keyCode == 21
                || keyCode == 22) {
            host.clearScreen(4);
            host.enter(0);
        } else if (keyCode == 3) {
            UiPanel.scrollMsgUp();
        } else if (keyCode == 1) {
            UiPanel.scrollMsgDown();
        }
    }

    /** 画信息界面. */
    public final void paint(Graphics g) {
        host.functionMenu.paint(g, false);
        UiPanel.drawMessageBox(g);
    }
}
