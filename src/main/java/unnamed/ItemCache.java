/*
 * Caches up to 30 PlayerData entries by short id, loading them through Dialog2.loadItem on a miss.
 * New entries go into a ring, so once all slots are used the oldest load is overwritten. The keys
 * start at 0 until clearKeys sets them to -1, so before that a lookup of id 0 matches slot 0.
 */
package unnamed;

public final class ItemCache {
    private static PlayerData[] entries = new PlayerData[30];
    private static short[] keys = new short[30];
    private static byte nextSlot = 0;

    public static void clearKeys() {
        for (int i = 0; i < 30; i++) {
            keys[i] = -1;
        }
    }

    public static PlayerData getItem(short id) {
        byte slot;
        if ((slot = allocateSlot(id)) == -1) {
            return null;
        } else {
            return entries[slot];
        }
    }

    public static PlayerData getItemByRef(Item2 item) {
        return item != null && item.itemId != 0 ? getItem(item.itemId) : null;
    }

    // Returns the cached slot for the id, loading it into the next ring slot on a miss.
    private static byte allocateSlot(short id) {
        for (byte i = 0; i < 30; i++) {
            if (keys[i] == id) {
                return i;
            }
        }

        // When the load throws, the slot and nextSlot are left untouched and -1 is returned, so
        // getItem gives null.
        try {
            PlayerData entry = Dialog2.loadItem(id);
            entries[nextSlot] = entry;
            keys[nextSlot] = id;
            byte slot = nextSlot;
            // Wraps from 29 back to 0, so the next miss evicts the entry that was loaded earliest.
            nextSlot = (byte) ((nextSlot + 1) % 30);
            return slot;
        } catch (Exception e) {
            return -1;
        }
    }
}
