/*
 * Holds one item's definition and turns its effects into display text. describeEffects walks
 * effectKinds and writes one "/m"-prefixed line for each kind from 1 to 27. getEffectValue gives
 * the number for an effect and level, taken from effectTable with both indices clamped. ATTR_NAMES
 * is indexed by kind minus 1, and effectFlags and effectMode choose the wording.
 */
package unnamed;

public final class ItemInfo2 {

    // ── 静态属性名称表 ────────────────────────────────────────────────────────
    private static final String[] ATTR_NAMES = {
        "HP", "HP上限", "MP", "MP上限", "力量", "敏捷", "智力",
        "物攻", "命中", "物防", "HP吸收", "魔防", "MP吸收",
        "回避", "移动速度", "魔法技能成功率", "魔攻", "经验加成", "金钱加成",
        "百分比恢复人物HP", "百分比恢复人物MP", "同时恢复人物HPMP",
        "无视回避", "无视防御",
        "力量", "敏捷", "智力",
        "%HP上限", "%MP上限", "%力量", "敏捷%", "%智力",
        "%物攻", "%命中", "%物防", "%魔防", "%回避", "%魔攻", "%经验加成"
    };

    public short id;
    public String name;
    public String description;
    public byte type;
    public byte level;
    public byte quality;
    public byte grade;
    public short price;
    public byte maxStack;

    public short effectMode;
    public byte[] effectKinds;
    public byte effectCount;
    public byte[] effectFlags;
    public byte rareLevel;

    public short[][] effectTable;
    public byte effectSlots;
    public byte[] effectParams;
    public byte useLimit;
    public byte useType;
    public byte[] targetTypes;
    public byte[] targetFlags;
    public short[] rangeValues;
    public short[] rangeExtra;
    public byte[] classFlags;
    public byte classLevel;
    public short[] classValues;
    public byte classCount;
    public short[] classRanges;
    public byte[] classMasks;
    public short weight;

    // ── 效果描述构建 ──────────────────────────────────────────────────────────
    public final String describeEffects(int level) {
        StringBuffer sb = new StringBuffer();
        for (byte i = 0; i < effectKinds.length; i++) {
            if (effectKinds[i] > 0 && effectKinds[i] <= 27) {
                // Kinds 25 to 27 are shown as percentages and skip the flag and mode wording used
                // below.
                boolean isPercent = effectKinds[i] >= 25 & effectKinds[i] <= 27;
                if (isPercent) {
                    sb.append("/m");
                    sb.append("效果附加");
                    sb.append(ATTR_NAMES[effectKinds[i] - 1]);
                    sb.append(getEffectValue(i, level));
                    sb.append("%");
                } else {
                    // Non-short-circuit & evaluates every operand, so effectFlags[i] is read for
                    // every kind handled here; effectFlags must be at least as long as
                    // effectKinds. Kind 1 with mode 1 and flag 1 is shown as extra damage.
                    boolean isMagicDmg = effectMode == 1 & effectFlags[i] == 1 & effectKinds[i] - 1 == 0;
                    if (isMagicDmg) {
                        sb.append("/m");
                        sb.append("附加伤害");
                        sb.append(getEffectValue(i, level));
                    } else {
                        short value = getEffectValue(i, level);
                        // Only this branch skips values of 0 or less; the two branches above print
                        // any value.
                        if (value > 0) {
                            String attrName = ATTR_NAMES[effectKinds[i] - 1];
                            sb.append("/m");
                            sb.append(effectFlags[i] == 1 ? "减少" : "增加");
                            sb.append(effectMode == 1 ? "敌人" : "自身");
                            sb.append(attrName);
                            sb.append(value);
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Both indices are clamped to the last valid entry: with 3 rows, effect index 5 reads row 2,
     * and level 10 on a row of 4 reads entry 3. Negative indices are not clamped.
     */
    private short getEffectValue(int effectIndex, int level) {
        if (effectIndex >= this.effectTable.length) {
            effectIndex = this.effectTable.length - 1;
        }
        if (level >= this.effectTable[effectIndex].length) {
            level = this.effectTable[effectIndex].length - 1;
        }
        return this.effectTable[effectIndex][level];
    }
}
