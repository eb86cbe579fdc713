package unnamed;

/**
 * Fixed 20-slot cache of item names keyed by code; when full, the oldest loaded slot is
 * overwritten in round-robin order.
 */
public final class TextCache {
    private static String[] texts = new String[20];
    private static short[] codes = new short[20];
    private static byte nextSlot = 0;

    static {
        // A slot not loaded yet holds no code, so a lookup of code 0 loads its name too.
        for (int i = 0; i < 20; i++) {
            TextCache.codes[i] = -1;
        }
    }

    public static String getText(short code) {
        byte index;
        // findSlot never returns -1 as written, so a miss loads the name rather than returning
        // null.
        if ((index = findSlot(code)) == -1) return null;
        return texts[index];
    }

    // Returns the cached slot for the code, or loads the name into the next slot (round-robin).
    private static byte findSlot(short code) {
        byte i = 0;
        while (i < 20) {
            if (TextCache.codes[i] == code) {
                return i;
            }
            i++;
        }
        // A miss evicts whatever sits at nextSlot, even if that entry was used recently.
        TextCache.texts[TextCache.nextSlot] = TextResources.getInstance().findItemName(code);
        TextCache.codes[TextCache.nextSlot] = code;
        byte slot = TextCache.nextSlot;
        // Wraps the cursor so slot 19 is followed by slot 0.
        TextCache.nextSlot = (byte) ((TextCache.nextSlot + 1) % 20);
        return slot;
    }
}
