package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 背包菜单.
 */
public final class InventoryMenu {
    /** Reference to main canvas */
    private GameCanvas2 screen;

    /** Currently selected tab index */
    private int selectedTab;

    /** Tab internal text names */
    private static final String[] tabNames = {"背包", "装备"};

    /** Tab image resources */
    private Image[] tabImages;

    /** Current state */
    private byte state;

    /**
     * Constructor.
     */
    public InventoryMenu(GameCanvas2 screen) {
    	this.screen = screen;
        selectedTab = 0;
        state = 0;
    }

    /**
     * Opens the menu when entering this UI.
     */
    public final void open() {
    	state = 0;
        // The array is made once and reused; the images are loaded again on each open().
        if (tabImages == null) {
            tabImages = new Image[tabNames.length];
        }
        // Load tab images
        tabImages[0] = DrawUtil.loadImage("npcmenu/45");
        tabImages[1] = DrawUtil.loadImage("npcmenu/47");
    }

    private void unloadImages() {
        tabImages[0] = null;
        tabImages[1] = null;
    }

    /**
     * Key handler.
     */
    public final void onKey(int key) {
    	
    	if (state == 0) {
    		handleKey(key);
    	}
    }

    private void handleKey(int keyCode) {
        if (keyCode == 5 || keyCode == 21) {
            // [OK] - enter selected tab
        	if (selectedTab == 0) {
        		// Bag - switch to UI 13
        		screen.enter(13);
        	} else if (selectedTab == 1) {
        		// Equipment - switch to UI 14
        		screen.enter(14);
        	}
        } else if (keyCode == 22) {
        	// The images are released before closing, and open() loads them again.
        	unloadImages();
        	screen.clearScreen(12);
         	screen.enter(11);
        } else if (keyCode == 3) {
            // Adding the length before the modulo keeps the result non-negative, so moving left
            // from tab 0 goes to tab 1.
            selectedTab = (selectedTab - 1 + tabNames.length) % tabNames.length;
        } else if (keyCode == 1) {
            selectedTab = (selectedTab + 1) % tabNames.length;
        }
    }

    /**
     * Paints the menu screen.
     */
    public final void paint(Graphics g) {
        if (state == 0) {
        	paintTabs(g,false);
        }
    }

    public final void paintTabs(Graphics graphics, boolean drawBust) {
        if (drawBust) {
            // Draw the top banner first
            UiPanel.drawTopBanner(graphics);
        }

        // drawBust is passed on to the list as well; paint() draws without the banner.
        UiPanel.drawImageList(graphics, 0, selectedTab, tabImages, drawBust);
    }
}
