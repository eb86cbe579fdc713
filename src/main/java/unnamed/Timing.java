package unnamed;

/**
 * Sleep per game-loop pass, in milliseconds: UPDATE_DELAY after each update, PAINT_DELAY after each
 * repaint, about 12 frames a second.
 */
public final class Timing {
    /**
     * 50 + 30 = 80 ms per pass, which comes to about 12 passes a second.
     */
    public static final short UPDATE_DELAY = 50;
    public static final short PAINT_DELAY = 30;
}
