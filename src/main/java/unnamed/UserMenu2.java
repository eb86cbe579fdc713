/*
 * Shows a vertical feature menu three slots at a time and opens the chosen feature's screen.
 * pageIndex is the selected position in visibleItems and scrollOffset is the first shown position.
 * Both are static and shared with updateMenuItems, which swaps between the full list (team entry
 * first) and the reduced list and shifts both indices by one so the same feature stays selected.
 * loadIcons must run before paint, since paintItems reads icons by feature code.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UserMenu2 {
    private ScreenManager host;
    public static int pageIndex;
    public static int scrollOffset;
    /**
     * Holds feature codes, which index icons and menuNames and are passed to openFeature.
     */
    private static byte[] visibleItems;
    private static final String[] menuNames;
    private static final byte[] fullMenu;
    private static final byte[] reducedMenu;
    private Image[] icons;
    private byte mode;

    public UserMenu2(ScreenManager host) {
        this.host = host;
        scrollOffset = 0;
        pageIndex = 0;
        visibleItems = reducedMenu;
        mode = 0;
    }

    public final void loadIcons() {
        mode = 0;
        if (icons == null) {
            icons = new Image[menuNames.length];
        }
        // Each slot number is the feature code openFeature maps to a screen; for example, slot 6
        // is the team entry.
        icons[0] = DrawUtil.loadImage("usermenu/43");
        icons[1] = DrawUtil.loadImage("usermenu/65");
        icons[2] = DrawUtil.loadImage("usermenu/44");
        icons[3] = DrawUtil.loadImage("usermenu/45");
        icons[4] = DrawUtil.loadImage("usermenu/46");
        icons[5] = DrawUtil.loadImage("usermenu/47");
        icons[6] = DrawUtil.loadImage("usermenu/85");
        icons[7] = DrawUtil.loadImage("usermenu/pet");
        updateMenuItems();
    }

    /**
     * Example: in the reduced menu with pageIndex 2 (code 2), joining a team moves pageIndex to 3,
     * which is code 2 in fullMenu as well.
     */
    public static void updateMenuItems() {
        if (GuildData.isInTeam()) {
            if (visibleItems == null) {
                visibleItems = fullMenu;
                ++scrollOffset;
                ++pageIndex;
                return;
            }
            if (visibleItems.length != fullMenu.length) {
                visibleItems = fullMenu;
                ++scrollOffset;
                ++pageIndex;
            }
        } else if (visibleItems.length != reducedMenu.length) {
            visibleItems = reducedMenu;
            // Indices shift back only when scrolled, so a selection on the team entry at position
            // 0 stays at 0.
            if (scrollOffset > 0) {
                --scrollOffset;
                --pageIndex;
            }
        }
    }

    public final void releaseIcons() {
        icons[0] = null;
        icons[1] = null;
        icons[2] = null;
        icons[3] = null;
        icons[4] = null;
        icons[5] = null;
        icons[6] = null;
        icons[7] = null;
    }

    public final void handleKey(int key) {
        if (mode == 0) { // main menu
            handleMainKey(key);
        } else if (mode == 2) { // message screen
            handleSubKey(key);
        }
    }

    private void handleSubKey(int key) {
        if (key == 5 || key == 21 || key == 22) {
            mode = 0;
        }
    }

    private void handleMainKey(int key) {
        if (key == 5 || key == 21) { // Select
            // Opens the feature whose code is at the selected position.
            openFeature(visibleItems[pageIndex]);
        } else if (key == 22) { // Close menu
            releaseIcons();
            host.clearScreen(0);
            GameController.setScene(1);
        } else if (key == 3) { // Up
            // Up scrolls the window when the selection moves above it.
            if (pageIndex > 0) --pageIndex;
            if (scrollOffset > pageIndex) --scrollOffset;
        } else if (key == 1) { // Down
            if (pageIndex + 1 < visibleItems.length) ++pageIndex;
            // Down scrolls once the selection would be the fourth visible slot. Example:
            // scrollOffset 0 and pageIndex 3 give scrollOffset 1.
            if (scrollOffset + 3 <= pageIndex) ++scrollOffset;
        }
    }

    /**
     * Maps feature codes to screen ids; any other code does nothing.
     */
    public final void openFeature(int feature) {
        // Character
        if (feature == 0) {
            host.clearScreen(0);
            host.setScreen(1);
            return;
        }
        // Bag
        if (feature == 1) {
            host.setScreen(11);
            return;
        }
        // Equipment
        if (feature == 2) {
            host.setScreen(2);
            return;
        }
        // Friends
        if (feature == 3) {
            host.setScreen(3);
            return;
        }
        // Chat
        if (feature == 4) {
            host.setScreen(4);
            return;
        }
        // MapPlayerList
        if (feature == 5) {
            host.setScreen(5);
            return;
        }
        // Team
        if (feature == 6) {
            host.setScreen(19);
            return;
        }
        // Pet
        if (feature == 7) {
            host.setScreen(25);
        }
    }

    public final void paint(Graphics g, boolean background) {
        if (mode == 0) {
            paintItems(g, background);
        } else if (mode == 2) {
            // Mode 2 draws the items without background, then the message box over them.
            paintItems(g, false);
            UiPanel.drawMessageBox(g);
        }
    }

    private void paintItems(Graphics g, boolean background) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        int total = visibleItems.length;
        int baseY = UiPanel.contentTop;
        int remaining = total - scrollOffset;
        // Draws up to three slots starting at scrollOffset, fewer near the end of the list.
        for (int slot = 0; slot < 3 & slot < remaining; ++slot) {
            Image icon = icons[visibleItems[scrollOffset + slot]];
            UiPanel.drawSlot(g, 0, baseY, slot, scrollOffset, pageIndex, icon, background);
        }
        UiPanel.drawScrollArrows(g, 0, baseY, total, scrollOffset);
    }

    static {
        menuNames = new String[]{"角色", "背包", "装备", "好友", "聊天", "地图玩家", "队伍", "宠物"};
        // fullMenu puts team code 6 first; reducedMenu is the same list without it.
        fullMenu = new byte[]{6, 0, 1, 2, 3, 4, 5, 7};
        reducedMenu = new byte[]{0, 1, 2, 3, 4, 5, 7};
    }
}
