/*
 * Lists the player's friends in pages, with a row of actions for the selected friend: chat,
 * removal, viewing and team invites. open sets mode 5, after which update, called each frame,
 * releases images, requests the list with packet 2000, and polls BattleInfo's ready flag in mode 3
 * before showing the list in mode 0. handleKey moves the selection and drives the action menu
 * (mode 1), the message box (mode 2) and the removal confirmation (mode 4), while draw shows a
 * waiting screen in modes 3, 5 and 6. Key 22 starts leaving through mode 6, where update reloads
 * images over several calls before returning to screen 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class FriendListView {
	private ScreenManager screen;
	/**
	 * Font height plus 2 pixels per list row.
	 */
	private int rowHeight;
	private int pageRows;
	/**
	 * listTop is the gap above the first row; listBottom reserves space under the list for the
	 * action icons, their label and the page row.
	 */
	private int listTop;
	private int listBottom;
	/**
	 * Index of the first friend on the current page, a multiple of pageRows, or -1 when the list
	 * is empty.
	 */
	private int topIndex;
	/**
	 * Selected friend's index in BattleInfo's list, kept on the current page; -1 when nothing is
	 * selected.
	 */
	private int itemPosition;
	private int actionIndex;
	/**
	 * Action codes shown for the selected friend, one of the two tables below as set by
	 * refreshMenu; actionIndex indexes it.
	 */
	private int[] actions;
	private static String menuLabels[] = { "\u804a\u5929", "\u5254\u9664\u597d\u53cb", "\u67e5\u770b",
			"\u7ec4\u961f" };
	/**
	 * Action codes index menuLabels: 0 chat, 1 remove friend, 2 view, 3 team.
	 */
	private static int fullActions[] = { 0, 1, 2, 3 };
	private static int offlineActions[] = { 1 };
	private byte mode;
	private byte imgPhase;

	public FriendListView(ScreenManager screenManager) {
		this.screen = screenManager;
		this.rowHeight = (DrawUtil.getFont().getHeight() + 2);
		this.listTop = 15;
		this.listBottom = (20 + this.rowHeight + 15 + 13);
		// Example: a font height of 12 gives rowHeight 14, listBottom 62 and pageRows (153 - 15 -
		// 62) / 14 = 5.
		this.pageRows = ((153 - this.listTop - this.listBottom) / this.rowHeight);
		this.topIndex = -1;
		this.itemPosition = -1;
		this.actionIndex = -1;
		this.mode = 0;
	}

	/**
	 * Only sets the mode; the list request itself is made on the next update.
	 */
	public final void open() {
		this.mode = 5;
		DrawUtil.frameCount = 0;
	}

	/**
	 * Called whenever itemPosition changes, so the action set fits that friend's online state and
	 * the action cursor starts at the first icon.
	 */
	private void refreshMenu() {
		this.actionIndex = 0;
		// offline friends only offer removal
		if (BattleInfo.getFriendOnline(this.itemPosition) == 0) {
			this.actions = offlineActions;
		} else {
			this.actions = fullActions;
		}
	}

	public final void handleKey(int key) {
		if (this.mode == 0) {
			if (key == 5 || key == 21) {
				if (this.itemPosition != -1) {
					this.actionIndex = 0;
					this.mode = 1;
				}
			} else if (key == 22) {
				this.imgPhase = 0;
				DrawUtil.frameCount = 0;
				this.mode = 6;
			} else {
				if (key == 3) {
					// Up and down stay within the current page; keys 0 and 2 do the paging.
					if (this.itemPosition - this.topIndex > 0) {
						this.itemPosition -= 1;
						refreshMenu();
					}
				} else if (key == 1) {
					int offset = this.itemPosition - this.topIndex;
					// Also stops at the last friend on a partly filled last page.
					if (offset < this.pageRows - 1 & this.itemPosition + 1 < BattleInfo.getFriendCount()) {
						this.itemPosition += 1;
						refreshMenu();
					}
				} else if (key == 0) {
					if (this.topIndex > 0) {
						this.topIndex -= this.pageRows;
						this.itemPosition = this.topIndex;
						refreshMenu();
					} else if (this.pageRows < BattleInfo.getFriendCount()) {
						// Wraps to the start of the last page, e.g. 11 friends at 5 rows gives
						// topIndex 10.
						this.topIndex = ((BattleInfo.getFriendCount() + this.pageRows - 1) / this.pageRows);
						this.topIndex -= 1;
						this.topIndex *= this.pageRows;
						this.itemPosition = this.topIndex;
						refreshMenu();
					}
				} else if (key == 2) {
					// Goes to the next page, or wraps from the last page back to the first; with a
					// single page nothing changes.
					if (this.topIndex + this.pageRows < BattleInfo.getFriendCount()) {
						this.topIndex += this.pageRows;
						this.itemPosition = this.topIndex;
						refreshMenu();
					} else if (this.topIndex != 0) {
						this.topIndex = 0;
						this.itemPosition = this.topIndex;
						refreshMenu();
					}
				}
			}
		} else if (this.mode == 1) {
			if (key == 5 || key == 21) {
				int friendId = BattleInfo.getFriendId(this.itemPosition);
				String friendName = BattleInfo.getFriendName(this.itemPosition);
				// actionIndex indexes actions, which refreshMenu sets to fit the selected friend.
				switch (this.actions[this.actionIndex]) {
				case 0:
					// Opens the chat form addressed to this friend on channel 5, with 3 recorded
					// as the chat opener.
					GameLoop.repaintNeeded = false;
					ScreenManager.setChatOpener(3);
					ChatForm.setRecipient(friendName);
					ChatForm.setChannel(5);
					this.screen.clearScreen(3);
					this.screen.setScreen(6);
					break;
				case 1:
					UiPanel.showConfirmDialog((new StringBuffer("真的删除")).append(friendName).append("吗？").toString(), "是", "否",
							(byte) 1);
					this.mode = 4;
					break;
				case 2:
					PlayFlow.setPlayerId(friendId);
					PlayFlow.setTitle(friendName);
					PlayFlow.setReturnPage(3);
					this.mode = 0;
					this.screen.setScreen(20);
					break;
				case 3:
					// Invites are refused during a siege or while an earlier invite is unanswered;
					// the message box in mode 2 then returns to the list.
					if (GameState.getSiegeState() != -1) {
						UiPanel.showMessageBox("城战状态不可组队!", (byte) 1);
						this.mode = 2;
					} else if (InviteManager.isWaiting()) {
						UiPanel.showMessageBox("正在等待上次邀请结果", (byte) 1);
						this.mode = 2;
					} else {
						InviteManager.setTargetId(friendId);
						InviteManager.setTargetName(friendName);
						InviteManager.sendTeamInvite();
						this.mode = 0;
					}
				}
			} else if (key == 22) {
				this.mode = 0;
			} else if (key == 0) {
				if (this.actionIndex > 0)
					this.actionIndex -= 1;
			} else if (key == 2) {
				if (this.actionIndex < this.actions.length - 1) {
					this.actionIndex += 1;
				}
			}
		} else if (this.mode == 2) {
			if (key == 5 || key == 21 || key == 22) {
				this.mode = 0;
			} else if (key == 3) {
				UiPanel.scrollMsgUp();
			} else if (key == 1) {
				UiPanel.scrollMsgDown();
			}
		} else if (this.mode == 4)
			if (key == 5 || key == 21) {
				// Sends removal request 2003 and removes the friend locally without waiting for a
				// reply, then repairs the page.
				int id = BattleInfo.getFriendId(this.itemPosition);
				PacketBuilder.send2003(GameState2.getInstance().roleId, id);
				BattleInfo.removeFriend(this.itemPosition);
				if (BattleInfo.getFriendCount() == 0) {
					resetSelection();
					UiPanel.showText("", "当前尚未结交天下义勇之士，少侠需努力！", 132, 153);
				} else {
					// Example with pageRows 5: with 6 friends and topIndex 5, removing friend 5
					// leaves 5, so topIndex is no longer below the count and the view goes back to
					// page 0 at friend 0; removing the last friend of a fuller page just steps
					// itemPosition back by one.
					if (this.topIndex < BattleInfo.getFriendCount()) {
						if (this.itemPosition >= BattleInfo.getFriendCount())
							this.itemPosition -= 1;
					} else {
						this.topIndex -= this.pageRows;
						this.itemPosition = this.topIndex;
					}
					refreshMenu();
				}
				this.mode = 0;
			} else if (key == 22) {
				this.mode = 1;
			}
	}

	private static void releaseImages() {
		DrawHelper.releaseFriendTaskIcons();
		DrawHelper.releaseArrows();
		DrawHelper.releaseFriendIcons();
		DrawHelper.releaseFriendTaskIcons();
		DrawHelper.releaseNumbers();
		DrawHelper.releaseFrames();
		DrawHelper.releaseCursor();
		DrawHelper.releaseSlots();
	}

	public final void release() {
		releaseImages();
	}

	public final void update() {
		GameLoop.repaintNeeded = true;
		// Mode 5 lasts one call: it releases images and clears the ready flag before sending 2000,
		// so only the new reply ends the wait in mode 3.
		if (this.mode == 5) {
			releaseImages();
			BattleInfo.setFriendListReady(false);
			this.mode = 3;
			DrawUtil.frameCount = 0;
			PacketBuilder.send2000(GameState2.getInstance().roleId);
		} else if (this.mode == 3) {
			if (BattleInfo.isFriendListReady()) {
				// The selection restarts at the first friend, or at -1 when the list is empty, in
				// which case the empty-list text is shown.
				resetSelection();
				if (BattleInfo.getFriendCount() == 0)
					UiPanel.showText("", "当前尚未结交天下义勇之士，少侠需努力！", 132, 153);
				else {
					refreshMenu();
				}
				this.mode = 0;
			}
		} else if (this.mode == 6) {
			// reload the previous screen's images step by step
			if (this.imgPhase == 0) {
				BattleInfo.clearFriendList();
				DrawHelper.loadFriendTaskIcons();
			} else if (this.imgPhase == 1) {
				DrawHelper.loadArrows();
				DrawHelper.loadFriendIcons();
			} else if (this.imgPhase == 2) {
				DrawHelper.loadFriendTaskIcons();
				DrawHelper.loadNumbers();
			} else if (this.imgPhase == 3) {
				DrawHelper.loadFrames();
				DrawHelper.loadCursor();
				DrawHelper.loadSlots();
			} else {
				this.screen.clearScreen(3);
				this.screen.setScreen(0);
			}
			// One phase per call: phases 0 to 3 each load a group of images, and the fifth call
			// switches to screen 0.
			this.imgPhase = ((byte) (this.imgPhase + 1));
		}
	}

	/**
	 * Puts topIndex and itemPosition at 0, or both at -1 when the list is empty, which makes
	 * handleKey ignore confirm in mode 0.
	 */
	private void resetSelection() {
		if (BattleInfo.getFriendCount() == 0) {
			this.topIndex = (this.itemPosition = -1);
			return;
		}
		this.itemPosition = 0;
		this.topIndex = 0;
	}

	public final void draw(Graphics graphics) {
		if (this.mode == 5 | this.mode == 3 | this.mode == 6) {
			UiPanel.drawWaitingScreen(graphics);
		} else {
			drawList(graphics);
			if (this.mode == 2) {
				UiPanel.drawMessageBox(graphics);
			} else if (this.mode == 4) {
				UiPanel.drawConfirm(graphics);
			}
			UiPanel.drawFooterButtons(graphics);
		}
	}

	private void drawList(Graphics graphics) {
		UiPanel.drawTopBanner(graphics);
		this.screen.userMenu.paint(graphics, true);
		int y;
		if (BattleInfo.getFriendCount() > 0) {
			graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
			int remaining = BattleInfo.getFriendCount() - this.topIndex;
			// Draws at most one page, and fewer rows on a partial last page.
			for (int i = 0; (i < this.pageRows) & (i < remaining); i++) {
				y = UiPanel.panelTop + this.listTop + i * this.rowHeight;
				if (i + this.topIndex == this.itemPosition)
					graphics.setColor(9699257);
				else
					graphics.setColor(16777215);
				graphics.drawString(BattleInfo.getFriendName(i + this.topIndex), 102, y, Graphics.TOP | Graphics.RIGHT);
				String location = "";
				if (BattleInfo.getFriendOnline(i + this.topIndex) == 1) {
					short mapId = BattleInfo.getFriendMapId(i + this.topIndex);
					try {
						// map files are named with four digits
						String index;
						if (mapId / 1000 > 0) {
							index = (new StringBuffer()).append(mapId).toString();
						} else if (mapId / 100 > 0) {
							index = (new StringBuffer("0")).append(mapId).toString();
						} else if (mapId / 10 > 0) {
							index = (new StringBuffer("00")).append(mapId).toString();
						} else {
							index = (new StringBuffer("000")).append(mapId).toString();
						}
						// E.g. map 57 reads /map/0057.mdp; the location name is the string after
						// its first 3 bytes, and on IOException the location stays empty.
						DataInputStream ds = new DataInputStream(
								getClass().getResourceAsStream((new StringBuffer("/map/")).append(index).append(".mdp").toString()));

						ds.skip(3L);
						location = DrawUtil.readString(ds);
						ds.close();
					} catch (IOException exc) {
						exc.printStackTrace();
					}
				} else {
					location = "离线";
				}
				graphics.drawString(location, 107, y, Graphics.TOP | Graphics.LEFT);
			}
			int menuWidth = 20 * this.actions.length;
			// Centres the icon row in the 132-wide panel that starts at x 33; >> binds looser than
			// -, so e.g. 4 icons give 33 + (132 - 80) / 2 = 59.
			int menuX = 33 + (132 - menuWidth >> 1);
			y = UiPanel.panelTop + 153 - 20 - this.rowHeight - 15 - 13;
			graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
			for (int i = 0; i < this.actions.length; i++) {
				int action = this.actions[i];
				// Only the highlighted icon in mode 1 gets the active image and its label
				// underneath.
				if ((i == this.actionIndex) & (this.mode == 1)) {
					if (action == 0) {
						graphics.drawImage(DrawHelper.getChatIconActive(), menuX + 20 * i + 10, y + 10, Graphics.HCENTER | Graphics.VCENTER);
					} else if (action == 1) {
						graphics.drawImage(DrawHelper.getDeleteIconActive(), menuX + 20 * i + 10, y + 10, Graphics.HCENTER | Graphics.VCENTER);
					} else if (action == 2) {
						graphics.drawImage(DrawHelper.getViewIconActive(), menuX + 20 * i + 10, y + 10, Graphics.HCENTER | Graphics.VCENTER);
					} else if (action == 3) {
						graphics.drawImage(DrawHelper.getTeamIconActive(), menuX + 20 * i + 10, y + 10, Graphics.HCENTER | Graphics.VCENTER);
					}
					graphics.setColor(16777215);
					graphics.drawString(menuLabels[action], menuX + 20 * i + 10, y + 20, Graphics.TOP | Graphics.HCENTER);
				} else if (action == 0) {
					graphics.drawImage(DrawHelper.getChatIcon(), menuX + 20 * i + 10, y + 10, Graphics.HCENTER | Graphics.VCENTER);
				} else if (action == 1) {
					graphics.drawImage(DrawHelper.getDeleteIcon(), menuX + 20 * i + 10, y + 10, Graphics.HCENTER | Graphics.VCENTER);
				} else if (action == 2) {
					graphics.drawImage(DrawHelper.getViewIcon(), menuX + 20 * i + 10, y + 10, Graphics.HCENTER | Graphics.VCENTER);
				} else if (action == 3) {
					graphics.drawImage(DrawHelper.getTeamIcon(), menuX + 20 * i + 10, y + 10, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
			y = UiPanel.panelTop + 153 - 15 - 13;
			DrawHelper.drawLeftArrow(graphics, 70, y);
			DrawHelper.drawRightArrow(graphics, 121, y);
			// Pages are numbered from 1 and the total is rounded up, e.g. 11 friends at 5 rows
			// with topIndex 10 shows 3 of 3.
			DrawHelper.drawPageIndicator(graphics, this.topIndex / this.pageRows + 1,
					(BattleInfo.getFriendCount() + this.pageRows - 1) / this.pageRows, 99, y);
		} else {
			UiPanel.drawTextPanel(graphics, false, 33, UiPanel.panelTop - UiPanel.getLineHeight(), 132, 153);
		}
	}
}
