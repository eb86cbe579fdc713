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

    public static void setMountNamesReady(boolean value) {
        enabled = value;
    }

    public static byte getMode() {
        return mode;
    }

    public static void setMountNameCount(byte value) {
        mode = value;
    }

    public static String[] getNames() {
        return names;
    }

    public static void setMountNames(String[] value) {
        names = value;
    }

    public static byte[] getKinds() {
        return kinds;
    }

    public static void setMountNameFlags(byte[] value) {
        kinds = value;
    }

    public static boolean isVisible() {
        return visible;
    }

    public static void setVisible(boolean value) {
        visible = value;
    }

    public static void setMountSelectReady(boolean value) {
        visible = value;
    }

    public static byte getLevel() {
        return level;
    }

    public static void setMountSelectResult(byte value) {
        level = value;
    }

    public static boolean isLocked() {
        return locked;
    }

    public static void setLocked(boolean value) {
        locked = value;
    }

    public static void setMountListReady(boolean value) {
        locked = value;
    }

    public static byte getCount() {
        return count;
    }

    public static void setMountCount(byte value) {
        count = value;
    }

    public static byte[] getTypes() {
        return types;
    }

    public static void setMountTypes(byte[] value) {
        types = value;
    }

    public static PetData[] getEntries() {
        return entries;
    }

    public static void setPets(PetData[] value) {
        entries = value;
    }

    public static ItemInfo[] getSlots() {
        return slots;
    }

    public static void setBeasts(ItemInfo[] value) {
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

    public static void setEquipReady(boolean value) {
        paused = value;
    }

    public static byte getPos() {
        return pos;
    }

    public static void setEquipResult(byte value) {
        pos = value;
    }

    public static void setEquipType(byte value) {
        tail = value;
    }

    public static void setEquipPet(PetData value) {
        tailEntry = value;
    }

    public static void setEquipBeast(ItemInfo value) {
        tailSlot = value;
    }

    public static boolean isDirty() {
        return dirty;
    }

    public static void setDirty(boolean value) {
        dirty = value;
    }

    public static void setTrainReady(boolean value) {
        dirty = value;
    }

    public static byte getPrev() {
        return prev;
    }

    public static void setTrainResult(byte value) {
        prev = value;
    }

    public static void setTrainType(byte value) {
        next = value;
    }

    public static void setTrainPet(PetData value) {
        nextEntry = value;
    }

    public static void setTrainBeast(ItemInfo value) {
        nextSlot = value;
    }

    public static int getTotal() {
        return total;
    }

    public static void setTrainCost(int value) {
        total = value;
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean value) {
        active = value;
    }

    public static void setReleaseReady(boolean value) {
        active = value;
    }

    public static byte getRank() {
        return rank;
    }

    public static void setReleaseResult(byte value) {
        rank = value;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean value) {
        ready = value;
    }

    public static void setFeedReady(boolean value) {
        ready = value;
    }

    public static byte getTarget() {
        return target;
    }

    public static void setFeedResult(byte value) {
        target = value;
    }

    public static void setFeedType(byte value) {
        slotType = value;
    }

    public static void setFeedPet(PetData value) {
        slotEntry = value;
    }

    public static void setFeedBeast(ItemInfo value) {
        slotSlot = value;
    }

    public static boolean isHidden() {
        return hidden;
    }

    public static void setHidden(boolean value) {
        hidden = value;
    }

    public static void setRenameReady(boolean value) {
        hidden = value;
    }

    public static byte getIndex() {
        return index;
    }

    public static void setRenameResult(byte value) {
        index = value;
    }

    public static String getLabel() {
        return label;
    }

    public static void setMountName(String value) {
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
    public static void storeT1(byte position) {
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
    public static void storeS1(byte position) {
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

    public static void setBreedReady(boolean value) {
        marked = value;
    }

    public static byte getCode() {
        return code;
    }

    public static void setBreedResult(byte value) {
        code = value;
    }

    public static void setBreedType(byte value) {
        codeB = value;
    }

    public static void setBreedPet(PetData value) {
        entryB = value;
    }

    public static void setBreedBeast(ItemInfo value) {
        slotB = value;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static void setLoaded(boolean value) {
        loaded = value;
    }

    public static void setHasMount(boolean value) {
        loaded = value;
    }

    public static byte getSavedIndex() {
        return savedIndex;
    }

    public static void setSavedIndex(byte value) {
        savedIndex = value;
    }

    public static void setMountType(byte value) {
        savedIndex = value;
    }

    public static PetData getSavedEntry() {
        return savedEntry;
    }

    public static void setSavedEntry(PetData value) {
        savedEntry = value;
    }

    public static void setActivePet(PetData value) {
        savedEntry = value;
    }

    public static ItemInfo getSavedSlot() {
        return savedSlot;
    }

    public static void setSavedSlot(ItemInfo value) {
        savedSlot = value;
    }

    public static void setActiveBeast(ItemInfo value) {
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

    public static void setBreedCost(int value) {
        score = value;
    }

    public static boolean isFlagR() {
        return flagR;
    }

    public static void setFlagR(boolean value) {
        flagR = value;
    }

    public static void setUpgradeReady(boolean value) {
        flagR = value;
    }

    public static byte getS1() {
        return altCode;
    }

    public static void setUpgradeResult(byte value) {
        altCode = value;
    }

    public static void setUpgradeType(byte value) {
        altType = value;
    }

    public static void setUpgradePet(PetData value) {
        entryU = value;
    }

    public static void setUpgradeBeast(ItemInfo value) {
        slotV = value;
    }

    public static int getScoreW() {
        return scoreW;
    }

    public static void setUpgradeCost(int value) {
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

    public static void setMountNameFlag(byte value) {
        kind = value;
    }
}
