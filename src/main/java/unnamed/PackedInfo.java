package unnamed;

/**
 * Holds item or weapon info. hiByte and loByte hold the two halves of a 16-bit value.
 */
public final class PackedInfo {
    // 道具/武器信息
    public short	weight;
    public byte	grade;
    public byte	quality;
    public byte	slot;
    public int	price;
    public String	label;
	
    public byte	hiByte;		// 高字节
    public byte	loByte;		// 低字节
    public int	amount;
	
    public final void setHiByte(int value) {
        // Keeps bits 8 to 15, for example 0x1234 gives 0x12.
        hiByte = (byte) (value >> 8);
    }
	
    public final void setLoByte(int value) {
        // Keeps the low 8 bits of a non-negative value, for example 0x1234 gives 0x34.
        loByte = (byte) (value % 256);
    }
}
