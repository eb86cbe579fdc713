/*
 * Keeps up to 20 reusable avatars. setCount sets how many are live and creates missing slots;
 * getSlot returns null outside 0 to count-1; clearAll clears the live slots and resets count to 0.
 */
package unnamed;

public final class PlayerAvatarPool {
   private static byte count = 0;
   private static PlayerAvatar[] slots = new PlayerAvatar[20];

   public static PlayerAvatar getSlot(byte index) {
      if((index >= 0) & (index < count)) {
         return slots[index];
      } else {
         return null;
      }
   }

   public static void clearAll() {
      for(byte i = 0; i < count; ++i) {
         if(slots[i] != null) {
            slots[i].clear();
         }
      }

      count = 0;
   }

   public static byte getCount() {
      return count;
   }

   public static void setCount(byte newCount) {
      count = newCount;

      for(int i = 0; i < newCount; ++i) {
         if(slots[i] == null) {
            slots[i] = new PlayerAvatar();
         }
      }

   }
}
