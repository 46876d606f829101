/*
 * Draws a modal alert box near the bottom of the screen, with wrapped text, an optional icon for
 * its type and the soft-key menu below it. The constructors and setters set the type, which picks
 * the icon, text color and timeout, and they wrap the message into lines. renderContent then
 * paints those lines on each frame. For timed alerts it hands the screen to the listener once the
 * timeout has passed since onShow. The icons, sizes and text anchor are shared statics set once
 * when the class loads.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AlertView extends ModelScreen implements AlertPanelListener {
   private static Image errorIcon;
   private static Image infoIcon;
   private static Image confirmIcon;
   private static Image correctIcon;
   private static Image wrongIcon;
   /**
    * Frame 0 is the loaded hourglass, and frames 1 to 3 are built from it when the class loads.
    * renderContent cycles through all four for type 5.
    */
   private static Image[] hourglassFrames = new Image[4];
   private int marginX = 4;
   /**
    * Bottom edge of the box. The box is drawn upward from here by boxHeight, so a taller message
    * grows toward the top of the screen.
    */
   private int baseY;
   private static final int boxWidth;
   private static final int minBoxHeight;
   private Vector lines;
   private String message;
   private int lineCount;
   private static final int lineHeight;
   private Image icon;
   private static final int iconWidth;
   private int iconX;
   private int borderColor;
   private int textColor;
   /**
    * Milliseconds the alert stays before renderContent switches away, or 7 for an alert with no
    * timeout.
    */
   private int timeoutMs;
   private int frameIndex;
   /**
    * Time of the last onShow, which is where the timeout count starts.
    */
   private long shownAt;
   private byte type;
   /**
    * Screen shown when the timeout expires, and the target of forwarded key and enter events.
    * setListener ignores null, so an earlier listener is kept.
    */
   private Component listener;
   private static int textAnchor;
   private int textX;
   private int boxHeight;

   static {
      try {
         infoIcon = Image.createImage("/images/alertInfo.png");
         errorIcon = Image.createImage("/images/alertError.png");
         confirmIcon = Image.createImage("/images/alertConfirm.png");
         correctIcon = Image.createImage("/images/alertCorrect.png");
         wrongIcon = Image.createImage("/images/alertWrong.png");
         hourglassFrames[0] = Image.createImage("/images/hourglass.png");
         int w = hourglassFrames[0].getWidth();
         int h = hourglassFrames[0].getHeight();
         // The three extra frames are copies of the first, turned by the MIDP Sprite transforms 6,
         // 3 and 5 (270, 180 and 90 degrees). Stepping from 0 to 3 therefore turns the hourglass a
         // quarter turn per step.
         hourglassFrames[1] = Image.createImage(hourglassFrames[0], 0, 0, w, h, 6);
         hourglassFrames[2] = Image.createImage(hourglassFrames[0], 0, 0, w, h, 3);
         hourglassFrames[3] = Image.createImage(hourglassFrames[0], 0, 0, w, h, 5);
      } catch (IOException e) {
      }

      // Leaves 4 px on each side, matching marginX. On a 240 px screen the box is 232 px wide.
      boxWidth = MainCanvas.screenWidth - 8;
      // Room for the info icon plus 8 px of padding, a 2 px border and 20 px to spare. Layout only
      // ever makes the box taller than this.
      minBoxHeight = infoIcon.getHeight() + 8 + 2 + 20;
      lineHeight = Theme.bodyFont.getHeight();
      iconWidth = correctIcon.getWidth();
      // Lines that are not centered use anchor 24 (TOP|RIGHT) for right-to-left text and anchor 20
      // (TOP|LEFT) otherwise.
      if (MainCanvas.isRtl()) {
         textAnchor = 24;
      } else {
         textAnchor = 20;
      }

   }

   /**
    * Default alert: empty text, the info type with its 2000 ms timeout, and focused.
    */
   public AlertView() {
      this(null, (byte)3);
      this.focused = true;
   }

   public AlertView(String message, byte type) {
      this.baseY = AppController2.hasPointerScreen() ? 270 : 290;
      this.type = type;
      // The icon is chosen before the text is wrapped because the icon's width narrows the space
      // left for text.
      this.selectIcon();
      if (message == null) {
         message = "";
      }

      this.layoutMessage(message);
      this.setDefaultTimeout();
      this.borderColor = Theme.alertColor;
      this.textColor = Theme.fontColor;
   }

   /**
    * Wraps using the icon of the current type. A later setType does not rewrap, so the lines keep
    * the earlier width.
    */
   public final void setMessage(String message) {
      if (message == null) {
         throw new NullPointerException();
      } else {
         this.layoutMessage(message);
      }
   }

   /**
    * Both parts are required. The lines come from wrapTwoParts, and only the title is stored in
    * message.
    */
   public final void setTitleAndMessage(String title, String message) {
      if (title != null && message != null) {
         this.layoutTitledMessage(title, message);
      } else {
         throw new NullPointerException();
      }
   }

   /**
    * Accepts only types 1 to 7. It also resets the border color to the theme and the timeout to
    * the type's default, so setBorderColor and disableTimeout only take effect when called after
    * it.
    */
   public final void setType(byte type) {
      if (type != 1 && type != 2 && type != 4 && type != 3 && type != 5 && type != 6 && type != 7) {
         throw new IllegalArgumentException();
      } else {
         // Types 6 and 4 draw white text; every other type uses the theme font color.
         if (type == 6) {
            this.textColor = 0xFFFFFF;
         } else if (type == 4) {
            this.textColor = 0xFFFFFF;
         } else {
            this.textColor = Theme.fontColor;
         }

         this.borderColor = Theme.alertColor;
         this.type = type;
         this.selectIcon();
         this.setDefaultTimeout();
      }
   }

   /**
    * Stores the 7 marker. Type 1 already has no timeout, and calling this on it throws
    * IllegalStateException.
    */
   public final void disableTimeout() {
      if (type == 1) {
         throw new IllegalStateException();
      } else {
         this.timeoutMs = 7;
      }
   }

   /**
    * The next setType overwrites this color.
    */
   public final void setBorderColor(int borderColor) {
      this.borderColor = borderColor;
   }

   public final void setListener(Component l) {
      if (l != null) {
         this.listener = l;
      }
   }

   // a timeout of 7 marks an alert that stays until dismissed
   private void setDefaultTimeout() {
      // Types 1, 2, 5, 6 and 7 wait for the user; types 3 and 4 close after 2000 ms.
      switch(this.type) {
      case 1:
      case 2:
      case 5:
      case 6:
      case 7:
         this.timeoutMs = 7;
         return;
      case 3:
      case 4:
         this.timeoutMs = 2000;
      default:
      }
   }

   /**
    * Example: a 232 px box gives a text width of 232 - 2 - 8 = 222 px, and an icon 30 px wide
    * takes another 40, leaving 182 px. If 5 lines of 16 px (80 px) exceed minBoxHeight - 10, the
    * box becomes 90 px. Text over 140 px caps the box at 150 px. A message of only whitespace
    * leaves lines and lineCount unchanged and the box at its minimum height.
    */
   private synchronized void layoutMessage(String message) {
      this.boxHeight = minBoxHeight;
      this.message = message;
      if (message.trim().length() != 0) {
         int width = boxWidth - 2 - 8;
         if (this.icon != null) {
            width -= iconWidth + 10;
         }

         this.lines = MainController.wrapText(this.message, width, Theme.bodyFont, false);
         this.lineCount = this.lines.size();
         // Right-to-left text starts at the right inner edge with the icon on the left;
         // left-to-right text mirrors this. Type 7 centers its text in both directions.
         if (MainCanvas.isRtl()) {
            if (this.type == 7) {
               this.textX = this.marginX + (boxWidth - 5) / 2;
            } else {
               this.textX = this.marginX + boxWidth - 1 - 4;
            }

            this.iconX = this.marginX + 1 + 5;
         } else {
            if (this.type == 7) {
               this.textX = this.marginX + (boxWidth - 5) / 2;
            } else {
               this.textX = this.marginX + 1 + 4;
            }

            this.iconX = this.marginX + boxWidth - 1 - 5 - iconWidth;
         }

         int textHeight = this.lineCount * lineHeight;
         if (textHeight > this.boxHeight - 8 - 2) {
            if (textHeight > 140) {
               this.boxHeight = 150;
            } else {
               this.boxHeight = textHeight + 8 + 2;
            }
         }
      }

   }

   /**
    * Same geometry as layoutMessage. Text is laid out if either part is not blank.
    */
   private synchronized void layoutTitledMessage(String boldMessage, String message) {
      this.boxHeight = minBoxHeight;
      this.message = boldMessage;
      if (boldMessage.trim().length() != 0 || message.trim().length() != 0) {
         int width = boxWidth - 2 - 8;
         if (this.icon != null) {
            width -= iconWidth + 10;
         }

         this.lines = MainController.wrapTwoParts(boldMessage, message, width, Theme.bodyFont);
         this.lineCount = this.lines.size();
         if (MainCanvas.isRtl()) {
            if (this.type == 7) {
               this.textX = this.marginX + (boxWidth - 5) / 2;
            } else {
               this.textX = this.marginX + boxWidth - 1 - 4;
            }

            this.iconX = this.marginX + 1 + 5;
         } else {
            if (this.type == 7) {
               this.textX = this.marginX + (boxWidth - 5) / 2;
            } else {
               this.textX = this.marginX + 1 + 4;
            }

            this.iconX = this.marginX + boxWidth - 1 - 5 - iconWidth;
         }

         int textHeight = this.lineCount * lineHeight;
         if (textHeight > this.boxHeight - 8 - 2) {
            if (textHeight > 140) {
               this.boxHeight = 150;
            } else {
               this.boxHeight = textHeight + 8 + 2;
            }
         }
      }

   }

   /**
    * Type 7, and any type not listed, gets no icon, which leaves the layouts a wider text area.
    */
   private synchronized void selectIcon() {
      switch(this.type) {
      case 1:
         this.icon = confirmIcon;
         break;
      case 2:
         this.icon = errorIcon;
         break;
      case 3:
         this.icon = infoIcon;
         break;
      case 4:
         this.icon = correctIcon;
         break;
      case 5:
         this.icon = hourglassFrames[0];
         break;
      case 6:
         this.icon = wrongIcon;
         break;
      default:
         this.icon = null;
      }

   }

   /**
    * Runs on each frame. The timeout check comes before drawing, so the frame on which the alert
    * expires still paints it once.
    */
   protected final synchronized void renderContent(Graphics g) {
      if (this.timeoutMs != 7 && System.currentTimeMillis() - this.shownAt > this.timeoutMs) {
         AppController2.setCanvas(this.listener);
      }

      int prevClipX = g.getClipX();
      int prevClipY = g.getClipY();
      int prevClipW = g.getClipWidth();
      int prevClipH = g.getClipHeight();
      // Clips to the box and fills it in a fixed outer color. It then fills a 1 px inset in
      // borderColor, so only a 1 px rim of the outer color shows.
      g.setClip(this.marginX, this.baseY - this.boxHeight, boxWidth, this.boxHeight);
      g.setColor(6316128);
      g.fillRoundRect(this.marginX, this.baseY - this.boxHeight, boxWidth, this.boxHeight, 5, 5);
      g.setColor(this.borderColor);
      g.fillRoundRect(this.marginX + 1, this.baseY - this.boxHeight + 1, boxWidth - 2, this.boxHeight - 2, 5, 5);
      // The text clip starts 5 px below the top and ends 5 px above the bottom, so lines beyond a
      // capped 150 px box are cut off.
      g.setClip(this.marginX, this.baseY - this.boxHeight + 4 + 1, boxWidth, this.boxHeight - 8 - 2);
      g.setColor(this.textColor);
      g.setFont(Theme.bodyFont);
      int textY = 0;

      for(int line = 0; line < this.lineCount; ++line) {
         String text = (String)this.lines.elementAt(line);
         if (this.type != 7) {
            g.drawString(text, this.textX, this.baseY - this.boxHeight + 4 + 1 + textY, textAnchor);
         } else {
            // Type 7 uses anchor 17 (TOP|HCENTER) around the box's horizontal middle.
            g.drawString(text, this.textX, this.baseY - this.boxHeight + 4 + 1 + textY, 17);
         }

         textY += lineHeight;
      }

      if (this.icon != null) {
         // The hourglass moves one frame per repaint, so its speed follows the repaint rate.
         if (this.type == 5) {
            ++this.frameIndex;
            if (this.frameIndex == 4) {
               this.frameIndex = 0;
            }

            this.icon = hourglassFrames[this.frameIndex];
         }

         // Anchor 6 (VCENTER|LEFT) centers the icon vertically in the box, with its left edge at
         // iconX.
         g.drawImage(this.icon, this.iconX, this.baseY - this.boxHeight + this.boxHeight / 2, 6);
      }

      // Restores the caller's clip before the menu panel paints.
      g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
      menuPanel.paint(g, true);
   }

   /**
    * The timeout restarts each time the alert is shown, so a reused instance gets its full time
    * again.
    */
   public final void onShow() {
      super.onShow();
      this.shownAt = System.currentTimeMillis();
   }

   /**
    * Only type 7 passes keys on to the listener; other types ignore them here.
    */
   public final void onKeyDown(int key) {
      if (this.type == 7 && this.listener != null) {
         this.listener.dispatchKeyDown(key);
      }

   }

   /**
    * Taps in the soft-key zones become the menu panel's key codes. The method always returns
    * false.
    */
   protected final boolean onPointerPressed(int x, int y) {
      super.onPointerPressed(x, y);
      if (MainCanvas.inRightSoftKeyZone(x, y)) {
         menuPanel.processKey(-7);
      } else if (MainCanvas.inMiddleSoftKeyZone(x, y)) {
         menuPanel.processKey(-5);
      } else if (MainCanvas.inLeftSoftKeyZone(x, y)) {
         menuPanel.processKey(-6);
      }
      return false;
   }

   public final void onEnter() {
      if (this.listener != null) {
         this.listener.onEnter();
      }

   }

   /**
    * Draws nothing; the alert is painted through renderContent.
    */
   public final void paint(Graphics g) {
   }
}
