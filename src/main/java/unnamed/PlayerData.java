package unnamed;

/**
 * Plain data holder. The tile, length and offset arrays may be null until assigned.
 */
public final class PlayerData {
    public short ownerId;
    public byte rank;
    public short length;
    public byte[] payload;
    public byte requiredLevel;
    public byte profession;
    public byte race;
    public short requiredStrength;
    public short requiredAgility;
    public short requiredIntelligence;
    public byte[] tiles;
    public int[] lengths;
    public int[] offsets;
    public int count;
}
