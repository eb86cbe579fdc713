package unnamed;

/**
 * The player's record. GameState2 keeps two, both read by PacketCodec.readStats from the 0x2100
 * snapshot: baseStats holds the base and maximum values (level, race, gender, attributes, hp and
 * mp maxima, attack ranges, the experience needed for the next level) and currentStats the current
 * ones (experience gained, money, reputation, unspent skill and attribute points). The screens
 * read each value from the record named here; where both records are charged (siege, tax,
 * rewards) both are updated so the copies stay in step.
 *
 * In this game the class follows the gender: 1 is 剑客 (人族) or 魔刀 (魔族), 2 is 法师 or 祭师,
 * so gender is also the class that item and skill requirements compare with (3 there means any).
 */
public final class PlayerStats {
    /** The role id, sent in the header of every in-game request. */
    public int roleId;
    /** 1 人族, 2 魔族. */
    public byte race;
    /** 1 male, 2 female; also the class within the race. */
    public byte gender;
    public byte level;
    /** The rank (阶级) 0-4, UiPanel.jobNames[race - 1][grade]. */
    private byte grade;
    public short mapId;
    /** currentStats: experience gained in this level; baseStats: experience the level needs. */
    public int experience;
    /** In copper; 10000 copper make one gold (UiPanel.formatMoney). */
    public int money;
    public int reputation;
    public short skillPoints;
    /** Attribute points not yet added to strength, agility or wisdom. */
    public short attrPoints;
    public short strength;
    public short agility;
    public short wisdom;
    public short maxHp;
    public short maxMp;
    public short minAttack;
    public short maxAttack;
    public short minMagicAttack;
    public short maxMagicAttack;
    public short defense;
    public short dodge;
    public short hit;
    public short power;
    /** The second progress value AbilityWashView shows as a percentage, current over maximum. */
    public int mp;
    /** The city whose siege was last applied for; set by SiegeApplyPage. */
    public int siegeCity;

    public final byte getGrade() {
        return grade;
    }

    public final void setGrade(byte grade) {
        this.grade = grade;
    }

    /** A negative value takes money away. */
    public final void addMoney(int value) {
        // Nothing here stops money from going below zero or overflowing an int.
        money += value;
    }

    /**
     * Either value may be negative. No level-up is checked, so experience can pass what the level
     * needs.
     */
    public final void addReward(int exp, int value) {
        experience += exp;
        money += value;
    }
}
