/*
 * Runs the dialog for accepting tasks from the selected NPC as a state machine. onOpen sets state
 * 6. The next update sends request 8706 and waits in state 1 until EquipUpgradeData reports the
 * list ready, then shows the list (0) or a no-task box (5). Confirming a list entry shows its text
 * and rewards (2). Accepting sends 8702 and waits in state 3, and update then removes the task on
 * success and shows the result box (4). handleKey and paint both branch on the state; paint shows
 * the waiting screen for 1, 3 and 6.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 管理任务接收、查看和展示任务
 */
public final class TaskPanel2 {

    private GameCanvas2 manager;
    /**
     * 0 list, 1 waiting for the list, 2 task text, 3 waiting for the accept result, 4 result box,
     * 5 no-task box, 6 just opened.
     */
    private byte state;
    /**
     * Set to -1 once the list becomes empty.
     */
    private byte selectedIndex;
    private byte scrollOffset;

    // 消息文本
    private final String[] MESSAGES = {
            "任务接受成功！",
            "任务列表已满",
            "这个任务已经完成",
            "包裹已满，不能接受任务物品",
            "任务列表里已经有这个任务了！"
    };

    // ========== 构造函数 ==========
    public TaskPanel2(GameCanvas2 manager) {
        this.manager = manager;
        this.state = 1;
        this.selectedIndex = -1;
        this.scrollOffset = 0;
    }

    // ========== 初始化 ==========
    public final void onOpen() {
        this.state = 6;
        DrawUtil.frameCount = 0;
    }

    // ========== 更新 ==========
    public final void update() {
        if (state == 6) {
            this.state = 1;
            DrawUtil.frameCount = 0;

            // The ready flag is cleared before the request so that state 1 waits only for the
            // reply to this request.
            EquipUpgradeData.setListReady(false);
            PacketBuilder.send8706(GameState2.getInstance().roleId, GameCanvas2.getSelectedNpc(), (byte) 0);
            this.selectedIndex = 0;
            this.scrollOffset = 0;
        } else if (state == 1) {
            if (EquipUpgradeData.isListReady()) {
                if (EquipUpgradeData.getListCount() > 0) {
                    this.state = 0;
                } else {
                    UiPanel.showMessageBox("没有可以接受的任务！", (byte) 1);
                    this.state = 5;
                }
            }
        } else if (state == 3 && EquipUpgradeData.isResultReady()) {
            byte resultCode = EquipUpgradeData.getResultCode();
            // On code 0 the accepted task leaves the list and the selection is kept in range. With
            // 3 tasks and index 2 selected, removal leaves 2 tasks, so the index drops to 1; if
            // scrollOffset was 2, it drops to 1 as well.
            if (resultCode == 0) {
                EquipUpgradeData.removeTask(selectedIndex);
                if (EquipUpgradeData.getListCount() == 0) {
                    this.selectedIndex = -1;
                } else if (this.selectedIndex >= EquipUpgradeData.getListCount()) {
                    selectedIndex--;
                    if (selectedIndex < this.scrollOffset) {
                        scrollOffset--;
                    }
                }
            }

            StringBuffer text = new StringBuffer();
            if (resultCode < MESSAGES.length && resultCode >= 0) {
                text.append(MESSAGES[resultCode]);
            } else {
                text.append("意外错误");
            }
            UiPanel.showMessageBox(text.toString(), (byte) 1);
            this.state = 4;

            // Once no tasks remain, the NPC's quest flag and the canvas quest marker are cleared.
            if (EquipUpgradeData.getListCount() == 0) {
                EquipUpgradeData.setNpcQuestFlag(GameCanvas2.getSelectedNpc(), (byte) 0);
                GameCanvas2.setHasQuest(false);
            }
        }
    }

    // ========== 按键处理 ==========
    public final void handleKey(int keyCode) {
        if (state == 5) {
            handleNoTask(keyCode);
        } else if (state == 0) {
            handleList(keyCode);
        } else if (state == 2) {
            handleSelect(keyCode);
        } else if (state == 4) {
            handleKeyResult(keyCode);
        }
    }

    private void handleKeyResult(int keyCode) {
        if (keyCode == 5 || keyCode == 21 || keyCode == 22) {
            // Leaving the result box returns to the list while tasks remain; otherwise it goes to
            // screen 16 if GameCanvas2.hasTasks is true, and to screen 0 if not.
            if (EquipUpgradeData.getListCount() > 0) {
                this.state = 0;
            } else if (GameCanvas2.hasTasks()) {
                manager.clearScreen(2);
                manager.enter(16);
            } else {
                manager.clearScreen(2);
                manager.enter(0);
            }
        } else if (keyCode == 3) {
            UiPanel.scrollMsgUp();
        } else if (keyCode == 1) {
            UiPanel.scrollMsgDown();
        }
    }

    private void handleNoTask(int keyCode) {
        // The panel is left for screen 16 only when UiPanel.handleKey returns true.
        if (UiPanel.handleKey(keyCode)) {
            manager.clearScreen(2);
            manager.enter(16);
        }
    }

    private void showRewards() {
        byte index = selectedIndex;
        GuildInfo task = EquipUpgradeData.getTask(index);
        StringBuffer text = new StringBuffer();
        text.append(task.offerText);

        // Fixed rewards come from fixedRewards and choose-one rewards from choiceRewards; each array is
        // read at 5 fixed entries, and ids of 0 or less are skipped.
        if (task.countFixedRewards() > 0) {
            text.append("/m");
            text.append("/m");
            text.append("默认奖励");
            for (int i = 0; i < 5; i++) {
                ItemCount reward = task.fixedRewards[i];
                if (reward.id > 0) {
                    text.append("/m");
                    text.append(TextCache.getText(reward.id));
                    PlayerData item = ItemCache.getItem(reward.id);
                    // The class name is added only for a profession above 0 other than 3.
                    boolean showGrade = item.profession > 0 & item.profession != 3;
                    if (showGrade) {
                        text.append("/");
                        text.append(UiPanel.getClassName(item.race, item.profession));
                    }
                    text.append("*");
                    text.append(reward.count);
                }
            }
        }

        if (task.countChoiceRewards() > 0) {
            text.append("/m");
            text.append("/m");
            text.append("以下奖励只可选择1");
            for (int i = 0; i < 5; i++) {
                ItemCount reward = task.choiceRewards[i];
                if (reward.id > 0) {
                    text.append("/m");
                    text.append(TextCache.getText(reward.id));
                    PlayerData item = ItemCache.getItem(reward.id);
                    boolean showGrade = item.profession > 0 & item.profession != 3;
                    if (showGrade) {
                        text.append("/");
                        text.append(UiPanel.getClassName(item.race, item.profession));
                    }
                    text.append("*");
                    text.append(reward.count);
                }
            }
        }

        // State 2 keeps the text shown until the player accepts or goes back.
        UiPanel.showText(EquipUpgradeData.getTaskName(index), text.toString(), 132, 153);
        this.state = 2;
    }

    // ========== 绘制 ==========
    public final void paint(Graphics g) {
        // States 0 and 4 share the list drawing; state 4 adds the result box on top.
        if (state != 1 && state != 3 && state != 6) {
            if (state == 5) {
                manager.functionMenu.paint(g, false);
                UiPanel.drawMessageBox(g);
            } else if (state != 0 && state != 4) {
                if (state == 2) {
                    manager.functionMenu.paint(g, true);
                    UiPanel.drawTopBanner(g);
                    UiPanel.drawTextPanel(g, false, 33, UiPanel.panelTop, 132, 153);
                    UiPanel.drawFooterButtons(g);
                    UiPanel.drawLabelPair(g, "接受", "不接受", 16777215, 45, UiPanel.panelTop, 108, 141);
                }
            } else {
                manager.functionMenu.paint(g, true);
                UiPanel.drawTopBanner(g);
                paintList(g);
                if (state == 4) {
                    UiPanel.drawMessageBox(g);
                }
            }
        } else {
            UiPanel.drawWaitingScreen(g);
        }
    }

    private void paintList(Graphics g) {
        // The clip is reset to the full screen before the list is drawn.
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        if (EquipUpgradeData.getListCount() > 0) {
            int total = EquipUpgradeData.getTaskNames().length;
            int maxVis = UiPanel.getMaxVisibleRows();
            int lineH = UiPanel.getLineHeight();
            UiPanel.drawPageArrows(g, 33, UiPanel.panelTop, 15, total, scrollOffset, maxVis, lineH);
            UiPanel.drawSelectList(g, EquipUpgradeData.getTaskNames(), selectedIndex, scrollOffset, 33);
        }
        UiPanel.drawFooterButtons(g);
    }

    private void handleList(int keyCode) {
        if (keyCode == 5 || keyCode == 21) {
            if (EquipUpgradeData.getListCount() > 0) {
                showRewards();
            }
        } else if (keyCode == 22) {
            manager.clearScreen(2);
            manager.enter(16);
        } else if (keyCode == 3) {
            if (this.selectedIndex > 0) {
                selectedIndex--;
                if (selectedIndex < this.scrollOffset) {
                    scrollOffset--;
                }
            }
        } else if (keyCode == 1) {
            // Moving down scrolls so the selection stays in the last visible row: with 5 visible
            // rows and scrollOffset 0, moving to index 5 gives 6 > 5, so scrollOffset becomes 1.
            if (this.selectedIndex < EquipUpgradeData.getListCount() - 1) {
                selectedIndex++;
                if (this.selectedIndex + 1 > this.scrollOffset + UiPanel.getMaxVisibleRows()) {
                    scrollOffset = (byte) (this.selectedIndex + 1 - UiPanel.getMaxVisibleRows());
                }
            }
        }
    }

    private void handleSelect(int keyCode) {
        if (keyCode == 5 || keyCode == 21) {
            // Cleared before sending so that state 3 waits only for the reply to this request.
            EquipUpgradeData.setResultReady(false);
            byte index = selectedIndex;
            short taskId = EquipUpgradeData.getTaskId(index);
            // Sends the chosen task's id and waits in state 3 for the result.
            PacketBuilder.send8702(GameState2.getInstance().roleId, GameCanvas2.getSelectedNpc(), taskId);
            this.state = 3;
            DrawUtil.frameCount = 0;
        } else if (keyCode == 22) {
            // Going back returns to the list without sending anything.
            this.state = 0;
        } else if (keyCode == 3) {
            UiPanel.scrollTextUp();
        } else if (keyCode == 1) {
            UiPanel.scrollTextDown();
        }
    }
}
