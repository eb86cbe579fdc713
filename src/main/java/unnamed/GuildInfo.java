package unnamed;

/**
 * Guild record with exactly five member and applicant slots; id 0 marks an empty slot.
 */
public final class GuildInfo {
    public short guildCode;
    public String name;
    public String leaderName;
    public String notice;
    public String intro;
    public byte level;
    public ItemCount[] members;
    public ItemCount[] applicants;

    public final String getName() {
        if (name == null) return "";
        return name;
    }

    /**
     * Both arrays must hold at least five non-null entries.
     */
    public final byte countMembers() {
        byte count = 0;
        for (int i = 0; i < 5; ++i) {
            if (members[i].id == 0) continue;
            ++count;
        }
        return count;
    }

    public final byte countApplicants() {
        byte count = 0;
        for (int i = 0; i < 5; ++i) {
            if (applicants[i].id == 0) continue;
            ++count;
        }
        return count;
    }

    /**
     * Walks the filled slots and returns the slot of the index-th filled one, or -1 when fewer
     * filled slots exist.
     */
    public final byte findApplicantSlot(byte index) {
        byte count = 0;
        for (byte slot = 0; slot < 5; ++slot) {
            if (applicants[slot].id == 0) {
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
