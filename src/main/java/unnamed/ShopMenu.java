/*
 * Shows a two-entry icon menu, moves its selection with wraparound and opens the chosen screen
 * through the canvas. loadImages must run before paint or the back key, since icons is null until
 * then.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopMenu {
    private GameCanvas2 canvas;
    private int selected;
    private static final String[] labels = {"买入", "卖出"};
    private Image[] icons;

    public ShopMenu(GameCanvas2 canvas) {
        this.canvas = canvas;
        this.selected = 0;
    }

    public final void loadImages() {
        if (this.icons == null) {
            this.icons = new Image[labels.length];
        }

        this.icons[0] = DrawUtil.loadImage("npcmenu/79");
        this.icons[1] = DrawUtil.loadImage("npcmenu/78");
    }

    private void releaseImages() {
        this.icons[0] = null;
        this.icons[1] = null;
    }

    public final void handleKey(int key) {
        // Keys 5 and 21 run the entry; key 22 drops the icons and leaves through clearScreen(3)
        // and enter(0).
        if (key == 5 || key == 21) {
            this.execute(this.selected);
        } else if (key == 22) {
            this.releaseImages();
            this.canvas.clearScreen(3);
            this.canvas.enter(0);
        } else if (key == 3) {
            // Adding labels.length before the modulo keeps the index from going negative: from 0,
            // key 3 gives (0 - 1 + 2) % 2 = 1.
            this.selected = (this.selected - 1 + labels.length) % labels.length;
        } else if (key == 1) {
            this.selected = (this.selected + 1) % labels.length;
        }
    }

    private void execute(int index) {
        if (index == 0) {
            this.canvas.enter(8);
        } else if (index == 1) {
            this.canvas.enter(7);
        }
    }

    public final void paint(Graphics g, boolean isActive) {
        UiPanel.drawImageList(g, 0, this.selected, this.icons, isActive);
    }
}
