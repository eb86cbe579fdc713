/*
 * Shows a two-entry icon menu for an NPC: keys move a wrapping selection, confirm opens the chosen
 * screen, and back releases the icons and returns to screen 0. loadIcons must run before paint or
 * releaseIcons, since both use the icons array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * NPC菜单类
 */
public final class NpcMenu {
    /** 所属画布 */
    private GameCanvas2 screen;
    /** 当前选中项的索引 */
    private int selectedIndex;
    // ==========================================
    // 提示数组 1个
    // ==========================================
    /** 菜单项名称 */
    private static final String[] menuLabels = {"合成", "修理"};
    /** 菜单图标 */
    private Image[] icons;

    // ==========================================
    // 构造函数
    // ==========================================
    /**
     * 构造函数
     */
    public NpcMenu(GameCanvas2 screen) {
        this.screen = screen;
        this.selectedIndex = 0;
    }

    // ==========================================
    // 方法
    // ==========================================
    /**
     * 加载图标
     */
    public final void loadIcons() {
        // The array is allocated only once and then kept; both images are reloaded on every call.
        if (this.icons == null) {
            this.icons = new Image[menuLabels.length];
        }
        this.icons[0] = DrawUtil.loadImage("npcmenu/3");
        this.icons[1] = DrawUtil.loadImage("npcmenu/4");
    }
    /**
     * 释放图标
     */
    private void releaseIcons() {
        this.icons[0] = null;
        this.icons[1] = null;
    }
    /**
     * 按键处理
     */
    public final void handleKey(int keyCode) {
        if (keyCode == 5 || keyCode == 21) {
            activate(selectedIndex);
        } else if (keyCode == 22) {
            releaseIcons();
            this.screen.clearScreen(11);
            this.screen.enter(0);
        } else if (keyCode == 3) {
            // Adding the length before the modulo keeps the index non-negative: from 0 it wraps to
            // 1.
            this.selectedIndex = (this.selectedIndex - 1 + menuLabels.length) % menuLabels.length;
        } else if (keyCode == 1) {
            this.selectedIndex = (this.selectedIndex + 1) % menuLabels.length;
        }
    }
    /**
     * 激活
     */
    private void activate(int index) {
        if (index == 0) {
            // Crafting always opens in normal mode, since the flag is static and otherwise keeps
            // its last value.
            CraftMenu.setAlternateMode(false); // 设置备用模式
            this.screen.enter(1);
        } else if (index == 1) {
            this.screen.enter(12);
        }
    }
    /**
     * 绘图
     */
    public final void paint(Graphics g, boolean background) {
        UiPanel.drawImageList(g, 0, this.selectedIndex, this.icons, background);
    }
}
