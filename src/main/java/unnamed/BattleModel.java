package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The turn-based battle, GameController scene 5 (drawn over the field map). MessageHandler fills
 * it: the units from reply 1000 (applyBattleUnits), each round's unit effects and casts from reply
 * 1004 (applyBattleSetup, which raises updated and sets inputState 7), the answer to the player's
 * action from 1002 (applyBattleResult) and the end of the battle from 1007 (applyBattleRound) and
 * the map data that follows it (phase 2). The fighters' hp and mp are kept in EntityPool under the
 * same index as their unit in units.
 *
 * inputState: 1 the player chooses an action (GameState2.battleMode: 0 action menu, 1 skill list, 2
 * item list, 3 target; GameState2.menuIndex is the action-menu cursor), 6 the action is sent and the
 * round is awaited, 7 a round has arrived, 8 the round is played, 0 nothing more to input.
 * phase: 0 fighting, 1 won (the loot is in GameState2), 2 or more over.
 *
 * The action goes out as send1001(roleId, kind, key, target unit id, flag): kind 0 uses the skill
 * in shortcut slot slotIndex (slot 0 is the plain attack) with key = skill id and flag = its level,
 * kind 1 uses a bag item with key = item id and flag = bag index, kind 2 defends and kind 3 flees,
 * both with key 0, the own unit as target and flag 0. actionType keeps the kind for the reply.
 *
 * An effect record (ItemRecord) in a round is read as values[0] = the unit's hp change and
 * values[1] = its mp change; a unit whose hp falls to 0 or below is out (PoolEntry.state 0).
 *
 * Sides: in battle type 0 (against monsters or an NPC) players (unit kind 0) stand on the own
 * side; in any other type (between players) the list is split in halves, the own side being the
 * half that holds the own unit.
 */
public final class BattleModel {
    private static BattleModel instance;

    /**
     * This is static, so it holds across instances. While it is set, update and handleKey do
     * nothing and all timers stand still.
     */
    private static boolean paused;

    private static final String[] ACTION_NAMES = { "攻击", "技能", "物品", "防御", "逃跑" };

    // Ticks one played cast or unit effect stays on screen, and ticks a message stays up.
    private static final int STEP_TICKS = 12;
    private static final int TEXT_TICKS = 40;
    /**
     * These are the ticks after a battle ends with phase 2 or more before it leaves on its own. A
     * won battle (phase 1) leaves only by key.
     */
    private static final int END_TICKS = 30;

    public Dialog2 view;                // the field map drawn beneath the battle

    public PackedInfo[] units;
    public byte unitCount;
    public byte battleType;

    public String statusText;
    public byte inputState;
    public byte phase;
    public byte round;

    public UnitAction[] actions;        // the round's unit effects
    public CastAction[] casts;          // the round's casts
    public boolean updated;             // a round has arrived and is not played yet

    // The action sent, for its reply: the kind, the own unit's index, the mana it costs, the
    // shortcut slot of a skill and the id of an item.
    public byte actionType;
    public byte actorIndex;
    public short cost;
    public byte slotIndex;
    public short itemId;
    // The skill shortcut cooldowns; the same array as GameState2.slotCooldowns.
    public int[] slotCooldowns;

    private byte[] sides;
    private int[] cellX, cellY, cellW;

    private byte listIndex;
    private byte[] listEntries;         // skill slots or bag indices offered in the list
    private byte listCount;
    private byte targetSide;
    private byte targetIndex;
    private byte returnMode;
    private short pendingKey;
    private byte pendingFlag;

    private int step;
    private int stepTimer;
    private byte casterIndex;
    private String stepText;
    private byte floatCount;
    /**
     * At most 16 numbers float per step. Further effects of the same step still apply but are not
     * shown.
     */
    private byte[] floatUnits = new byte[16];
    private String[] floatTexts = new String[16];
    private int[] floatColors = new int[16];

    private String shownText;
    private int textTimer;
    private int endTimer;
    private int tick;

    public static BattleModel getInstance() {
        if (instance == null) {
            instance = new BattleModel();
        }
        return instance;
    }

    public static void setPaused(boolean value) {
        paused = value;
    }

    /**
     * Called when scene 5 is entered (and on return to login): puts the units into EntityPool and
     * starts the first input. A round that arrived before the scene was entered is kept.
     */
    public final void reset() {
        GameState2 gs = GameState2.getInstance();
        phase = 0;
        round = 1;
        statusText = null;
        shownText = null;
        textTimer = 0;
        endTimer = 0;
        stepTimer = 0;
        floatCount = 0;
        casterIndex = -1;
        stepText = null;
        actionType = 0;
        cost = 0;
        itemId = 0;
        slotCooldowns = gs.slotCooldowns;
        gs.battleMode = 0;
        gs.menuIndex = 0;
        // A round that arrived first (updated) keeps state 7, so the next update plays it instead
        // of asking for input.
        inputState = (byte) (updated ? 7 : 1);
        if (units == null) {
            unitCount = 0;
            return;
        }
        // This stays 0 when the own role is not among the units. With several matches the last one
        // wins.
        actorIndex = 0;
        for (byte i = 0; i < unitCount; i++) {
            if (units[i].kind == 0 && units[i].code == gs.roleId) {
                actorIndex = i;
            }
        }
        // The own mana is not in the unit list: it is carried over from the field entry.
        PoolEntry field = EntityPool.getSlot(0);
        // Slot 0 is read before EntityPool.resize and before the loop overwrites slot 0 with unit
        // 0, or the carried mana would be lost. With no slot 0 the own mana starts full.
        short mana = (short) (field != null ? field.mana : gs.baseStats.maxMp);
        EntityPool.resize(unitCount);
        for (byte i = 0; i < unitCount; i++) {
            PoolEntry entry = EntityPool.getSlot(i);
            entry.setActive(true);
            entry.setIndex(i);
            entry.name = units[i].name;
            entry.hp = (short) units[i].health;
            entry.state = 1;
            if (i == actorIndex) {
                entry.maxHp = gs.baseStats.maxHp;
                entry.maxMp = gs.baseStats.maxMp;
                entry.mana = mana;
            } else {
                // Other units' max hp is their hp at the start, so their bars begin full, and they
                // carry no mana.
                entry.maxHp = (short) units[i].health;
                entry.maxMp = 0;
                entry.mana = 0;
            }
        }
        sides = new byte[unitCount];
        for (byte i = 0; i < unitCount; i++) {
            if (battleType == 0) {
                sides[i] = (byte) (units[i].kind == 0 ? 0 : 1);
            } else {
                // For example, 5 units give a first half of (5 + 1) / 2 = 3, indices 0 to 2, and a
                // second half of 3 and 4.
                boolean firstHalf = i < (unitCount + 1) / 2;
                boolean ownFirst = actorIndex < (unitCount + 1) / 2;
                sides[i] = (byte) (firstHalf == ownFirst ? 0 : 1);
            }
        }
        cellX = new int[unitCount];
        cellY = new int[unitCount];
        cellW = new int[unitCount];
    }

    public final void update() {
        if (paused) {
            return;
        }
        tick++;
        GameState2 gs = GameState2.getInstance();
        // A new text, a refused action (actionDone) or a local refusal (messagePending) shows the
        // status text for a while.
        if (statusText != shownText || gs.messagePending || gs.actionDone) {
            // The test above compares references. Setting the same String object again does not
            // restart the timer; in that case only the two flags do.
            shownText = statusText;
            textTimer = TEXT_TICKS;
            gs.messagePending = false;
            gs.actionDone = false;
        } else if (textTimer > 0) {
            textTimer--;
        }
        if (updated) {
            updated = false;
            inputState = 8;
            // This is -1 so that the first nextStep plays step 0.
            step = -1;
            stepTimer = 0;
        }
        if (inputState == 8) {
            // Each played step stays STEP_TICKS ticks, and when none is left the round is
            // finished. The return below keeps endTimer still while a round plays.
            if (stepTimer > 0) {
                stepTimer--;
            } else if (nextStep()) {
                stepTimer = STEP_TICKS;
            } else {
                finishRound();
            }
            return;
        }
        if (phase != 0) {
            endTimer++;
            // Phase 1 never leaves here; it waits for a key in handleKey.
            if (phase >= 2 && endTimer > END_TICKS) {
                leave();
            }
        }
    }

    /**
     * Plays the round in the order of its reply: the units' own effects first, then the casts;
     * false when nothing is left.
     */
    private boolean nextStep() {
        step++;
        floatCount = 0;
        casterIndex = -1;
        int actionCount = actions == null ? 0 : actions.length;
        int castCount = casts == null ? 0 : casts.length;
        if (step < actionCount) {
            UnitAction action = actions[step];
            // An actor or target id not among the units gives index -1, and applyEffect then skips
            // its effect.
            byte index = indexOf(action.actorId);
            stepText = index >= 0 ? nameOf(index) : null;
            for (byte i = 0; i < action.effectCount; i++) {
                applyEffect(index, action.effects[i]);
            }
            return true;
        }
        if (step < actionCount + castCount) {
            CastAction cast = casts[step - actionCount];
            casterIndex = indexOf(cast.casterId);
            ItemInfo2 skill = Dialog2.getSkill(cast.skillId);
            StringBuffer text = new StringBuffer(casterIndex >= 0 ? nameOf(casterIndex) : "");
            if (skill != null) {
                text.append(" ").append(skill.name);
            }
            stepText = text.toString();
            if (cast.targetIds != null) {
                for (int i = 0; i < cast.targetIds.length; i++) {
                    applyEffect(indexOf(cast.targetIds[i]), cast.results[i]);
                }
            }
            return true;
        }
        return false;
    }

    private void applyEffect(byte index, ItemRecord effect) {
        PoolEntry entry;
        // entry is assigned inside the condition, so the slot is looked up only when index and
        // effect are usable.
        if (index < 0 || effect == null || (entry = EntityPool.getSlot(index)) == null) {
            return;
        }
        short hpChange = effect.values[0];
        short mpChange = effect.values[1];
        // The sums are cast to short, so they wrap past 32767. hp is capped at maxHp, and mana is
        // kept within 0 to maxMp.
        entry.hp = (short) (entry.hp + hpChange);
        entry.mana = (short) (entry.mana + mpChange);
        if (entry.hp > entry.maxHp) {
            entry.hp = entry.maxHp;
        }
        if (entry.mana > entry.maxMp) {
            entry.mana = entry.maxMp;
        }
        if (entry.mana < 0) {
            entry.mana = 0;
        }
        // Only reset sets state back to 1, so a unit that falls out stays out even if a later
        // effect raises its hp.
        if (entry.hp <= 0) {
            entry.hp = 0;
            entry.state = 0;
        }
        if (floatCount < floatUnits.length) {
            floatUnits[floatCount] = index;
            // The mp change is shown, in blue, only when hp is unchanged. Otherwise the hp change
            // is shown, green when it heals and red otherwise. A negative number brings its own
            // minus sign: -30 shows "-30", and +15 shows "+15".
            if (hpChange == 0 && mpChange != 0) {
                floatTexts[floatCount] = new StringBuffer(mpChange > 0 ? "+" : "").append(mpChange).toString();
                floatColors[floatCount] = 0x60a0ff;
            } else {
                floatTexts[floatCount] = new StringBuffer(hpChange > 0 ? "+" : "").append(hpChange).toString();
                floatColors[floatCount] = hpChange > 0 ? 0x60ff60 : 0xff4040;
            }
            floatCount++;
        }
    }

    private void finishRound() {
        // The round is used up, so arrays the next round reply leaves in place are not played
        // again.
        actions = null;
        casts = null;
        floatCount = 0;
        casterIndex = -1;
        stepText = null;
        if (phase != 0) {
            inputState = 0;
            return;
        }
        GameState2.getInstance().battleMode = 0;
        // A fallen player gets no input and waits in state 6.
        inputState = (byte) (isAlive(actorIndex) ? 1 : 6);
        // Out of the fight, the player sends no action (whose send1001 turns polling back on,
        // which the round reply turned off), so the next round is polled for here.
        if (inputState == 6) {
            HttpPacketSender.autoSend = true;
        }
    }

    /**
     * Back to the field map. The field keeps the player's hp and mp in EntityPool slot 0.
     */
    private void leave() {
        PoolEntry own = EntityPool.getSlot(actorIndex);
        PoolEntry field = EntityPool.getSlot(0);
        // With actorIndex 0 the own entry already is slot 0, so nothing is copied.
        if (actorIndex != 0 && own != null && field != null) {
            field.hp = own.hp;
            field.mana = own.mana;
        }
        units = null;
        unitCount = 0;
        actions = null;
        casts = null;
        updated = false;
        statusText = null;
        inputState = 0;
        phase = 0;
        GameController.setScene(1);
    }

    public final void handleKey(int key) {
        if (paused || key == -1 || units == null) {
            return;
        }
        // Keys 5, 6 and 21 all confirm.
        boolean confirm = key == 5 || key == 6 || key == 21;
        if (phase != 0) {
            // A won battle waits for the map data; a key leaves at once.
            if (inputState != 8 && !updated && endTimer > 10 && confirm) {
                // endTimer > 10 stops a key pressed just as the battle ended from leaving before
                // the result is seen. No key leaves while a round still plays or waits to be
                // played.
                leave();
            }
            return;
        }
        if (inputState != 1) {
            return;
        }
        GameState2 gs = GameState2.getInstance();
        switch (gs.battleMode) {
        case 0:
            if (key == 0 || key == 3) {
                // The cursor wraps: from entry 0, (0 + 5 - 1) % 5 = 4, the last action.
                gs.menuIndex = (byte) ((gs.menuIndex + ACTION_NAMES.length - 1) % ACTION_NAMES.length);
            } else if (key == 2 || key == 1) {
                gs.menuIndex = (byte) ((gs.menuIndex + 1) % ACTION_NAMES.length);
            } else if (confirm) {
                chooseAction(gs, gs.menuIndex);
            }
            break;

        case 1:
        case 2:
            if (key == 3 && listIndex > 0) {
                listIndex--;
            } else if (key == 1 && listIndex < listCount - 1) {
                listIndex++;
            } else if (key == 22) {
                gs.battleMode = 0;
            } else if (confirm) {
                if (gs.battleMode == 1) {
                    chooseSkill(listEntries[listIndex]);
                } else {
                    chooseItem(listEntries[listIndex]);
                }
            }
            break;

        case 3:
            if (key == 0) {
                moveTarget(-1);
            } else if (key == 2) {
                moveTarget(1);
            } else if (key == 1 || key == 3) {
                // Up and down switch to the other side (1 - targetSide). The cursor stays on the
                // current side when the other has no unit in the fight.
                startTarget((byte) (1 - targetSide));
            } else if (key == 22) {
                // This goes back to the list or menu the target choice was opened from.
                gs.battleMode = returnMode;
            } else if (confirm) {
                // targetIndex is an index into units, and the server gets that unit's id.
                send(actionType, pendingKey, units[targetIndex].unitId, pendingFlag);
            }
            break;
        }
    }

    private void chooseAction(GameState2 gs, int action) {
        switch (action) {
        case 0:
            chooseSkill((byte) 0);
            break;

        case 1:
            listCount = 0;
            // Only shortcut slots 1 to 3 are listed. Slot 0, the plain attack, is the first menu
            // entry, so the list holds at most 3.
            listEntries = new byte[3];
            for (byte slot = 1; slot < 4; slot++) {
                if (gs.slotIds != null && gs.slotIds[slot] > 0) {
                    listEntries[listCount++] = slot;
                }
            }
            openList(gs, (byte) 1, "没有可用的技能");
            break;

        case 2:
            listCount = 0;
            // The list is sized to the whole bag, but only instant-use items are entered, and
            // listCount counts them.
            listEntries = new byte[gs.bagCount];
            for (byte i = 0; i < gs.bagCount; i++) {
                if (gs.bagItems[i] != null && gs.bagItems[i].isInstantUse()) {
                    listEntries[listCount++] = i;
                }
            }
            openList(gs, (byte) 2, "没有可用的物品");
            break;

        case 3:
        case 4:
            // Menu entry 3 defends (kind 2), and entry 4 flees (kind 3).
            actionType = (byte) (action == 3 ? 2 : 3);
            cost = 0;
            itemId = 0;
            send(actionType, (short) 0, units[actorIndex].unitId, (byte) 0);
            break;
        }
    }

    private void openList(GameState2 gs, byte mode, String emptyText) {
        if (listCount == 0) {
            statusText = emptyText;
            return;
        }
        listIndex = 0;
        gs.battleMode = mode;
    }

    private void chooseSkill(byte slot) {
        GameState2 gs = GameState2.getInstance();
        short skillId = gs.slotIds[slot];
        ItemInfo2 skill = Dialog2.getSkill(skillId);
        returnMode = gs.battleMode;
        actionType = 0;
        slotIndex = slot;
        itemId = 0;
        // The skill's maxStack is taken as its mana cost, the same value listText shows after
        // "MP". An unknown skill costs 0.
        cost = skill != null ? (short) skill.maxStack : 0;
        pendingKey = skillId;
        pendingFlag = gs.slotLevels[slot];
        // The plain attack and skills that act on the enemy (effectMode 1) aim at the other side.
        startTarget((byte) (slot == 0 || skill == null || skill.effectMode == 1 ? 1 : 0));
    }

    private void chooseItem(byte bagIndex) {
        GameState2 gs = GameState2.getInstance();
        returnMode = gs.battleMode;
        actionType = 1;
        cost = 0;
        itemId = gs.bagItems[bagIndex].itemId;
        pendingKey = itemId;
        pendingFlag = bagIndex;
        // Items always aim at the own side first.
        startTarget((byte) 0);
    }

    /**
     * Puts the target cursor on the given side: on the own unit for the own side, else on the
     * first unit still in the fight. With no such unit the mode is left unchanged.
     */
    private void startTarget(byte side) {
        byte found = -1;
        for (byte i = 0; i < unitCount; i++) {
            // This keeps the first unit in the fight on that side, but the own unit replaces it
            // when it is on that side too.
            if (sides[i] == side && isAlive(i) && (found == -1 || i == actorIndex)) {
                found = i;
            }
        }
        if (found == -1) {
            statusText = "没有目标";
            return;
        }
        targetSide = side;
        targetIndex = found;
        GameState2.getInstance().battleMode = 3;
    }

    private void moveTarget(int direction) {
        byte index = targetIndex;
        for (int n = 0; n < unitCount; n++) {
            // The cursor steps round with wrap: 4 units, index 0 and direction -1 give (0 - 1 + 4)
            // % 4 = 3. After a full circle with no other unit in the fight, the cursor stays where
            // it was.
            index = (byte) ((index + direction + unitCount) % unitCount);
            if (sides[index] == targetSide && isAlive(index)) {
                targetIndex = index;
                return;
            }
        }
    }

    private void send(byte kind, short key, short target, byte flag) {
        statusText = null;
        GameState2.getInstance().battleMode = 0;
        PacketBuilder.send1001(GameState2.getInstance().roleId, kind, key, target, flag);
    }

    private boolean isAlive(byte index) {
        PoolEntry entry = EntityPool.getSlot(index);
        return entry != null && entry.state != 0;
    }

    private byte indexOf(short unitId) {
        for (byte i = 0; i < unitCount; i++) {
            if (units[i].unitId == unitId) {
                return i;
            }
        }
        return -1;
    }

    private String nameOf(byte index) {
        return units[index].name != null ? units[index].name : "";
    }

    public final void paint(Graphics g) {
        int width = ScreenSize.width;
        int height = ScreenSize.height;
        Font font = DrawUtil.font;
        int lineHeight = font.getHeight();
        g.setClip(0, 0, width, height);
        g.setFont(font);
        g.setColor(0x182838);
        g.fillRect(0, 0, width, height);
        g.setColor(0xffffff);
        g.drawString(new StringBuffer("第").append(round).append("回合").toString(), width >> 1, 2, Graphics.TOP | Graphics.HCENTER);
        int panelHeight = lineHeight * 3 + 8;
        int top = lineHeight + 4;
        int bottom = height - panelHeight - 4;
        int middle = (top + bottom) >> 1;
        if (units != null && sides != null) {
            paintSide(g, font, (byte) 1, top, middle - top, width);
            paintSide(g, font, (byte) 0, middle, bottom - middle, width);
            // The numbers of the played step rise over their units.
            int rise = (STEP_TICKS - stepTimer) * 2;
            for (byte i = 0; i < floatCount; i++) {
                byte unit = floatUnits[i];
                g.setColor(floatColors[i]);
                // rise goes from 0 right after a step starts (stepTimer 12) to 24 pixels as
                // stepTimer reaches 0. cellX, cellY and cellW were filled by paintSide just above.
                g.drawString(floatTexts[i], cellX[unit] + (cellW[unit] >> 1), cellY[unit] - rise, Graphics.TOP | Graphics.HCENTER);
            }
        }
        UiPanel.drawFrame(g, 4, height - panelHeight + 3, width - 8, panelHeight - 6);
        g.setFont(font);
        paintPanel(g, width, height - panelHeight + 4, lineHeight);
    }

    private void paintSide(Graphics g, Font font, byte side, int top, int areaHeight, int width) {
        int count = 0;
        for (byte i = 0; i < unitCount; i++) {
            if (sides[i] == side) {
                count++;
            }
        }
        if (count == 0) {
            return;
        }
        // There are up to three columns: 5 units give 3 columns of width / 3 and (5 + 2) / 3 = 2
        // rows.
        int columns = count < 3 ? count : 3;
        int rows = (count + 2) / 3;
        int cellWidth = width / columns;
        int cellHeight = areaHeight / rows;
        int lineHeight = font.getHeight();
        int n = 0;
        GameState2 gs = GameState2.getInstance();
        for (byte i = 0; i < unitCount; i++) {
            if (sides[i] != side) {
                continue;
            }
            int x = n % 3 * cellWidth;
            // This centres the name line and the two bars, lineHeight + 10 high together, in the
            // cell.
            int y = top + n / 3 * cellHeight + (cellHeight - lineHeight - 10 >> 1);
            n++;
            cellX[i] = x;
            cellY[i] = y;
            cellW[i] = cellWidth;
            PoolEntry entry = EntityPool.getSlot(i);
            boolean alive = entry != null && entry.state != 0;
            // The target mark blinks: it shows on 4 of every 6 ticks.
            boolean marked = i == casterIndex
                    || (inputState == 1 && gs.battleMode == 3 && i == targetIndex && tick % 6 < 4);
            if (marked) {
                g.setColor(i == casterIndex ? 0xffffff : 0xffff00);
                g.drawRect(x + 1, y - 1, cellWidth - 3, lineHeight + 11);
            }
            g.setColor(!alive ? 0x808080 : (i == actorIndex ? 0x80ff80 : 0xffffff));
            g.drawString(nameOf(i), x + (cellWidth >> 1), y, Graphics.TOP | Graphics.HCENTER);
            if (entry == null) {
                continue;
            }
            int barWidth = cellWidth - 8;
            int barY = y + lineHeight + 1;
            paintBar(g, x + 4, barY, barWidth, entry.hp, entry.maxHp, 0xe03030);
            if (i == actorIndex) {
                paintBar(g, x + 4, barY + 5, barWidth, entry.mana, entry.maxMp, 0x3060e0);
            }
        }
    }

    private static void paintBar(Graphics g, int x, int y, int width, int value, int max, int color) {
        g.setColor(0x402020);
        g.fillRect(x, y, width, 3);
        if (max > 0 && value > 0) {
            g.setColor(color);
            // The value is multiplied before dividing so small values still show: hp 30 of 120 on
            // a 40-pixel bar fills 30 * 40 / 120 = 10 pixels. A value above max fills the whole
            // bar.
            g.fillRect(x, y, (value > max ? max : value) * width / max, 3);
        }
    }

    private void paintPanel(Graphics g, int width, int y, int lineHeight) {
        int x = 10;
        g.setColor(0xffffff);
        if (inputState == 8) {
            if (stepText != null) {
                g.drawString(stepText, x, y, Graphics.TOP | Graphics.LEFT);
            }
            return;
        }
        if (phase != 0) {
            g.drawString(phase == 1 ? "战斗胜利" : "战斗结束", width >> 1, y + lineHeight, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        if (inputState != 1) {
            g.drawString(statusText != null ? statusText : "等待其他玩家...", x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        GameState2 gs = GameState2.getInstance();
        switch (gs.battleMode) {
        case 0:
            PoolEntry own = EntityPool.getSlot(actorIndex);
            if (own != null) {
                g.drawString(new StringBuffer("HP ").append(own.hp).append('/').append(own.maxHp)
                        .append("  MP ").append(own.mana).append('/').append(own.maxMp).toString(),
                        x, y, Graphics.TOP | Graphics.LEFT);
            }
            int itemWidth = (width - 2 * x) / ACTION_NAMES.length;
            for (int i = 0; i < ACTION_NAMES.length; i++) {
                g.setColor(i == gs.menuIndex ? 0xffff00 : 0xffffff);
                g.drawString(ACTION_NAMES[i], x + i * itemWidth + (itemWidth >> 1), y + lineHeight, Graphics.TOP | Graphics.HCENTER);
            }
            break;

        case 1:
        case 2:
            // Three rows, scrolled so the selected row shows.
            int first = listIndex < 2 ? 0 : listIndex - 1;
            // For example, listIndex 4 makes first 3, showing entries 3 to 5.
            for (int row = 0; row < 3 && first + row < listCount; row++) {
                int entry = first + row;
                g.setColor(entry == listIndex ? 0xffff00 : 0xffffff);
                g.drawString(listText(gs, listEntries[entry]), x, y + row * lineHeight, Graphics.TOP | Graphics.LEFT);
            }
            // This returns so the status text, drawn on the third line, does not cover the list's
            // third row.
            return;

        case 3:
            g.drawString(new StringBuffer("选择目标: ").append(nameOf(targetIndex)).toString(), x, y, Graphics.TOP | Graphics.LEFT);
            break;
        }
        if (textTimer > 0 && statusText != null) {
            g.setColor(0xffa040);
            g.drawString(statusText, x, y + 2 * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    private String listText(GameState2 gs, byte entry) {
        if (gs.battleMode == 1) {
            ItemInfo2 skill = Dialog2.getSkill(gs.slotIds[entry]);
            if (skill == null) {
                return "";
            }
            return new StringBuffer(skill.name).append(" Lv").append(gs.slotLevels[entry])
                    .append(" MP").append(skill.maxStack).toString();
        }
        Item2 item = gs.bagItems[entry];
        return new StringBuffer(TextCache.getText(item.itemId)).append(" x").append(item.count).toString();
    }
}
