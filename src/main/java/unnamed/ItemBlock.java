package unnamed;

/**
 * Plain data holder; fields are filled and read by other classes.
 */
public final class ItemBlock {
    public short code;
    public byte level;
    public ItemRecord[] items;
}
