package unnamed;

/**
 * Task record (an NPC's task list, the quest log) with exactly five fixed and five choice reward
 * slots; id 0 marks an empty slot.
 */
public final class GuildInfo {
    public short taskId;
    public String name;
    public String offerText;
    public String completeText;
    public String incompleteText;
    public byte doneFlag;
    public ItemCount[] fixedRewards;
    public ItemCount[] choiceRewards;

    public final String getName() {
        if (name == null) return "";
        return name;
    }

    /**
     * Both arrays must hold at least five non-null entries.
     */
    public final byte countFixedRewards() {
        byte count = 0;
        for (int i = 0; i < 5; ++i) {
            if (fixedRewards[i].id == 0) continue;
            ++count;
        }
        return count;
    }

    public final byte countChoiceRewards() {
        byte count = 0;
        for (int i = 0; i < 5; ++i) {
            if (choiceRewards[i].id == 0) continue;
            ++count;
        }
        return count;
    }

    /**
     * Walks the filled slots and returns the slot of the index-th filled one, or -1 when fewer
     * filled slots exist.
     */
    public final byte findChoiceSlot(byte index) {
        byte count = 0;
        for (byte slot = 0; slot < 5; ++slot) {
            if (choiceRewards[slot].id == 0) {
                continue;
            }
            if (count == index) {
                return slot;
            }
            ++count;
        }
        return -1;
    }
}
