package unnamed;

/**
 * One flag around a map switch: PacketBuilder.send1606 sets it before the switch request is
 * queued.
 */
public final class PacketWriteFilter {
    /**
     * Starts cleared; only setBlocked changes it here.
     */
    public static boolean blocked = false;

    public static void setBlocked(boolean value) {
        blocked = value;
    }
}
