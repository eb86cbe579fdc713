/*
 * Keeps one static, fixed store of up to 70 PoolEntry objects, of which slots 0 to count-1 are in
 * use. resize sets count and makes sure each slot below it holds an entry. Every lookup, reset and
 * deactivate method treats a slot number below 0, or at or past count, as empty, and returns false
 * or null or does nothing.
 */
package unnamed;

public final class EntityPool {
    private static int count = 0;
    /**
     * Capacity is fixed at 70, so a resize count above 70 throws ArrayIndexOutOfBoundsException
     * inside its loop.
     */
    private static PoolEntry[] slots = new PoolEntry[70];

    public static boolean hasNamedSlot(int slot, String name) {
        if (isSlotActive(slot)) {
            if (slots[slot].name != null) {
                if (slots[slot].name.equals(name)) {
                    return true;
                }

                return false;
            }
        }

        return false;
    }

    public static boolean isSlotActive(int slot) {
        if (slot >= 0 & slot < count && slots[slot] != null) {
            return slots[slot].active;
        } else {
            return false;
        }
    }

    public static PoolEntry getSlot(int slot) {
        PoolEntry result = null;
        if (slot >= 0 & slot < count) {
            result = slots[slot];
        }

        return result;
    }

    public static void clear() {
        for (int i = 0; i < count; ++i) {
            // When count was last set by resize, each slot below it is non-null, because resize
            // fills every one.
            slots[i].reset();
        }

        count = 0;
    }

    public static void resetSlot(int slot) {
        if (slot >= 0 & slot < count && slots[slot] != null) {
            slots[slot].reset();
        }
    }

    public static void deactivateSlot(int slot) {
        if (slot >= 0 & slot < count && slots[slot] != null) {
            slots[slot].setActive(false);
            slots[slot].setIndex(-1);
        }
    }

    public static int getCount() {
        return count;
    }

    public static void resize(int newCount) {
        count = newCount;

        // Existing entries are reused and only get index -1; their active flag and name are left
        // as they were.
        for (int i = 0; i < newCount; ++i) {
            if (slots[i] == null) {
                slots[i] = new PoolEntry();
            } else {
                slots[i].index = -1;
            }
        }
    }
}
