/*
 * Keeps a fixed pool of up to 20 ItemTemplate slots, of which the first count are in use. setCount
 * creates missing slots and keeps existing ones for reuse, and clear empties each used slot before
 * setting count to 0.
 */
package unnamed;

public final class SlotPool2 {
    private static byte count = 0;
    private static ItemTemplate[] slots = new ItemTemplate[20];

    public static ItemTemplate getSlot(byte index) {
        // Indexes at or above count return null even when a slot object exists there.
        return index >= 0 & index < count ? slots[index] : null;
    }

    // Codes start at 4 for the first slot.
    public static ItemTemplate getSlotFromCode(int code) {
        // Example: code 4 maps to slot 0 and code 6 to slot 2; codes below 4 give a negative index
        // and null.
        byte index = (byte) (code - 4);
        return getSlot(index);
    }

    public static void clear() {
        for (int i = 0; i < count; ++i) {
            slots[i].clear();
        }

        count = 0;
    }

    public static byte getCount() {
        return count;
    }

    public static void setCount(byte newCount) {
        count = newCount;

        for (int i = 0; i < newCount; ++i) {
            if (slots[i] == null) {
                slots[i] = new ItemTemplate();
            }
        }

    }
}
