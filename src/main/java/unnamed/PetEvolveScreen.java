/*
 * Collects three bag items and one pet, sends an evolution request and applies the server's reply.
 * The byte state drives handleKey and paint: 0 is the slot grid, 1 shows a result box, 2 waits for
 * the pet list, 3 and 4 show the pet list, 5 and 7 the item list, and 8 waits for the evolution
 * reply. The caller must keep polling handleEvolveResult, which moves state 2 to 3 when the pet
 * list arrives and state 8 to 1 when the reply arrives. Slots are numbered selectedSlot + 2 *
 * selectedTab: tab 0 holds slots 0 and 1, tab 1 holds slot 2 and the pet slot 3, and tab 2 the two
 * buttons.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PetEvolveScreen {
	private GameCanvas2 host;
	private byte state;
	private byte[] slotItems;
	private byte[] slotCounts;
	/**
	 * Position in BattleState's pet list, -1 while no pet is chosen.
	 */
	private byte petIndex;
	private byte selectedSlot;
	private byte selectedTab;
	private byte candidateCount;
	private Item2[] candidates;
	private byte[] candidateIndexes;
	/**
	 * Indexed by the painted slot number 0..3; the last entry labels the empty pet slot.
	 */
	private static final String[] slotLabels = new String[]{"宝石", "符咒", "辅助", "宠物"};

	/**
	 * Shown both when the pet list rejects a pet and for result code 3.
	 */
	private String nonEvolvableMessage = "非卵生形态,不能进化!";

	public PetEvolveScreen(GameCanvas2 gameCanvas2) {
		this.host = gameCanvas2;
		this.slotItems = new byte[3];
		this.slotCounts = new byte[3];
	}

	/**
	 * After clearAll, openPetSelect decides from getPetCount whether the pet list must be
	 * requested again.
	 */
	public final void reset() {
		BattleState.clearAll();
		this.clearSlots();
		this.selectedSlot = 0;
		this.selectedTab = 0;
		this.state = 0;
	}

	private void openPetSelect() {
		// Without cached pets the list is requested and state 2 waits for it; otherwise the pet
		// grid opens at once in state 3. The ready flag is cleared before sending so only this
		// request's reply counts.
		if (BattleState.getPetCount() <= 0) {
			DrawUtil.frameCount = 0;
			BattleState.setPetListReady(false);
			PacketBuilder.send9104(GameState2.getInstance().roleId);
			this.state = 2;
		} else {
			PetGridView.initLayout();
			this.state = 3;
		}
	}

	private void clearSlots() {
		UiPanel.initGrid();
		this.slotItems[0] = -1;
		this.slotItems[1] = -1;
		this.slotItems[2] = -1;
		this.slotCounts[0] = 0;
		this.slotCounts[1] = 0;
		this.slotCounts[2] = 0;
		// Leaves the items and the pet unset; clearing focus and state is up to the caller.
		this.petIndex = -1;
	}

	/**
	 * Polled: acts only in the two waiting states, and only once the matching ready flag is set.
	 */
	public final void handleEvolveResult() {
		if (this.state == 2) {
			if (BattleState.isPetListReady()) {
				BattleState.setPetListReady(false);
				PetGridView.initLayout();
				this.state = 3;
			}
		} else if (this.state == 8 && BattleState.isEvolveReady()) {
			BattleState.setEvolveReady(false);
			byte code = BattleState.getEvolveResult();
			StringBuffer message;
			if (code == 0) {
				message = new StringBuffer();
				message.append("宠物进化成功!");
				// storeEvolved must run before clearSlots, because clearSlots sets petIndex to -1.
				BattleState.storeEvolved(this.petIndex);
				this.consumeSlots();
				this.clearSlots();
			} else if (code == 1) {
				message = new StringBuffer();
				message.append("宠物位置不对!");
			} else if (code == 2) {
				message = new StringBuffer();
				message.append("物品位置不对!");
			} else if (code == 3) {
				message = new StringBuffer();
				message.append(nonEvolvableMessage);
			} else if (code == 4) {
				message = new StringBuffer();
				message.append("进化公式不符!");
			} else if (code == 5) {
				message = new StringBuffer();
				message.append("金钱不够!");
			} else if (code == 6) {
				message = new StringBuffer();
				message.append("没有足够的物品!");
			} else if (code == 7) {
				message = new StringBuffer();
				message.append("进化失败,物品金钱扣除!");
				this.consumeSlots();
				this.clearSlots();
			} else if (code == 8) {
				message = new StringBuffer();
				message.append("等级不够,无法进化!");
			} else if (code == 9) {
				message = new StringBuffer();
				message.append("不能在装备下进化!");
			} else {
				message = new StringBuffer();
				message.append("意外错误");
			}

			// Only codes 0 and 7 change the server-side state, so only they copy the returned
			// money left into both records.
			if (code == 0 || code == 7) {
				int money = BattleState.getEvolveMoneyLeft();
				GameState2.getInstance().currentStats.money = money;
				GameState2.getInstance().baseStats.money = money;
			}

			UiPanel.showMessageBox(message.toString(), (byte)1);
			// State 1 draws the box over the grid; handleKey returns to state 0 once
			// UiPanel.handleKey reports the box done.
			this.state = 1;
		}
	}

	/**
	 * Consumes each slot with its own count, then compacts the bag once; callers clear the slots
	 * right after.
	 */
	private void consumeSlots() {
		for (int slot = 0; slot < 3; ++slot) {
			GameState2.getInstance().consumeItem(this.slotItems[slot], this.slotCounts[slot]);
		}

		GameState2.getInstance().compactBag();
	}

	/**
	 * Each state has its own key handler; states 2 and 8 ignore keys while waiting.
	 */
	public final void handleKey(int key) {
		if (this.state == 0) {
			this.handleGridKey(key);
		} else if (this.state == 5) {
			this.handleSlotSelectKey(key);
		} else if (this.state == 7) {
			this.handleCandidateMessageKey(key);
		} else if (this.state == 3) {
			this.handlePetSelectKey(key);
		} else if (this.state == 4) {
			this.handlePetMessageKey(key);
		} else if (this.state == 1 && UiPanel.handleKey(key)) {
			this.state = 0;
		}
	}

	private void handlePetMessageKey(int key) {
		if (UiPanel.handleKey(key)) {
			this.state = 3;
		}
	}

	/**
	 * Key 22 leaves without choosing; confirm on a non-empty list accepts the pet only when its
	 * type is 0 or 1, otherwise state 4 shows a message until a key closes it.
	 */
	private void handlePetSelectKey(int key) {
		if (key != 5 && key != 21) {
			if (key == 22) {
				this.state = 0;
			} else {
				PetGridView.moveSelection(key, BattleState.getPetCount());
			}
		} else {
			if (BattleState.getPetCount() > 0) {
				// only pets of type 0 or 1 may be chosen
				byte petType = BattleState.getPetTypes()[PetGridView.getSelectedIndex()];
				if (petType != 0 && petType != 1) {
					UiPanel.showMessageBox(nonEvolvableMessage, (byte)1);
					this.state = 4;
				} else {
					this.petIndex = PetGridView.getSelectedIndex();
					this.state = 0;
				}
			}

		}
	}

	private void handleCandidateMessageKey(int key) {
		if (key == 5 || key == 21 || key == 22) {
			this.state = 5;
		}
	}

	/**
	 * Key 22 returns to the grid unchanged; confirm with an empty list does nothing.
	 */
	private void handleSlotSelectKey(int key) {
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
				// Upgraded items keep their count and use slot selectedSlot + 2 * selectedTab.
				// Other items get a count of 0 and go to selectedSlot on tab 0, or to 2 on tab 1.
				Item2 picked = this.candidates[UiPanel.getGridSelected()];
				// The pet slot never reaches here, so on tab 1 selectedSlot is 0 and both branches
				// pick slot 2; they differ only in the stored count, 1 or 0.
				if (picked.isStackable()) {
					int slot = this.selectedSlot + 2 * this.selectedTab;
					this.slotItems[slot] = this.candidateIndexes[UiPanel.getGridSelected()];
					this.slotCounts[slot] = 1;
					this.state = 0;
				} else {
					byte slot = 0;
					if (this.selectedTab == 0) {
						slot = this.selectedSlot;
					} else if (this.selectedTab == 1) {
						slot = 2;
					}

					this.slotItems[slot] = this.candidateIndexes[UiPanel.getGridSelected()];
					this.slotCounts[slot] = 0;
					this.state = 0;
				}

			}
		}
	}

	/**
	 * Works like the equipment screen but with three rows: keys 3 and 1 change row within 0..2,
	 * keys 0 and 2 change slot within 0..1. Entering the button row resets selectedSlot to 0.
	 * Confirm opens a slot on rows 0 and 1; on row 2, button 0 starts evolution and button 1
	 * leaves as key 22 does.
	 */
	private void handleGridKey(int key) {
		if (key != 5 && key != 21) {
			if (key == 22) {
				this.host.clearScreen(42);
				this.host.enter(0);
			} else if (key == 3) {
				if (this.selectedTab > 0) {
					--this.selectedTab;
				}
			} else if (key == 1) {
				if (this.selectedTab < 2) {
					++this.selectedTab;
					if (this.selectedTab == 2) {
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
			if (this.selectedTab == 0 || this.selectedTab == 1) {
				this.openSlot();
			} else if (this.selectedTab == 2) {
				if (this.selectedSlot == 0) {
					this.startEvolution();
				} else if (this.selectedSlot == 1) {
					this.host.clearScreen(42);
					this.host.enter(0);
				}
			}

		}
	}

	private void openSlot() {
		// the pet slot opens the pet list, every other slot the item list
		if ((this.selectedSlot == 1) & (this.selectedTab == 1)) {
			this.openPetSelect();
			return;
		}

		this.loadCandidates();
	}

	public final void paint(Graphics g) {
		// States 0, 2, 8 and 1 paint the slot grid: 2 and 8 add the waiting screen and 1 the
		// result box. States 5 and 7 paint the item list, and 3 and 4 the pet list.
		if (this.state != 0 && this.state != 2 && this.state != 8 && this.state != 1) {
			if (this.state == 5) {
				this.paintCandidateList(g);
			} else if (this.state == 7) {
				this.paintCandidateList(g);
				UiPanel.drawMessageBox(g);
			} else {
				if (this.state == 3 || this.state == 4) {
					this.paintPetSelect(g);
					if (this.state == 4) {
						UiPanel.drawMessageBox(g);
					}
				}

			}
		} else {
			this.paintEvolveGrid(g);
			if (this.state != 2 && this.state != 8) {
				if (this.state == 1) {
					UiPanel.drawMessageBox(g);
				}
			} else {
				UiPanel.drawWaitingScreen(g);
			}

		}
	}

	private void paintPetSelect(Graphics g) {
		UiPanel.drawTopBanner(g);
		this.host.functionMenu.paint(g, true);
		PetGridView.drawPetGrid(g, BattleState.getPetCount(), BattleState.getPetTypes(), BattleState.getPets(), BattleState.getBeasts());
		UiPanel.drawFooterButtons(g);
	}

	private void paintCandidateList(Graphics g) {
		UiPanel.drawTopBanner(g);
		this.host.functionMenu.paint(g, true);
		UiPanel.drawItemGrid(g, 33, UiPanel.panelTop, this.candidateCount, 40, this.candidates, true, (byte)0, true);
	}

	private void paintEvolveGrid(Graphics g) {
		UiPanel.drawTopBanner(g);
		this.host.functionMenu.paint(g, true);

		// bottom row of two buttons
		for (int button = 0; button < 2; ++button) {
			int buttonX = 99 + 30 * (button - 1);
			int buttonY = UiPanel.panelTop + 76 + 35;
			if (button == 0) {
				g.drawImage(DrawHelper.getLeftTabImage(), buttonX + 2, buttonY + 9, Graphics.TOP | Graphics.LEFT);
			} else if (button == 1) {
				g.drawImage(DrawHelper.getRightTabImage(), buttonX + 2, buttonY + 9, Graphics.TOP | Graphics.LEFT);
			}

			if ((this.selectedTab == 2) & (this.selectedSlot == button)) {
				DrawUtil.drawSprite(g, DrawHelper.getCursorImage(), buttonX + 14, buttonY + 19, 8192);
			}
		}

		int centerY = UiPanel.panelTop + 15 + 49;
		g.drawImage(DrawHelper.getCenterImage(), 99, centerY, Graphics.HCENTER | Graphics.VCENTER);
		// Four arrows sit 26 pixels around the centre image, one beside each slot.
		g.drawImage(DrawHelper.getArrowImage(), 73, centerY, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(DrawHelper.getArrowImage(), 125, centerY, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(DrawHelper.getArrowImage(), 99, centerY - 26, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(DrawHelper.getArrowImage(), 99, centerY + 26, Graphics.HCENTER | Graphics.VCENTER);

		// first pass draws the slots, second pass the label of the focused slot; slot 3 holds the pet
		for (int pass = 0; pass < 2; ++pass) {
			for (int slot = 0; slot < 4; ++slot) {
				int x = 99;
				int y = centerY;
				// Example: slot 2 is centred at (73, centerY + 26), so after the shift below its
				// frame starts at (60, centerY + 13).
				if (slot == 0) {
					x = 73;
					y -= 26;
				} else if (slot == 1) {
					x = 125;
					y -= 26;
				} else if (slot == 2) {
					x = 73;
					y += 26;
				} else if (slot == 3) {
					x = 125;
					y += 26;
				}

				x -= 13;
				y -= 13;
				if (pass == 0) {
					g.drawImage(DrawHelper.slotFrame(), x, y, Graphics.TOP | Graphics.LEFT);
					if (slot == 3) {
						// The pet slot draws only when a pet is chosen; its label comes from
						// BattleState by petIndex.
						if (this.petIndex >= 0) {
							PetSprites.drawDanIcon(g, x + 6, y + 3);
						}
					} else if (this.slotItems[slot] != -1) {
						Icons.drawIcon(g, ItemCache.getItemByRef(GameState2.getInstance().bagItems[this.slotItems[slot]]), x + 14 - 10, y + 14 - 10);
					}
				} else if (pass == 1 && slot == this.selectedSlot + 2 * this.selectedTab) {
					StringBuffer label = new StringBuffer();
					if (slot == 3) {
						if (this.petIndex >= 0) {
							label.append(BattleState.getNameAt(this.petIndex));
						} else {
							label.append(slotLabels[slot]);
						}
					} else if (this.slotItems[slot] != -1) {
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
	 * maps each grid position back to its bag index. Resets the grid cursor and enters state 5.
	 */
	private void loadCandidates() {
		GameState2 gameState = GameState2.getInstance();
		this.candidateCount = 0;

		byte index;
		for (index = 0; index < gameState.bagCount; ++index) {
			if (this.isCandidate(gameState.bagItems[index].getType(), gameState.bagItems[index].itemId)) {
				++this.candidateCount;
			}
		}

		this.candidates = new Item2[this.candidateCount];
		this.candidateIndexes = new byte[this.candidateCount];
		this.candidateCount = 0;

		for (index = 0; index < gameState.bagCount; ++index) {
			Item2 item = gameState.bagItems[index];
			if (this.isCandidate(item.getType(), gameState.bagItems[index].itemId)) {
				this.candidates[this.candidateCount] = item.copy();
				this.candidateIndexes[this.candidateCount] = index;
				++this.candidateCount;
			}
		}

		UiPanel.setGridSelected((byte)0);
		UiPanel.setGridScroll(0);
		this.state = 5;
	}

	/**
	 * Tab 0 slot 0 takes only id 4630; tab 0 slot 1 takes type 14 except ids 3768 to 3770; tab 1
	 * slot 0 takes type 15. Every other combination, including the pet slot, returns false.
	 */
	private boolean isCandidate(short type, short itemId) {
		if (selectedTab == 0) {
			if (selectedSlot == 0 && (itemId == 4630)) {
				return true;
			} else if (selectedSlot == 1) {
				return type == 14
						&& (itemId != 3768)
						&& (itemId != 3769)
						&& (itemId != 3770);
			}
		} else if (selectedTab == 1) {
			if (selectedSlot == 0) {
				return type == 15;
			}
		}
		return false;
	}

	private void startEvolution() {
		// Requires a pet and all three item slots; otherwise nothing is sent and state stays 0.
		// The non-short-circuit & evaluates every test.
		if ((this.petIndex >= 0) & (this.slotItems[0] >= 0) & (this.slotItems[1] >= 0) & (this.slotItems[2] >= 0)) {
			// Reset before entering a waiting state, as openPetSelect also does.
			DrawUtil.frameCount = 0;
			Item2[] items = new Item2[3];

			for (int slot = 0; slot < 3; slot++) {
				items[slot] = GameState2.getInstance().bagItems[this.slotItems[slot]].copy();
				// Each slot count travels to the server in the count of the object returned by
				// copy.
				items[slot].count = this.slotCounts[slot];
			}

			// The reply flag is reset before sending so that only the reply to this request moves
			// state 8 on.
			BattleState.setEvolveReady(false);
			// Sends the bag indexes together with the copies that carry each slot's count.
			PacketBuilder.send910C(GameState2.getInstance().roleId, this.petIndex, this.slotItems, items);
			this.state = 8;
		}
	}
}
