/*
 * One action record: the acting unit's id and its effect records.
 */
package unnamed;

public final class UnitAction {
    public short actorId;
    public byte effectCount;
    public ItemRecord[] effects;
}
