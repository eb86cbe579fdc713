package unnamed;

/**
 * Every field starts at -1, false or empty, which marks it as unset.
 */
public final class ItemInfo {

   public String name = "";
   public byte type = -1;
   public int valueC = -1;
   public int valueD = -1;
   public short attrE = -1;
   public short attrF = -1;
   public short attrG = -1;
   public short attrH = -1;
   public short attrI = -1;
   public short attrJ = -1;
   public short attrK = -1;
   public boolean flagged = false;
   public byte slot = -1;
}
