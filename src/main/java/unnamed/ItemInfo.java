/*
 * Public fields for a name, level, experience, attack, hit, dodge, hp, mp, flag and rebirths;
 * numbers start at -1.
 */
package unnamed;

public final class ItemInfo {

   public String name = "";
   public byte level = -1;
   public int exp = -1;
   public int maxExp = -1;
   public short skillId = -1;
   public short physicalAttack = -1;
   public short magicAttack = -1;
   public short hit = -1;
   public short dodge = -1;
   public short hp = -1;
   public short mp = -1;
   public boolean flagged = false;
   public byte rebirths = -1;
}
