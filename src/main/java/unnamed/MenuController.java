/*
 * Runs the equipment screen as a step machine: step 0 loads panel resources over a few frames,
 * step 1 shows the eleven equipment slots, 2 the detail of one slot, 3 a message over the main
 * view, 4 the list of bag items that fit the slot, 5 one candidate's detail, 6 waits for the pet
 * list and 7 shows the pet grid. update advances loading and pet-list arrival, onKey dispatches
 * each key by step and paint draws by step. The cursor slot `selected` and `equipSlots` are static
 * and shared with the static `paintSlots`. Equipping and unequipping change GameState2 first, then
 * send packet 1612, then reload `equipSlots` without moving the cursor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuController {
	/**
	 * Used to switch screens, clear screen resources and paint the user menu behind each view.
	 */
	private ScreenManager host;
	/**
	 * Current view, 0-8 as handled by update, onKey and paint.
	 */
	private int step;
	/**
	 * Frames counted in step 0: the panel loads on the second frame, and the grid starts on the
	 * third.
	 */
	private byte wait;

	/**
	 * Assigned the array held by GameState2, not a copy, indexed by slot 0-10; it is refreshed by
	 * loadEquipment after each change.
	 */
	public static Item2[] equipSlots;
	public static int slotCount;
	/**
	 * Used first as a match counter and then as a fill index in buildCandidates; after that it
	 * holds the list length.
	 */
	private byte candidateCount; // item count

	// item candidate list
	private Item2[] candidates; // item list
	// bag index of each candidate, needed for equip swap
	private byte[] bagIndices;

	private boolean hasEquipped;

	private static int ry;
	private static int rx;

	public static byte selected; // selected equip slot (0-10)
	/**
	 * The four neighbour tables map the current slot to the slot reached in one direction; for
	 * example, from slot 3 (shoes) up leads to 9, and from slot 2 right leads to 5.
	 */
	private static final byte[] upNeighbor = { 0, 1, 1, 9, 0, 7, 5, 7, 4, 2, 6 };

	private static final byte[] downNeighbor = { 4, 2, 9, 3, 8, 6, 10, 5, 8, 3, 10 };

	private static final byte[] leftNeighbor = { 0, 1, 0, 8, 4, 2, 4, 1, 8, 8, 9 };

	private static final byte[] rightNeighbor = { 2, 7, 5, 3, 6, 5, 6, 7, 9, 10, 10 };

	/**
	 * Indexed by slot and shown under the cursor when the slot is empty.
	 */
	private static final String[] slotLabels = { // slot labels
		"\u88c5\u5907\u6b66\u5668", // equip weapon
		"\u88c5\u5907\u5934\u76d4", // equip helmet
		"\u88c5\u5907\u76d4\u7532", // equip armor
		"\u88c5\u5907\u978b\u5b50", // equip shoes
		"\u88c5\u5907\u62a4\u8155", // equip wrist guard
		"\u88c5\u5907\u6212\u6307", // equip ring1
		"\u88c5\u5907\u6212\u6307", // equip ring2
		"\u88c5\u5907\u9879\u94fe", // equip necklace
		"\u88c5\u5907\u5ba0\u7269", // equip pet
		"\u88c5\u5907\u5b9d\u7269", // equip treasure1
		"\u88c5\u5907\u5b9d\u7269" // equip treasure2
	};

	/**
	 * Offsets added to the panel origin (bx, by) to place each slot icon.
	 */
	private static final int[][] slotPositions = { // slot x,y offsets
		{ 20, 42 }, // 0: weapon
		{ 57, 17 }, // 1: helmet
		{ 57, 49 }, // 2: armor
		{ 67, 115 }, // 3: shoes
		{ 20, 65 }, // 4: wrist guard
		{ 93, 42 }, // 5: ring1
		{ 93, 65 }, // 6: ring2
		{ 82, 17 }, // 7: necklace
		{ 20, 102 }, // 8: pet
		{ 67, 88 }, // 9: treasure1
		{ 93, 88 } // 10: treasure2
	};

	/**
	 * Starts in step 1 with no slot selected; open must run before use so that loading sets the
	 * cursor to slot 1.
	 */
	public MenuController(ScreenManager host) {
		this.host = host;
		step = 1; // main view
		resetCursor();
	}

	/**
	 * Restarts the loading sequence; update carries it on through steps 0 to 1 over the next
	 * frames.
	 */
	public final void open() {
		BattleState.clearAll();
		wait = 0;
		step = 0;
		DrawUtil.frameCount = 0;
	}

	/**
	 * With reset set, the cursor goes to slot 1 and the item grid to its top; without it, only the
	 * slot array is refreshed, as after an equip or unequip.
	 */
	private static void loadEquipment(boolean reset) {
		equipSlots = GameState2.getInstance().equipSlots;
		MenuController.slotCount = equipSlots.length;
		if (reset) {
			MenuController.selected = 1;
			UiPanel.setGridScroll(0);
			UiPanel.setGridSelected((byte)0);
		}
	}

	/**
	 * Frees the panel loaded in update; called before each exit from the main view.
	 */
	private static void resetScreen() {
		DrawHelper.releaseEquipPanel();
	}

	// per-frame update
	public final void update() {
		if (step == 0) {
			wait++;
			if (wait == 2) {
				DrawHelper.loadEquipPanel();
			} else if (wait == 3) {
				UiPanel.initGrid();
				step = 1;
				// load equipment
				loadEquipment(true);
			}
		} else if (step == 6 && BattleState.isPetListReady()) {
			BattleState.setPetListReady(false);
			PetGridView.initLayout();
			step = 7;
		}
	}

	// main key exec
	public final void onKey(int key) {
		if (step == 1) {
			onKeyMain(key);
		} else if (step == 2) { // detail view
			onKeyUnequip(key);
		} else if (step == 3) { // message
			onKeyConfirmBack(key);
		} else if (step == 4) { // candidate list
			onKeyList(key);
		} else if (step == 5) { // candidate detail
			onKeyEquip(key);
		} else if (step == 7) { // pet list
			onKeyPetGrid(key);
		} else if (step == 8) { // message over pet list
			onKeyPetMessage(key);
		}
	}

	/**
	 * handleKey returning true means the popup was closed.
	 */
	private void onKeyPetMessage(int key) {
		if (UiPanel.handleKey(key)) {
			// close popup, back to panel
			step = 7;
		}
	}

	/**
	 * Keys 5 and 21 confirm, 22 goes back and other keys move the grid cursor. Confirming does
	 * nothing while no pets are loaded. The chosen index is sent with the current slot, and the
	 * mount type selects the array it is read from: types 0 and 1 use the pet array and other
	 * types the beast array, at the same index.
	 */
	private void onKeyPetGrid(int key) {
		if (key == 5 || key == 21) {
			if (BattleState.getPetCount() > 0) {
				int roleId = GameState2.getInstance().roleId;
				byte selectedPet = PetGridView.getSelectedIndex();
				PacketBuilder.send1612(roleId, MenuController.selected, selectedPet);
				byte petType = BattleState.getPetTypes()[selectedPet];
				BattleState.setMountType(petType);
				if (petType == 0 || petType == 1) {
					BattleState.setMountPet(BattleState.getPets()[selectedPet]);
				} else {
					BattleState.setMountBeast(BattleState.getBeasts()[selectedPet]);
				}
				BattleState.setMountWorn(true);
				step = 1;
			}
		} else if (key == 22) {
			step = 1;
		} else {
			PetGridView.moveSelection(key, BattleState.getPetCount());
		}
	}

	/**
	 * While the message box is up, the confirm and back keys only close it and other keys are
	 * ignored. Key 6 checks race, then the profession field against baseStats.gender, then level;
	 * the first failure shows a message and keeps step 5. On success the slot and bag entry are
	 * swapped locally, the packet is sent and step 3 shows the result.
	 */
	private void onKeyEquip(int key) {
		if (UiPanel.isBoxActive()) {
			if (key == 5 || key == 21 || key == 22) {
				UiPanel.setBoxActive(false);
			}
			return;
		}
		if (key == 5 || key == 21 || key == 22) {
			step = 4; // back to list
		} else if (key == 6) {
			GameState2 gs = GameState2.getInstance();
			int roleId = gs.roleId;
			Item2 candidate = candidates[UiPanel.getGridSelected()];
			PlayerData item = ItemCache.getItem(candidate.itemId);
			// Race 3 and profession 3 match any race or job. A non-short-circuit & is used, but with
			// booleans the result is the same as &&.
			if (item.race != gs.baseStats.race & item.race != 3) {
				UiPanel.showMessageBox("\u79cd\u65cf\u4e0d\u540c\uff0c\u65e0\u6cd5\u88c5\u5907\uff01", (byte) 1);
				UiPanel.setBoxActive(true);
			} else if (item.profession != gs.baseStats.gender & item.profession != 3) {
				UiPanel.showMessageBox("\u804c\u4e1a\u4e0d\u540c\uff0c\u65e0\u6cd5\u88c5\u5907\uff01", (byte) 1);
				UiPanel.setBoxActive(true);
			} else if (gs.baseStats.level < item.requiredLevel) {
				UiPanel.showMessageBox("\u7b49\u7ea7\u592a\u4f4e\uff0c\u65e0\u6cd5\u88c5\u5907\uff01", (byte) 1);
				UiPanel.setBoxActive(true);
			} else {
				// The grid cursor still points at the candidate shown, so it indexes bagIndices
				// the same way it indexed candidates.
				byte id = bagIndices[UiPanel.getGridSelected()];
				try {
					gs.swapEquip(MenuController.selected, id);
				} catch (Exception e) {
				}
				// Any exception from swapEquip is swallowed, so the packet, refresh and message
				// still follow.
				PacketBuilder.send1612(roleId, MenuController.selected, id);
				loadEquipment(false);
				UiPanel.showMessageBox("\u7269\u54c1\u88c5\u5907\u6210\u529f\uff01", (byte) 1);
				step = 3;
			}
		} else if (key == 3) {
			// Keys 3 and 1 scroll the description text.
			UiPanel.scrollListUp();
		} else if (key == 1) {
			UiPanel.scrollListDown();
		}
	}

	private void onKeyConfirmBack(int key) {
		if (key == 5 || key == 21 || key == 22) {
			step = 1; // back to attrs
		}
	}

	/**
	 * Key 6 replaces the item, through the pet grid for slot 8 or the candidate list for other
	 * slots; key 8 takes it off.
	 */
	private void onKeyUnequip(int key) {
		if (key == 5 || key == 21 || key == 22) {
			step = 1; // back to attrs
		} else if (key == 6) {
			if (MenuController.selected == 8) {
				openPetGrid();
			} else {
				buildCandidates();
			}
		} else if (key == 8) {
			GameState2 gs = GameState2.getInstance();
			int roleId = gs.roleId;
			if (MenuController.selected != 8) {
				// bagCount is the next free bag index, so the item can move only while it is below
				// the bag capacity.
				byte emptySlot = gs.bagCount;
				if (emptySlot < gs.bagItems.length) {
					try {
						gs.unequipItem(MenuController.selected);
					} catch (Exception e) {
					}
					PacketBuilder.send1612(roleId, MenuController.selected, emptySlot);
					loadEquipment(false);
					UiPanel.showMessageBox("\u7269\u54c1\u5df2\u7ecf\u6536\u5165\u80cc\u5305\uff01", (byte) 1);
					step = 3;
				} else {
					UiPanel.showMessageBox("\u80cc\u5305\u5df2\u6ee1\uff0c\u65e0\u6cd5\u6536\u5165\u80cc\u5305\uff01", (byte) 1);
					step = 3;
				}
			} else {
				BattleState.setMountWorn(false);
				// The pet slot has no bag entry, so a fixed 5 is passed in place of a bag index.
				PacketBuilder.send1612(roleId, MenuController.selected, (byte) 5);
				UiPanel.showMessageBox("\u5ba0\u7269\u5df2\u7ecf\u5378\u4e0b\uff01", (byte) 1);
				step = 3;
			}
		} else if (key == 3) {
			UiPanel.scrollListUp();
		} else if (key == 1) {
			UiPanel.scrollListDown();
		}
	}

	// main key exec
	private void onKeyMain(int key) {
		if (key == 5 || key == 21) {
			openDetail();
		} else if (key == 22) {
			resetScreen();
			host.clearScreen(2);
			host.setScreen(0);
		} else if (key == 6) {
			AbilityWashView.setReturnScreen(2);
			host.setScreen(8);
		} else if (key == 10) {
			resetScreen();
			host.userMenu.releaseIcons();
			host.clearScreen(2);
			GameController.setScene(1);
		} else {
			MenuController.selected = navigate(key, MenuController.selected);
		}
	}

	// slot reached from the given slot in a direction (3 up, 1 down, 0 left, 2 right)
	public static byte navigate(int direction, byte from) {
		byte to = from;
		if (direction == 3) {
			to = upNeighbor[from];
		} else if (direction == 1) {
			to = downNeighbor[from];
		} else if (direction == 0) {
			to = leftNeighbor[from];
		} else if (direction == 2) {
			to = rightNeighbor[from];
		}
		return to;
	}

	// candidate list key exec
	private void onKeyList(int key) {
		if (key == 5 || key == 21) {
			if (candidateCount > 0) {
				showCandidate();
			}
		} else if (key == 22) {
			step = 1; // back to attrs
		} else if (candidateCount > 0) {
			UiPanel.moveGridCursor(key, candidateCount);
		}
	}

	// main paint
	public final void paint(Graphics g) {
		if (step == 0) {
			UiPanel.drawWaitingScreen(g); // waiting
			return;
		}
		// full-screen views
		if (step == 1 | step == 3 | step == 6) {
			paintAttributes(g); // main view
			if (step == 3) {
				// message overlay
				UiPanel.drawMessageBox(g);
			} else if (step == 6) {
				UiPanel.drawWaitingScreen(g);
			}
		} else if (step == 2) {
			paintSlotDetail(g); // detail view
		} else if (step == 4) {
			// candidate list
			paintCandidates(g);
		} else if (step == 5) {
			paintCandidateDetail(g); // candidate detail
		} else if (step == 7 || step == 8) {
			paintPetGrid(g);
			if (step == 8) {
				UiPanel.drawMessageBox(g);
			}
		}
	}

	private void paintPetGrid(Graphics g) {
		UiPanel.drawTopBanner(g);
		host.userMenu.paint(g, true);
		// pet selection panel
		PetGridView.drawPetGrid(g, BattleState.getPetCount(),
			BattleState.getPetTypes(), BattleState.getPets(), BattleState.getBeasts());
		UiPanel.drawFooterButtons(g);
	}

	/**
	 * The tip sits one line above panelTop + 138; with panelTop 0 and a 14-pixel line, it is drawn
	 * at y = 124.
	 */
	private void paintCandidateDetail(Graphics g) {
		UiPanel.drawTopBanner(g);
		host.userMenu.paint(g, true);
		Item2 candidate = candidates[UiPanel.getGridSelected()];
		UiPanel.drawList(g, 33, UiPanel.panelTop, Item2.getNameColor(candidate));
		String hint = "1\u952e\u88c5\u5907"; // press 1 equip
		UiPanel.drawTip(g, hint, 99,
			UiPanel.panelTop + 153 - 15 - UiPanel.getLineHeight());
		if (UiPanel.isBoxActive()) {
			UiPanel.drawMessageBox(g);
		}
	}

	/**
	 * The mount type picks pet or beast with the same 0/1 split used when the mount was chosen.
	 * The clip is set to the full screen both before and after paintSlots, so the text that
	 * follows does not depend on what the slot drawing left.
	 */
	private void paintAttributes(Graphics g) {
		UiPanel.drawTopBanner(g);
		host.userMenu.paint(g, true);
		int bx = 33;
		int by = UiPanel.panelTop;
		PetData pet = null;
		ItemInfo creature = null;
		if (BattleState.isMountWorn()) {
			byte idx = BattleState.getMountType();
			if (idx != 0 && idx != 1) {
				creature = BattleState.getMountBeast();
			} else {
				pet = BattleState.getMountPet();
			}
		}
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		paintSlots(g, bx, by, pet, creature);
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		g.setColor(0x93FFB9);
		g.drawString("1\u952e\u5c5e\u6027", 47, UiPanel.panelTop + 14, Graphics.TOP | Graphics.LEFT);
		UiPanel.drawFooterButtons(g);
	}

	/**
	 * Static so other screens can draw the same slot panel. Slot 8 draws the mount sprite under
	 * its item icon. For the other slots, if an icon reports pending after drawing, the loop stops
	 * and later slots are skipped this frame. The label under the selected slot is the mount name,
	 * the equipped item's name, or the slot's default label.
	 */
	public static void paintSlots(Graphics g, int bx, int by, PetData pet, ItemInfo creature) {
		int baseY = UiPanel.panelTop + 14;
		g.drawImage(DrawHelper.getBackgroundImage(), 53, baseY, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < 11; i++) {
			int ix = bx + slotPositions[i][0];
			int iy = by + slotPositions[i][1];
			if (i == 8) {
				// pet slot, pet or creature
				if (pet != null) {
					PetSprites.drawDanIcon(g, ix + 3, iy);
				} else if (creature != null) {
					PetSprites.drawChongwuIcon(g, ix, iy);
				}
				paintItemIcon(g, ix, iy, equipSlots[i], selected == i);
			} else {
				// The pending flag is cleared before each icon, so the check after it sees only
				// that icon's state.
				Icons.setPending(false);
				paintItemIcon(g, ix, iy, equipSlots[i], selected == i);
				if (Icons.isPending()) {
					break;
				}
			}
		}
		// bottom label
		String name = slotLabels[selected];
		Item2 equipped = equipSlots[selected];
		if (selected == 8) {
			if (pet != null) {
				name = pet.name;
			} else if (creature != null) {
				name = creature.name;
			}
		} else if (equipped != null && equipped.itemId != 0) {
			name = TextCache.getText(equipped.itemId);
		}
		paintLabel(g, bx + slotPositions[selected][0], by + slotPositions[selected][1], name, Item2.getNameColor(equipped));
	}

	private void paintCandidates(Graphics g) {
		UiPanel.drawTopBanner(g);
		host.userMenu.paint(g, true);
		UiPanel.drawItemGrid(g, 33, UiPanel.panelTop, candidateCount, 40, candidates, true, (byte) 0, true);
		UiPanel.drawFooterButtons(g);
	}

	/**
	 * The tip offers swap and unequip only when something is on the slot: the mount flag for slot
	 * 8, and hasEquipped from openDetail for the rest.
	 */
	private void paintSlotDetail(Graphics g) {
		UiPanel.drawTopBanner(g);
		host.userMenu.paint(g, true);
		Item2 equipped = equipSlots[selected];
		UiPanel.drawList(g, 33, UiPanel.panelTop, Item2.getNameColor(equipped));
		int tipY = UiPanel.panelTop + 153 - 15 - UiPanel.getLineHeight();
		if (selected == 8) {
			if (BattleState.isMountWorn()) {
				String tip = "1\u952e\u6362\u5ba0,3\u952e\u53d6\u4e0b"; // 1 replace pet, 3 unequip
				UiPanel.drawTip(g, tip, 99, tipY);
			} else {
				String tip = "1\u952e\u88c5\u5907"; // 1 equip
				UiPanel.drawTip(g, tip, 99, tipY);
			}
		} else if (hasEquipped) {
			String tip = "1\u952e\u6362\u88c5,3\u952e\u53d6\u4e0b"; // 1 re-equip, 3 unequip
			UiPanel.drawTip(g, tip, 99, tipY);
		} else {
			String tip = "1\u952e\u88c5\u5907"; // 1 equip
			UiPanel.drawTip(g, tip, 99, tipY);
		}
	}

	/**
	 * For slot 8, a worn mount shows its description and an empty one goes straight to the pet
	 * grid. For other slots, an equipped item shows its description in step 2, and an empty slot
	 * skips the detail and opens the candidate list.
	 */
	private void openDetail() {
		if (selected == 8) {
			// slot 8: pet
			if (BattleState.isMountWorn()) {
				byte idx = BattleState.getMountType();
				PetData saved = null;
				ItemInfo creature = null;
				StringBuffer desc;
				// Saved index values other than 0 and 1 mean a Creature; this matches the split
				// made in onKeyPetGrid.
				if (idx != 0 && idx != 1) {
					creature = BattleState.getMountBeast();
					desc = PetGridView.describeCreature(creature);
				} else {
					saved = BattleState.getMountPet();
					desc = PetGridView.describePet(saved, idx);
				}
				// The text box is 132 wide and one line short of 153 tall, leaving room for the
				// tip line.
				UiPanel.showList(desc.toString(), 132, 153 - UiPanel.getLineHeight());
				step = 2;
			} else {
				openPetGrid();
			}
			return;
		}
		Item2 equipped = equipSlots[selected];
		// Recomputed on every open, because paintSlotDetail picks between the equip hint and the
		// swap/unequip hint from it.
		hasEquipped = false;
		if (equipped != null && equipped.itemId != 0) {
			hasEquipped = true;
		}
		if (hasEquipped) {
			StringBuffer desc;
			short nameId = equipped.itemId;
			desc = UiPanel.buildItemDescription(TextCache.getText(nameId),
				UiPanel.getItemName(nameId), equipped, false);
			UiPanel.showList(desc.toString(), 132, 153 - UiPanel.getLineHeight());
			step = 2;
		} else {
			buildCandidates();
		}
	}

	/**
	 * With no pets loaded, the list is requested with packet 9104 and step 6 waits until update
	 * sees the ready flag; otherwise the grid opens at once.
	 */
	private void openPetGrid() {
		if (BattleState.getPetCount() <= 0) {
			DrawUtil.frameCount = 0;
			BattleState.setPetListReady(false);
			PacketBuilder.send9104(GameState2.getInstance().roleId);
			step = 6;
		} else {
			PetGridView.initLayout();
			step = 7;
		}
	}

	/**
	 * Builds the description with a "/m" marker before the quantity, which is added only for
	 * stackable items, and clears any old message box so onKeyEquip starts with keys live.
	 */
	private void showCandidate() {
		Item2 candidate = candidates[UiPanel.getGridSelected()];
		short itemId = candidate.itemId;
		StringBuffer sb = UiPanel.buildItemDescription(TextCache.getText(itemId),
			UiPanel.getItemName(itemId), candidate, false);
		sb.append("/m");
		if (candidate.isStackable()) {
			sb.append("\u6570\u91cf:"); // qty label
			sb.append(candidate.count);
		}
		UiPanel.showList(sb.toString(), 132, 153 - UiPanel.getLineHeight());
		UiPanel.setBoxActive(false);
		step = 5;
	}

	/**
	 * Makes two passes over the bag with the same filter: the first counts matches so the arrays
	 * can be sized exactly, and the second fills them. The two filters must stay identical, or the
	 * fill would overrun or leave nulls. part2 stays -1 when only one slot is listed, and -1 never
	 * equals a slot 0-10. Each candidate is a copy of the bag item, so the bag can change without
	 * affecting the list.
	 */
	private void buildCandidates() {
		GameState2 gs = GameState2.getInstance();
		candidateCount = 0;
		for (byte i = 0; i < gs.bagCount; i++) {
			Item2 item = gs.bagItems[i];
			if (!item.isEquipment() && !item.isOtherWearable()) {
				continue;
			}
			PlayerData info = ItemCache.getItem(item.itemId);
			if (info == null) {
				continue;
			}
			// equipSlots hold slot numbers 1-based. The first entry is required; a second entry,
			// if present, gives an alternate slot. For example, equipSlots {6,7} fit slots 5 and
			// 6, the two rings.
			byte part1 = info.equipSlots[0];
			int part2 = -1;
			if (info.equipSlots.length > 1) {
				part2 = info.equipSlots[1] - 1;
			}
			if (selected == part1 - 1 || selected == part2) {
				candidateCount++;
			}
		}
		candidates = new Item2[candidateCount];
		bagIndices = new byte[candidateCount];
		candidateCount = 0;
		for (byte i = 0; i < gs.bagCount; i++) {
			Item2 item = gs.bagItems[i];
			if (!item.isEquipment() && !item.isOtherWearable()) {
				continue;
			}
			PlayerData info = ItemCache.getItem(item.itemId);
			if (info == null) {
				continue;
			}
			byte part1 = info.equipSlots[0];
			int part2 = -1;
			if (info.equipSlots.length > 1) {
				part2 = info.equipSlots[1] - 1;
			}
			if (selected == part1 - 1 || selected == part2) {
				candidates[candidateCount] = item.copy();
				bagIndices[candidateCount] = i;
				candidateCount++;
			}
		}
		UiPanel.setGridScroll(0);
		UiPanel.setGridSelected((byte)0);
		step = 4;
	}

	/**
	 * selected -1 means no slot is under the cursor.
	 */
	public static void resetCursor() {
		ry = 3;
		rx = 4;
		selected = -1;
	}

	/**
	 * Slots that are null or hold item id 0 draw only the cursor, which is placed 16 pixels right
	 * of and 16 below the slot origin.
	 */
	private static void paintItemIcon(Graphics g, int x, int y, Item2 item, boolean selected) {
		if (item != null && item.itemId != 0) {
			PlayerData def = ItemCache.getItemByRef(item);
			Icons.drawIcon(g, def, x, y);
		}
		if (selected) {
			DrawUtil.drawSprite(g, DrawHelper.getCursorImage(), x + 16, y + 16, 8192);
		}
	}

	/**
	 * The text starts 14 right of the slot and 31 below it, and moves left so it ends at x = 165
	 * at most; for example, ix = 127 and width 50 give 177, so it becomes 115. A black box with a
	 * 1-pixel margin sits behind the text.
	 */
	private static void paintLabel(Graphics g, int x, int y, String text, int color) {
		int ix = x + 14;
		int cy = y + 4;
		int tw = DrawUtil.stringWidth(text, g.getFont());
		if (ix + tw > 165) {
			ix = 165 - tw;
		}
		g.setColor(0);
		g.fillRect(ix - 1, cy + 27 - 1, tw + 2, g.getFont().getHeight() + 2);
		g.setColor(color);
		g.drawString(text, ix, cy + 27 - 0, Graphics.TOP | Graphics.LEFT);
	}
}
