/*
 * Keeps a fixed array of 20 ItemTemplate objects whose first count entries are live. initSlots
 * sets count and creates only missing objects, so templates are reused; clearSlots calls clear()
 * on the live ones and resets count. getSlot returns null outside 0 to count - 1.
 */
package unnamed;

public final class SlotPool {
    private static byte count = 0;
    private static ItemTemplate[] slots = new ItemTemplate[20];

    public static ItemTemplate getSlot(byte index) {
        if (index >= 0 && index < count)
            return slots[index];
        return null;
    }

    // slot ids are offset by 4
    public static ItemTemplate getSlotByOffset(int code) {
        // Code 4 gives slot 0; the byte cast wraps, so code 260 also gives slot 0.
        byte index = (byte) (code - 4);
        return SlotPool.getSlot(index);
    }

    public static void clearSlots() {
        byte i = 0;
        while (i < count) {
            slots[i].clear();
            ++i;
        }
        count = 0;
    }

    public static byte getCount() {
        return count;
    }

    public static void initSlots(byte newCount) {
        count = newCount;
        int i = 0;
        while (i < newCount) {
            if (slots[i] == null) {
                slots[i] = new ItemTemplate();
            }
            ++i;
        }
    }
}
