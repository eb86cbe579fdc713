package unnamed;

/**
 * Screen size and the global start-up flags. width and height are set once by the GameCanvas
 * constructor. registerChannel and paidRegister are the two bytes of /gs.ini that
 * GameCanvas.loadConfig reads (byte 0, and byte 1 == 1); they stay 0/false when the file is missing.
 */
public final class ScreenSize {
    /**
     * Kept as short. StartView.paint reads both to clear the whole screen and to size its loading
     * bar, which is width - 40 wide.
     */
    public static short width;
    public static short height;
    /** Set when the game returns to the login flow; the title screen clears it after 30 frames. */
    public static boolean needsRefresh;
    /** While true the canvas paints nothing. */
    public static boolean suspended;
    /** Sent as the channel byte of the register request. */
    public static byte registerChannel;
    /** Registration is paid: the register SMS goes out before the register request. */
    public static boolean paidRegister;
    /** While above 0, players' titles are drawn over their figures. */
    public static int nameTimer;
    /** Skill ids run from 1 to skillCount. */
    public static short skillCount = 100;
}
