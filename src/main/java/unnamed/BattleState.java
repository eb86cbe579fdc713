package unnamed;

/**
 * Static holder for battle list state and several pending single-entry buffers; every list
 * position uses the same type code rule as getNameAt.
 */
public final class BattleState {
    /**
     * The loaded flag gates hasSavedEntry; while it is false the saved buffer is ignored.
     */
    private static boolean loaded;
    /**
     * A value of -1 means no value has been set; the same holds for the other byte fields that
     * start at -1.
     */
    private static byte savedIndex = -1;
    private static PetData savedEntry;
    private static ItemInfo savedSlot;

    private static boolean enabled;
    private static byte mode = -1;
    private static String[] names;
    private static byte[] kinds;

    private static boolean visible;
    private static byte level = -1;
    private static boolean locked;

    /**
     * Number of live rows in types, entries and slots; the arrays may be longer, and only
     * positions below count are meaningful.
     */
    private static byte count = -1;
    /**
     * Per-row type code: 0 or 1 means the row's object is in entries, any other value means it is
     * in slots.
     */
    private static byte[] types;
    /**
     * Kept parallel to types and slots by index; for a given row only the array chosen by its type
     * code holds the live object.
     */
    private static PetData[] entries;
    private static ItemInfo[] slots;

    private static boolean paused;
    private static byte pos = -1;

    /**
     * The tail, next, slotType, codeB and altType groups each buffer one type code with its
     * PetData and ItemInfo, to be written into a row by the matching store method.
     */
    private static byte tail = -1;
    private static PetData tailEntry;
    private static ItemInfo tailSlot;
    private static boolean dirty;
    private static byte prev = -1;

    private static byte next = -1;
    private static PetData nextEntry;
    private static ItemInfo nextSlot;
    private static int total = -1;
    private static boolean active;
    private static byte rank = -1;
    private static boolean ready;
    private static byte target = -1;
    private static byte slotType = -1;

    private static PetData slotEntry;
    private static ItemInfo slotSlot;
    private static boolean hidden;
    private static byte index = -1;
    private static String label;
    private static byte kind = -1;

    private static boolean marked;
    private static byte code = -1;
    private static byte codeB = -1;
    private static PetData entryB;
    private static ItemInfo slotB;

    private static int score = -1;
    private static boolean flagR;
    private static byte altCode = -1;
    private static byte altType = -1;
    private static PetData entryU;
    private static ItemInfo slotV;
    private static int scoreW = -1;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static byte getMode() {
        return mode;
    }

    public static void setMode(byte value) {
        mode = value;
    }

    public static String[] getNames() {
        return names;
    }

    public static void setNames(String[] value) {
        names = value;
    }

    public static byte[] getKinds() {
        return kinds;
    }

    public static void setKinds(byte[] value) {
        kinds = value;
    }

    public static boolean isVisible() {
        return visible;
    }

    public static void setVisible(boolean value) {
        visible = value;
    }

    public static byte getLevel() {
        return level;
    }

    public static void setLevel(byte value) {
        level = value;
    }

    public static boolean isLocked() {
        return locked;
    }

    public static void setLocked(boolean value) {
        locked = value;
    }

    public static byte getCount() {
        return count;
    }

    public static void setCount(byte value) {
        count = value;
    }

    public static byte[] getTypes() {
        return types;
    }

    public static void setTypes(byte[] value) {
        types = value;
    }

    public static PetData[] getEntries() {
        return entries;
    }

    public static void setEntries(PetData[] value) {
        entries = value;
    }

    public static ItemInfo[] getSlots() {
        return slots;
    }

    public static void setSlots(ItemInfo[] value) {
        slots = value;
    }

    // Type codes 0 and 1 are kept in entries, all others in slots.
    public static String getNameAt(byte position) {
        // Throws NullPointerException if the array selected by the type code has no object at this
        // position.
        return types[position] != 0 && types[position] != 1 ? slots[position].name : entries[position].name;
    }

    public static void clearAll() {
        // Sets count to 0 rather than -1, so after this call the list is empty rather than unset.
        count = 0;
        types = null;
        entries = null;
        slots = null;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void setPaused(boolean value) {
        paused = value;
    }

    public static byte getPos() {
        return pos;
    }

    public static void setPos(byte value) {
        pos = value;
    }

    public static void setTail(byte value) {
        tail = value;
    }

    public static void setTailEntry(PetData value) {
        tailEntry = value;
    }

    public static void setTailSlot(ItemInfo value) {
        tailSlot = value;
    }

    public static boolean isDirty() {
        return dirty;
    }

    public static void setDirty(boolean value) {
        dirty = value;
    }

    public static byte getPrev() {
        return prev;
    }

    public static void setPrev(byte value) {
        prev = value;
    }

    public static void setNext(byte value) {
        next = value;
    }

    public static void setNextEntry(PetData value) {
        nextEntry = value;
    }

    public static void setNextSlot(ItemInfo value) {
        nextSlot = value;
    }

    public static int getTotal() {
        return total;
    }

    public static void setTotal(int value) {
        total = value;
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean value) {
        active = value;
    }

    public static byte getRank() {
        return rank;
    }

    public static void setRank(byte value) {
        rank = value;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean value) {
        ready = value;
    }

    public static byte getTarget() {
        return target;
    }

    public static void setTarget(byte value) {
        target = value;
    }

    public static void setSlotType(byte value) {
        slotType = value;
    }

    public static void setSlotEntry(PetData value) {
        slotEntry = value;
    }

    public static void setSlotSlot(ItemInfo value) {
        slotSlot = value;
    }

    public static boolean isHidden() {
        return hidden;
    }

    public static void setHidden(boolean value) {
        hidden = value;
    }

    public static byte getIndex() {
        return index;
    }

    public static void setIndex(byte value) {
        index = value;
    }

    public static String getLabel() {
        return label;
    }

    public static void setLabel(String value) {
        label = value;
    }

    /**
     * Shifts later rows down by one and decrements count. The old last row is left in place as a
     * stale copy, but it lies past count.
     */
    public static void removeAt(byte position) {
        // Must run before the loop so the loop stops one short and never reads past the old last
        // row.
        count--;
        byte i = position;

        while(i < count) {
            // Copies all three parallel arrays so a row's type code keeps matching the array that
            // holds its object.
            types[i] = types[(byte)(i + 1)];
            entries[i] = entries[(byte)(i + 1)];
            slots[i] = slots[(byte)(i + 1)];
            i++;
        }

    }

    /**
     * Writes the buffered slotType and its object into a row. Only the array picked by the code is
     * written, and the other array keeps whatever it held at that index.
     */
    public static void storeSlotType(byte position) {
        types[position] = slotType;
        if (slotType != 0 && slotType != 1) {
            slots[position] = slotSlot;
        } else {
            entries[position] = slotEntry;
        }
    }

    /**
     * Same rule as storeSlotType, with the test written the other way round; it uses the codeB,
     * entryB and slotB buffer.
     */
    public static void storeCodeB(byte position) {
        types[position] = codeB;
        if (codeB == 0 || codeB == 1) {
            entries[position] = entryB;
        } else {
            slots[position] = slotB;
        }
    }

    /**
     * Uses the altType, entryU and slotV buffer, which follows the same type code rule.
     */
    public static void storeAltType(byte position) {
        types[position] = altType;
        if (altType == 0 || altType == 1) {
            entries[position] = entryU;
        } else {
            slots[position] = slotV;
        }
    }

    /**
     * Renames the object in place, so any other holder of the same PetData or ItemInfo sees the
     * new name.
     */
    public static void setNameAt(byte position, String name) {
        byte type;
        if ((type = types[position]) != 0 && type != 1) {
            slots[position].name = name;
        } else {
            entries[position].name = name;
        }
    }

    /**
     * Uses the next, nextEntry and nextSlot buffer, which follows the same type code rule.
     */
    public static void storeScoreSlot(byte position) {
        types[position] = next;
        if (next != 0 && next != 1) {
            slots[position] = nextSlot;
        } else {
            entries[position] = nextEntry;
        }
    }

    /**
     * Uses the tail, tailEntry and tailSlot buffer, which follows the same type code rule.
     */
    public static void storeTail(byte position) {
        types[position] = tail;
        if (tail != 0 && tail != 1) {
            slots[position] = tailSlot;
        } else {
            entries[position] = tailEntry;
        }
    }

    public static boolean isMarked() {
        return marked;
    }

    public static void setMarked(boolean value) {
        marked = value;
    }

    public static byte getCode() {
        return code;
    }

    public static void setCode(byte value) {
        code = value;
    }

    public static void setCodeB(byte value) {
        codeB = value;
    }

    public static void setEntryB(PetData value) {
        entryB = value;
    }

    public static void setSlotB(ItemInfo value) {
        slotB = value;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static void setLoaded(boolean value) {
        loaded = value;
    }

    public static byte getSavedIndex() {
        return savedIndex;
    }

    public static void setSavedIndex(byte value) {
        savedIndex = value;
    }

    public static PetData getSavedEntry() {
        return savedEntry;
    }

    public static void setSavedEntry(PetData value) {
        savedEntry = value;
    }

    public static ItemInfo getSavedSlot() {
        return savedSlot;
    }

    public static void setSavedSlot(ItemInfo value) {
        savedSlot = value;
    }

    /**
     * True only when loaded is set and savedIndex is neither 0 nor 1, so the initial value of -1
     * counts as true once loaded is set.
     */
    public static boolean hasSavedEntry() {
        if (loaded) {
            return savedIndex != 0 && savedIndex != 1;
        } else {
            return false;
        }
    }

    public static int getScore() {
        return score;
    }

    public static void setScore(int value) {
        score = value;
    }

    public static boolean isFlagR() {
        return flagR;
    }

    public static void setFlagR(boolean value) {
        flagR = value;
    }

    public static byte getAltCode() {
        return altCode;
    }

    public static void setAltCode(byte value) {
        altCode = value;
    }

    public static void setAltType(byte value) {
        altType = value;
    }

    public static void setEntryU(PetData value) {
        entryU = value;
    }

    public static void setSlotV(ItemInfo value) {
        slotV = value;
    }

    public static int getScoreW() {
        return scoreW;
    }

    public static void setScoreW(int value) {
        scoreW = value;
    }

    /**
     * Returns the first row whose object is flagged: ItemInfo.flagged for slot rows and
     * PetData.isNamed for entry rows. Returns -1 if no row matches or count is not positive.
     */
    public static byte findMarked() {
        byte i = 0;

        while(i < count) {
            byte type;
            if ((type = types[i]) != 0 && type != 1) {
                if (slots[i].flagged) {
                    return i;
                }
            } else if (entries[i].isNamed) {
                return i;
            }

            i++;
        }

        return -1;
    }

    public static byte getKind() {
        return kind;
    }

    public static void setKind(byte value) {
        kind = value;
    }
}
