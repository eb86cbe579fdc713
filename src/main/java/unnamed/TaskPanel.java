/*
 * Drives the task-submission screen for the selected NPC. update() asks the server for submittable
 * tasks, then polls EquipUpgradeData for the list and for submit results. handleKey moves the
 * player through the list, a task's completion or progress text, and a reward choice, while paint
 * draws the screen for the current state. Submitting a task sends the chosen reward slot. On
 * success the task is removed from the list, the gold and experience are applied to the player,
 * and the selection is kept in range. The friend-task icons are loaded when the request goes out
 * and released on each exit path.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public
final
class TaskPanel
{
	private GameCanvas2 canvas;
	// 7 = list not yet requested, 0 = waiting for the list, 1 = nothing to submit,
	// 2 = showing a message, 3 = task list, 4 = waiting for the submit result,
	// 5 = showing the completion text, 6 = choosing a reward
	private byte state;
	/**
	 * Index into the task list; -1 once the list has been emptied by submissions.
	 */
	private int selected;
	/**
	 * Index of the first visible row; rows from scrollTop to scrollTop + getMaxVisibleRows() - 1
	 * are drawn.
	 */
	private int scrollTop;
	/**
	 * Indexed by the server result code, so code 0 is the success text and codes outside 0 to 4
	 * fall back to a generic message.
	 */
	private final String[] resultMessages;
	
	public TaskPanel(final GameCanvas2 canvas) {
		super();
		this.resultMessages = new String[] { "任务完成，提交成功！", "失败", "任务完成条件未满足", "包裹已满，不能接受任务物品", "任务物品不在包裹中" };
		this.canvas = canvas;
		this.state = 0;
		this.selected = -1;
		this.scrollTop = 0;
	}
	
	/**
	 * State 7 defers the request and icon loading to the next update() call.
	 */
	public final void enter() {
		this.state = 7;
		DrawUtil.frameCount = 0;
	}
	
	private static void closeTaskUi() {
		DrawHelper.releaseFriendTaskIcons();
	}
	
	private static void openTaskUi() {
		DrawHelper.loadFriendTaskIcons();
	}
	
	public final void update() {
		if (this.state == 7) {
			openTaskUi();
			this.state = 0;
			DrawUtil.frameCount = 0;
			EquipUpgradeData.setListReady(false);
			final int roleId = GameState2.getInstance().roleId;
			final int mapId = GameCanvas2.getSelectedNpc();
			// The ready flag is cleared before the request, so the state-0 poll only accepts the
			// new list.
			PacketBuilder.send8706(roleId, (short) mapId, (byte)1);
		} else if (this.state == 0) {
			if (EquipUpgradeData.isListReady()) {
				if (EquipUpgradeData.getListCount() == 0) {
					this.state = 1;
					UiPanel.showMessageBox("没有需要提交的任务",(byte)1);
				} else {
					this.state = 3;
					this.selected = 0;
					this.scrollTop = 0;
				}
			}
		}
		else if (this.state == 4 && EquipUpgradeData.isResultReady()) {
			final byte resultCode = EquipUpgradeData.getResultCode();
			final String taskName = EquipUpgradeData.getTaskName(this.selected);
			// After removal, a selection past the end moves up by one. For example, with 3 tasks
			// and index 2 selected, submitting leaves 2 tasks, so selected becomes 1; if scrollTop
			// was 2 it also becomes 1, which keeps the row visible.
			if (resultCode == 0) {
				EquipUpgradeData.removeTask(this.selected);
				if (EquipUpgradeData.getListCount() == 0) {
					this.selected = -1;
				} else if (this.selected >= EquipUpgradeData.getListCount()) {
					--this.selected;
					if (this.selected < this.scrollTop) {
						--this.scrollTop;
					}
				}
				final StringBuffer sb;
				(sb = new StringBuffer()).append(this.resultMessages[resultCode]);
				sb.append("/m");
				sb.append("获得金钱*");
				sb.append(EquipUpgradeData.getGold());
				sb.append("/m");
				sb.append("获得经验*");
				sb.append(EquipUpgradeData.getExp());
				final PlayerStats currentStats;
				(currentStats=GameState2.getInstance().currentStats).addMoney(EquipUpgradeData.getGold());
				// Experience is replaced by the server's total rather than increased, while gold
				// is added.
				currentStats.experience = EquipUpgradeData.getTotalExp();
				this.showMessage(taskName, sb.toString());
				// When no tasks are left, the NPC's done flag and the quest-done marker are
				// cleared.
				if (!EquipUpgradeData.hasMoreTasks()) {
					EquipUpgradeData.setNpcDoneFlag(GameCanvas2.getSelectedNpc(), (byte)0);
					GameCanvas2.setQuestDone(false);
				}
			}
			else {
				final StringBuffer sb = new StringBuffer();
				// The range check keeps an unexpected code from indexing past the message table.
				if (resultCode < this.resultMessages.length && resultCode >= 0) {
					sb.append(this.resultMessages[resultCode]);
				} else {
					sb.append("意外错误");
				}
				this.showMessage(taskName, sb.toString());
			}
		}
	}
	
	/**
	 * States 0, 4 and 7 have no handler, so keys are ignored while the panel is waiting for the
	 * server.
	 */
	public final void handleKey(final int key) {
		if (this.state == 1) {
			this.onWaitKey(key);
		}
		if (this.state == 3) {
			this.onSelectKey(key);
			return;
		}
		if (this.state == 2) {
			this.onResultKey(key);
			return;
		}
		if (this.state == 5) {
			this.onRewardKey(key);
			return;
		}
		if (this.state == 6) {
			this.onChoiceKey(key);
		}
	}
	
	/**
	 * Key 6 submits with the highlighted reward, and keys 3 and 1 move the highlight.
	 */
	private void onChoiceKey(final int key) {
		if (key == 6) {
			this.sendReward();
			return;
		}
		if (key == 3) {
			UiPanel.moveChoiceUp();
			return;
		}
		if (key == 1) {
			UiPanel.moveChoiceDown();
		}
	}
	private void sendReward() {
		final GuildInfo task = EquipUpgradeData.getTask(this.selected);
		EquipUpgradeData.setResultReady(false);
		final int roleId = GameState2.getInstance().roleId;
		final short taskId = task.taskId;
		// Converts the highlighted position in the choice list to the task's reward slot number
		// sent to the server.
		final byte rewardSlot = task.findChoiceSlot(UiPanel.getChoiceSelected());
		final int mapId = GameCanvas2.getSelectedNpc();
		PacketBuilder.send8700(roleId, (short) mapId, taskId, rewardSlot);
		this.state = 4; DrawUtil.frameCount = 0;
	}
	private void onRewardKey(final int key) {
		if (key == 5 || key == 21 || key == 22) {
			final GuildInfo task;
			// With no rewards of either kind there is nothing to choose, so the task is submitted
			// at once.
			if (((task=EquipUpgradeData.getTask(this.selected)).countFixedRewards() == 0) & task.countChoiceRewards() == 0) {
				this.sendReward();
				return;
			}
			final StringBuffer sb = new StringBuffer();
			if (task.countFixedRewards() > 0) {
				sb.append("默认奖励");
				// Both reward arrays are scanned across 5 slots; entries with an id of 0 or less
				// are skipped, and each kept entry is written as name*count on a line after a /m
				// marker.
				for (int i = 0; i < 5; ++i) {
					final ItemCount itemCount;
					if ((itemCount=task.fixedRewards[i]).id > 0) {
						sb.append("/m");
						sb.append(TextCache.getText(itemCount.id));
						sb.append(new StringBuffer("*").append(itemCount.count).toString());
					}
				}
			}
			if (task.countChoiceRewards() > 0) {
				if (task.countFixedRewards() > 0) {
					sb.append("/m");
					sb.append("/m");
				}
				sb.append("以下奖励只可选择1");
				for (int j = 0; j < 5; ++j) {
					final ItemCount itemCount;
					if ((itemCount=task.choiceRewards[j]).id > 0) {
						sb.append("/m");
						sb.append(TextCache.getText(itemCount.id));
						sb.append(new StringBuffer("*").append(itemCount.count).toString());
					}
				}
			}
			// State 6 is entered even when only fixed rewards exist; then the choice count is 0,
			// and key 6 submits.
			UiPanel.showChoice(sb.toString(), task.countChoiceRewards());
			this.state = 6;
		} else if (key == 3) {
			UiPanel.scrollTextUp();
		} else if (key == 1) {
			UiPanel.scrollTextDown();
		}
	}
	
	/**
	 * Returns to the list while tasks remain; otherwise it releases the icons and leaves to screen
	 * 16 if GameCanvas2 still reports tasks, or to screen 0 if not.
	 */
	private void onResultKey(final int key) {
		if (key == 5 || key == 21 || key == 22) {
			if (EquipUpgradeData.getListCount() > 0) {
				this.state = 3;
			} else {
				if (GameCanvas2.hasTasks()) {
					closeTaskUi();
					this.canvas.clearScreen(15);
					this.canvas.enter(16);
				} else {
					closeTaskUi();
					this.canvas.clearScreen(15);
					this.canvas.enter(0);
				}
			}
		} else if (key == 3) {
			UiPanel.scrollTextUp();
		} else if (key == 1) {
			UiPanel.scrollTextDown();
		}
	}
	
	private void onSelectKey(final int key) {
		if (key == 5 || key == 21) {
			if (EquipUpgradeData.getListCount() <= 0) {
				return;
			}
			final String taskName = EquipUpgradeData.getTaskName(this.selected);
			// A finished task opens its completion text in state 5, which leads to the reward
			// step; an unfinished one only shows its progress text.
			if (EquipUpgradeData.isTaskDone(this.selected)) {
				UiPanel.showPagedText(taskName, EquipUpgradeData.getCompleteText(this.selected), 132, 153, false);
				this.state = 5;
			} else {
				this.showMessage(taskName, EquipUpgradeData.getIncompleteText(this.selected));
			}
		} else if (key == 22) {
			closeTaskUi();
			this.canvas.clearScreen(15);
			this.canvas.enter(16);
		} else if (key == 3) {
			if (EquipUpgradeData.getListCount() > 0 && this.selected > 0) {
				--this.selected;
				if (this.selected < this.scrollTop) {
					--this.scrollTop;
				}
			}
		} else if (key == 1 && EquipUpgradeData.getListCount() > 0 && this.selected < EquipUpgradeData.getListCount() - 1) {
			++this.selected;
			// Scrolls so the selection stays on the last visible row. For example, with 5 visible
			// rows and scrollTop 0, moving to index 5 sets scrollTop to 1.
			if (this.selected + 1 > this.scrollTop + UiPanel.getMaxVisibleRows()) {
				this.scrollTop = this.selected + 1 - UiPanel.getMaxVisibleRows();
			}
		}
	}
	
	private void onWaitKey(final int key) {
		if (key == 5 || key == 21 || key == 22) {
			closeTaskUi();
			this.canvas.clearScreen(15);
			this.canvas.enter(16);
		} else if (key == 3) {
			UiPanel.scrollMsgUp();
		} else if (key == 1) {
			UiPanel.scrollMsgDown();
		}
	}
	
	private void showMessage(final String title, final String text) {
		this.state = 2;
		UiPanel.showPagedText(title, text, 132, 153, false);
	}
	
	public final void paint(final Graphics graphics) {
		// States 7, 0 and 4 are all waiting on the server, so they share the waiting screen.
		if (this.state == 7 || this.state == 0 || this.state == 4) {
			UiPanel.drawWaitingScreen(graphics);
			return;
		}
		if (this.state == 1) {
			this.canvas.functionMenu.paint(graphics, false);
			UiPanel.drawMessageBox(graphics);
			UiPanel.drawFooterButtons(graphics);
			return;
		}
		if (this.state == 3) {
			this.canvas.functionMenu.paint(graphics, true);
			UiPanel.drawTopBanner(graphics);
			this.renderTaskList(graphics);
			return;
		}
		if (this.state == 2) {
			this.canvas.functionMenu.paint(graphics, true);
			UiPanel.drawTopBanner(graphics);
			UiPanel.drawTextPanel(graphics, false, 33, UiPanel.panelTop, 132, 153);
			return;
		}
		if (this.state == 5) {
			this.canvas.functionMenu.paint(graphics, true);
			UiPanel.drawTopBanner(graphics);
			UiPanel.drawTextPanel(graphics, false, 33, UiPanel.panelTop, 132, 153);
			return;
		}
		if (this.state == 6) {
			UiPanel.drawTopBanner(graphics);
			renderChoice(graphics);
		}
	}
	
	private static void renderChoice(final Graphics graphics) {
		UiPanel.drawChoice(graphics, 33, UiPanel.panelTop);
	}
	
	private void renderTaskList(final Graphics graphics) {
		String[] taskNames;
		if (EquipUpgradeData.getListCount() > 0 && (taskNames=EquipUpgradeData.getTaskNames()) != null) {
			final int length = taskNames.length;
			final int maxVisibleRows = UiPanel.getMaxVisibleRows();
			UiPanel.drawPageArrows(graphics, 33, UiPanel.panelTop, 15, length, this.scrollTop, maxVisibleRows, UiPanel.getLineHeight());
			UiPanel.drawSelectList(graphics, taskNames, this.selected, this.scrollTop, 33);
			// 16711680 is 0xFF0000, so this draws in red.
			graphics.setColor(16711680);
			final int listTop = UiPanel.getListTop() + 1;
			final int remaining = EquipUpgradeData.getListCount() - this.scrollTop;
			// status icon beside each visible task
			for (int i = 0; i < UiPanel.getMaxVisibleRows() & i < remaining; ++i) {
				final boolean done=EquipUpgradeData.isTaskDone(i + this.scrollTop);
				final Image img=done?DrawHelper.getDoneIcon():DrawHelper.getPendingIcon();
				if (img != null) {
					graphics.drawImage(img, 135, listTop + i * UiPanel.getLineHeight(), Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		UiPanel.drawFooterButtons(graphics);
	}
	
}
