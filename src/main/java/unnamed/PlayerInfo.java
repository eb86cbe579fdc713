package unnamed;

/**
 * Holds only the player's location (PacketCodec.readLocation).
 */
public final class PlayerInfo {
   public short location;
}
