/*
 * Shows the player's personal menu of five icon entries and opens the chosen sub-screen. The
 * selection and scroll position are static, so every instance shares them and each construction
 * resets them. handleKey moves the selection inside a three-row window and passes confirms to
 * activateItem, which may raise a message box instead of switching screens. While that box shows,
 * keys only close it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UserMenu {
    private ScreenManager navigator;
    /**
     * Static and public, so other code can read or set the position directly.
     */
    public static int selectedIndex;
    public static int scrollOffset;
    private static final String[] menuNames;
    private boolean showingMessage;
    private Image[] icons;

    static {
        menuNames = new String[]{"人物属性", "技能", "任务记录", "帮派", "神赋"};
    }

    public UserMenu(ScreenManager navigator) {
        this.navigator = navigator;
        UserMenu.scrollOffset = 0;
        UserMenu.selectedIndex = 0;
    }

    public final void loadIcons() {
        // The array is made once, but the images are loaded again on each call.
        if (this.icons == null) {
            this.icons = new Image[UserMenu.menuNames.length];
        }
        this.icons[0] = DrawUtil.loadImage("usermenu/67");
        this.icons[1] = DrawUtil.loadImage("usermenu/66");
        this.icons[2] = DrawUtil.loadImage("usermenu/68");
        this.icons[3] = DrawUtil.loadImage("usermenu/89");
        this.icons[4] = DrawUtil.loadImage("usermenu/93");
        // Reloading the icons also drops any message box, so the menu starts without one.
        this.showingMessage = false;
    }

    public final void handleKey(int key) {
        if (this.showingMessage) {
            if (key == 5 || key == 21 || key == 22) {
                this.showingMessage = false;
                return;
            }
        } else {
            if (key == 5 || key == 21) {
                this.activateItem(UserMenu.selectedIndex);
                return;
            }
            if (key == 22) {
                this.navigator.clearScreen(1);
                this.navigator.setScreen(0);
                return;
            }
            if (key == 3) {
                if (UserMenu.selectedIndex > 0) {
                    --UserMenu.selectedIndex;
                }
                // Scrolls up when the selection is above the window; this check also runs when the
                // selection did not move.
                if (UserMenu.scrollOffset > UserMenu.selectedIndex) {
                    --UserMenu.scrollOffset;
                    return;
                }
            } else if (key == 1) {
                if (UserMenu.selectedIndex + 1 < UserMenu.menuNames.length) {
                    ++UserMenu.selectedIndex;
                }
                // The window is three rows: moving from 2 to 3 with scrollOffset 0 gives 0 + 3 <=
                // 3, so scrollOffset becomes 1.
                if (UserMenu.scrollOffset + 3 <= UserMenu.selectedIndex) {
                    ++UserMenu.scrollOffset;
                }
            }
        }
    }

    public final void activateItem(int item) {
        if (item == 0) {
            AbilityWashView.setReturnScreen((byte)1);
            this.navigator.setScreen(8);
        } else if (item == 1) {
            this.navigator.setScreen(12);
        } else if (item == 2) {
            this.navigator.setScreen(9);
        } else if (item == 3) {
            // The same guild-membership test as GuildMenu.reset: a guild id of 0 or below means
            // no guild.
            if (GuildData2.getGuildId() <= 0) {
                this.showingMessage = true;
                UiPanel.showMessageBox("您不属于任何帮会", (byte)1);
                return;
            }
            this.navigator.setScreen(22);
        } else if (item == 4) {
            this.navigator.setScreen(24);
        }
    }

    public final void paint(Graphics graphics, boolean background) {
        this.paintMenu(graphics, background, true);
    }

    public final void paintMenu(Graphics graphics, boolean background, boolean showArrows) {
        UiPanel.drawImageList(graphics, UserMenu.scrollOffset, UserMenu.selectedIndex, this.icons, background, showArrows);
        if (this.showingMessage) {
            UiPanel.drawMessageBox(graphics);
        }
    }
}
