/*
 * Plain holder for one pet's name, rank, experience and its maximum, feeds left, and three stats
 * with their maxima, plus two flags. All numbers start at -1.
 */
package unnamed;

public final class PetData {
    public String name = "";
    public byte rank = -1;
    public int exp = -1;
    public int maxExp = -1;
    public byte feedsLeft = -1;
    public byte strength = -1;
    public byte maxStrength = -1;
    public byte agility = -1;
    public byte maxAgility = -1;
    public byte intelligence = -1;
    public byte maxIntelligence = -1;
    public boolean isNamed = false;
    public boolean locked = false;
}
