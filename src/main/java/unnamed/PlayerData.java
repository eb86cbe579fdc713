package unnamed;

/**
 * An item definition from item.bin (Dialog2.loadItem). The slot, length and offset arrays may be
 * null until assigned.
 */
public final class PlayerData {
    public short iconId;
    public byte rank;
    public short length;
    public byte[] payload;
    public byte requiredLevel;
    public byte profession;
    public byte race;
    public short requiredStrength;
    public short requiredAgility;
    public short requiredIntelligence;
    public byte[] equipSlots;
    public int[] lengths;
    public int[] offsets;
    public int maxDurability;
}
