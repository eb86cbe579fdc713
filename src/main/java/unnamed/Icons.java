package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Item icons: the icon of an item definition is the image /icon/n.png, n being the definition's
 * iconId. Icons are loaded on first use and kept. Loading one sets the pending flag, which the
 * icon loops read to stop drawing for that frame, so icons are loaded one per frame.
 */
public final class Icons {
    /**
     * Entries are never removed; only load() drops the whole cache.
     */
    private static Hashtable cache = new Hashtable();
    private static boolean pending;

    /** Starts with an empty icon cache. */
    public static void load() {
        cache = new Hashtable();
        pending = false;
    }

    public static void setPending(boolean value) {
        pending = value;
    }

    public static boolean isPending() {
        return pending;
    }

    /** Draws the 20x20 icon with its top-left at x, y; a null definition draws nothing. */
    public static void drawIcon(Graphics g, PlayerData def, int x, int y) {
        if (def == null) {
            return;
        }
        // Hashtable keys must be objects, so the int iconId is wrapped.
        Integer key = new Integer(def.iconId);
        Image icon = (Image) cache.get(key);
        if (icon == null) {
            icon = DrawUtil.loadImage("icon/" + def.iconId);
            // A failed load is neither cached nor flagged, so it is tried again on every draw.
            if (icon == null) {
                return;
            }
            cache.put(key, icon);
            // Only a real load sets the flag, so cached icons never stop a frame.
            pending = true;
        }
        g.drawImage(icon, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
