package unnamed;

/**
 * Holds only a level value.
 */
public final class PlayerInfo {
   public short level;
}
