/*
 * Shows the character's stat panel and lets the player either wash points out of strength, agility
 * or wisdom using wash potions, or spend unspent attribute points on them. The mode byte drives
 * everything: handleKey sends keys to a handler for the current mode, and draw overlays the
 * matching dialog on the panel. handleWashResult is polled to finish a wash once the server's
 * reply flag is set. Mode 0 is the top menu, 1 the stat and column cursor, 2 and 3 number entry
 * for adding or washing, 4 a message box, 5 the wash confirmation and 6 the wait for the wash
 * reply. Adding points updates local stats and sends the request at once, while washing waits for
 * the reply before potions are removed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class AbilityWashView {
		private ScreenManager host;
		/**
		 * Row of the stat cursor, 0..2 while selecting; reset stores 5, and key 6 in the top menu
		 * sets it to 0 before selection starts.
		 */
		private int statIndex;
		/**
		 * Cursor column: 0 is the wash arrows and 1 the plus buttons; draw places the cursor at x
		 * 113 + 40 * menuPos, which matches the arrow column at 113 and the plus column at 153.
		 */
		private int menuPos;
		private byte mode;
		/**
		 * After a message box, true sends the result key back to stat selection, and false back to
		 * the number entry of the current column so the player can retry.
		 */
		private boolean inputReady;
		/**
		 * Indexed by the wash reply code; handleWashResult shows a generic error text for any code
		 * outside this table.
		 */
		private static final String tips[] = {
			"洗点成功", 
			"当前没有易筋水，无法洗能力点", 
			"洗点失败，扣除装备附加属性后的属性点不可低于最低值"
			};
		
		/**
		 * Top-left corner of the 164-wide background image; the name row is drawn one line height
		 * above baseY.
		 */
		private int baseX;
		private int baseY;
		
		/**
		 * Static, so a value set through setReturnScreen is shared by all instances and survives reset.
		 */
		private static int returnScreen = -1;
		
		public AbilityWashView(ScreenManager screenManager)
		{
			host = screenManager;
			// Centres the 164-pixel panel, e.g. a screen width of 176 gives baseX 6; baseY centres
			// the panel plus its title line, then moves down past that line so the title fits
			// above.
			baseX = ((ScreenSize.width - 164) >> 1);
			baseY = ((ScreenSize.height - 145 - UiPanel.getLineHeight() - 6) >> 1) + UiPanel.getLineHeight() + 3;
			mode = 0;
			resetCounters();
		}

		/**
		 * Polled while waiting; it does nothing unless mode is 6 and a reply has set the wash
		 * reply flag.
		 */
		public final void handleWashResult() {
			if (BattleInfo.isAttributesReady())
				BattleInfo.setAttributesReady(false);
			if (mode == 6)
				if (BattleInfo.isWashReady()) {
					BattleInfo.setWashReady(false);
					// Only reply code 0 removes potions, and their count comes from the input
					// value still held, which applyWash checked against the potion count before
					// sending.
					byte result = BattleInfo.getWashResult();
					if (result == 0) {
						// one wash potion is used up per washed point
						for (int i = 0; i < UiPanel.getInputValue(); ++i)
							GameState2.getInstance().removeOne((short)4608);
					}

					inputReady = true;
					StringBuffer buf = new StringBuffer();
					// Negative codes and codes beyond the table fall back to the generic error
					// text.
					if (result < tips.length && result >= 0)
						buf.append(tips[result]);
					else
						buf.append("意外错误");

					UiPanel.showMessageBox(buf.toString(), (byte)1);
					mode = 4;
				}
		}

		/**
		 * Keys in mode 6 are ignored, so nothing can be changed while the wash reply is pending.
		 */
		public final void handleKey(int key)
		{
			if (mode == 0) {
				onMenuKey(key);
			} else if (mode == 5) {
				onConfirmKey(key);
			} else if (mode == 1) {
				onSelectKey(key);
			} else if (mode == 2 || mode == 3) {
				onInputKey(key);
			} else if (mode == 4) {
				onResultKey(key);
			}
		}

		/**
		 * Confirming the wash dialog opens the wash amount entry preset to 1, key 22 returns to
		 * selection, and other keys leave the dialog open.
		 */
		private void onConfirmKey(int key) {
			switch(key) {
			case 5:
			case 21:
				mode = 3;
				UiPanel.setInputValue(1);
			case 6:
			case 20:
			default:
				break;
			case 22:
				mode = 1;
			}

		}

		/**
		 * Keys 1 and 3 scroll the message text; confirm or back leaves the box for wherever
		 * inputReady and menuPos point, e.g. a failed add with menuPos 1 reopens the add entry in
		 * mode 2.
		 */
		private void onResultKey(int key) {
			switch(key) {
			case 1:
				UiPanel.scrollMsgDown();
				break;
			case 3:
				UiPanel.scrollMsgUp();
			case 0:
			case 2:
			case 4:
			case 6:
			default:
				break;
			case 5:
			case 21:
			case 22:
				if (inputReady) {
					mode = 1;
				} else if (menuPos == 0) {
					mode = 3;
				} else if (menuPos == 1) {
					mode = 2;
				}
			}

		}

		/**
		 * Confirm leaves for the screen stored in returnScreen, key 6 starts stat selection at the
		 * first row, and key 10 clears this screen and changes the scene.
		 */
		private void onMenuKey(int key) {
			switch(key) {
			case 5:
			case 21:
			case 22:
				// Only returnScreen values 1 and 2 switch screens; other values ignore confirm.
				if (returnScreen == 1) {
					host.clearScreen(8);
					host.switchScreen(1);
				} else if (returnScreen == 2) {
					host.clearScreen(8);
					host.switchScreen(2);
				}
				break;
			case 6:
				statIndex = 0;
				mode = 1;
				break;
			case 10:
				host.clearScreen(8);
				GameController.setScene(1);
			}
		}

		/**
		 * Keys 0 and 2 move between the wash column and the plus column, and keys 1 and 3 move
		 * between the three stat rows, each clamped at its ends.
		 */
		private void onSelectKey(int key) {
			switch(key) {
			case 0:
				if (menuPos > 0) {
					--menuPos;
				}
				break;
			case 1:
				// statIndex picks strength, agility or wisdom, 0..2.
				if (statIndex < 2) {
					++statIndex;
				}
				break;
			case 2:
				if (menuPos == 0) {
					++menuPos;
				}
				break;
			case 3:
				if (statIndex > 0) {
					--statIndex;
				}
				break;
			case 5:
			case 21:
				// The wash column checks the potion count first: with none it shows a message and
				// returns to selection, otherwise it asks for confirmation, naming how many points
				// the potions cover.
				if (menuPos == 0) {
					int count = getWashItemCount();
					if (count == 0) {
						UiPanel.showMessageBox("当前无易筋水，无法洗能力点", (byte)1);
						inputReady = true;
						mode = 4;
					} else {
						UiPanel.showConfirmDialog((new StringBuffer("当前拥有")).append(count).append("瓶易筋水，可以洗").append(count).append("个能力点，是否继续？").toString(), "是", "否", (byte)1);
						mode = 5;
					}
				} else if (menuPos == 1) {
					mode = 2;
					UiPanel.setInputValue(1);
				}
				break;
			case 22:
				mode = 0;
			}

		}

		/**
		 * Shared by the add entry (mode 2) and the wash entry (mode 3); the mode decides which
		 * request confirm makes.
		 */
		private void onInputKey(int key) {
			switch(key) {
			case 5:
			case 21:
				// The entry holds two digits at most, so the byte cast keeps it; zero is ignored.
				byte amount = (byte)UiPanel.getInputValue();
				if (amount != 0) {
					if (mode == 2) {
						applyAddPoints(amount);
					} else if (mode == 3) {
						applyWash(amount);
					}
				}
				break;
			case 22:
				// Back deletes one digit; when deleteInputDigit returns false, the entry is left
				// for stat selection.
				if (!UiPanel.deleteInputDigit()) {
					mode = 1;
				}
				break;
			default:
				if (key != -1) {
					int keyCode = GameCanvas.lastKeyCode;
					// digit keys '0'..'9'
					if (keyCode >= Canvas.KEY_NUM0 & keyCode <= Canvas.KEY_NUM9) {
						// Turns the key code into its digit, e.g. KEY_NUM7 (55) minus KEY_NUM0
						// (48) gives 7.
						keyCode -= Canvas.KEY_NUM0;
						UiPanel.appendInputDigit(keyCode);
					}
				}
			}
		}

		/**
		 * Checks the potion count against the amount, then sends request 1506 with only the
		 * selected stat's field set and last argument 0, and waits in mode 6 for handleWashResult.
		 */
		private void applyWash(byte amount) {
			if (amount > 0) {
				int itemCount = getWashItemCount();
				GameState2 state = GameState2.getInstance();
				if (itemCount >= amount) {
					byte str = 0;
					byte agi = 0;
					byte intel = 0;
					if (statIndex == 0) {
						str = amount;
					} else if (statIndex == 1) {
						agi = amount;
					} else if (statIndex == 2) {
						intel = amount;
					}

					// Clears the reply flag before sending, so a flag left from an earlier reply
					// is not taken as this request's answer.
					BattleInfo.setWashReady(false);
					PacketBuilder.send1506(state.roleId, str, agi, intel, (byte)0);
					mode = 6;
					DrawUtil.frameCount = 0;
				} else {
					inputReady = false;
					UiPanel.showMessageBox("道具数量不足，洗点失败！", (byte)1);
					mode = 4;
				}
			}

		}

		/**
		 * Spends unspent points, e.g. attrPoints 5 and amount 3 on row 1 leave 2 points and raise
		 * agility by 3; request 1506 then goes out with last argument 1, and the success message
		 * shows without waiting for a reply.
		 */
		private void applyAddPoints(byte amount) {
			if (amount > 0) {
				GameState2 state = GameState2.getInstance();
				PlayerStats stats = state.currentStats;
				// attrPoints is the pool of unspent points; the stats change locally before
				// the request goes out.
				short points = stats.attrPoints;
				// A short pool fails with a message and inputReady false, so the add entry
				// reopens.
				if (points >= amount) {
					stats.attrPoints = (short)(points - amount);
					byte str = 0;
					byte agi = 0;
					byte intel = 0;
					if (statIndex == 0) {
						stats.strength += amount;
						str = amount;
					} else if (statIndex == 1) {
						stats.agility += amount;
						agi = amount;
					} else if (statIndex == 2) {
						stats.wisdom += amount;
						intel = amount;
					}

					inputReady = true;
					UiPanel.showMessageBox("加点成功！", (byte)1);
					mode = 4;
					PacketBuilder.send1506(state.roleId, str, agi, intel, (byte)1);
				} else {
					inputReady = false;
					UiPanel.showMessageBox("点数不足，加点失败！", (byte)1);
					mode = 4;
				}
			}

		}

		public final void draw(Graphics graphics)
		{
			drawPanel(graphics);
			if (mode == 2 || mode == 3) {
				UiPanel.drawNumberInput(graphics, 33);
			} else if (mode == 4) {
				UiPanel.drawMessageBox(graphics);
			} else if (mode == 5) {
				UiPanel.drawConfirm(graphics);
			} else if (mode == 6) {
				UiPanel.drawWaitingScreen(graphics);
			}

			UiPanel.drawFooterButtons(graphics);
		}

		private void drawPanel(Graphics graphics) {
			// The frame reaches one line height and 3 pixels above baseY so that it encloses the
			// name row.
			UiPanel.drawFrame(graphics, baseX - 2, baseY - 3 - UiPanel.getLineHeight(), 168, 151 + UiPanel.getLineHeight());
			graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
			graphics.drawImage(DrawHelper.getBackground(), baseX, baseY, Graphics.TOP | Graphics.LEFT);
			byte marriageState = PlayerStatus.getMarriageState();
			String title = UiPanel.formatSpouse(marriageState, PlayerStatus.getSpouseName());
			graphics.setColor(16775065);
			graphics.drawString(GameState2.getInstance().roleName, baseX, baseY - UiPanel.getLineHeight(), Graphics.TOP | Graphics.LEFT);
			graphics.drawString(title, ScreenSize.width >> 1, baseY - UiPanel.getLineHeight(), Graphics.TOP | Graphics.LEFT);
			PlayerStats target = GameState2.getInstance().currentStats;
			PlayerStats player = GameState2.getInstance().baseStats;
			byte tier = player.race;
			byte subTier = player.getGrade();
			graphics.setClip(baseX + 31, baseY + 0, 24, 11);
			// The grade image is a strip of 24-pixel cells clipped to one cell; the cell index is
			// (race - 1) * 5 + grade, e.g. race 2 and grade 3 give cell 8, which shifts the strip
			// 192 pixels left.
			graphics.drawImage(DrawHelper.getGradeImage(), baseX + 31 - ((tier - 1) * 5 + subTier) * 24, baseY + 0, Graphics.TOP | Graphics.LEFT);
			PoolEntry slot = EntityPool.getSlot(0);
			short current = slot.hp;
			DrawHelper.drawValue(graphics, player.power, baseX + 115, baseY + 0);
			// Negative hp is shown as 0.
			DrawHelper.drawPair(graphics, current < 0 ? 0 : current, slot.maxHp, baseX + 31, baseY + 21);
			DrawHelper.drawPair(graphics, slot.mana, slot.maxMp, baseX + 115, baseY + 21);
			graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
			// Gender 2 shows the magic attack range; any other value shows the physical range.
			if (player.gender == 2) {
				graphics.drawImage(DrawHelper.getRoleIconB(), baseX + 0, baseY + 35, Graphics.TOP | Graphics.LEFT);
				DrawHelper.drawPair(graphics, player.minMagicAttack, player.maxMagicAttack, baseX + 31, baseY + 35);
			} else {
				graphics.drawImage(DrawHelper.getRoleIconA(), baseX + 0, baseY + 35, Graphics.TOP | Graphics.LEFT);
				DrawHelper.drawPair(graphics, player.minAttack, player.maxAttack, baseX + 31, baseY + 35);
			}

			DrawHelper.drawValue(graphics, player.dodge, baseX + 115, baseY + 35);
			DrawHelper.drawValue(graphics, player.hit, baseX + 31, baseY + 49);
			DrawHelper.drawValue(graphics, player.defense, baseX + 115, baseY + 49);
			// percentage with two decimal places
			int percent = target.experience * 100 / player.experience;
			// Integer arithmetic only, e.g. 1234 of 5000 gives percent 24, a remainder of 123400 -
			// 120000 = 3400, and 3400 * 100 / 5000 = 68, shown as 24.68.
			int fraction = target.experience * 100 - percent * player.experience;
			fraction = fraction * 100 / player.experience;
			DrawHelper.drawPercent(graphics, percent, fraction, baseX + 0, baseY + 90);
			// The same calculation for mp, current value against base value.
			percent = target.mp * 100 / player.mp;
			fraction = target.mp * 100 - percent * player.mp;
			fraction = fraction * 100 / player.mp;
			DrawHelper.drawPercent(graphics, percent, fraction, baseX + 0, baseY + 118);
			DrawHelper.drawValue(graphics, player.strength, baseX + 130, baseY + 76);
			DrawHelper.drawValue(graphics, player.agility, baseX + 130, baseY + 90);
			DrawHelper.drawValue(graphics, player.wisdom, baseX + 130, baseY + 104);
			int y = 76;
			graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
			graphics.drawImage(DrawHelper.getArrowImage(), baseX + 113, baseY + y, Graphics.TOP | Graphics.LEFT);
			y += 14;
			graphics.drawImage(DrawHelper.getArrowImage(), baseX + 113, baseY + y, Graphics.TOP | Graphics.LEFT);
			y += 14;
			graphics.drawImage(DrawHelper.getArrowImage(), baseX + 113, baseY + y, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(DrawHelper.getPlusImage(), baseX + 153, baseY + 76, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(DrawHelper.getPlusImage(), baseX + 153, baseY + 90, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(DrawHelper.getPlusImage(), baseX + 153, baseY + 104, Graphics.TOP | Graphics.LEFT);
			// The cursor sits at row 76 + 14 * statIndex and column 113 + 40 * menuPos, e.g. row 1
			// in the plus column is at (153, 90) from the panel origin, before the 6 and 4 pixel
			// nudges.
			if (mode == 1) {
				y = 76 + 14 * statIndex;
				int x = 113 + 40 * menuPos;
				y = baseY + y + 4;
				x += baseX;
				DrawUtil.drawSprite(graphics, DrawHelper.getCursorImage(), x + 6, y, 8192);
			}

			DrawHelper.drawValue(graphics, target.attrPoints, baseX + 45, baseY + 134);
		}

		/**
		 * Returns to the top menu with the cursor cleared; the static returnScreen is left as it
		 * is.
		 */
		public final void reset() {
			statIndex = 5;
			menuPos = 0;
			mode = 0;
			resetCounters();
		}

		private void resetCounters() {
			statIndex = 5;
			menuPos = 0;
		}

		/**
		 * Called both when the wash column is confirmed and again in applyWash, so the amount is
		 * checked against the count at send time.
		 */
		private static int getWashItemCount() {
			GameState2 state = GameState2.getInstance();
			// item id of the wash potion
			short itemId = 4608;
			return state.countItem(itemId);
		}

	 public static void setReturnScreen(int screen) {
		 returnScreen = screen;
	 }
}
