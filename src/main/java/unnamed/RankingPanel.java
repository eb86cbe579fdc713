/*
 * Shows four server-side ranking tabs in a framed table. open sizes the rows for the screen and
 * requests tab 0; each tab change calls refreshTab, which sends packet 2900 and drops back to the
 * waiting page. enterRanking, called from outside, switches to page 1 once SessionData reports the
 * reply is ready. On page 1, keys change tab with wraparound, scroll the entries or close the
 * panel through parent.state. The footer shows the player's own value for the tab, formatted the
 * same way as the table.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RankingPanel {
	private MainMenu parent;
	/**
	 * 0 means waiting for data and 1 means showing the table.
	 */
	private int page;
	/**
	 * 0-3, indexing both rankingTitles and columnTitles.
	 */
	private byte tab;
	private final String[] rankingTitles = {
		"\u5f00\u5929\u8d22\u5bcc\u699c", "\u5f00\u5929\u6b66\u529b\u699c",
		"\u5f00\u5929\u6210\u957f\u699c", "\u5e2e\u6d3e\u6392\u884c"
	};
	private final String[] columnTitles = {
		"\u91d1\u94b1", "\u58f0\u671b", "\u7b49\u7ea7", "\u4eba\u6c14"
	};
	private int rowHeight;
	private int visibleRows;
	private int topY;
	private int scrollOffset;
	/**
	 * When false, paint draws nothing.
	 */
	private boolean active;

	public RankingPanel(MainMenu parent) {
		this.parent = parent;
	}

	/**
	 * Rows fill the screen less a 20-pixel margin, and topY centres them; for example, height 208
	 * with 16-pixel rows gives 11 rows and topY 16. Three rows go to the title, column header and
	 * footer, which leaves visibleRows - 3 for entries.
	 */
	public final void open() {
		active = true;
		rowHeight = UiPanel.getLineHeight();
		visibleRows = (ScreenSize.height - 20) / rowHeight;
		topY = (ScreenSize.height - visibleRows * rowHeight) / 2;
		tab = 0;
		refreshTab();
	}

	private void refreshTab() {
		PacketBuilder.send2900(GameState2.getInstance().roleId, tab);
		// Clearing the ready flag sends paint back to the waiting screen until the reply sets it
		// and enterRanking switches to page 1.
		SessionData.setRankingReady(false);
		page = 0;
		DrawUtil.frameCount = 0;
	}

	/**
	 * Acts only on page 0, so repeated calls after the switch do not reset the scroll.
	 */
	public final void enterRanking() {
		if (page == 0 && SessionData.isRankingReady()) {
			scrollOffset = 0;
			page = 1;
			DrawUtil.frameCount = 0;
		}
	}

	public final void onKey(int key) {
		if (page == 1) {
			if (key == 22) {
				active = false;
				SessionData.clearLists();
				parent.state = 0;
			} else if (key == 0) {
				// previous tab
				tab = (byte) ((tab + rankingTitles.length - 1) % rankingTitles.length);
				refreshTab();
			} else if (key == 2) {
				// next tab
				tab = (byte) ((tab + 1) % rankingTitles.length);
				refreshTab();
			} else if (key == 3) {
				// scroll up
				if (scrollOffset > 0) {
					scrollOffset--;
				}
			} else if (key == 1) {
				// scroll down
				int entryRows = visibleRows - 3;
				if (entryRows + scrollOffset < SessionData.getRankValues().length) {
					scrollOffset++;
				}
			}
		}
	}

	public final void paint(Graphics g) {
		if (!active) {
			return;
		}
		if (page == 0) {
			UiPanel.drawWaitingScreen(g);
		} else if (page == 1) {
			paintRanking(g);
		}
	}

	private void paintRanking(Graphics g) {
		UiPanel.drawFrame(g, 4, 3, ScreenSize.width - 8, ScreenSize.height - 6);
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		g.setFont(DrawUtil.getFont());
		// tab title row 1
		g.setColor(0xFFF799);
		g.drawString(rankingTitles[tab], ScreenSize.width / 2, topY - 3, Graphics.TOP | Graphics.HCENTER);
		DrawHelper.drawLeftArrow(g, ScreenSize.width / 2 - 35 - 7, topY - 3 + 3);
		DrawHelper.drawRightArrow(g, ScreenSize.width / 2 + 35, topY - 3 + 3);
		g.setColor(0x353500);
		g.drawRect(4, topY - 3 + rowHeight, ScreenSize.width - 8, 2);
		g.setColor(0x7A7A52);
		g.drawLine(5, topY - 3 + rowHeight + 1, ScreenSize.width - 10, topY - 3 + rowHeight + 1);
		// column title row 2
		g.setColor(0x00FF00);
		int cy = topY + rowHeight;
		int cx = 0;
		g.drawString("\u540d\u79f0", cx + 10, cy, Graphics.TOP | Graphics.LEFT);
		cx = ScreenSize.width / 2;
		cx -= 10;
		g.drawString(columnTitles[tab], cx, cy, Graphics.TOP | Graphics.LEFT);
		cx = ScreenSize.width;
		cx -= 36;
		g.drawString("\u6392\u540d", cx, cy, Graphics.TOP | Graphics.LEFT);
		// ranking entries rows
		int count = visibleRows - 3 + scrollOffset;
		int total = SessionData.getRankValues().length;
		for (int i = scrollOffset; i < count & i < total; i++) {
			// Entries start at row 2, below the title and header rows.
			cy = topY + rowHeight * (2 + i - scrollOffset);
			String label = SessionData.getRankName(i);
			g.drawString(label, 0 + 10, cy, Graphics.TOP | Graphics.LEFT);
			String valueText = formatValue(SessionData.getRankValue(i));
			cx = ScreenSize.width / 2;
			cx -= 10;
			g.drawString(valueText, cx, cy, Graphics.TOP | Graphics.LEFT);
			cx = ScreenSize.width;
			cx -= 36;
			g.drawString(new StringBuffer().append(i + 1).toString(), cx, cy, Graphics.TOP | Graphics.LEFT);
		}
		if (scrollOffset > 0) {
			DrawHelper.drawUpArrow(g, ScreenSize.width - 17, topY + rowHeight * 2);
		}
		// The down arrow is based on a fixed 20 entries, not on the received length.
		if (scrollOffset + visibleRows - 3 < 20) {
			int arrowY = topY + rowHeight * (visibleRows - 1) - 11;
			DrawHelper.drawDownArrow(g, ScreenSize.width - 17, arrowY);
		}
		// footer self value row
		int selfVal = 0;
		if (tab == 0) {
			selfVal = GameState2.getInstance().currentStats.money;
		} else if (tab == 1) {
			selfVal = GameState2.getInstance().currentStats.reputation;
		} else if (tab == 2) {
			selfVal = GameState2.getInstance().baseStats.level;
		} else if (tab == 3) {
			selfVal = SessionData.getOwnValue();
		}
		// The footer takes the last row, under a separator line.
		cy = topY + rowHeight * (visibleRows - 1) - 1;
		g.setColor(0x353500);
		g.drawRect(4, cy, ScreenSize.width - 8, 2);
		g.setColor(0x7A7A52);
		g.drawLine(5, cy + 1, ScreenSize.width - 10, cy + 1);
		cy += 3;
		g.setColor(0xFFFF00);
		if (tab == 3) {
			if (GuildData2.getGuildId() > 0) {
				g.drawString(GuildData2.getGuildName(), 10, cy, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			g.drawString(GameState2.getInstance().roleName, 10, cy, Graphics.TOP | Graphics.LEFT);
		}
		cx = ScreenSize.width / 2;
		cx -= 10;
		g.drawString(formatValue(selfVal), cx, cy, Graphics.TOP | Graphics.LEFT);
		// key hints
		DrawHelper.drawKeyHint(g, ScreenSize.width - 5 - 25, ScreenSize.height - 5 - 13, 0, 13);
	}

	/**
	 * Tab 0 first divides by 10000, then tabs 0 and 1 shorten long numbers by dividing by 10 and
	 * adding one "*" per digit removed. For example, 1234567890 on tab 0 gives 123456, which
	 * becomes "1*****" plus the suffix; 12345 on tab 1 becomes "12***". Tabs 2 and 3 print the
	 * value as it is, and any other tab gives an empty string.
	 */
	private String formatValue(int value) {
		if (tab == 0) {
			// money in units of 10000, extra digits shown as *
			int base = value / 10000;
			StringBuffer stars = new StringBuffer();
			while (base >= 10) {
				base /= 10;
				stars.append("*");
			}
			stars.append("\u91d1");
			return new StringBuffer(String.valueOf(base)).append(stars.toString()).toString();
		} else if (tab == 1) {
			// reputation: divide to <100, append *
			StringBuffer stars = new StringBuffer();
			while (value >= 100) {
				value /= 10;
				stars.append("*");
			}
			return new StringBuffer(String.valueOf(value)).append(stars.toString()).toString();
		} else if (tab == 2) {
			// level: raw
			return new StringBuffer().append(value).toString();
		} else if (tab == 3) {
			// guild: raw value
			return new StringBuffer().append(value).toString();
		}
		return "";
	}
}
