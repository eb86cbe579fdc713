/*
 * Runs the equipment repair screen as a small state machine: it lists the bag items that can be
 * repaired, lets the player repair one or all of them, asks for confirmation with a price, sends
 * the request and shows the server's answer. handleKey and paint switch on the same state field,
 * and checkRepairResult must be polled to leave the waiting state. A successful result is applied
 * locally: durability is reset to its maximum and the cost is subtracted, so slots, scope and cost
 * must not change between confirmation and result.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public
final
class RepairPanel
{
	private GameCanvas2 canvas;
	// 0 = choosing an item, 1 = confirming, 2 = waiting for the server, 3 = showing a result
	private byte state;
	private int count;
	/**
	 * Bag indexes of the repairable items, in bag order; grid positions index into this array.
	 */
	private int[] slots;
	// 0 = repair the selected item, 1 = repair every item
	private byte scope;
	/**
	 * Bag index sent to the server; 0 when scope is 1.
	 */
	private byte selectedSlot;
	/**
	 * Price shown in the confirmation dialog and charged again when the repair succeeds.
	 */
	private int cost;
	
	public RepairPanel(final GameCanvas2 canvas) {
		super();
		this.canvas = canvas;
		this.state = 0;
	}
	
	/**
	 * Two passes give an array of exact size: one counts, the other fills. For example, if only
	 * bag items 1 and 3 are repairable, slots is {1, 3} and count is 2.
	 */
	public final void refreshRepairable() {
		this.state = 0;
		final GameState2 gameState = GameState2.getInstance();
		this.count = 0;
		for (int i = 0; i < gameState.bagCount; ++i) {
			if (gameState.bagItems[i].isRepairable()) {
				++this.count;
			}
		}
		this.slots = new int[this.count];
		this.count = 0;
		for (int i = 0; i < gameState.bagCount; ++i) {
			if (gameState.bagItems[i].isRepairable()) {
				this.slots[this.count] = i;
				++this.count;
			}
		}
		UiPanel.initGrid();
		UiPanel.setGridCursor(true, this.count);
	}
	
	/**
	 * Polled while waiting; it does nothing until state is 2 and a result has arrived. Code 0 is
	 * success, 1 means not enough money, and any other code means the item cannot be repaired.
	 * Every case goes to state 3.
	 */
	public final void checkRepairResult() {
		if (this.state == 2 && EquipUpgradeData.isResultReady()) {
			byte result;
			if ((result = EquipUpgradeData.getResultCode()) == 0) {
				this.repairItems();
				this.state = 3;
				UiPanel.showMessageBox("修理成功！",(byte)1);
			} else if (result == 1) {
				this.state = 3;
				UiPanel.showMessageBox("金钱不够！",(byte)1);
			} else {
				this.state = 3;
				UiPanel.showMessageBox("此装备不可修理！",(byte)1);
			}
		}
	}
	
	/**
	 * Scope 0 reads the current grid selection, so it depends on the cursor staying where it was
	 * when the repair was confirmed.
	 */
	private void repairItems() {
		if (this.scope == 0) {
			final int index = this.slots[UiPanel.getGridSelected()];
			final Item2 item;
			final int maxDurability = ItemCache.getItem((item=GameState2.getInstance().bagItems[index]).itemId).maxDurability;
			item.setDurability(maxDurability);
		} else if (this.scope == 1) {
			for (int i = 0; i < this.count; ++i) {
				final int index = this.slots[i];
				final Item2 item;
				final int maxDurability = ItemCache.getItem((item=GameState2.getInstance().bagItems[index]).itemId).maxDurability;
				item.setDurability(maxDurability);
			}
		}
		GameState2.getInstance().currentStats.addMoney(-this.cost);
	}
	
	/**
	 * True when at least one targeted item is below its maximum durability from ItemCache; when
	 * nothing is damaged, no request is sent.
	 */
	private boolean canRepair() {
		if (this.scope == 0) {
			final int index = this.slots[UiPanel.getGridSelected()];
			final Item2 item;
			if (ItemCache.getItem((item=GameState2.getInstance().bagItems[index]).itemId).maxDurability > item.durability) {
				return true;
			}
		} else if (this.scope == 1) {
			for (int i = 0; i < this.count; ++i) {
				final int index = this.slots[i];
				final Item2 item;
				if (ItemCache.getItem((item=GameState2.getInstance().bagItems[index]).itemId).maxDurability > item.durability) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Sums getRepairPrice over the targeted items: the selected one for scope 0, or every entry of
	 * slots for scope 1.
	 */
	private int repairCost() {
		int total = 0;
		if (this.scope == 0) {
			final int index = this.slots[UiPanel.getGridSelected()];
			total += UiPanel.getRepairPrice(GameState2.getInstance().bagItems[index]);
		} else if (this.scope == 1) {
			for (int i = 0; i < this.count; ++i) {
				final int index = this.slots[i];
				total += UiPanel.getRepairPrice(GameState2.getInstance().bagItems[index]);
			}
			return total;
		}
		return total;
	}
	
	/**
	 * The result flag is cleared before sending, so checkRepairResult waits for this request's
	 * answer and not for an older one.
	 */
	private void startRepair() {
		EquipUpgradeData.setResultReady(false);
		final int roleId = GameState2.getInstance().roleId;
		PacketBuilder.send8C01(roleId, GameCanvas2.getSelectedNpc(), this.scope, (byte)1, this.selectedSlot);
		UiPanel.showMessageBox("正在修理……",(byte)1);
		this.state = 2;
	}
	
	private void confirmRepair() {
		final String message = new StringBuffer("确定要修理吗？修理费用为").append(UiPanel.formatMoney(this.cost)).toString();
		UiPanel.showConfirmDialog(message, "修理", "放弃", (byte)1);
		this.state = 1;
	}
	
	/**
	 * State 2 has no branch, so keys are ignored while the server answer is pending.
	 */
	public final void handleKey(final int key) {
		if (this.state == 0) {
			this.onSelectKey(key);
			return;
		}
		if (this.state == 3) {
			this.onResultKey(key);
			return;
		}
		if (this.state == 1) {
			this.onConfirmKey(key);
		}
	}
	
	/**
	 * Keys 5 and 21 accept the dialog, key 22 goes back to the item grid, and other keys are
	 * ignored.
	 */
	private void onConfirmKey(final int key) {
		if (key == 5 || key == 21) {
			this.startRepair();
			return;
		}
		if (key == 22) {
			this.state = 0;
		}
	}
	
	private void onResultKey(final int key) {
		if (key == 5 || key == 21 || key == 22) {
			this.state = 0;
		}
	}
	
	private void onSelectKey(final int key) {
		if (key == 5 || key == 21) {
			// With no repairable items, slots is empty, so the grid selection cannot be used to
			// index it.
			if (this.count <= 0) {
				return;
			}
			this.scope = 0;
			this.selectedSlot = (byte)this.slots[UiPanel.getGridSelected()];
			if (this.canRepair()) {
				this.cost = this.repairCost();
				this.confirmRepair();
				return;
			}
			UiPanel.showMessageBox("此物完整无须修理",(byte)1);
			this.state = 3;
		} else {
			// Key 22 leaves the panel. Key 6 targets every listed item, and any other key moves
			// the grid cursor.
			if (key == 22) {
				this.canvas.clearScreen(14);
				this.canvas.enter(12);
				return;
			}
			if (key == 6) {
				this.scope = 1;
				this.selectedSlot = 0;
				if (this.canRepair()) {
					this.cost = this.repairCost();
					this.confirmRepair();
					return;
				}
				UiPanel.showMessageBox("物品完整无须修理",(byte)1);
				this.state = 3;
			} else {
				UiPanel.moveGridCursor(key, this.count);
			}
		}
	}
	
	/**
	 * The item grid is always drawn first. States 2 and 3 put the message box over it, and state 1
	 * puts the confirmation dialog over it.
	 */
	public final void paint(final Graphics graphics) {
		if (this.state == 0) {
			this.renderItems(graphics);
			return;
		}
		if (this.state == 2) {
			this.renderItems(graphics);
			UiPanel.drawMessageBox(graphics);
			return;
		}
		if (this.state == 3) {
			this.renderItems(graphics);
			UiPanel.drawMessageBox(graphics);
			return;
		}
		if (this.state == 1) {
			this.renderItems(graphics);
			UiPanel.drawConfirm(graphics);
		}
	}
	
	private void renderItems(final Graphics graphics) {
		this.canvas.functionMenu.paint(graphics, true);
		final int panelTop=UiPanel.panelTop;
		UiPanel.drawItemGrid(graphics, 33, panelTop, this.count, 40, this.slots, GameState2.getInstance().bagItems, false, (byte)0, true);
		// The hint sits near the bottom of the 153-pixel-high panel: with panelTop 20 and a line
		// height of 16, y is 20 + 153 - 15 - 16 = 142.
		UiPanel.drawTip(graphics, "1键修理全部物品", 99, panelTop + 153 - 15 - UiPanel.getLineHeight());
	}
}
