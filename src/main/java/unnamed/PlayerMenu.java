/*
 * Lists the players on the current map and lets the viewer pick an action on one. loadPlayers
 * copies a snapshot of CharacterList into parallel arrays and must run before handleKey or paint,
 * because both index those arrays; the back key releases them. A byte mode routes keys: 0 pages
 * through the list, 1 scrolls a strip of action icons chosen by pickOptions, and 2 shows a message
 * box. Confirming an action switches screen, hands the target to InviteManager or PlayFlow, or
 * sends a packet, and usually ends in a message box or back at the list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerMenu {
   private ScreenManager screen;
   private int rowHeight;
   private int visibleRows;
   private int topMargin;
   private int footerHeight;
   private int topIndex;
   private int selectedIndex;
   private int subSelected;
   /**
    * Index into the current options array of the first action shown; the strip shows at most
    * subVisibleCount actions.
    */
   private int subScroll;
   private static int subVisibleCount = 4;
   /**
    * Indexed by action id; each options array holds ids into this table.
    */
   public static String[] menuItems = new String[]{"聊天", "组队", "交易", "切磋", "加为好友", "查看信息", "决斗", "邀请入会"};
   public static int[] ownerOptions;
   public static int[] otherRaceOptions;
   public static int[] memberOptions;
   private byte mode;
   /**
    * Parallel arrays indexed like the list rows; all are null after releaseData.
    */
   private int[] playerIds;
   private String[] playerNames;
   private byte[] playerRaces;
   private byte[] playerClasses;
   private byte[] soldierFlags;
   private short[] playerGuilds;

   public PlayerMenu(ScreenManager screen) {
      this.screen = screen;
      this.rowHeight = DrawUtil.getFont().getHeight() + 2;
      this.topMargin = 15;
      this.footerHeight = 20 + this.rowHeight + 15 + 13;
      this.visibleRows = (153 - this.topMargin - this.footerHeight) / this.rowHeight;
      this.topIndex = -1;
      this.selectedIndex = -1;
      this.subSelected = -1;
      this.subScroll = 0;
      this.mode = 0;
   }

   public final void loadPlayers() {
      CharacterList list = CharacterList.getInstance();
      // The length comes from ids, so the other CharacterList arrays must be at least this long.
      int count = list.ids.length;
      this.playerIds = new int[count];
      this.playerNames = new String[count];
      this.playerRaces = new byte[count];
      this.playerClasses = new byte[count];
      this.soldierFlags = new byte[count];
      this.playerGuilds = new short[count];
      System.arraycopy(list.ids, 0, this.playerIds, 0, count);
      System.arraycopy(list.names, 0, this.playerNames, 0, count);
      System.arraycopy(list.races, 0, this.playerRaces, 0, count);
      System.arraycopy(list.genders, 0, this.playerClasses, 0, count);
      System.arraycopy(list.teamFlags, 0, this.soldierFlags, 0, count);
      System.arraycopy(list.guildIds, 0, this.playerGuilds, 0, count);
      // An empty map gets a text message, which paintList then draws in place of rows.
      if (count == 0) {
         UiPanel.showText("", "当前地图无玩家！", 132, 153);
      }

      if (this.playerNames.length == 0) {
         this.topIndex = -1;
         this.selectedIndex = -1;
      } else {
         this.selectedIndex = 0;
         this.topIndex = 0;
      }

      this.subSelected = -1;
      this.subScroll = 0;
      this.mode = 0;
      DrawHelper.loadPlayerIcons();
   }

   /**
    * After this, handleKey and paint must not run again until loadPlayers has refilled the arrays.
    */
   private void releaseData() {
      this.playerIds = null;
      this.playerNames = null;
      this.playerRaces = null;
      this.playerClasses = null;
      this.soldierFlags = null;
      this.playerGuilds = null;
      DrawHelper.releasePlayerIcons();
   }

   public final void handleKey(int key) {
      if(this.mode == 0) {
         this.handleListKey(key);
      } else if(this.mode == 1) {
         this.handleSubmenuKey(key);
      } else if(this.mode == 2) {
         this.handleMessageKey(key);
      }

   }

   private void handleMessageKey(int key) {
      // Closing the message box also resets the strip, so the next confirm on the list starts at
      // the first action.
      if(key == 5 || key == 21 || key == 22) {
         this.subSelected = -1;
         this.subScroll = 0;
         this.mode = 0;
      } else if(key == 3) {
         UiPanel.scrollMsgUp();
      } else if(key == 1) {
         UiPanel.scrollMsgDown();
      }

   }

   static {
      // ownerOptions is memberOptions plus id 7. otherRaceOptions drops ids 1 and 3 and adds id 6.
      ownerOptions = new int[]{0, 5, 1, 2, 3, 4, 7};
      otherRaceOptions = new int[]{0, 4, 5, 2, 6};
      memberOptions = new int[]{0, 5, 1, 2, 3, 4};
   }

   /**
    * Picks the action list by comparing the viewer's race with the target's race, and for equal
    * races by GuildData2 state.
    */
   private static int[] pickOptions(byte ownRace, byte targetRace) {
      // Example: same race, a guild id above 0 and a rank above 0 give the seven-entry
      // ownerOptions; any other same-race viewer gets the six-entry memberOptions.
      if(ownRace != targetRace) {
         return otherRaceOptions;
      } else if(GuildData2.getGuildId() > 0 && GuildData2.getRank() > 0) {
         return ownerOptions;
      } else {
         return memberOptions;
      }
   }

   private void handleSubmenuKey(int key) {
      // Safe to index here because mode 1 is only entered when the list has players.
      int playerId = this.playerIds[this.selectedIndex];
      int[] options = pickOptions((GameState2.getInstance()).currentStats.race, this.playerRaces[this.selectedIndex]);
      if(key != 5 && key != 21) {
         if(key == 22) {
            this.subSelected = -1;
            this.mode = 0;
         } else if(key == 0) {
            if(this.subSelected > 0) {
               this.subSelected--;
               if(this.subSelected < this.subScroll) {
                  this.subScroll = this.subSelected;
               }
            }
         } else if(key == 2 && this.subSelected < options.length - 1) {
            this.subSelected++;
            if(this.subSelected + 1 > this.subScroll + subVisibleCount) {
               this.subScroll = this.subSelected + 1 - subVisibleCount;
            }
         }
      } else {
         int action;
         // subSelected is an index into options, and the value there is the action id.
         if((action = options[this.subSelected]) == 0) {
            // The chat action clears the repaint flag, presets recipient and channel, then
            // switches screens.
            GameLoop.repaintNeeded = false;
            ScreenManager.setChatOpener(5);
            ChatForm.setRecipient(this.playerNames[this.selectedIndex]);
            ChatForm.setChannel(5);
            this.screen.clearScreen(5);
            this.screen.setScreen(6);
         } else {
            if(action == 1) {
               label60: {
                  // Team invites are refused when the GameState siege state is not -1, and also
                  // while an earlier invite is still pending.
                  if(GameState.getSiegeState() == -1) {
                     if(!InviteManager.isWaiting()) {
                        break label60;
                     }

                     UiPanel.showMessageBox("正在等待上次邀请结果", (byte)1);
                     this.mode = 2;
                     return;
                  }

                  UiPanel.showMessageBox("城战状态不可组队!", (byte)1);
                  this.mode = 2;
                  return;
               }

               InviteManager.setTargetId(this.playerIds[this.selectedIndex]);
               InviteManager.setTargetName(this.playerNames[this.selectedIndex]);
               InviteManager.sendTeamInvite();
               this.mode = 0;
            } else if(action == 2) {
               // Trade is refused while an earlier invite is pending; otherwise the pending flag
               // is set before the trade starts.
               if(!InviteManager.isWaiting()) {
                  InviteManager.setTargetId(playerId);
                  InviteManager.setTargetName(this.playerNames[this.selectedIndex]);
                  InviteManager.setPendingInvite(true);
                  InviteManager.startTrade();
                  this.mode = 0;
               } else {
                  UiPanel.showMessageBox("正在等待上次邀请结果", (byte)1);
                  this.mode = 2;
               }
            } else if(action == 4) {
               // The friend request goes out by name, with no pending-invite check.
               PacketBuilder.send2002((GameState2.getInstance()).roleId, this.playerNames[this.selectedIndex]);
               UiPanel.showMessageBox("请求已发送", (byte)1);
               this.mode = 2;
            } else if(action == 5) {
               // Opens the info screen with return page 5, so that screen can come back here.
               PlayFlow.setPlayerId(playerId);
               PlayFlow.setTitle(this.playerNames[this.selectedIndex]);
               PlayFlow.setReturnPage(5);
               this.mode = 0;
               this.screen.clearScreen(5);
               this.screen.setScreen(20);
            } else if(action != 3 && action != 6) {
               if(action == 7) {
                  if(!InviteManager.isWaiting()) {
                     InviteManager.setTargetName(this.playerNames[this.selectedIndex]);
                     InviteManager.sendGuildInvite();
                     UiPanel.showMessageBox("邀请已经发送", (byte)1);
                     this.mode = 2;
                  } else {
                     UiPanel.showMessageBox("正在等待上次邀请结果", (byte)1);
                     this.mode = 2;
                  }
               }
            } else {
               // PK and duel share this path; outside siege state -1 a same-team target is
               // refused, and siege state 0 is refused as not started.
               if(GameState.getSiegeState() != -1) {
                  if(GuildData2.getGuildId() == this.playerGuilds[this.selectedIndex]) {
                     UiPanel.showMessageBox("同帮派不可PK", (byte)1);
                     this.mode = 2;
                     return;
                  }

                  if(GameState.getSiegeState() == 0) {
                     UiPanel.showMessageBox("战斗时间尚未开始", (byte)1);
                     this.mode = 2;
                     return;
                  }
               }

               // Both ids send the same duel challenge once any siege checks pass.
               if(!InviteManager.isWaiting()) {
                  InviteManager.setTargetId(playerId);
                  InviteManager.setTargetName(this.playerNames[this.selectedIndex]);
                  InviteManager.sendDuelChallenge();
                  this.mode = 0;
               } else {
                  UiPanel.showMessageBox("正在等待上次邀请结果", (byte)1);
                  this.mode = 2;
               }
            }
         }
      }
   }

   private void handleListKey(int key) {
      if(key != 5 && key != 21) {
         if(key == 22) {
            this.releaseData();
            this.screen.clearScreen(5);
            this.screen.setScreen(0);
         } else {
            if(key == 3) {
               if(this.selectedIndex - this.topIndex > 0) {
                  --this.selectedIndex;
                  // Every row or page move also resets subSelected to 0.
                  this.subSelected = 0;
               }
            } else if(key == 1) {
               if((this.selectedIndex - this.topIndex < this.visibleRows - 1) & (this.selectedIndex + 1 < this.playerNames.length)) {
                  ++this.selectedIndex;
                  this.subSelected = 0;
               }
            } else if(key == 0) {
               // Previous page, or a wrap to the last page when the list is longer than one page;
               // example: 12 players and 5 rows give topIndex 10.
               if(this.topIndex > 0) {
                  this.topIndex -= this.visibleRows;
                  this.selectedIndex = this.topIndex;
                  this.subSelected = 0;
               } else if(this.visibleRows < this.playerNames.length) {
                  // wrap around to the last page
                  this.topIndex = (this.playerNames.length + this.visibleRows - 1) / this.visibleRows;
                  --this.topIndex;
                  this.topIndex *= this.visibleRows;
                  this.selectedIndex = this.topIndex;
                  this.subSelected = 0;
               }
            } else if(key == 2) {
               // Next page, or back to page 0 from the last page.
               if(this.topIndex + this.visibleRows < this.playerNames.length) {
                  this.topIndex += this.visibleRows;
                  this.selectedIndex = this.topIndex;
                  this.subSelected = 0;
               } else if(this.topIndex != 0) {
                  this.topIndex = 0;
                  this.selectedIndex = this.topIndex;
                  this.subSelected = 0;
               }
            }
         }
      } else if(this.playerNames.length > 0) {
         this.subSelected = 0;
         this.subScroll = 0;
         this.mode = 1;
      }

   }

   /**
    * Sets the repaint flag that the chat action clears.
    */
   public static void requestRepaint() {
      GameLoop.repaintNeeded = true;
   }

   /**
    * Order matters: the message box draws after the list so it lies on top, and the footer buttons
    * come last.
    */
   public final void paint(Graphics g) {
      UiPanel.drawTopBanner(g);
      (this.screen.userMenu).paint(g, true);
      this.paintList(g);
      if(this.mode == 2) {
         UiPanel.drawMessageBox(g);
      }

      UiPanel.drawFooterButtons(g);
   }

   private void paintList(Graphics g) {
      if(this.playerNames.length > 0) {
         int remaining = this.playerNames.length - this.topIndex;
         int ownGuild = GuildData2.getGuildId();

         for(int row = 0; (row < this.visibleRows) & (row < remaining); ++row) {
            int index;
            // The selected row always takes the highlight colour, even during a siege.
            if((index = row + this.topIndex) == this.selectedIndex) {
               g.setColor(9699257);
               if(this.mode == 0) {
               }
            } else if(GameState.getSiegeState() != -1) {
               // during city war, allies are blue and enemies red
               if(ownGuild == this.playerGuilds[index]) {
                  g.setColor(255);
               } else {
                  g.setColor(16711680);
               }
            } else {
               g.setColor(16777215);
            }

            int y = UiPanel.panelTop + this.topMargin + row * this.rowHeight;
            g.drawString(this.playerNames[index], 102, y, Graphics.TOP | Graphics.RIGHT);
            g.drawString(UiPanel.getClassName(this.playerRaces[index], this.playerClasses[index]), 106, y, Graphics.TOP | Graphics.LEFT);
            if(this.soldierFlags[index] == 1) {
               // The icon x uses the width of one fixed string, not this row's class name, so
               // every icon lands in the same column.
               g.drawImage(DrawHelper.getSoldierIcon(), 109 + DrawUtil.font.stringWidth("战士"), y + 2, Graphics.TOP | Graphics.LEFT);
            }
         }

         // Drawn in every mode, with plain icons unless the strip is open.
         this.paintSubmenu(g);
      } else {
         UiPanel.drawTextPanel(g, false, 33, UiPanel.panelTop - UiPanel.getLineHeight(), 132, 153);
      }
   }

   private void paintSubmenu(Graphics g) {
      byte targetRace = this.playerRaces[this.selectedIndex];
      int[] options = pickOptions((GameState2.getInstance()).currentStats.race, targetRace);
      // Icons shown is the smaller of subVisibleCount and the number of options.
      int shown = subVisibleCount > options.length ? options.length : subVisibleCount;

      // Example: 4 shown icons give 33 + (132 - 80 >> 1) = 59.
      int startX = 33 + (132 - 20 * shown >> 1);
      int optionsY = UiPanel.panelTop + 153 - 20 - this.rowHeight - 15 - 13;
      g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

      Image icon;
      String label;
      for(int i = 0; (i < subVisibleCount) & (i < options.length); ++i) {
         // subScroll turns the on-screen slot i into an index into options.
         if((i + this.subScroll == this.subSelected) & (this.mode == 1)) {
            icon = DrawHelper.getOptionIcon(options[i + this.subScroll]);
            g.drawImage(icon, startX + 20 * i + 10, optionsY + 10, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(16777215);
            label = menuItems[options[i + this.subScroll]];
            g.drawString(label, startX + 20 * i + 10, optionsY + 20, Graphics.TOP | Graphics.HCENTER);
         } else {
            icon = DrawHelper.getOptionIconDim(options[i + this.subScroll]);
            g.drawImage(icon, startX + 20 * i + 10, optionsY + 10, Graphics.HCENTER | Graphics.VCENTER);
         }
      }

      // The arrows mark actions hidden to the left or right of the four-slot window.
      if(this.subScroll > 0) {
         DrawHelper.drawLeftArrow(g, startX - 7 - 2, optionsY + 4);
      }

      if(this.subScroll + subVisibleCount < options.length) {
         DrawHelper.drawRightArrow(g, startX + 20 * shown + 2, optionsY + 4);
      }

      int footerY = UiPanel.panelTop + 153 - 15 - 13;
      DrawHelper.drawLeftArrow(g, 70, footerY);
      DrawHelper.drawRightArrow(g, 121, footerY);
      // Page numbers use the same arithmetic as the list paging; 12 players and 5 rows give 3
      // pages.
      int page = this.topIndex / this.visibleRows + 1;
      int pageCount = (this.playerIds.length + this.visibleRows - 1) / this.visibleRows;
      DrawHelper.drawPageIndicator(g, page, pageCount, 99, footerY);
   }
}
