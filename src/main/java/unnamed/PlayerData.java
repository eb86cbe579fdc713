package unnamed;

/**
 * Plain data holder. The tile, length and offset arrays may be null until assigned.
 */
public final class PlayerData {
    public short ownerId;
    public byte kind;
    public short length;
    public byte[] payload;
    public byte direction;
    public byte frame;
    public byte status;
    public short width;
    public short height;
    public short speed;
    public byte[] tiles;
    public int[] lengths;
    public int[] offsets;
    public int count;
}
