/*
 * Seven-row icon menu. load fetches the icons and resets the cursor. onKey moves a cursor through
 * a window of three visible rows; on confirm it records the choice in a static field and asks the
 * host to switch to state 3. paint draws the icons through UiPanel. Back releases the icons, so
 * load must run again before the panel is drawn again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SysMenuPanel {
    private MainMenu host;
    private int selected;
    private int scroll;
    /**
     * Only the array's length is used here: it sizes the icon array and bounds the cursor.
     */
    private static final String[] categories = {"特卖", "技能", "图纸", "消耗", "符咒", "矿石", "宝物"};
    private Image[] icons;
    private static byte lastChoice = 0;

    public SysMenuPanel(MainMenu mainMenu) {
        this.host = mainMenu;
        this.selected = 0;
        this.scroll = 0;
    }

    public final void load() {
        this.selected = 0;
        this.scroll = 0;
        if (this.icons == null) {
            this.icons = new Image[categories.length];
        }
        // Icon k comes from file k - 1, and icon 0 from file 6; onKey applies the same shift to
        // the choice.
        this.icons[0] = DrawUtil.loadImage("sysmenu/6");
        this.icons[1] = DrawUtil.loadImage("sysmenu/0");
        this.icons[2] = DrawUtil.loadImage("sysmenu/1");
        this.icons[3] = DrawUtil.loadImage("sysmenu/2");
        this.icons[4] = DrawUtil.loadImage("sysmenu/3");
        this.icons[5] = DrawUtil.loadImage("sysmenu/4");
        this.icons[6] = DrawUtil.loadImage("sysmenu/5");
    }

    private void releaseIcons() {
        this.icons[0] = null;
        this.icons[1] = null;
        this.icons[2] = null;
        this.icons[3] = null;
        this.icons[4] = null;
        this.icons[5] = null;
        this.icons[6] = null;
    }

    public final void onKey(int key) {
        int choice;
        if (key == 5 || key == 21) {
            choice = this.selected;
            // Row 0 becomes choice 6 and any other row k becomes k - 1. For example, row 3 gives
            // choice 2 and lastChoice 3, so lastChoice equals the row except that row 0 gives 7.
            if (choice == 0) {
                choice = 6;
            } else {
                --choice;
            }
            lastChoice = (byte)(choice + 1);
            this.host.switchState(3);
            return;
        }
        if (key == 22) {
            // Back drops the icon references and returns the host to state 0; confirm keeps the
            // icons.
            this.releaseIcons();
            this.host.state = 0;
            return;
        }
        if (key == 3) {
            if (this.selected > 0) {
                --this.selected;
                // Scroll follows the cursor upward when it passes the top visible row.
                if (this.scroll > this.selected) {
                    --this.scroll;
                }
            }
            return;
        }
        if (key == 1 && this.selected < categories.length - 1) {
            ++this.selected;
            // Three rows are visible. Moving from row 2 to row 3 with scroll 0 makes 0 + 3 <= 3
            // true, so scroll becomes 1; the largest scroll is 4, reached at row 6.
            if (this.scroll + 3 <= this.selected) {
                ++this.scroll;
            }
        }
    }

    public final void paint(Graphics graphics, boolean background) {
        UiPanel.drawImageListBoxed(graphics, this.scroll, this.selected, this.icons, background);
    }

    /**
     * 1 to 7 after a confirm, 0 before any; it is static, so it outlives the panel.
     */
    public static byte getLastChoice() {
        return lastChoice;
    }
}
