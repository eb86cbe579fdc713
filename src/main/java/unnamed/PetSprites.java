/*
 * Loads two sprite sets on demand and draws them either animated from AnimationData frame tables
 * or as a fixed icon clipped from the sheet. Each load runs once, and each draw does nothing until
 * its set is loaded. Both animated draws advance one shared frame counter, so each call anywhere
 * moves the animation on by one step. The class also holds a counter starting at -1 and an active
 * flag, and derives a power value from the mount beast.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PetSprites {
    private static AnimationData chongwuFrames;
    private static AnimationData danFrames;
    private static Image chongwuImage;
    private static Image danImage;
    private static boolean chongwuLoaded = false;
    private static boolean danLoaded = false;
    private static int frameIndex = 0;
    private static int counter = -1;
    private static boolean active = false;

    public static void loadChongwu() {
        if (!chongwuLoaded) {
            chongwuFrames = new AnimationData("chongwu");
            chongwuImage = DrawUtil.loadSheet("chongwu");
            chongwuLoaded = true;
        }
    }

    public static void loadDan() {
        if (!danLoaded) {
            danFrames = new AnimationData("dandan");
            danImage = DrawUtil.loadSheet("dandan");
            danLoaded = true;
        }
    }

    public static void drawChongwu(Graphics g, int direction, int screenX, int screenY) {
        if (chongwuLoaded) {
            int frame = nextFrame();
            frame %= chongwuFrames.actions[0].length;
            // Direction 1 uses frames 0-5, 0 uses 6-11, 3 uses 12-17 and 2 uses 18-23, so action 0
            // needs at least 24 entries; any other direction keeps the raw frame. Frame 14 with
            // direction 0 gives 6 + 14 % 6 = 8.
            if (direction == 3) {
                frame = 12 + frame % 6;
            } else if (direction == 1) {
                frame = 0 + frame % 6;
            } else if (direction == 0) {
                frame = 6 + frame % 6;
            } else if (direction == 2) {
                frame = 18 + frame % 6;
            }

            int tileIndex = chongwuFrames.actions[0][frame];
            AnimationData.drawFrame(g, chongwuFrames, chongwuImage, tileIndex, screenX, screenY, 25, 25);
        }
    }

    public static void drawChongwuIcon(Graphics g, int x, int y) {
        if (chongwuLoaded) {
            g.setClip(x, y, 21, 24);
            g.drawImage(chongwuImage, x, y, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        }
    }

    public static void drawDan(Graphics g, int screenX, int screenY) {
        if (danLoaded) {
            int frame = nextFrame();
            frame %= danFrames.actions[0].length;
            int tileIndex = danFrames.actions[0][frame];
            AnimationData.drawFrame(g, danFrames, danImage, tileIndex, screenX, screenY, 30, 23);
        }
    }

    public static void drawDanIcon(Graphics g, int x, int y) {
        if (danLoaded) {
            g.setClip(x, y, 15, 20);
            // The sheet is drawn 15 pixels left of the 15x20 clip, so the icon shows the sheet's
            // second 15-pixel column rather than its first.
            g.drawImage(danImage, x - 15, y, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        }
    }

    private static int nextFrame() {
        // Returns 1, 2, ..., 23, 0 in turn.
        frameIndex = (frameIndex + 1) % 24;
        return frameIndex;
    }

    public static int getCounter() {
        return counter;
    }

    public static void addCounter(int delta) {
        counter += delta;
    }

    public static void setCounter(int value) {
        counter = value;
    }

    public static short computePower() {
        ItemInfo pet = BattleState.getMountBeast();
        byte rebirths = pet.rebirths;
        byte level = pet.level;
        // Integer division makes low rebirth counts add nothing: rebirths 9 gives 81 / 100 = 0,
        // and rebirths 20 at level 15 gives 4 + 15 = 19.
        return (short) (rebirths * rebirths / 100 + level);
    }

    public static boolean getActive() {
        return active;
    }

    public static void setActive(boolean act) {
        active = act;
    }
}
