/*
 * Holds the grey, red and green indicator images and exposes one of them as currentImage, which
 * the game screen draws. currentImage stays null until showGrey or setLit is first called.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class IndicatorLight {
   Image currentImage;
   private Image greyImage;
   private Image redImage;
   private Image greenImage;

   public IndicatorLight() {
      try {
         this.redImage = Image.createImage("/images/ind_red.png");
         this.greenImage = Image.createImage("/images/ind_green.png");
         this.greyImage = Image.createImage("/images/ind_grey.png");
      } catch (IOException e) {
         return;
      }
   }

   public final void showGrey() {
      this.currentImage = this.greyImage;
   }

   public final void setLit(boolean lit) {
      if (lit) {
         this.currentImage = this.greenImage;
      } else {
         this.currentImage = this.redImage;
      }

   }
}
