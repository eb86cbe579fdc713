/*
 * Plain public record of item fields; each instance gets its own three arrays, each of length 3.
 */
package unnamed;

public final class ItemRecord {
    public byte kind;
    public short id;
    public byte level;
    public byte[] costs = new byte[3];
    public byte slot;
    public byte[] requirements = new byte[3];
    public byte rank;
    public byte flag;
    public short[] values = new short[3];
}
