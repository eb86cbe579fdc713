/*
 * Runs the character's skill page, where the player browses skills, upgrades or resets them
 * through server requests, and assigns active skills to skill-bar slots. reset() must be called
 * first: it puts the screen in state 1, and update() then builds the list, computes each skill's
 * status and loads images over several frames before the screen reaches state 2. Keys go to one
 * handler per state, and the state field also decides what paint() draws. Upgrade and reset
 * requests move the screen into a waiting state until BattleInfo reports a reply. The three skill
 * arrays are parallel and indexed by list position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 技能页面

public final class SkillScreen {
    private ScreenManager host;       // 屏幕管理

    /**
     * Skills shown in the grid in display order, at most 19 entries; built once and kept until
     * this object is discarded.
     */
    private ItemInfo2[] skills;  // 技能列表
    /**
     * Per-skill status parallel to skills: 0 learned, 1 equipped in a bar slot, 2 learnable, 3 not
     * learnable yet.
     */
    private byte[] skillStates;  // 技能状态（是否已学习等）
    /**
     * Local copy of each skill's level, parallel to skills; successful upgrade or reset replies
     * also write the new value back into GameState2.
     */
    private byte[] skillLevels;  // 技能等级
    /**
     * Number of valid entries in the three parallel arrays; entries at or beyond it are unused.
     */
    private byte skillCount; // 技能总数
    
    /**
     * Screen state: 1 loading, 2 skill list, 3 detail text, 4 and 5 waiting for the upgrade or
     * reset reply, 6 skill-bar menu, 7 equip-mode confirm, 8 choosing a skill to equip, 9 equip
     * confirm, 10 choosing the target slot.
     */
    private byte state;
    /**
     * Counts update() calls while loading; steps 2 to 5 each do one part of the loading.
     */
    private byte stepCounter; // 载入步骤计数

    /**
     * Index of the first skill drawn, moved in steps of 25 (one page of 5 rows by 5 columns).
     */
    private byte scrollOffset;   // 当前滚动条偏移量
    /**
     * Position in skills of the highlighted entry, or -1 when focus is on the skill-bar menu
     * (state 6) rather than the grid.
     */
    private byte selectedIndex;   // 当前选中技能

    /**
     * Skill-bar slot picked in state 10; the cursor keeps it between 1 and 3.
     */
    private byte slotIndex; // 目标装备栏
    // 绘制坐标
    private int startX;
    /**
     * Top offset of the grid, added to UiPanel.panelTop and a further 21 px when drawing icons.
     */
    private int startY;

	// 弹出菜单是否有效
    private boolean mUpgradeVisible;
    /**
     * Both flags are recomputed by showSkillDetail; they gate keys 6 and 8 in the detail view and
     * choose which tip paintHint draws.
     */
    private boolean mResetVisible;
    /**
     * Rows reserved under the detail text for the key tip: 0 when neither action is available,
     * otherwise 1.
     */
    private byte buttonRows; // 提示按钮占用的行数

    // 升级错误提示
    private static final String[] ERR_MSG_FOR_UPGRADE = {
            "成功", "剩余技能点数不够", "此技能已经到最高级了", "没有找到此技能", "角色等级不够，不能再升级"};
    // 洗点错误提示
    private static final String[] ERR_MSG_FOR_DEL = {
            "成功", "找不到洗点物品", "技能已经到最低级了", "没有找到此技能"};

    /**
     * Starts with no highlighted skill. The list itself is not built here; that waits for update()
     * after reset().
     */
    public SkillScreen(ScreenManager host) {
        this.host = host;

        selectedIndex = -1; // 默认无 Cursor
        scrollOffset = 0;

        startX = 23;
        // Centres the grid in the space left after the line height, 21 and 85 px are taken from
        // 123 px; e.g. a line height of 13 leaves 4 px, giving startY 15 + 2 = 17.
        int skillsPanelHeight = 123 - UiPanel.getLineHeight() - 21 - 85;
        startY = 15 + skillsPanelHeight / 2;
    }

    /**
     * Restarts the loading sequence, so computeSkillStates runs again and statuses reflect the
     * current GameState2. The skill list is only rebuilt if it was never built.
     */
    public final void reset() {
        state = 1;
        DrawUtil.frameCount = 0;
        stepCounter = 0;
    }

    /**
     * Releases the images loaded in loading steps 4 and 5; called before every way of leaving the
     * screen.
     */
    private static void freeAssets() {
        DrawHelper.releaseSkillIcons();
    	DrawHelper.freeSkillBar();
        DrawHelper.freePointIcon();
    }

    // 计算各技能的等级和状态
    private void computeSkillStates() {
        // Derives a level and a status for each listed skill from GameState2's learned ids,
        // learned levels and equipped slot ids.
        GameState2 gs = GameState2.getInstance();
        short[] learnedSkillIds = gs.skillIds; // 存储已经学习技能ID

        short[] slotSkillIds = gs.slotIds; // 装备技能ID
        byte[] skillLv = gs.skillLevels;

        // A skill with no entry in skillIds keeps level 1, so an unlearned skill still reads as
        // level 1 unless the lookup below finds a stored level.
        for (int j = 0; j < skillCount; j++) {
            skillLevels[j] = 1;
            // This loop is bounded by skillLevels.length while indexing skillIds, so skillIds must
            // be at least as long as skillLevels.
            for (int i = 0; i < skillLv.length; ++i) {
                if (learnedSkillIds[i] == skills[j].id) {
                    skillLevels[j] = skillLv[i];
                    break;
                }
            }
        }

        // The status checks go in order of priority: being in a slot wins (1), then being learned
        // with a positive level (0), and otherwise the player's level and grade decide between 2
        // and 3.
        for (int k = 0; k < skillCount; k++) {
            short skillId = skills[k].id;
            boolean bFind = false;
            for (int j = 0; j < slotSkillIds.length; j++) {
                if (slotSkillIds[j] == skillId) {
                    bFind = true;
                    skillStates[k] = 1;
                    break;
                }
            }
            // 如果没有在装备中,有可能是已学,也可能是未学
            if (bFind == false) {
            
                bFind = false;
                for (int i = 0; i < learnedSkillIds.length; i++) {
                    if (learnedSkillIds[i] == skillId) {
                        // A learned id with level 0 or below is not counted as learned, so it
                        // falls through to the check below, which then gives it status 3.
                        if (skillLevels[k] > 0) {
                            bFind = true;
                            skillStates[k] = 0;
                            break;
                        }
                    }
                }
                // 没有学习,有可能是可以学习，也可能属性不够无法学习
                if (bFind == false) {
                    // 判断技能的等级和阶级要求
                    if (skillLevels[k] <= 0 || (skills[k].type > gs.baseStats.level | skills[k].grade > gs.baseStats
                            .getGrade())) {
                        // Status 3 applies when the level is 0 or below, when the required level
                        // read from type exceeds the player's level, or when the skill's grade
                        // exceeds the player's grade; for example type 30 against player level 25
                        // gives 3.
                        skillStates[k] = 3;
                    } else {
                        skillStates[k] = 2;
                    }
                }
            }
        }
    }


    /**
     * 只收集与玩家职业相符且需要等级不超过60的技能
     * 排序为：基础技能, 非阶级技能, 阶级技能
     */
    private void buildSkillList() {
        // Builds the list only once; later resets keep the same skills and order.
        if (skills != null) {
            return;
        }
        skillCount = 0;
        // Capacity 19 matches the loop limits below: ids 1 to 4 add at most 4, the grade-0 pass
        // stops at 15, and the graded pass stops at 19, so no index goes past the arrays.
        skills = new ItemInfo2[19];
        skillStates = new byte[19];
        skillLevels = new byte[19];

        PlayerStats baseStats = GameState2.getInstance().baseStats;
        // A skill is kept only when its level field equals baseStats.race and its quality equals
        // baseStats.gender or is 3, and its type is 60 or less.
        byte jobId = baseStats.race;
        byte jobGrade = baseStats.gender;

        // 基础技能
        for (int i = 0; i < 4; ++i) {
            // Ids 1 to 4 are looked up directly; the two later passes both scan id 5 up to
            // ScreenSize.skillCount.
            ItemInfo2 skill = Dialog2.getSkill((short) (i + 1));
            if (skill == null)
                continue;
            if (skill.level != jobId
                    | (skill.quality != jobGrade && skill.quality != 3)) // 相同的分支或通用(3)才可以显示
                continue;
            if (skill.type <= 60)
                skills[skillCount++] = skill;
        }

        // 非阶级技能
        for (int i = 4; i < ScreenSize.skillCount; ++i) {
            ItemInfo2 skill = Dialog2.getSkill((short) (i + 1));
            if (skill == null)
                continue;

            // First of two passes over the same ids: grade-0 skills come here, graded skills in
            // the next pass, so graded skills always end up after every grade-0 one.
            if (skill.grade == 0) {
                if (skill.level != jobId
                        | (skill.quality != jobGrade && skill.quality != 3)) // 相同的分支或通用(3)才可以显示
                    continue;
                if (skill.type <= 60) {
                    skills[skillCount] = skill;
                    skillCount++;
                    // Stops grade-0 skills at list size 15, which keeps room for up to 4 graded
                    // skills.
                    if (skillCount >= 15)
                        break;
                }
            }

        }

        // 阶级技能
        for (int i = 4; i < ScreenSize.skillCount; ++i) {
            ItemInfo2 skill = Dialog2.getSkill((short) (i + 1));
            if (skill == null)
                continue;
            if (skill.grade > 0) {
                if (skill.level != jobId
                        | (skill.quality != jobGrade && skill.quality != 3)) // 相同的分支或通用(3)才可以显示
                    continue;
                if (skill.type <= 60) {
                    skills[skillCount] = skill;
                    skillCount++;
                    // Stops at the array capacity of 19.
                    if (skillCount >= 19)
                        break;
                }
            }
        }

    }

    

    /**
     * Called once per frame. While loading, each step runs on its own call so the waiting screen
     * can be shown between steps. In states 4 and 5 it polls for the server reply; other states do
     * nothing here.
     */
    public final void update() {
        if (state == 1) {
            stepCounter++;
            // Step 1 does nothing, so the first frame only shows the waiting screen. Building the
            // list must come before computeSkillStates at step 3, which reads skills and
            // skillCount.
            if (stepCounter == 2) {
                UiPanel.setBoxActive(false);
                UiPanel.setSelectFlag(false);
                buildSkillList(); // 提取技能
                return;
            }
            // The selection starts on the first skill each time the screen is opened.
            if (stepCounter == 3) {
                computeSkillStates();
                scrollOffset = 0;
                selectedIndex = 0;
                return;
            }
            if (stepCounter == 4) {
                DrawHelper.loadSkillIcons();
            	DrawHelper.loadSkillBar();
                return;
            }
            // After the point icon loads the screen enters the list state, and keys are handled
            // from then on.
            if (stepCounter == 5) {
            	DrawHelper.loadPointIcon();
            	state = 2;
                return;
            }
            
        } 
        // 等待服务器响应（升级）
        else if (state == 4) {
            // The ready flag is cleared before reading the result so the same reply is handled
            // once.
            if (BattleInfo.isSkillLevelReady()) {
                BattleInfo.setSkillLevelReady(false);
                byte result = BattleInfo.getSkillLevelResult();
                if (result == 0) {
                    // Applies only on result 0. The local level and the matching entry in
                    // GameState2.skillLevels both go up by one, and the detail text is rebuilt so
                    // it shows the new level.
                    skillLevels[selectedIndex]++; //设置技能等级
                    setSkillLevel(skillLevels[selectedIndex]);
                    showSkillDetail();
                }
                StringBuffer strBuff = new StringBuffer();
                // Result codes outside the message table show a generic error text instead of
                // indexing past the array.
                if (result >= ERR_MSG_FOR_UPGRADE.length || result < 0) {
                    strBuff.append("意外错误");
                } else {
                    strBuff.append(ERR_MSG_FOR_UPGRADE[BattleInfo.getSkillLevelResult()]);
                }
                UiPanel.showMessageBox(strBuff.toString(), (byte) 1);
                UiPanel.setBoxActive(true);
                state = 3;
            }
        } else if (state == 5) // 洗点
        {
            if (BattleInfo.isSkillLevelReady()) {
                BattleInfo.setSkillLevelReady(false);
                byte result = BattleInfo.getSkillLevelResult();
                // On success one reagent (item 4609, the one counted by getReagentCount) is
                // removed locally and the level is lowered by one, both locally and in GameState2.
                if (result == 0) {
                    GameState2 gs = GameState2.getInstance();
                    gs.removeOne((short) 4609);
                    skillLevels[selectedIndex]--; //设置技能等级
                    setSkillLevel(skillLevels[selectedIndex]);
                    showSkillDetail();
                }
                StringBuffer strBuff = new StringBuffer();
                // The screen always returns to the detail state, whether the reset worked or not;
                // the message box is drawn over it.
                if (result >= ERR_MSG_FOR_DEL.length || result < 0) {
                    strBuff.append("意外错误");
                } else {
                    strBuff.append(ERR_MSG_FOR_DEL[result]);
                }
                UiPanel.showMessageBox(strBuff.toString(), (byte) 1);
                UiPanel.setBoxActive(true);
                state = 3;
            }
        }
    }

    /**
     * Pushes the slot changes back into game state before freeing images and switching to screen
     * 1.
     */
    private void exitScreen() {
    	GameState2.getInstance().updateSlotLevels();
    	
    	freeAssets();
        host.clearScreen(12);
        host.switchScreen(1);
    }

    /**
     * Writes the level into GameState2.skillLevels at the entry whose id matches the selected
     * skill; if the skill has no entry there, nothing is written.
     */
    private void setSkillLevel(byte level) {
        short id = skills[selectedIndex].id;
        byte[] lvls = GameState2.getInstance().skillLevels;
        short[] ids = GameState2.getInstance().skillIds;
        for (int j = 0; j < lvls.length; ++j) {
            if (id == ids[j]) {
                lvls[j] = level;
                return;
            }
        }
    }

    /**
     * An open message box takes every key first. States 1, 4 and 5 have no handler, so keys are
     * ignored while loading or waiting for a reply.
     */
    public final void onKey(int key) {
        if (UiPanel.isBoxActive()) {
            handleMessageKey(key);
            return;
        }
        if (state == 2) {
            handleSkillListKey(key);
            return;
        }
        if (state == 3) {
            handleDetailKey(key);
            return;
        }
        if (state == 6) {
        	handleIntroKey(key);
        	return;
        }
        if (state == 7) {
        	handleModeKey(key);
        	return;
        }
        if (state == 8) {
        	handleListKey(key);
        	return;
        }
        if (state == 9) {
        	handleConfirmKey(key);
        	return;
        }
        if (state == 10) {
        	handleEquipKey(key);
        	return;
        }
    }
    
    
    /**
     * State 10: keys 0 and 2 move the slot cursor, key 22 returns to choosing a skill, and keys 5
     * or 21 equip the selected skill into slotIndex.
     */
    private void handleEquipKey(int key) {
    	if ((key != 5) && (key != 21)) {
    		if (key == 22) {
    			state = 8;
    			return;
    		}
    		if (key == 0) {
    			// Slot 1 is the lowest the cursor reaches; slot 0 is never chosen here.
    			if (slotIndex > 1) {
    				slotIndex --;
    				return;
    			}
    		} else if ((key == 2) && (slotIndex < 3) & (slotIndex <= GameState2.getInstance().filledSlotCount)) {
    			// Moves right only up to slot 3 and only while slotIndex is at most
    			// filledSlotCount, so the cursor can reach one slot past the last filled one; with
    			// filledSlotCount 1 it stops at slot 2.
    			slotIndex ++;
    		}
    		return;
    	}
        	short id = skills[selectedIndex].id;
        	short oldId = GameState2.getInstance().slotIds[slotIndex];
        	byte index = selectedIndex;
        	// The skill currently in the chosen slot goes back to status 0 below, but only if it
        	// appears in this screen's list.
        	byte old = findSkillIndex(oldId);
        	
            // The server is told about the change, and the local slot data, statuses and skill bar
            // are updated straight away without waiting for a reply.
            PacketBuilder.send1614(GameState2.getInstance().roleId, slotIndex, id);
            skillStates[index] = 1;
            if (old != -1) skillStates[old] = 0;
            
            GameState2.getInstance().slotIds[slotIndex] = id ;
    		//同时将配置配置进入
    		byte level = skillLevels[index];
    		ItemInfo2 skillInfo = skills[index];
    		// Clamps the level to the last index of targetFlags; with three entries and level 5
    		// the index is 2, while level 1 uses index 1.
    		int lvl = skillInfo.targetFlags.length - 1 > level ? level : skillInfo.targetFlags.length - 1;
    		// The slot's wait value is the chosen targetFlags entry times 16, and its cooldown
    		// restarts at 0.
    		int slot = skillInfo.targetFlags[lvl] * 16;
    		GameState2.getInstance().slotCooldowns[slotIndex] = 0; 
    		GameState2.getInstance().slotWaits[slotIndex] = slot;
            
            host.controller.mapView.skillBar.slots[slotIndex] = skills[selectedIndex];
            UiPanel.showMessageBox("装备成功！", (byte) 1);
            UiPanel.setBoxActive(true);
            // 本次操作的锁定
            GameState2.getInstance().skillBarStale = true;
            // Filling the slot just past the filled ones grows filledSlotCount by one, so filled
            // slots stay contiguous from slot 1.
            if (slotIndex == (GameState2.getInstance().filledSlotCount + 1))GameState2.getInstance().filledSlotCount ++;
            
            
            // After equipping, the screen returns to the plain list with the first skill selected.
            selectedIndex = 0;
            scrollOffset = 0;
            state = 2; //技能列表
    }
    
    
    /**
     * State 9: confirming starts slot selection at slot 1; key 22 goes back to choosing a skill.
     */
    private void handleConfirmKey(int key) {
    	if ((key == 5) || (key == 21)) {
    		slotIndex = 1;
    		state = 10;
    		return;
    	}
    	if (key == 22) {
    		state = 8;
    		return;
    	}
    }
    
    /**
     * State 8, choosing a skill to equip: the arrow handling matches handleSkillListKey, except
     * that up on the top row stays put instead of moving to the menu.
     */
    private void handleListKey(int key) {
	    if (key == 22) {
	    	state = 6;
	    	selectedIndex = 0;
	    	scrollOffset = 0;
	    	// Only this -1 remains, which leaves no skill highlighted in the menu state.
	    	selectedIndex = -1;
	    	return;
	    }
	    if (key == 0) {
	    	if (selectedIndex % 5 > 0) {
				selectedIndex --;
				return;
			}
	    }
	    else if (key == 2) {
	    	// Right moves within a row of 5 and never past the last skill; for skillCount 7 at
	    	// index 6 it stays.
	    	if ((selectedIndex % 5 < 4) & (selectedIndex < (skillCount - 1))) {
		    	selectedIndex ++;
	            return;
		    }
	    }
	    else if (key == 3) {
	    	if (selectedIndex - 5 >= 0) {
	    		selectedIndex -= 5;
	    		// The scroll only moves back when the selection leaves the page above; with at
	    		// most 19 skills the first page of 25 holds the whole list.
	    		if (scrollOffset > selectedIndex) scrollOffset -= 25;
	        	return;
	    	}
	    }
	    else if (key == 1) {
	    	// Down moves only while a lower row exists; with 12 skills, index 8 (row 1) moves to
	    	// 13, which is clamped to the last index 11.
	    	if(selectedIndex / 5 < (skillCount - 1) / 5)
	    	{
	    		selectedIndex += 5;
		    	if(selectedIndex > skillCount - 1)selectedIndex = (byte)(skillCount - 1); 	
	    		if (scrollOffset + 25 <= selectedIndex) scrollOffset += 25;
	        	return;
	    	}
	    }
	    else if ((key == 5) || (key == 21)) {
	    	// Only a skill with status 0 can be equipped: an unlearned one (2 or 3), one already
	    	// in a slot (1), one with classLevel above 0, or a graded one is refused with a
	    	// message.
	    	byte skillState = skillStates[selectedIndex];
	    	// 未掌握的技能
	    	if (skillState == 2 | skillState == 3) {
	            UiPanel.showMessageBox("该技能尚未学会，无法装备！", (byte) 1);
	            UiPanel.setBoxActive(true);
	    		return;
	    	}
	    	// 已经装备的技能
	    	if (skillState == 1) {
	            UiPanel.showMessageBox("该技能已经装备，无法再次装备！", (byte) 1);
	            UiPanel.setBoxActive(true);
	            return;
	    	}
	     	// 可以装备的情况
	    	if (skillState == 0) {
	    		ItemInfo2 selSkill = skills[selectedIndex];
	        	if (selSkill.classLevel > 0) {
		            UiPanel.showMessageBox("不是主动技能，无法装备！", (byte) 1);
		            UiPanel.setBoxActive(true);
		    		return;
	        	}
	        	
	    		// 阶级技能不能装备
				if (selSkill.grade > 0 ) {
		            UiPanel.showMessageBox("阶级技能，无法装备！", (byte) 1);
		            UiPanel.setBoxActive(true);
		    		return;
	    		}
	            // Opens the confirm overlay and moves to state 9, where the confirm key moves on
	            // to slot selection.
	            UiPanel.showConfirmDialog("确定后将你选择的技能定义入下方需要替换的技能,左右选择点击确定.", "是", "否", (byte) 1);
	            state = 9;
	    		return;
	    	}
	    }
    }
    
    /**
     * State 7: confirming enters equip mode with the first skill selected; key 22 returns to the
     * menu.
     */
    private void handleModeKey(int key) {
    	if ((key == 5) || (key == 21)) {
    		selectedIndex = 0;
    		scrollOffset = 0;
    		state = 8;
    		return;
    	}
    	if (key == 22) {
    		state = 6;
    		return;
    	}
    }
    
    
    /**
     * State 6, focus on the skill-bar menu: confirm asks to enter equip mode, key 22 leaves the
     * screen, and down returns to the grid at the first skill.
     */
    private void handleIntroKey(int key) {
    	if ((key == 5) || (key == 21)) {
            UiPanel.showConfirmDialog("确定后将进入技能定义模式,上下左右选择点击确定.", "是", "否",
                    (byte) 1);
            state = 7;
    		return;
    	}
        if (key == 22) {
        	exitScreen();
        	return;
        }
        if (key == 1) {
        	selectedIndex = 0;
        	scrollOffset = 0;
        	state = 2;
        	return;
        }
    }
    
    /**
     * Keys 5, 21 and 22 close the box; keys 3 and 1 scroll its text. Other keys leave it open.
     */
    private static void handleMessageKey(int key) {
        if (key == 5 || key == 21 || key == 22) {
            UiPanel.setBoxActive(false); // 关闭弹出框
        }
        else if (key == 3) {
        	//滚动弹出框
            UiPanel.scrollMsgUp();
            return;
        } else if (key == 1) {
        	//滚动弹出框
            UiPanel.scrollMsgDown();
            return;
        }
    }

    /**
     * State 2: confirm opens the detail view for the selected skill, key 22 leaves through
     * exitScreen, and the arrow keys move the selection in a 5-wide grid.
     */
    private void handleSkillListKey(int key) {
	    if (key == 5 || key == 21) {
	    	showSkillDetail();
	    	return;
	    }
	    if (key == 22) {
	    	exitScreen();
	    	return;
	    }
	    // Key 10 frees images and changes scene directly; unlike exitScreen it does not call
	    // updateSlotLevels first.
	    if (key == 10) {
	        freeAssets();
	        host.clearScreen(12);
	        GameController.setScene(1);
	        return;
	    }
	    if (key == 0) {
	    	if (selectedIndex % 5 > 0) {
				selectedIndex --;
				return;
			}
	    }
	    else if (key == 2) {
	    	if ((selectedIndex % 5 < 4) & (selectedIndex < (skillCount - 1))) {
		    	selectedIndex ++;
	            return;
		    }
	    }
	    else if (key == 3) {
	    	// Up from the top row moves focus to the skill-bar menu (state 6) and clears the
	    	// highlight.
	    	if (selectedIndex - 5 < 0) {
	    		selectedIndex = -1;
	    		state = 6;
	        	return;
	    	}
	    	selectedIndex -= 5;
    		if (scrollOffset > selectedIndex) scrollOffset -= 25;
	    }
	    else if (key == 1) {
	    	// Same row test as in handleListKey; the clamp keeps the index on the last skill when
	    	// the last row is shorter.
	    	if(selectedIndex / 5 < (skillCount - 1) / 5)
	    	{
	    		selectedIndex += 5;
		    	if(selectedIndex >= skillCount)selectedIndex = (byte)(skillCount - 1); 	
	    		if (scrollOffset + 25 <= selectedIndex) scrollOffset += 25;
	    	}
	    }
    }
    
    
    /**
     * State 3. While a yes/no popup is open, UiPanel's selected index records which action asked
     * for it: 1 for upgrade, 2 for reset, as set in the key 6 and key 8 branches below.
     */
    private void handleDetailKey(int key) {
        if (UiPanel.isSelectFlag()) { // 如果有选择出来的弹出框
            if (UiPanel.getSelectedIndex() == 1) {
                if (key == 5 || key == 21) {
                    UiPanel.setSelectFlag(false);
                    int roleId = GameState2.getInstance().roleId;
                    short skillId = skills[selectedIndex].id;
                    // The reply flag is cleared before sending, so that update() treats the next
                    // time it is set as the server's reply to this request.
                    BattleInfo.setSkillLevelReady(false); //设置成无服务器回应状态
                    // Flag 1 asks for an upgrade and 0 for a reset; update() then waits in state 4
                    // or 5 for the reply.
                    PacketBuilder.send1521(roleId, skillId, (byte) 1); //发送升级技能数据包
                    state = 4;//等待回应
                    DrawUtil.frameCount = 0;
                    // 本次操作的锁定
                    GameState2.getInstance().skillBarStale = true;
                } else if (key == 22) {
                    UiPanel.setSelectFlag(false);
                }
            } else if (UiPanel.getSelectedIndex() == 2) {
                // The reset path is the same as the upgrade path above except for flag 0 and state
                // 5, and it does not mark the skill bar as stale.
                if (key == 5 || key == 21) {
                    UiPanel.setSelectFlag(false);
                    int roleId = GameState2.getInstance().roleId;
                    short skillId = skills[selectedIndex].id;
                    BattleInfo.setSkillLevelReady(false); //设置成无服务器回应状态
                    PacketBuilder.send1521(roleId, skillId, (byte) 0); //发送洗点数据包
                    state = 5; //等待回应
                    DrawUtil.frameCount = 0;
                } else if (key == 22) {
                    UiPanel.setSelectFlag(false);
                }
            }
            // While the popup is open, every other key is swallowed.
            return;
        }

        // The confirm keys and key 22 all close the detail view and return to the list.
        if (key == 5 | key == 21 | key == 22) {
            // 关闭技能详情
            state = 2;
            return;
        }
        if (key == 3) {
            UiPanel.scrollListUp();
            return;
        } else if (key == 1) {
            UiPanel.scrollListDown();
            return;
        } else if (key == 6) {
            // Key 6 works only when showSkillDetail made the upgrade available. The skill's price
            // is compared with the current skill points before asking.
            if (mUpgradeVisible) {
                //人物技能点是否够用
                ItemInfo2 selSkill = skills[selectedIndex];
                if (selSkill.price > GameState2.getInstance().currentStats.skillPoints) {
                	UiPanel.showMessageBox("少侠修为尚浅,切不可冒进!技能点不足!", (byte) 1);
                    UiPanel.setBoxActive(true);
                    return;
                }

                StringBuffer buf = new StringBuffer();
                buf.append("需要").append(selSkill.price)
                        .append("点技能点,是否升级该技能?");
                UiPanel.showConfirm(buf.toString(), (byte) 1);
                UiPanel.setSelectFlag(true); //设置弹出框是否有选项
                UiPanel.setSelectedIndex(1); //设置被选择的的索引，用于回应
                return;
            }
        } else if (key == 8) {
            if (mResetVisible) {
                //判断洗点用品数量是否足够
                if (getReagentCount() == 0) {
                	UiPanel.showMessageBox("少侠无换骨水,尚无法改动技能!", (byte) 1);
                    UiPanel.setBoxActive(true);
                    return;
                }
                ItemInfo2 selSkill = skills[selectedIndex];
                StringBuffer buf = new StringBuffer();
                buf.append("需要消耗1换骨水,是否洗该技能?将返回获得")
                        .append(selSkill.price)
                        .append("技能点.");
                UiPanel.showConfirm(buf.toString(), (byte) 1);
                UiPanel.setSelectFlag(true); //设置弹出框是否有选项
                UiPanel.setSelectedIndex(2); //设置被选择的的索引，用于回应
                return;
            }

        }

    }

    /**
     * Builds the detail text for the selected skill, hands it to UiPanel.showList and decides
     * which of the upgrade and reset actions are offered. It is called from the list and again
     * after a successful upgrade or reset reply.
     */
    private void showSkillDetail() {
        state = 3;
        //显示输出技能的详细信息
        ItemInfo2 skillInfo = skills[selectedIndex];
        // This local shadows the state field: from here on, state is the skill's status (0 to 3),
        // while the screen state was already set to 3 just above.
        byte state = skillStates[selectedIndex];
        short skillPoint = GameState2.getInstance().currentStats.skillPoints;
        // 拼装技能详细文本
        StringBuffer multiText = new StringBuffer(skillInfo.name);
        boolean isStage2Skill = false; //是否为阶级技能

        isStage2Skill = skillInfo.grade > 0;
        // 描述段
        multiText.append(new StringBuffer("/m").append(skillInfo.description)
                .toString());
        // 需要等级 - 只对非阶级技能
        if (!isStage2Skill) {
            multiText.append("/m");
            multiText.append("需要等级:");
            multiText.append((int) skillInfo.type);
        }
        if (isStage2Skill) {
            multiText.append("/m");
            multiText.append("需要阶级:");
            multiText.append(UiPanel.getJobName(
                    skillInfo.level, skillInfo.grade));
        }

        // 当前等级
        if (skillInfo.effectTable.length > 0) {
            // The length of effectTable[0] is the highest level that has effect data.
            byte skillLevel = skillLevels[selectedIndex];
            int nextLevel = skillLevel + 1;
            int cappedLevel = 0;
            int cappedNextLevel = 0;
            // cappedLevel is the current level capped at the table length, and cappedNextLevel is
            // the next level with the same cap. The next level is shown only when the cap still
            // leaves room, so cappedNextLevel is greater than cappedLevel.
            if (skillLevel > skillInfo.effectTable[0].length) {
                cappedLevel = skillInfo.effectTable[0].length;
            }
            else {
                cappedLevel = skillLevel;
            }

            if(nextLevel > skillInfo.effectTable[0].length) {
                cappedNextLevel  = skillInfo.effectTable[0].length;
            }
            else
            {
                cappedNextLevel = nextLevel;
            }
            // Effects are indexed by level minus one; e.g. with 5 levels of data, level 3 shows
            // entry 2 and offers level 4, while level 5 caps both values at 5, so no next level is
            // shown.
            if (skillLevel > 0) {
                if (!isStage2Skill) {

                    multiText.append("/m");
                    multiText.append("目前等级:");
                    multiText.append((int) skillLevel);
                }
                multiText.append(skillInfo.describeEffects(cappedLevel - 1));

                // 是否需要显示下一等级属性
                if (cappedNextLevel > cappedLevel) {
                    // Learned and equipped skills show the next level; learnable and not-learnable
                    // skills show a learn hint instead.
                    if (state == 1 | state == 0) {
                        // 技能未到顶级 显示升级相关项
                        // 下一等级
                        if (!isStage2Skill) {
                            multiText.append("/m");
                            multiText.append("下一等级:");
                            multiText.append((int) cappedNextLevel);
                            multiText.append(skillInfo.describeEffects(cappedNextLevel - 1));
                        }
                        // 消耗
                        multiText.append("/m");
                        multiText.append("消耗法力:");
                        multiText.append((int) skillInfo.maxStack);
                    } else if (state == 2) {
                        multiText.append("/m");
                        multiText.append("消耗法力:");
                        multiText.append((int) skillInfo.maxStack);
                        multiText.append("/m");
                        multiText.append("当前可以学习技能");
                    } else if (state == 3) {
                        multiText.append("/m");
                        multiText.append("消耗法力:");
                        multiText.append((int) skillInfo.maxStack);
                        multiText.append("/m");
                        multiText.append("当前无法学习技能");
                    }
                } else {
                    // 技能到达顶级, 不显示下一等级属性
                    multiText.append("/m");
                    multiText.append("消耗法力:");
                    multiText.append((int) skillInfo.maxStack);
                }

            } else {

                // 0级和负数等级显示相同
                if (!isStage2Skill) {
                    multiText.append("/m");
                    multiText.append("目前等级:");
                    multiText.append((int) skillLevel);
                }

                // 显示下一级属性
                if (state == 1 | state == 0) {
                    // For level 0 the next level is 1, so effect entry 0 is shown.
                    if (!isStage2Skill) {
                        multiText.append("/m");
                        multiText.append("下一等级:");
                        multiText.append((int) cappedNextLevel);
                        multiText.append("/m");
                        multiText.append(skillInfo.describeEffects(cappedNextLevel - 1));
                    }
                    multiText.append("/m");
                    multiText.append("消耗法力:");
                    multiText.append((int) skillInfo.maxStack);
                } else if (state == 2) {
                    multiText.append("/m");
                    multiText.append("消耗法力:");
                    multiText.append((int) skillInfo.maxStack);
                    multiText.append("/m");
                    multiText.append("当前可以学习技能");
                } else if (state == 3) {
                    multiText.append("/m");
                    multiText.append("消耗法力:");
                    multiText.append((int) skillInfo.maxStack);
                    multiText.append("/m");
                    multiText.append("当前无法学习技能");
                }
            }
        } else {
            // 没有属性数据
            multiText.append("/m");
            multiText.append("消耗法力:");
            multiText.append((int) skillInfo.maxStack);
        }

        //设置升级和洗点的按钮状态
        int vCount = 0; //显示项目的数量,此数量决定了弹出框的大小
        // Actions are offered only for skill status 0 or 1. Upgrade also needs at least one skill
        // point, grade 0 and a selection other than the first list entry; reset needs only grade
        // 0.
        if (state != 2 & state != 3) {
            if ((skillPoint > 0) & (skillInfo.grade == 0) & selectedIndex != 0) {
                mUpgradeVisible = true;
                vCount++;
            } else {
                mUpgradeVisible = false;
            }
            if (skillInfo.grade == 0) {
                mResetVisible = true;
                vCount++;
            } else {
                mResetVisible = false;
            }
        } else {
            mUpgradeVisible = false;
            mResetVisible = false;
        }
        int txtHeight = UiPanel.getLineHeight();
        // One or two actions both fit in one tip row: 1 gives 1 and 2 gives 1, while 0 gives 0.
        buttonRows = (byte) ((vCount + 1) / 2);
        // The text list ends above the tip row, so with one row of line height 13 it ends at 140
        // instead of 153.
        int y = 153 - buttonRows * txtHeight;
        UiPanel.showList(multiText.toString(), 132, y);
    }


    /**
     * Counts how many of item 4609 the player holds; reset needs one.
     */
    private static int getReagentCount() {
        return GameState2.getInstance().countItem((short) 4609);
    }

    /**
     * The waiting states return early, so no message box or popup is drawn over them. In other
     * states the overlays are drawn last, on top of the page.
     */
    public final void paint(Graphics g) {
        if (state == 1) {
            UiPanel.drawWaitingScreen(g);
            return;
        }
        if (state == 4 || state == 5) {
            UiPanel.drawWaitingScreen(g);
            return;
        } else if (state == 2) // 技能列表
        {
            paintEquipMenu(g);
        } else if (state == 3) // 技能详情
        {
            paintHint(g);
        } else if (state == 6)
        {
            paintEquipMenu(g);
        } else if (state == 7)
        {
            paintEquipMenu(g);
            UiPanel.drawConfirm(g);
        } else if (state == 8)
        {
            paintSkillGrid(g);
        } else if (state == 9)
        {
            paintSkillGrid(g);
            UiPanel.drawConfirm(g);
        } else if (state == 10) // 选择装备栏
        {
            paintSlotCursor(g);
        }
    	if (UiPanel.isBoxActive()) {
    		UiPanel.drawMessageBox(g);
    	}
    	if (UiPanel.isSelectFlag()) {
    		UiPanel.drawConfirm(g);
    	}
    }

    private void paintSlotCursor(Graphics g) 
    {
    	paintSkillGrid(g);
    	// Centres a 176-px layout on the screen and places slots 22 px apart; on a 240-px-wide
    	// screen slot 1 is at x 32 + 55 + 22 = 109.
    	int x = ((ScreenSize.width - 176) >> 1) + 55 + slotIndex * 22;
    	int y = ScreenSize.height - 18 - 2;
    	// Draws the same 19-px frame, the top-left corner of the skill icon sheet, that
    	// paintSkills uses as the selection frame.
    	g.setClip(x - 2, y - 2, 19, 19);
    	g.drawImage(DrawHelper.getSkillIcons(), x - 2, y - 2, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        
    }
    
    /**
     * Grid view used in the equip states: the grid starts at startY and no skill bar or skill
     * points are drawn.
     */
    private void paintSkillGrid(Graphics g)
    {
        UiPanel.drawTopBanner(g);
        host.roleMenu.paint(g, true);
        // Rows rounded up; 12 skills give 3 rows.
        int totalRow = (skillCount + 5 - 1) / 5;
		int lineHeight = 17;
        UiPanel.drawPageArrows(g, 33, UiPanel.panelTop, startY, totalRow,
                               scrollOffset, 5, lineHeight);
		//画技能	
		paintSkills(g, skillCount);
    }

    
    /**
     * Linear search by id; returns -1 when the id is not in the list, including when skillCount is
     * 0.
     */
    private byte findSkillIndex(short skillId) 
    {
		for (byte i = 0; i < skillCount; ++i) 
		{
			if (skills[i].id == skillId) return i;
		}
		return -1;
	}
    
	/**
	 * List view for states 2, 6 and 7: the grid is drawn with the skill bar and skill points below
	 * it, and the page arrows start 22 px lower than in paintSkillGrid.
	 */
	private void paintEquipMenu(Graphics g) 
    {
        UiPanel.drawTopBanner(g);
        host.roleMenu.paint(g, true);
        int totalRow = (skillCount + 5 - 1) / 5;
		int lineHeight = 17;
        UiPanel.drawPageArrows(g, 33, UiPanel.panelTop, startY + 1 + 21, totalRow,
                               scrollOffset, 5, lineHeight);
		//画技能	
		paintSkills(g, skillCount);
		//画技能栏
		paintFooter(g);
    }

	/**
	 * Draws up to 25 icons from scrollOffset, then the name of the selected skill over the grid.
	 */
	private void paintSkills(Graphics g, int total) 
	{
        for (int i = 0; scrollOffset + i < total && i < 25; i++) {

            int sizeY = 17;
            int sizeX = 17;
            
            boolean isFullSkill = true;
            // Each cell is 17 px; with startX 23, index 7 sits in column 2 at x = 34 + 1 + 23 + 33
            // = 91.
            int x = (i % 5) * sizeX + 1 + startX + 33;
            int y = (i / 5) * sizeY + 1 + startY + UiPanel.panelTop + 21;
            DrawHelper.drawSkillIcon(g, skills[scrollOffset + i].weight, x, y, isFullSkill);
            
			g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
			
			// 未学会的技能叠加标记
            if (skillStates[scrollOffset + i] == 2) {
				// Not-learned marks: a 15-px clip shows one part of the icon sheet over the icon,
				// at offset 19 for status 2 and 34 for status 3.
				g.setClip(x, y, 15, 15);
				g.drawImage(DrawHelper.getSkillIcons(), x - 19, y - 4, Graphics.TOP | Graphics.LEFT);
            	g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            }
            else if (skillStates[scrollOffset + i] == 3) {
				g.setClip(x, y, 15, 15);
				g.drawImage(DrawHelper.getSkillIcons(), x - 34, y - 4, Graphics.TOP | Graphics.LEFT);
            	g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            }
            
            // 选中框
            if (scrollOffset + i == this.selectedIndex & state != 10) {
				// In state 10 the slot cursor replaces this frame, so the skill frame is not drawn
				// there.
				g.setClip(x - 2, y - 2, 19, 19);
				g.drawImage(DrawHelper.getSkillIcons(), x - 2, y - 2, Graphics.TOP | Graphics.LEFT);
            	g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            }
       
        }
	    
	    // Skipped when the selection is -1 (menu focus).
	    if (selectedIndex >= 0)
	    {
	    	ItemInfo2 skillInfo = skills[selectedIndex];
	        String name = skillInfo.name;
	        // Position of the selection within the page; divided by 5 it is the row and taken mod
	        // 5 it is the column.
	        int row = selectedIndex - scrollOffset;
	        int x = (row % 5) * 17 + 1 + startX + 33 ;
            int y = (row / 5) * 17 + 1 + startY + UiPanel.panelTop + 21;
            // The label goes below the icon, except on the fifth row, where it goes above so it
            // stays inside the page area.
            if (row / 5 == 4) y -= 17;
            else y+=17;
	    	int textSize = DrawUtil.stringWidth(name, g.getFont());
	    	// Shifts the label left so its right edge sits no further right than 86 + startX + 33.
	    	if ((x + textSize) >= (86 + startX + 33)) x = (86 + startX + 33) - textSize;
	    	g.setColor(0x000000);
	    	g.fillRect(x - 1, y - 1, textSize + 2, g.getFont().getHeight() + 2);
	        g.setColor(0x8df8ff);
	        g.drawString(name, x, y, Graphics.TOP | Graphics.LEFT);
   		}

		
	}
	
	/**
	 * 绘制技能栏和剩余技能点数
	 * @param g
	 */
	private void paintFooter(Graphics g) 
    {
        // Draws the 89 by 19 skill bar and the remaining skill points under the grid.
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        int sy = startY + UiPanel.panelTop;
        int x = 33 + startX;
        int y = sy + 1;
        // In the menu states the image is drawn 89 px further left, so the clip shows a different
        // 89-px region of the same image.
        if (state == 6 | state == 7) {
        	g.setClip(x, y, 89, 19);
        	g.drawImage(DrawHelper.getSkillBar(), x - 89, y, Graphics.TOP | Graphics.LEFT);
	        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        }
        else {
        	g.setClip(x, y, 89, 19);
        	g.drawImage(DrawHelper.getSkillBar(), x, y, Graphics.TOP | Graphics.LEFT);
	        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        }
          
        // 技能点数
        int aline = UiPanel.panelTop + 153 - 6 - 7 - UiPanel.getLineHeight();
        g.drawImage(DrawHelper.getPointIcon(), 130, aline, Graphics.TOP | Graphics.RIGHT);
        DrawHelper.drawNumber(g, GameState2.getInstance().currentStats.skillPoints, 111, aline + 2);
    }
	
    /**
     * Draws the frame for the detail text and, when buttonRows is above 0, the tip naming the
     * actions showSkillDetail made available.
     */
    private void paintHint(Graphics g) {
        UiPanel.drawTopBanner(g);
        host.roleMenu.paint(g, true);
        // 详情的框框
        UiPanel.drawListWhite(g, 33, UiPanel.panelTop, 132, 153);

        //画菜单按钮
        if (buttonRows > 0) {
            //画菜单栏位置
            int x = (99);
            // Puts the tip inside the area below the text list that showSkillDetail left free.
            int y = UiPanel.panelTop + 153 - 15 - buttonRows * UiPanel.getLineHeight();
            if (mUpgradeVisible && mResetVisible) //两个按钮都有效
            {
            	UiPanel.drawTip(g, "1键升级,3键洗点", x, y);
            }
            else if (mUpgradeVisible) //如果升级是激活的
            {
            	UiPanel.drawTip(g, "1键升级", x, y);
            }
            else if (mResetVisible) // 如果洗点是激活的
            {
            	UiPanel.drawTip(g, "3键洗点", x, y);
            }
        }
    }

    /**
     * The screen may be closed except while an upgrade or reset reply is awaited.
     */
    public final boolean isClosable() {
        return state != 4 && state != 5;
    }
}
