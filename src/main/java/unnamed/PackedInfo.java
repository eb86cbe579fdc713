package unnamed;

/**
 * Holds one battle unit. hiByte and loByte hold the two halves of its 16-bit unit id (setHiByte,
 * setLoByte).
 */
public final class PackedInfo {
    // 道具/武器信息
    public short	unitId;
    public byte	kind;
    public byte	race;
    public byte	gender;
    public int	code;
    public String	name;
	
    public byte	hiByte;		// 高字节
    public byte	loByte;		// 低字节
    public int	health;
	
    public final void setHiByte(int value) {
        // Keeps bits 8 to 15, for example 0x1234 gives 0x12.
        hiByte = (byte) (value >> 8);
    }
	
    public final void setLoByte(int value) {
        // Keeps the low 8 bits of a non-negative value, for example 0x1234 gives 0x34.
        loByte = (byte) (value % 256);
    }
}
