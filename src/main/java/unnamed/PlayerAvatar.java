/*
 * Draws a map figure as its image, an optional title above it and a bobbing status badge. One
 * static counter advanced by tick drives the bob for all instances at once. setIcon must run
 * before paint or the size getters, and clear undoes it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * On-map figure of an NPC (Dialog2): its image, an optional title above it and a bobbing badge.
 */
public final class PlayerAvatar {
   public short level;
   public String title;
   public int iconId;
   private Image icon;
   /**
    * Cycles 0 to 15; paint uses animTick >> 2 (0 to 3), so the badge moves between 2 px above and
    * 1 px below the image top.
    */
   private static int animTick = 0;

   public final void paint(Graphics g, int x, int y, short id) {
      g.setClip(x, y, this.icon.getWidth(), this.icon.getHeight());
      g.drawImage(this.icon, x, y, Graphics.TOP | Graphics.LEFT);
      if(ScreenSize.nameTimer > 0) {
         g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
         g.setColor(255);
         // Placeholder titles are replaced by the groom or bride name, and the field is
         // overwritten, so the lookup happens once.
         if(!this.title.equals("%eb") && !this.title.equals("%hb")) {
            if(this.title.equals("%eg") || this.title.equals("%hg")) {
               System.out.println("%eg=" + this.title);
               this.title = PlayerStatus.getBrideName();
            }
         } else {
            System.out.println("%eb=" + this.title);
            this.title = PlayerStatus.getGroomName();
            System.out.println("%eb");
         }

         if(this.title == null) {
            this.title = "null";
         }

         // Centred over the image: x + (iconWidth - textWidth) / 2, one font line above y.
         g.drawString(this.title, x + (this.icon.getWidth() - DrawUtil.font.stringWidth(this.title) >> 1), y - DrawUtil.font.getHeight(), Graphics.TOP | Graphics.LEFT);
      }

      if(EquipUpgradeData.getNpcQuestFlag(id) == 1) {
         g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
         g.drawImage(DrawHelper.getBadgeAIcon(), x + this.icon.getWidth() / 2, y + (animTick >> 2) - 2, Graphics.BOTTOM | Graphics.HCENTER);
      } else if(EquipUpgradeData.getNpcDoneFlag(id) == 1) {
         g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
         g.drawImage(DrawHelper.getBadgeBIcon(), x + this.icon.getWidth() / 2, y + (animTick >> 2) - 2, Graphics.BOTTOM | Graphics.HCENTER);
      }

   }

   public final void setIcon(int iconId) {
      this.iconId = iconId;
      this.icon = DrawUtil.loadImage(iconId);
      // Falls back to image 1, while iconId keeps the requested id.
      if(this.icon == null) {
         this.icon = DrawUtil.loadImage(1);
      }

   }

   public final int getIconWidth() {
      return this.icon.getWidth();
   }

   public final int getIconHeight() {
      return this.icon.getHeight();
   }

   public static void tick() {
      animTick = (animTick + 1) % 16;
   }

   public final void clear() {
      this.title = null;
      this.icon = null;
   }
}
