/*
 * Lets the player put one bag item into each of two slots, send an upgrade request and apply the
 * server's reply to the bag. The byte state drives both handleKey and paint: 0 is the slot view, 1
 * is the candidate grid filled by loadCandidates, and 2 waits for the reply after startUpgrade.
 * The caller must keep polling handleUpgradeResult, which acts only in state 2 once
 * EquipUpgradeData has a result, then returns to state 0 behind a message box. Slots hold bag
 * indexes, not items, and those indexes are read again when sending and applying the result.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EquipUpgradeScreen {
	private GameCanvas2 host;
	/**
	 * Set here to 0, 1 or 2; handleKey and paint also accept 4.
	 */
	private byte state;
	/**
	 * Bag index per slot, -1 when empty; isCandidate limits slot 0 to non-stackable equipment and
	 * slot 1 to item ids 4622 and 4623.
	 */
	private byte[] slotItems;
	/**
	 * Count sent with each slot: handleSlotKey stores 1, and every clear stores 0.
	 */
	private byte[] slotCounts;
	/**
	 * Focus within the row chosen by selectedTab; both range over 0..1, and selectedTab 1 is the
	 * row of two buttons.
	 */
	private byte selectedSlot;
	private byte selectedTab;
	private byte candidateCount;
	private Item2[] candidates;
	private byte[] candidateIndexes;
	/**
	 * Drawn under an empty focused slot, indexed by slot.
	 */
	private static final String[] slotLabels = new String[]{"装备", "宝石"};

	public EquipUpgradeScreen(GameCanvas2 gameCanvas2) {
		this.host = gameCanvas2;
		this.slotItems = new byte[2];
		this.slotCounts = new byte[2];
	}

	/**
	 * Leaves state untouched, so the caller decides which view shows next.
	 */
	public final void reset() {
		UiPanel.initGrid();
		this.slotItems[0] = -1;
		this.slotItems[1] = -1;
		this.slotCounts[0] = 0;
		this.slotCounts[1] = 0;
		this.selectedSlot = 0;
		this.selectedTab = 0;
		UiPanel.setBoxActive(false);
	}

	public final void handleUpgradeResult() {
		StringBuffer message;
		// Polled guard: nothing happens until a request is in flight and its reply has arrived.
		if (this.state != 2 || !EquipUpgradeData.isResultReady()) {
			return;
		}
		byte code = EquipUpgradeData.getResultCode();
		message = new StringBuffer();
		// Codes 0, 1 and 5 empty both slots after changing the bag; codes 2 to 4 and unknown codes
		// keep the slots filled so the player can retry at once.
		if (code == 0) {
			message.append("\u88c5\u5907\u5347\u7ea7\u6210\u529f,\u73b0\u5728\u88c5\u5907\u53d8\u4e3a");
			message.append(TextCache.getText(EquipUpgradeData.getResultItem().itemId));
			// The returned item replaces the bag entry in place, so the equipment's bag index
			// stays valid.
			GameState2.getInstance().bagItems[this.slotItems[0]] = EquipUpgradeData.getResultItem();
			GameState2.getInstance().reduceItemAt(this.slotItems[1], this.slotCounts[1]);
			this.slotItems[0] = -1;
			this.slotItems[1] = -1;
			this.slotCounts[0] = 0;
			this.slotCounts[1] = 0;
		} else if (code == 1) {
			message.append("\u88c5\u5907\u5347\u7ea7\u5931\u8d25");
			GameState2.getInstance().reduceItemAt(this.slotItems[1], this.slotCounts[1]);
			this.slotItems[0] = -1;
			this.slotItems[1] = -1;
			this.slotCounts[0] = 0;
			this.slotCounts[1] = 0;
		} else if (code == 2) {
			message.append("\u88c5\u5907\u4f4d\u7f6e\u4e0d\u5bf9");
		} else if (code == 3) {
			message.append("\u77f3\u5934\u4f4d\u7f6e\u4e0d\u5bf9");
		} else if (code == 4) {
			message.append("\u8be5\u7269\u54c1\u4e0d\u80fd\u5347\u7ea7");
		} else if (code == 5) {
			message.append("\u88c5\u5907\u5347\u7ea7\u5931\u8d25,\u88c5\u5907\u6d88\u5931");
			GameState2.getInstance().consumeItem(this.slotItems[0], this.slotCounts[0]);
			GameState2.getInstance().consumeItem(this.slotItems[1], this.slotCounts[1]);
			// Compaction runs once, after both items have been consumed.
			GameState2.getInstance().compactBag();
			this.slotItems[0] = -1;
			this.slotItems[1] = -1;
			this.slotCounts[0] = 0;
			this.slotCounts[1] = 0;
		} else {
			message.append("\u610f\u5916\u9519\u8bef");
		}

		// Cleared before the box opens so the next poll does not apply the same result twice.
		EquipUpgradeData.clearResult();
		UiPanel.showMessageBox(message.toString(), (byte)1);
		UiPanel.setBoxActive(true);
		this.state = 0;
	}

	/**
	 * An open message box takes every key before the state is checked.
	 */
	public final void handleKey(int key) {
		if (UiPanel.isBoxActive()) {
			handleMessageKey(key);
		} else if (this.state == 0) {
			handleTabKey(key);
		} else if (this.state == 1) {
			handleSlotKey(key);
		} else if (this.state == 4) {
			handleCandidateMessageKey(key);
		}
	}

	private void handleCandidateMessageKey(int key) {
		if (key == 5 || key == 21 || key == 22) {
			this.state = 1;
		}
	}

	/**
	 * Keys 5, 21 and 22 close the box; keys 3 and 1 scroll it.
	 */
	private static void handleMessageKey(int key) {
		if (key != 5 && key != 21 && key != 22) {
			if (key == 3) {
				UiPanel.scrollMsgUp();
			} else if (key == 1) {
				UiPanel.scrollMsgDown();
			}
		} else {
			UiPanel.setBoxActive(false);
		}
	}

	/**
	 * Confirming copies the bag index under the grid cursor into the focused slot with count 1. An
	 * empty list ignores confirm and movement, and key 22 returns to the slot view unchanged.
	 */
	private void handleSlotKey(int key) {
		if (key != 5 && key != 21) {
			if (key == 22) {
				this.state = 0;
			} else {
				if (this.candidateCount > 0) {
					UiPanel.moveGridCursor(key, this.candidateCount);
				}
			}
		} else {
			if (this.candidateCount > 0) {
				int slot = this.selectedSlot;
				this.slotItems[slot] = this.candidateIndexes[UiPanel.getGridSelected()];
				this.slotCounts[slot] = 1;
				this.state = 0;
			}

		}
	}

	/**
	 * Keys 3 and 1 move between the slot row and the button row, keys 0 and 2 move within a row,
	 * clamped to 0..1. Entering the button row resets selectedSlot, so focus lands on button 0.
	 * Confirm on the slot row opens the list for that slot; on the button row, button 0 sends and
	 * button 1 leaves exactly as key 22 does.
	 */
	private void handleTabKey(int key) {
		if (key != 5 && key != 21) {
			if (key == 22) {
				this.host.clearScreen(28);
				this.host.enter(0);
			} else if (key == 3) {
				if (this.selectedTab > 0) {
					--this.selectedTab;
				}
			} else if (key == 1) {
				if (this.selectedTab < 1) {
					++this.selectedTab;
					if (this.selectedTab == 1) {
						this.selectedSlot = 0;
					}
				}
			} else if (key == 0) {
				if (this.selectedSlot > 0) {
					--this.selectedSlot;
				}
			} else if (key == 2 && this.selectedSlot == 0) {
				++this.selectedSlot;
			}
		} else {
			if (this.selectedTab == 0) {
				this.loadCandidates();
			} else if (this.selectedTab == 1) {
				if (this.selectedSlot == 0) {
					this.startUpgrade();
				} else if (this.selectedSlot == 1) {
					this.host.clearScreen(28);
					this.host.enter(0);
				}
			}

		}
	}

	private void startUpgrade() {
		// Both slots must be filled; otherwise nothing is sent and state stays 0.
		if ((this.slotItems[0] != -1) & (this.slotItems[1] != -1)) {
			Item2 equipCopy = GameState2.getInstance().bagItems[this.slotItems[0]].copy();
			// Reset before sending so only the reply to this request moves state 2 on.
			EquipUpgradeData.setResultReady(false);
			// The slot count travels to the server in the count of the object returned by copy,
			// not in the bag entry.
			equipCopy.count = this.slotCounts[0];
			Item2 gemCopy = GameState2.getInstance().bagItems[this.slotItems[1]].copy();
			gemCopy.count = this.slotCounts[1];
			int roleId = GameState2.getInstance().roleId;
			PacketBuilder.send8D03(roleId, GameCanvas2.getSelectedNpc(), this.slotItems[0], equipCopy, this.slotItems[1], gemCopy);
			// State 2 makes paint draw the box and lets handleUpgradeResult start polling.
			this.state = 2;
			UiPanel.showMessageBox("正在升级...", (byte)1);
		}
	}

	public final void paint(Graphics g) {
		if (this.state == 0) {
			this.paintSlots(g);
		} else if (this.state == 2) {
			this.paintSlots(g);
			UiPanel.drawMessageBox(g);
		} else if (this.state == 1) {
			this.paintCandidates(g);
		} else if (this.state == 4) {
			this.paintCandidates(g);
			UiPanel.drawMessageBox(g);
		}

		if (UiPanel.isBoxActive()) {
			UiPanel.drawMessageBox(g);
		}

	}

	private void paintCandidates(Graphics g) {
		UiPanel.drawTopBanner(g);
		this.host.functionMenu.paint(g, true);
		UiPanel.drawItemGrid(g, 33, UiPanel.panelTop, this.candidateCount, 40, this.candidates, true, (byte)0, true);
	}

	private void paintSlots(Graphics g) {
		UiPanel.drawTopBanner(g);
		this.host.functionMenu.paint(g, true);

		// bottom row of two buttons
		for (int button = 0; button < 2; ++button) {
			// Button 0 sits at x 69 and button 1 at x 99, both at panelTop + 111.
			int buttonX = 99 + 30 * (button - 1);
			int buttonY = UiPanel.panelTop + 76 + 35;
			if (button == 0) {
				g.drawImage(DrawHelper.getLeftTabImage(), buttonX + 2, buttonY + 9, Graphics.TOP | Graphics.LEFT);
			} else if (button == 1) {
				g.drawImage(DrawHelper.getRightTabImage(), buttonX + 2, buttonY + 9, Graphics.TOP | Graphics.LEFT);
			}

			if ((this.selectedTab == 1) & (this.selectedSlot == button)) {
				DrawUtil.drawSprite(g, DrawHelper.getCursorImage(), buttonX + 14, buttonY + 19, 8192);
			}
		}

		// centerY is panelTop + 64; after the 13-pixel shift below, slot 0's frame starts at (60,
		// centerY - 21) and slot 1's at (112, centerY - 21).
		int centerY = UiPanel.panelTop + 15 + 49;
		g.drawImage(DrawHelper.getCenterImage(), 99, centerY, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(DrawHelper.getArrowImage(), 99, centerY - 8, Graphics.HCENTER | Graphics.VCENTER);

		// first pass draws the slots, second pass the label of the focused slot
		for (int pass = 0; pass < 2; ++pass) {
			for (int slot = 0; slot < 2; ++slot) {
				int x = 99;
				int y = centerY;
				if (slot == 0) {
					x = 73;
					y -= 8;
				} else if (slot == 1) {
					x = 125;
					y -= 8;
				}

				x -= 13;
				y -= 13;
				if (pass == 0) {
					g.drawImage(DrawHelper.slotFrame(), x, y, Graphics.TOP | Graphics.LEFT);
					if (this.slotItems[slot] != -1) {
						Icons.drawIcon(g, ItemCache.getItemByRef(GameState2.getInstance().bagItems[this.slotItems[slot]]), x + 14 - 10, y + 14 - 10);
					}
				} else if (pass == 1 && slot == this.selectedSlot + 2 * this.selectedTab) {
					StringBuffer label = new StringBuffer();
					if (this.slotItems[slot] != -1) {
						Item2 item = GameState2.getInstance().bagItems[this.slotItems[slot]];
						label.append(TextCache.getText(item.itemId));
						if (item.isStackable()) {
							label.append("*");
							label.append(this.slotCounts[slot]);
						}
					} else {
						label.append(slotLabels[slot]);
					}

					int width = DrawUtil.stringWidth(label.toString(), g.getFont());
					int height = g.getFont().getHeight();
					// The label is centred on x + 14, the middle of the frame, over a black box
					// one pixel larger on each side.
					int textX = x + 14 - width / 2;
					g.setColor(0);
					g.fillRect(textX - 1, y + 32 - 1, width + 2, height + 2);
					g.setColor(9304319);
					g.drawString(label.toString(), textX, y + 32, Graphics.TOP | Graphics.LEFT);
					DrawUtil.drawSprite(g, DrawHelper.getCursorImage(), x + 14, y + 12, 8192);
				}
			}
		}

		UiPanel.drawFooterButtons(g);
	}

	/**
	 * Counts matches first so both arrays get their exact size, then fills them; candidateIndexes
	 * maps each grid position back to its bag index. With no matches the arrays are empty and
	 * confirm in state 1 does nothing.
	 */
	private void loadCandidates() {
		GameState2 gameState = GameState2.getInstance();
		this.candidateCount = 0;

		byte index;
		for (index = 0; index < gameState.bagCount; ++index) {
			if (this.isCandidate(gameState.bagItems[index])) {
				++this.candidateCount;
			}
		}

		this.candidates = new Item2[this.candidateCount];
		this.candidateIndexes = new byte[this.candidateCount];
		this.candidateCount = 0;

		for (index = 0; index < gameState.bagCount; ++index) {
			Item2 item = gameState.bagItems[index];
			if (this.isCandidate(item)) {
				this.candidates[this.candidateCount] = item.copy();
				this.candidateIndexes[this.candidateCount] = index;
				++this.candidateCount;
			}
		}

		UiPanel.setGridSelected((byte)0);
		UiPanel.setGridScroll(0);
		this.state = 1;
	}

	/**
	 * The rule depends on which slot is focused: slot 0 takes non-stackable equipment, slot 1 only
	 * ids 4622 and 4623.
	 */
	private boolean isCandidate(Item2 item) {
		if (this.selectedSlot == 0) {
			if (item.isEquipment() & !item.isStackable()) {
				return true;
			}
		} else {
			short itemId;
			if (this.selectedSlot == 1 && ((itemId = item.itemId) == 4622 || itemId == 4623)) {
				return true;
			}
		}

		return false;
	}
}
