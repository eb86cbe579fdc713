/*
 * Runs the guild screen for raising members to rank 1 or dropping them back to rank 0, over a
 * paged member list read from GuildData2. A byte mode acts as a state machine. open sets 4, and
 * update then sends the member-list request and waits in 3 until GuildData2 reports the list
 * ready, which moves to browse mode 0. Confirming a row opens the two-option strip (mode 1).
 * Confirming an option sends the change and waits in 5 until update turns the result into a
 * message box (mode 2), which a confirm or back key closes to mode 0. paint shows a waiting screen
 * in modes 3, 4 and 5.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OfficerMenu {
   private GameCanvas2 owner;
   private int rowHeight;
   /**
    * Number of member rows on one page; the constructor shows how it is derived.
    */
   private int visibleRows;
   private int topMargin;
   private int footerHeight;
   /**
    * Absolute index of the page's first member. Paging keeps it a multiple of visibleRows, and it
    * is -1 until the first list load.
    */
   private int topIndex;
   /**
    * Absolute index into the GuildData2 member arrays, kept on the current page; -1 means no
    * member, which stops the confirm key from opening the strip.
    */
   private int selectedIndex;
   /**
    * 0 picks the first option and 1 the second, matching optionNames order and the rank byte sent;
    * -1 while the strip is not open.
    */
   private int subSelected;
   private static String[] optionNames = new String[]{"任命", "免除"};
   /**
    * 0 list, 1 option strip, 2 message box, 3 waiting for the member list, 4 about to request it,
    * 5 waiting for the appoint or remove result.
    */
   private byte mode;
   private static final String[] onlineLabels = new String[]{"离线", "在线"};

   public OfficerMenu(GameCanvas2 owner) {
      this.owner = owner;
      this.rowHeight = DrawUtil.getFont().getHeight() + 2;
      this.topMargin = 15;
      // Reserves the 20 px option strip, a label row, then 15 + 13 px for the page row; with
      // rowHeight 14 this is 62.
      this.footerHeight = 20 + this.rowHeight + 15 + 13;
      // Example: rowHeight 14 gives (153 - 15 - 62) / 14 = 5 rows per page.
      this.visibleRows = (153 - this.topMargin - this.footerHeight) / this.rowHeight;
      this.topIndex = -1;
      this.selectedIndex = -1;
      this.subSelected = -1;
   }

   /**
    * Only arms mode 4; the request goes out on the next update call.
    */
   public final void open() {
      this.mode = 4;
      DrawUtil.frameCount = 0;
   }

   /**
    * Used on the way out, so the member arrays are dropped as well as the icons reloaded.
    */
   private static void refreshGuildData() {
      GuildData2.clearArrays();
      DrawHelper.loadOfficerIcons();
   }

   public final void onKey(int key) {
      if(this.mode == 0) {
         // Confirm keys open the strip at its first option, or do nothing when the list is empty.
         if(key == 5 || key == 21) {
            if(this.selectedIndex != -1) {
               this.subSelected = 0;
               this.mode = 1;
            }

            return;
         }

         if(key == 22) {
            refreshGuildData();
            this.owner.clearScreen(22);
            this.owner.enter(21);
            return;
         }

         // Moves up one row but never above the page's first row; paging is left to the side keys.
         if(key == 3) {
            if(this.selectedIndex - this.topIndex > 0) {
               --this.selectedIndex;
            }

            return;
         }

         // Moves down one row while staying on the page and inside the member count.
         if(key == 1) {
            if((this.selectedIndex - this.topIndex < this.visibleRows - 1) & (this.selectedIndex + 1 < GuildData2.getMemberCount())) {
               ++this.selectedIndex;
            }

            return;
         }

         // Previous page; from the first page it wraps to the last page only when there is more
         // than one page.
         if(key == 0) {
            if(this.topIndex > 0) {
               this.topIndex -= this.visibleRows;
               this.selectedIndex = this.topIndex;
               return;
            }

            if(this.visibleRows < GuildData2.getMemberCount()) {
               // wrap around to the last page
               this.topIndex = (GuildData2.getMemberCount() + this.visibleRows - 1) / this.visibleRows;
               // Example: 12 members and 5 rows give (12 + 4) / 5 = 3 pages, minus one, times 5,
               // so topIndex 10 shows members 10 and 11.
               --this.topIndex;
               this.topIndex *= this.visibleRows;
               this.selectedIndex = this.topIndex;
               return;
            }

            return;
         }

         // Next page, or back to page 0 from the last page.
         if(key == 2) {
            if(this.topIndex + this.visibleRows < GuildData2.getMemberCount()) {
               this.topIndex += this.visibleRows;
               this.selectedIndex = this.topIndex;
               return;
            }

            if(this.topIndex != 0) {
               this.selectedIndex = this.topIndex = 0;
               return;
            }

            return;
         }
      } else if(this.mode == 1) {
         if(key == 5 || key == 21) {
            int memberId = GuildData2.getMemberIds()[this.selectedIndex];
            byte level;
            // Rank 2 cannot be changed in either direction, so a message box replaces the request.
            if((level = GuildData2.getMemberRanks()[this.selectedIndex]) == 2) {
               UiPanel.showMessageBox("不能对帮主进行护法的任免", (byte)1);
               this.mode = 2;
               return;
            }

            label60: {
               // The first option is refused for a member already at rank 1, the second for one
               // already at rank 0. The sent byte is the new rank, 1 or 0.
               if(this.subSelected == 0) {
                  if(level == 1) {
                     UiPanel.showMessageBox("已经是护法，不需要再任命", (byte)1);
                     this.mode = 2;
                     return;
                  }

                  // The ready flag is cleared before sending, so mode 5 waits for this reply and
                  // not for an earlier one.
                  GuildData2.setOfficerReady(false);
                  PacketBuilder.send810E((GameState2.getInstance()).roleId, (byte)1, GameCanvas2.getSelectedNpc(), memberId);
               } else {
                  if(this.subSelected != 1) {
                     break label60;
                  }

                  if(level == 0) {
                     UiPanel.showMessageBox("已经是普通成员，不需要再免除", (byte)1);
                     this.mode = 2;
                     return;
                  }

                  GuildData2.setOfficerReady(false);
                  PacketBuilder.send810E((GameState2.getInstance()).roleId, (byte)0, GameCanvas2.getSelectedNpc(), memberId);
               }

               this.mode = 5;
               DrawUtil.frameCount = 0;
               return;
            }

            return;
         }

         // Back closes the strip and keeps the selected row.
         if(key == 22) {
            this.mode = 0;
            return;
         }

         if(key == 0) {
            if(this.subSelected > 0) {
               --this.subSelected;
            }

            return;
         }

         if(key == 2 && this.subSelected < optionNames.length - 1) {
            ++this.subSelected;
            return;
         }
      } else if(this.mode == 2) {
         // The message box takes all keys here; up and down scroll its text.
         if(key == 5 || key == 21 || key == 22) {
            this.mode = 0;
            return;
         }

         if(key == 3) {
            UiPanel.scrollMsgUp();
            return;
         }

         if(key == 1) {
            UiPanel.scrollMsgDown();
            return;
         }
      }

   }

   /**
    * Reloads icons only and leaves the GuildData2 arrays intact, unlike refreshGuildData.
    */
   private static void refreshMemberData() {
      DrawHelper.loadOfficerIcons();
   }

   public final void update() {
      if(this.mode == 4) {
         refreshMemberData();
         GuildData2.setMemberListReady(false);
         // Clears the member list flag before sending so mode 3 leaves only after fresh member data
         // arrives.
         this.mode = 3;
         DrawUtil.frameCount = 0;
         PacketBuilder.send2A15((GameState2.getInstance()).roleId);
      }

      // Not an else, so the mode 3 check runs in the same call that sent the request; it keeps
      // waiting because the flag was just cleared.
      if(this.mode == 3) {
         if(GuildData2.isMemberListReady()) {
            this.resetSelection();
            this.subSelected = -1;
            this.mode = 0;
         }

      } else if(this.mode == 5 && GuildData2.isOfficerReady()) {
         // Result 0 is success, and the local rank is patched so the row's icon changes without a
         // new fetch. Codes 1 to 5 map to their own messages, and any other code to the generic
         // one.
         byte result = GuildData2.getOfficerResult();
         StringBuffer message = new StringBuffer();
         if(result == 0) {
            // selectedIndex and subSelected are still those chosen in mode 1, because onKey
            // ignores keys in mode 5.
            message.append(GuildData2.getMemberNames()[this.selectedIndex]);
            if(this.subSelected == 0) {
               message.append("现在是护法");
               GuildData2.setMemberRankAt(this.selectedIndex, (byte)1);
            } else if(this.subSelected == 1) {
               message.append("现在是普通成员");
               GuildData2.setMemberRankAt(this.selectedIndex, (byte)0);
            }
         } else if(result == 1) {
            message.append("不是帮主权限");
         } else if(result == 2) {
            message.append("成员不存在");
         } else if(result == 3) {
            message.append("护法名额已到上限，请升级后再任命");
         } else if(result == 4) {
            message.append("其它错误");
         } else if(result == 5) {
            message.append("帮主不能被任命为护法");
         } else {
            message.append("意外错误");
         }

         UiPanel.showMessageBox(message.toString(), (byte)1);
         this.mode = 2;
      }

   }

   /**
    * An empty list gets selection -1, so confirm keys do nothing; otherwise the first row of page
    * 0 is selected.
    */
   private void resetSelection() {
      if(GuildData2.getMemberCount() == 0) {
         this.selectedIndex = -1;
         this.topIndex = 0;
      } else {
         this.selectedIndex = this.topIndex = 0;
      }

   }

   public final void paint(Graphics g) {
      if(this.mode != 4 && this.mode != 3 && this.mode != 5) {
         this.paintRows(g);
         if(this.mode == 2) {
            UiPanel.drawMessageBox(g);
         }

         UiPanel.drawFooterButtons(g);
      } else {
         UiPanel.drawWaitingScreen(g);
      }
   }

   private void paintRows(Graphics g) {
      UiPanel.drawTopBanner(g);
      this.owner.functionMenu.paint(g, true);
      g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
      // Members left from topIndex on; the loop stops at whichever is smaller, this or
      // visibleRows.
      int remaining = GuildData2.getMemberCount() - this.topIndex;

      for(int row = 0; (row < this.visibleRows) & (row < remaining); ++row) {
         int y = UiPanel.panelTop + this.topMargin + row * this.rowHeight;
         if(row + this.topIndex == this.selectedIndex) {
            g.setColor(9699257);
         } else {
            g.setColor(16777215);
         }

         String name = GuildData2.getMemberNames()[row + this.topIndex];
         g.drawString(name, 107, y, Graphics.TOP | Graphics.RIGHT);
         byte online = GuildData2.getMemberOnline()[row + this.topIndex];
         // The online byte indexes the two-entry label table, so it must be 0 or 1.
         g.drawString(onlineLabels[online], 112, y, Graphics.TOP | Graphics.LEFT);
         byte level;
         // Rank 2 and rank 1 get different icons, and rank 0 gets none.
         if((level = GuildData2.getMemberRanks()[row + this.topIndex]) == 2) {
            Image leaderIcon = DrawHelper.getLeaderIcon();
            g.drawImage(leaderIcon, 47, y + 2, Graphics.TOP | Graphics.LEFT);
         } else if(level == 1) {
            Image protectIcon = DrawHelper.getProtectIcon();
            g.drawImage(protectIcon, 47, y + 2, Graphics.TOP | Graphics.LEFT);
         }
      }

      // Centres the 20 px option cells in the 132 px panel starting at x 33. The shift applies
      // after the subtraction, so two options give 33 + (92 >> 1) = 79.
      int startX = 33 + (132 - 20 * optionNames.length >> 1);
      // Works out to panelTop + 153 - footerHeight, the top of the footer area.
      int optionsY = UiPanel.panelTop + 153 - 20 - this.rowHeight - 15 - 13;
      g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

      for(int i = 0; i < optionNames.length; ++i) {
         Image icon;
         // Only while the strip is open does the chosen option get the highlighted icon and a
         // label; otherwise both draw plain.
         if((i == this.subSelected) & (this.mode == 1)) {
            if(i == 0) {
               icon = DrawHelper.getAppointIconSel();
               g.drawImage(icon, startX + 20 * i + 10, optionsY + 10, Graphics.HCENTER | Graphics.VCENTER);
            } else if(i == 1) {
               icon = DrawHelper.getRemoveIconSel();
               g.drawImage(icon, startX + 20 * i + 10, optionsY + 10, Graphics.HCENTER | Graphics.VCENTER);
            }

            g.setColor(16777215);
            String label = optionNames[i];
            g.drawString(label, startX + 20 * i + 10, optionsY + 20, Graphics.TOP | Graphics.HCENTER);
         } else if(i == 0) {
            icon = DrawHelper.getAppointIcon();
            g.drawImage(icon, startX + 20 * i + 10, optionsY + 10, Graphics.HCENTER | Graphics.VCENTER);
         } else if(i == 1) {
            icon = DrawHelper.getRemoveIcon();
            g.drawImage(icon, startX + 20 * i + 10, optionsY + 10, Graphics.HCENTER | Graphics.VCENTER);
         }
      }

      int footerY = UiPanel.panelTop + 153 - 15 - 13;
      DrawHelper.drawLeftArrow(g, 70, footerY);
      DrawHelper.drawRightArrow(g, 121, footerY);
      // Example: topIndex 10 with 5 rows is page 3, and 12 members give (12 + 4) / 5 = 3 pages.
      int page = this.topIndex / this.visibleRows + 1;
      int pageCount = (GuildData2.getMemberCount() + this.visibleRows - 1) / this.visibleRows;
      DrawHelper.drawPageIndicator(g, page, pageCount, 99, footerY);
   }
}
