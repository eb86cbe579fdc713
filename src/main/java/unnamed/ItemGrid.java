/*
 * Holds a scrollable grid of 22-pixel item cells, four columns wide, as static state shared by
 * every caller, and draws it. initLayout must run before moveCursor or draw, since both divide by
 * columns, which stays zero until then. moveCursor and adjustSelection move an absolute selected
 * index and page scrollIndex to keep it in view. draw then paints the cells, item icons, the
 * cursor, a name and price label, page arrows and, on request, the balance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemGrid {

	private static int columns;

	private static int rows;

	private static int offsetX;

	private static int offsetY;

	private static int scrollIndex;

	/**
	 * Absolute item index of the cursor, or -1 for none; as a byte it holds at most 127.
	 */
	private static byte selectedIndex;

	private static int getColumns() {
		return columns;
	}

	private static int getRows() {
		return rows;
	}

	private static int getOffsetX() {
		return offsetX;
	}

	private static int getOffsetY() {
		return offsetY;
	}

	private static int getScrollIndex() {
		return scrollIndex;
	}

	public static byte getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Reset selects item 0 on the first page, or -1 when the list is empty. Otherwise a selection
	 * past a shrunken count steps back one and pages up if it has left the view: on a 4 × 2 grid
	 * with scrollIndex 8, count 8 and selection 8, the selection becomes 7 and scrollIndex becomes
	 * 0.
	 */
	public static void adjustSelection(boolean reset, int count) {
		if (reset) {
			scrollIndex = 0;
			selectedIndex = (byte) (count > 0 ? 0 : -1);
			return;
		}
		if (selectedIndex >= count) {
			selectedIndex--;
			if (selectedIndex != -1 && scrollIndex > selectedIndex) {
				scrollIndex -= columns * rows;
			}
		}
	}

	public static void initLayout() {
		columns = 4;
		// With a line height of 15: rows = 108 / 22 = 4, offsetX = (132 - 88) / 2 = 22 and offsetY
		// = 15 + (108 - 88) / 2 = 25, which centres the grid.
		rows = (123 - UiPanel.getLineHeight() * 1) / 22;
		offsetX = (132 - columns * 22) / 2;
		offsetY = 15 + (123 - UiPanel.getLineHeight() * 1 - rows * 22) / 2;
		scrollIndex = 0;
		selectedIndex = -1;
	}

	public static void setSelectedIndex(byte index) {
		selectedIndex = index;
	}

	public static void setScrollIndex(int scroll) {
		scrollIndex = scroll;
	}

	/**
	 * Direction 3 is up, 1 down, 0 left and 2 right; left and right stay within the row and never
	 * scroll.
	 */
	public static void moveCursor(int dir, int count) {
		if (count <= 0) {
			return;
		}
		if (dir == 3) {
			if (selectedIndex - columns >= 0) {
				selectedIndex -= columns;
				if (scrollIndex > selectedIndex) {
					scrollIndex -= columns * rows;
					return;
				}
			}
		} else if (dir == 1) {
			// Moves down only when a later row holds items, then clamps to the last item: with
			// count 10, index 6 becomes 10 and is clamped to 9.
			if (selectedIndex / columns < (count - 1) / columns) {
				selectedIndex += columns;
				if (selectedIndex >= count) {
					selectedIndex = (byte) (count - 1);
				}
				if (scrollIndex + columns * rows <= selectedIndex) {
					scrollIndex += columns * rows;
					return;
				}
			}
		} else if (dir == 0) {
			if (selectedIndex % columns > 0) {
				selectedIndex--;
				return;
			}
		} else if (dir == 2 && (selectedIndex % columns < columns - 1 & selectedIndex < count - 1)) {
			selectedIndex++;
		}
	}

	public static void draw(Graphics g, int x, int y, int count, Item2[] items, boolean showCount) {
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				int selected = col + row * getColumns() + getScrollIndex() == getSelectedIndex() ? 1 : 0;
				if (count <= 0) {
					selected = 0;
				}
				g.drawImage(selected != 0
						? DrawHelper.selectedCellImage()
						: DrawHelper.cellImage(), x + getOffsetX() + col * 22 + 1, y + getOffsetY() + row * 22 + 1, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (count > 0) {
			int len = getColumns() * getRows();
			for (int i = 0; i < len & i + getScrollIndex() < count; i++) {
				int ax = x + getOffsetX() + i % getColumns() * 22;
				int ay = y + getOffsetY() + i / getColumns() * 22;
				Item2 item;
				if ((item = items[i + getScrollIndex()]) != null && item.itemId != 0) {
					PlayerData itemInfo = ItemCache.getItemByRef(item);
					GameState2 gs = GameState2.getInstance();
					boolean usable = true;
					if (itemInfo != null) {
						// a requirement value of 3 accepts any player
						usable = !(gs.baseStats.race != itemInfo.race && itemInfo.race != 3)
								&& !(gs.baseStats.gender != itemInfo.profession
										&& itemInfo.profession != 3)
								&& gs.baseStats.level >= itemInfo.requiredLevel;
					}
					// Items the player cannot use get a shaded square behind the icon, except in
					// the selected cell.
					if (!usable && getSelectedIndex() != i + getScrollIndex()) {
						g.setColor(7667770);
						g.fillRect(ax + 11 - 10, ay + 11 - 10, 20, 20);
					}
					Icons.setPending(false);
					Icons.drawIcon(g, itemInfo, ax + 11 - 10, ay + 11 - 10);
					// If drawIcon leaves the pending flag set, no further icons are drawn in this
					// call.
					if (Icons.isPending()) {
						break;
					}
				}
			}
		}
		if (count > 0) {
			int relative = getSelectedIndex() - getScrollIndex();
			int selX = x + getOffsetX() + relative % getColumns() * 22;
			int selY = y + getOffsetY() + relative / getColumns() * 22;
			DrawUtil.drawSprite(g, DrawHelper.getCursorImage(), selX + 14, selY + 12, 8192);
			int linesReserved = showCount ? 2 : 1;
			// The label goes above the cursor when it is in the bottom linesReserved rows. With
			// showCount on four rows, rows 2 and 3 lift it by (1 + 2) × 22 - 5 = 61 pixels, and
			// other rows drop it by 10.
			selY = relative / getColumns() >= getRows() - linesReserved
					? selY - (1 + linesReserved) * 22 + 5
					: selY + 10;
			Item2 selectedItem;
			short selectedId;
			if ((selectedItem = items[relative + getScrollIndex()]) != null && (selectedId = selectedItem.itemId) != 0) {
				String name = TextCache.getText(selectedId);
				int textX = selX + 14;
				int width = DrawUtil.stringWidth(name, g.getFont());
				if (showCount) {
					int countWidth = DrawUtil.stringWidth("开天币×" + selectedItem.price, g.getFont());
					if (countWidth > width) {
						width = countWidth;
					}
				}
				// Shifts the label left so that its widest line ends at the grid's right edge.
				int limit = x + getOffsetX() + getColumns() * 22;
				if (textX + width >= limit) {
					textX = limit - width;
				}
				int textY = selY + 22;
				int lineH = g.getFont().getHeight();
				g.setColor(0);
				g.fillRect(textX - 1, textY - 1, width + 2, lineH * linesReserved + 2);
				g.setColor(9304319);
				g.drawString(name, textX, textY, Graphics.TOP | Graphics.LEFT);
				if (showCount) {
					g.drawString("开天币×" + selectedItem.price, textX, textY + lineH, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		if (count > 0) {
			int arrowX = x - 12;
			if (getScrollIndex() > 0) {
				DrawHelper.drawUpArrow(g, arrowX, y + getOffsetY());
			}
			if (getScrollIndex() + getRows() * getColumns() < count) {
				DrawHelper.drawDownArrow(g, arrowX, y + getOffsetY() + getRows() * 22 - 7);
			}
		}
		if (showCount) {
			drawCount(g, x, UiPanel.panelTop, SessionData.getBalance());
		}
	}

	private static void drawCount(Graphics g, int x, int y, int count) {
		// The number is right-aligned at the end of a slot four digits wide, and the coin image
		// follows one pixel after it; the whole block of textW + 1 + 15 pixels is centred on x +
		// 66.
		int textY = y + 153 - 15 - g.getFont().getHeight() - 1;
		int textW = g.getFont().charWidth('9') * 4;
		g.setColor(16777215);
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		int textX = x + 66 - (textW + 1 + 15) / 2;
		textX += textW;
		g.setColor(16777215);
		g.drawString(new StringBuffer().append(count).toString(), textX, textY + 1, Graphics.TOP | Graphics.RIGHT);
		textX++;
		g.drawImage(DrawHelper.coinIcon(), textX, textY + 3, Graphics.TOP | Graphics.LEFT);
	}
}
