/*
 * Holds the player's client-side state in one lazily created shared object: stats, learned skills,
 * the four skill-bar slots, timed effects, gain and pickup logs, an 11-slot equipment set, a
 * 40-slot bag and a 50-slot warehouse. Bag and warehouse entries are meant to be packed below
 * bagCount and warehouseCount; methods that null an entry call compactBag or compactWarehouse to
 * close the gap, except consumeItem, which leaves that to its caller. Stackable items merge into
 * stacks with the same id and variant, each capped at 99. A separate static seed is derived by
 * setSeed.
 */
package unnamed;

public final class GameState2 {
    /**
     * Built on the first getInstance call; reset clears this reference, so the next getInstance
     * returns a new object while the one reset was called on stays in use by anyone still holding
     * it.
     */
    private static GameState2 instance;

    public byte tileX;
    public byte tileY;
    public int viewX, viewY;

    public final void setTile(byte x, byte y) {
        tileX = x; tileY = y;
    }

    public final void setView(int x, int y) {
        viewX = x; viewY = y;
    }

    public GameState2() {
        this.baseStats = new PlayerStats();
    }

    // ── 单例 ─────────────────────────────────────────────────────────────────
    public static synchronized GameState2 getInstance() {
        if (instance == null) instance = new GameState2();
        return instance;
    }

    /**
     * Besides dropping the shared reference, this reallocates the item id, effect skill and effect
     * arrays at length 8, not the 20 their fields start with, and zeroes both effect counts.
     */
    public final void reset() {
        if (instance != null) instance = null;
        this.itemIds = null; this.itemIds = new int[8];
        this.effectSkillIds = null; this.effectSkillIds = new short[8];
        this.skillData = null; this.skillData = new short[8][3];
        this.effectSkillCount = 0;
        this.effectTicks = null; this.effectTicks = new int[8];
        this.effectKinds = null; this.effectKinds = new short[8];
        this.effectAmounts = null; this.effectAmounts = new short[8];
        this.effectCount = 0;
    }

    public byte state;

    public PlayerStats baseStats;
    public PlayerStats currentStats;

    public PlayerInfo currentMap;
    public String playerName;
    public String guildName;
    public String titleName;

    public byte skillCount = 0;
    /**
     * Null until the first addSkill; each addSkill replaces both this array and skillLevels with
     * copies one entry longer.
     */
    public short[] skillIds;
    public byte[] skillLevels;

    public boolean isBusy;
    public boolean skillBarStale;
    public boolean isDirty;

    public byte battleMode = 0;
    public byte subMode = 0;

    /**
     * Not allocated here; updateSlotLevels reads four entries, so this must be set with at least 4
     * before it runs.
     */
    public short[] slotIds;
    public byte[] slotLevels = new byte[4];

    public int[] itemIds = new int[20];
    public short[] effectSkillIds = new short[20];
    public short[][] skillData = new short[20][3];

    public byte effectSkillCount;
    public int[] effectTicks = new int[20];
    public short[] effectKinds = new short[20];
    public short[] effectAmounts = new short[20];
    public byte effectCount;

    public byte filledSlotCount = 0;

    public int[] slotCooldowns = new int[4];
    public int[] slotWaits = new int[4];

    public Item2[] equipSlots = new Item2[11];

    /**
     * Entries below bagCount are the occupied slots; addItem and unequipItem write the next item
     * at index bagCount.
     */
    public Item2[] bagItems = new Item2[40];
    public Item2[] warehouseItems = new Item2[50];
    public byte bagCount;
    public byte warehouseCount;

    public int roleId;
    public MapData mapData;
    public short mapId;
    public short currentMapId;
    public String roleName;

    public byte facing;

    public int[] goldGains = new int[15];
    public int[] expGains = new int[15];
    public int[] reputationGains = new int[15];

    public byte gainCount = 0;
    public byte pickupCount = 0;

    public String[] pickupTexts = new String[15];
    public byte gainsOffset = 100;
    public byte selectedIndex = 0;

    public short savedHp, savedMp;

    /** Set when the server refuses a battle action, so the battle view shows its status text. */
    public boolean actionDone;
    /** Cursor in the battle action menu. */
    public byte menuIndex;
    /** Set when an action is refused locally before sending (too little mana). */
    public boolean messagePending;
    public byte shopCode;

    /**
     * Stays at -1 until setSeed is first called.
     */
    private static short seedValue = (short) -1;

    public static short getSeed() {
        return seedValue;
    }

    public static void setSeed(short val) {
        // With val 100: 100/39 is 2 and 100%70 is 30, giving 23*32 = 736; 100%37 is 26 and 100/100
        // is 1, giving 17*27 = 459; the seed becomes 1195. Java division and remainder keep the
        // sign of val, so a negative val can give a negative seed.
        seedValue = (short) (23 * (val / 39 + val % 70) + 17 * (val % 37 + val / 100));
    }

    // ── 辅助方法 ─────────────────────────────────────────────────────────────
    public final boolean hasSelection() {
        // View coordinates of -1 mean no selection; setCurrentMapId writes this when the map
        // changes.
        if (viewX == -1) return false;
        return true;
    }

    // ── 背包操作 ─────────────────────────────────────────────────────────────

    /** 添加物品到背包 */
    public final boolean addItem(Item2 item) {
        // Matching stacks are topped up in order and the overflow is carried on. A stack of 95
        // plus 10 incoming gives 105 > 99, so remaining becomes 10 + 95 - 99 = 6 and the stack is
        // set to 99; with no further match, a new stack of 6 goes at bagCount.
        if (item.isStackable()) {
            byte remaining = item.count;
            for (int i = 0; i < bagCount; i++) {
                if (bagItems[i] != null && item.itemId == bagItems[i].itemId
                        && item.variant == bagItems[i].variant) {
                    if (bagItems[i].count + remaining <= 99) {
                        bagItems[i].count += remaining;
                        return true;
                    } else {
                        remaining = (byte) (remaining + bagItems[i].count - 99);
                        bagItems[i].count = 99;
                    }
                }
            }
            if (bagCount < bagItems.length) {
                bagItems[bagCount] = item.copy();
                bagItems[bagCount].count = remaining;
                bagCount++;
                return true;
            }
            // Stacks topped up to 99 in the loop above keep that change even though false is
            // returned here.
            return false;
        } else {
            if (bagCount < bagItems.length) {
                bagItems[bagCount] = item.copy();
                bagCount++;
                return true;
            }
            return false;
        }
    }

    /** 背包已满且无法叠加该物品时返回 true */
    public final boolean isBagFull(Item2 item) {
        // Returns false whenever a free slot exists; only a full bag is checked for stack room,
        // in the stacks of the same id and variant that addItem tops up.
        if (bagCount < bagItems.length) return false;
        // Simulates addItem's top-up on a full bag: the first matching stack that can absorb what
        // is left means the item still fits.
        if (item.isStackable()) {
            byte remaining = item.count;
            for (int i = 0; i < bagCount; i++) {
                if (bagItems[i] != null && item.itemId == bagItems[i].itemId
                        && item.variant == bagItems[i].variant) {
                    if (bagItems[i].count + remaining <= 99) return false;
                    else remaining = (byte) (remaining + bagItems[i].count - 99);
                }
            }
        }
        return true;
    }

    /** 仓库已满且无法叠加该物品时返回 true */
    public final boolean isWarehouseFull(Item2 item) {
        // Same rule as isBagFull, applied to the warehouse.
        if (warehouseCount < warehouseItems.length) return false;
        if (item.isStackable()) {
            byte remaining = item.count;
            for (int i = 0; i < warehouseCount; i++) {
                if (warehouseItems[i] != null && item.itemId == warehouseItems[i].itemId
                        && item.variant == warehouseItems[i].variant) {
                    if (warehouseItems[i].count + remaining <= 99) return false;
                    else remaining = (byte) (remaining + warehouseItems[i].count - 99);
                }
            }
        }
        return true;
    }

    /** 从背包指定位置移除物品 */
    public final void reduceItemAt(int index, byte amount) {
        // An index outside the occupied range is ignored; a non-stackable item is removed whole,
        // whatever amount is.
        if (index < 0 || index >= bagCount) return;
        boolean stackable = bagItems[index].isStackable();
        if (!stackable) {
            bagItems[index] = null;
            compactBag();
        } else {
            bagItems[index].count = (byte) (bagItems[index].count - amount);
            if (bagItems[index].count <= 0) {
                bagItems[index] = null;
                compactBag();
            }
        }
    }

    /** 从背包指定槽位消耗物品 */
    public final void consumeItem(int index, byte amount) {
        // No bounds check and no compaction: a removed entry leaves a null below bagCount, and
        // countItem and indexOfItem read entries without a null check, so the caller must run
        // compactBag before using them.
        boolean stackable = bagItems[index].isStackable();
        if (!stackable) {
            bagItems[index] = null;
        } else {
            bagItems[index].count = (byte) (bagItems[index].count - amount);
            if (bagItems[index].count <= 0) {
                bagItems[index] = null;
            }
        }
    }

    /** 移除一个指定物品 */
    public final void removeOne(short id) {
        removeItem(id, (byte) 1);
    }

    /** 移除指定数量的物品 */
    public final void removeItem(short id, byte amount) {
        // Matches by id only, ignoring variant. Each non-stackable match uses up 1; a stack larger
        // than what is left is reduced and the walk stops. A stack equal to it is removed and the
        // walk stops. A smaller stack is removed and the shortfall carries on. Stacks of 3 and 5
        // with amount 4: the first gives -1, is removed and amount becomes 1; the second becomes
        // 4.
        boolean needCompact = false;
        for (int i = 0; i < bagCount; i++) {
            Item2 item = bagItems[i];
            if (item != null) {
                if (item.itemId == id) {
                    if (!item.isStackable()) {
                        needCompact = true;
                        bagItems[i] = null;
                        amount--;
                    } else {
                        byte remaining = (byte) (item.count - amount);
                        if (remaining > 0) {
                            item.count = remaining;
                            break;
                        }
                        if (remaining == 0) {
                            bagItems[i] = null;
                            needCompact = true;
                            break;
                        }
                        bagItems[i] = null;
                        needCompact = true;
                        amount = (byte) -remaining;
                    }
                }
                if (amount <= 0) break;
            }
        }
        // Compaction runs once after the walk, so the indices visited above are not shifted while
        // it is still running.
        if (needCompact) compactBag();
    }

    /** 获取物品副本 */
    public final Item2 getItem(byte index) {
        // No bounds or null check on index.
        return bagItems[index].copy();
    }

    /** 统计指定物品总数量 */
    public final int countItem(short id) {
        int total = 0;
        for (byte i = 0; i < bagCount; i++) {
            if (bagItems[i].itemId == id) {
                // Non-stackable items count as 1 each, stacks as their count.
                if (bagItems[i].isStackable()) total = total + bagItems[i].count;
                else total++;
            }
        }
        return total;
    }

    /** 查找物品在背包中的索引 */
    public final byte indexOfItem(short id) {
        for (byte i = 0; i < bagCount; i++) {
            if (bagItems[i].itemId == id) return i;
        }
        // -1 when no occupied entry has this id; otherwise the first match is returned.
        return -1;
    }

    /** 交换装备 */
    public final void swapEquip(byte slot, byte index) {
        // An empty slot is one that is null or has itemId 0. The bag item moves in and the entries
        // after it shift left by one, so bagCount drops.
        if (equipSlots[slot] == null || equipSlots[slot].itemId == 0) {
            equipSlots[slot] = bagItems[index].copy();
            bagItems[index] = null;
            bagCount--;
            for (byte i = index; i < bagCount; i++) bagItems[i] = bagItems[i + 1];
        } else {
            // An occupied slot swaps with the bag item in place, so bagCount is unchanged.
            Item2 temp = equipSlots[slot].copy();
            equipSlots[slot] = bagItems[index].copy();
            bagItems[index] = temp.copy();
        }
    }

    /** 卸下装备到背包 */
    public final void unequipItem(byte slot) {
        // Writes at bagCount with no capacity check, so the bag must have a free slot. The slot
        // gets a new Item2 instead of null, so swapEquip then treats it as empty only through its
        // itemId being 0.
        bagItems[bagCount] = equipSlots[slot].copy();
        equipSlots[slot] = new Item2();
        bagCount++;
    }

    /** 设置当前地图 */
    public final void setCurrentMapId(short id) {
        // Changing the map clears the view selection; setting the same id keeps it.
        if (this.currentMapId != id) setView(-1, -1);
        this.currentMapId = id;
    }

    /** 压缩背包（移除空槽） */
    public final void compactBag() {
        // Each pass removes the first null it finds by shifting the tail left and shrinking the
        // count, and passes repeat until none are left. For example [A, null, B] with count 3
        // becomes [A, B] with count 2.
        boolean changed;
        do {
            changed = false;
            for (int i = 0; i < bagCount; i++) {
                if (bagItems[i] == null) {
                    changed = true;
                    bagCount--;
                    for (int j = i; j < bagCount; j++) bagItems[j] = bagItems[j + 1];
                    bagItems[bagCount] = null;
                    break;
                }
            }
        } while (changed);
    }

    /** 压缩仓库（移除空槽） */
    public final void compactWarehouse() {
        boolean changed;
        do {
            changed = false;
            for (int i = 0; i < warehouseCount; i++) {
                if (warehouseItems[i] == null) {
                    changed = true;
                    warehouseCount--;
                    for (int j = i; j < warehouseCount; j++) warehouseItems[j] = warehouseItems[j + 1];
                    warehouseItems[warehouseCount] = null;
                    break;
                }
            }
        } while (changed);
    }

    /** 添加技能 */
    public final void addSkill(short id) {
        // Duplicate ids are ignored. Otherwise both arrays are regrown by exactly one and the new
        // skill starts at level 1; skillIds may be null only while skillCount is 0.
        for (byte i = 0; i < skillCount; i++) {
            if (skillIds[i] == id) return;
        }
        skillCount++;
        short[] savedSkills = this.skillIds;
        byte[] savedLevels = this.skillLevels;
        skillIds = new short[skillCount];
        skillLevels = new byte[skillCount];
        for (byte i = 0; i < skillCount - 1; i++) {
            skillIds[i] = savedSkills[i];
            skillLevels[i] = savedLevels[i];
        }
        skillIds[skillCount - 1] = id;
        skillLevels[skillCount - 1] = 1;
    }

    /** 添加物品到仓库 */
    public final void addToWarehouse(Item2 item) {
        // A non-stackable item goes into the first null slot of the whole array, not at
        // warehouseCount, and nothing is added if none is free.
        boolean added = false;
        if (!item.isStackable()) {
            for (int i = 0; i < warehouseItems.length; i++) {
                if (warehouseItems[i] == null) {
                    warehouseItems[i] = item;
                    warehouseCount++;
                    added = true;
                    break;
                }
            }
        } else {
            byte remaining = item.count;
            boolean found = false;
            // This first scan matches id only, across any variant, and stops at the first empty
            // entry.
            for (int i = 0; i < warehouseItems.length && !found; i++) {
                if (warehouseItems[i] == null) break;
                if (item.itemId == warehouseItems[i].itemId) found = true;
            }
            if (!found) {
                added = true;
                // Appends at warehouseCount with no bound check, so isWarehouseFull should be
                // checked before calling.
                warehouseItems[warehouseCount] = item.copy();
                warehouseCount++;
            } else {
                for (int i = 0; i < warehouseItems.length; i++) {
                    if (warehouseItems[i] != null && item.itemId == warehouseItems[i].itemId
                            && item.variant == warehouseItems[i].variant) {
                        if (warehouseItems[i].count + remaining <= 99) {
                            warehouseItems[i].count = (byte) (warehouseItems[i].count + remaining);
                            added = true;
                            break;
                        } else {
                            // A stack of 90 with 15 incoming: 105 > 99, so remaining drops by 9 to
                            // 6, the stack is set to 99 and a new entry of 6 is appended below.
                            remaining -= (byte) (99 - warehouseItems[i].count);
                            warehouseItems[i].count = 99;
                        }
                    }
                }
                // Also reached when the id exists only under other variants: no stack matches, so
                // the whole count is appended as a new entry.
                if (!added && remaining > 0) {
                    added = true;
                    warehouseItems[warehouseCount] = item.copy();
                    warehouseItems[warehouseCount].count = remaining;
                    warehouseCount++;
                }
            }
        }
    }

    /** 更新技能栏等级（从已学技能同步） */
    public final void updateSlotLevels() {
        // Copies the skill level for each of the 4 slot ids; a slot whose id has no matching skill
        // keeps its previous level.
        for (byte i = 0; i < 4; i++) {
            byte totalSkills = this.skillCount;
            for (byte j = 0; j < totalSkills; j++) {
                if (slotIds[i] == skillIds[j]) {
                    this.slotLevels[i] = this.skillLevels[j];
                }
            }
        }
    }
}
