package unnamed;

/**
 * Fixed pool of 20 reusable templates; only the first count entries are live.
 */
public final class SlotPool {
    private static byte count = 0;
    private static ItemTemplate[] slots = new ItemTemplate[20];

    public static ItemTemplate getSlot(byte b) {
        int cond;
        // Returns null for negative or out-of-range indexes instead of throwing.
        int n = b;
        boolean nonNegative = n >= 0;
        cond = 0;
        if (nonNegative) {
            n = b;
            boolean belowCount = n < count;
            cond = 0;
            if (belowCount)
                cond = 1;
        }
        if (cond != 0)
            return slots[b];
        return null;
    }

    // slot ids are offset by 4
    public static ItemTemplate getSlotByOffset(int n) {
        // The result is narrowed to a byte, so very large inputs wrap; for example, n = 4 gives
        // slot 0.
        byte b = (byte) (n - 4);
        return SlotPool.getSlot(b);
    }

    public static void clearSlots() {
        byte i = 0;
        // Entries are cleared and kept for reuse rather than dropped.
        while (i < count) {
            byte b = i;
            ++i;
            slots[b].clear();
        }
        count = 0;
    }

    public static byte getCount() {
        return count;
    }

    /**
     * Existing objects are reused and only missing ones created; b above 20 overruns the array.
     */
    public static void initSlots(byte b) {
        count = b;
        int i = 0;
        while (i < b) {
            int n = i++;
            if (slots[n] == null) {
                slots[n] = new ItemTemplate();
            }
        }
    }
}
