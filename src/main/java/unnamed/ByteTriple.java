package unnamed;

/**
 * Plain holder for three byte values.
 */
public final class ByteTriple {
    public byte kind;
    public byte level;
    public byte count;
}
