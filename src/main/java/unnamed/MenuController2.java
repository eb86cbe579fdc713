/*
 * Draws the function menu with the confirm dialog over it, and routes keys for that dialog. Keys 5
 * and 21 clear screen 6 and apply the selection for the selected NPC. Key 22 clears screen 6 and
 * enters state 0. Any other key is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuController2 {
    private GameCanvas2 screen;

    public MenuController2(GameCanvas2 screen) {
        this.screen = screen;
    }

    public static void showConfirmDialog() {
        UiPanel.showConfirmDialog(
            EquipUpgradeData.getConfirmText(GameCanvas2.getSelectedNpc()),
            "\u786e\u5b9a",  // "OK"
            "\u53d6\u6d88",  // "Cancel"
            (byte) 1);
    }

    public final void handleKey(int keyCode) {
        switch (keyCode) {
        case 5:
        case 21:
            // The screen is cleared before the selection is applied, so whatever applySelection
            // shows is not removed afterward.
            screen.clearScreen(6);
            Dialog2.applySelection(true, GameCanvas2.getSelectedNpc());
            break;
        case 22:
            screen.clearScreen(6);
            screen.enter(0);
            break;
        }
    }

    public final void paint(Graphics g) {
        screen.functionMenu.paint(g, false);
        UiPanel.drawConfirm(g);
    }
}
