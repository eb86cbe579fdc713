package unnamed;

/**
 * Whether a wait screen is up in front of the battle. While it is, the map snapshot that ends a
 * battle (MessageHandler.applyMapData in scene 5) leaves the hand-off to whatever takes the wait
 * screen down; the map reply (applyEnterResult) always takes it down.
 */
public final class WaitScreen {
    /**
     * Starts false, and only setVisible changes it, so battle hand-offs run as usual until a wait
     * screen is raised.
     */
    private static boolean visible = false;

    public static boolean isVisible() {
        return visible;
    }

    public static void setVisible(boolean value) {
        visible = value;
    }
}
