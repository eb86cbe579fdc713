/*
 * Holds three public byte fields, x, y and facing, that callers read and write directly.
 */
package unnamed;

public final class ByteTriple {
    public byte x;
    public byte y;
    public byte facing;
}
