package unnamed;

/**
 * One EntityPool slot: a unit on the field or in battle. Slot 0 is the player; in battle each
 * slot holds the unit with the same index in BattleModel.units.
 */
public final class PoolEntry {
    /**
     * active and index are set separately through the setters; reset() clears both along with the
     * unit's values.
     */
    public boolean active;
    /** The slot's own index in the pool, -1 while the slot is not in use. */
    public int index = -1;
    public String name;
    public short hp;
    public short maxHp;
    public short mana;
    public short maxMp;
    /** 1 while the unit can fight, 0 once it is out. */
    public byte state;

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    /** Frees the slot for reuse. */
    public final void reset() {
        // Every field goes back to its starting value, so a reused slot keeps no name, hp or mana
        // from its last unit.
        active = false;
        index = -1;
        name = null;
        hp = 0;
        maxHp = 0;
        mana = 0;
        maxMp = 0;
        state = 0;
    }
}
