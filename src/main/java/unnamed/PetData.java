package unnamed;

/**
 * -1 and the empty name mark fields not yet filled.
 */
public final class PetData {
    public String name = "";
    public byte rank = -1;
    public int exp = -1;
    public int hp = -1;
    public byte attack = -1;
    public byte defense = -1;
    public byte speed = -1;
    public byte magic = -1;
    public byte lifeStage = -1;
    public byte kind = -1;
    public byte color = -1;
    public boolean isNamed = false;
    public boolean locked = false;
}
