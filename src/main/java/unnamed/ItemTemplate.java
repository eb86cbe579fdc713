package unnamed;

/**
 * 物品模板.
 */
public final class ItemTemplate {
    /** 物品类型ID. */
    public short typeId;

    /** 物品图标ID. */
    public short iconId;

    /** 物品名字. */
    public String name;

    /** 物品等级. */
    public byte level;

    /** 物品攻击属性. */
    public short attack;

    /** 物品防御属性. */
    public short defense;

    /** 物品血属性. */
    public short hp;

    /** 物品蓝属性. */
    public short mp;

    /** 物品速度属性. */
    public short speed;

    /** 物品幸运属性. */
    public short luck;

    /** 物品品级. */
    public byte quality;

    /** 物品是否绑定. */
    public boolean bound;

    /** 装备部位. */
    public byte slot;

    /** 最大堆叠. */
    public byte maxStack;

    /** 装备属性ID. */
    public short[] attrIds;

    /** 装备属性值. */
    public byte[] attrValues;

    /** 物品价格. */
    public short price;

    /** 所需等级. */
    public byte requiredLevel;

    /** 装备孔. */
    public byte gemSlots;

    /** 装备耐久度. */
    public short durability;

    /** 释放对象. */
    public final void clear() {
        // Drops only the reference fields; numeric fields keep their values.
        name = null;
        attrIds = null;
        attrValues = null;
    }
}
