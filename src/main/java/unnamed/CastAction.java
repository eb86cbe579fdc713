package unnamed;

/**
 * One cast of a battle round, read from the round reply (slot 1004) after the units' own
 * effects (UnitAction): the caster's unit id, the skill's level and id, then for each target its
 * unit id and the effect it took. results[i] belongs to targetIds[i]; a cast with no targets keeps
 * both arrays null.
 */
public final class CastAction {
    public short casterId;
    public byte skillLevel;
    public short skillId;
    /**
     * nextStep pairs targetIds[i] with results[i], so both must have the same length.
     */
    public short[] targetIds;
    public ItemRecord[] results;
}
