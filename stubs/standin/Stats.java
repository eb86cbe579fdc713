/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The 56-byte
 * player record of PacketCodec.readStats (the client's PlayerStats), as Role.stats builds it:
 * 0x2100 carries the base record (maxima, the experience the level needs) and then the current one
 * (experience gained, money, points left); 0x1520 the current one first.
 */
package standin;

public final class Stats {
    public int roleId;
    public int race;
    public int gender;
    public int level;
    public int grade;
    public int mapId;
    public int exp;
    public int money;
    public int reputation;
    public int skillPoints;
    public int attrPoints;
    public int strength;
    public int agility;
    public int wisdom;
    public int maxHp;
    public int maxMp;
    public int minAttack;
    public int maxAttack;
    public int minMagicAttack;
    public int maxMagicAttack;
    public int defense;
    public int dodge;
    public int hit;
    public int power;
    /** The last i32: a second progress value (AbilityWashView), current over maximum. */
    public int progress;
}
