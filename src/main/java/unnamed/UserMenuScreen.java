/*
 * Shows a two-tab icon menu whose selection opens screen 21 or screen 23 through the
 * ScreenManager. Keys 3 and 1 move the selection within the tabs, 5 or 21 opens it, and 22 clears
 * screen 22 and returns to screen 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UserMenuScreen {
    private ScreenManager parentScreen;
    public int selected;
    private static final String[] tabNames = {"成员", "属性"};
    private Image[] tabIcons;

    public UserMenuScreen(ScreenManager parent) {
        this.parentScreen = parent;
        this.selected = 0;
    }

    /**
     * The array is created once and kept, but both icons are reloaded on every call.
     */
    public final void loadImages() {
        if (this.tabIcons == null) {
            this.tabIcons = new Image[tabNames.length];
        }

        this.tabIcons[0] = DrawUtil.loadImage("usermenu/92");
        this.tabIcons[1] = DrawUtil.loadImage("usermenu/67");
    }

    public final void handleKey(int key) {
        if (key != 5 && key != '\u0015') {
            if (key == 22) {
                this.parentScreen.clearScreen(22);
                this.parentScreen.setScreen(1);
            } else if (key == 3) {
                if (this.selected > 0) {
                    --this.selected;
                }
            } else if (key == 1 && this.selected + 1 < tabNames.length) {
                ++this.selected;
            }
        } else {
            this.handleSelect(this.selected);
        }

    }

    private void handleSelect(int index) {
        if (index == 0) {
            this.parentScreen.setScreen(21);
        } else if (index == 1) {
            this.parentScreen.setScreen(23);
        }

    }

    public final void paint(Graphics graphics, boolean background) {
        this.paintTabs(graphics, background, true);
    }

    private void paintTabs(Graphics graphics, boolean background, boolean showArrows) {
        // The list is drawn from the icons only, so loadImages must run before the first paint.
        UiPanel.drawImageList(graphics, 0, this.selected, this.tabIcons, background, showArrows);
    }
}
