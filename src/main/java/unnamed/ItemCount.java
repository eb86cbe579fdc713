/*
 * Pairs a short item id with a byte count; both fields are public and mutable.
 */
package unnamed;

public final class ItemCount {
    public short id;
    public byte count;

    public ItemCount(short id, byte count) {
        this.id = id;
        this.count = count;
    }
}
