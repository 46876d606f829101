/*
 * Draws one card of the memory board at a fixed center point for its owning screen. The screen
 * sets state and selected, and paint turns them into images: first an optional selection frame,
 * then at most one card image on top, both anchored on their center.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameIcon {
   private Image selectionImage;
   private Image icon;
   private Image iconbase;
   private Image iconwrong;
   int positionX;
   int positionY;
   public boolean selected;
   /**
    * 0 draws the plain icon, 1 the base and 3 the wrong mark; 2 and any other value draw no card
    * image at all.
    */
   public int state;
   private final GameScreen gameicongroup;

   GameIcon(GameScreen screen, int positionX, int positionY) {
      this.gameicongroup = screen;
      this.positionX = positionX;
      this.positionY = positionY;
      this.state = 0;

      try {
         this.icon = Image.createImage("/images/icon.png");
         this.iconbase = Image.createImage("/images/iconBase.png");
         this.selectionImage = Image.createImage("/images/iconSelection.png");
         this.iconwrong = Image.createImage("/images/iconWrong.png");
         return;
      } catch (IOException e) {
         return;
      }
   }

   public final void paint(Graphics graphics) {
      // The selection frame never shows while the game is in state 0.
      if (this.gameicongroup.core.state == 0) {
         this.selected = false;
      }

      if (this.selected) {
         graphics.drawImage(this.selectionImage, this.positionX, this.positionY, 3);
      }

      switch(this.state) {
      case 0:
         graphics.drawImage(this.icon, this.positionX, this.positionY, 3);
         return;
      case 1:
         graphics.drawImage(this.iconbase, this.positionX, this.positionY, 3);
         return;
      case 3:
         graphics.drawImage(this.iconwrong, this.positionX, this.positionY, 3);
         break;
      default:
         break;
      }
   }
}
