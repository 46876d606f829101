/*
 * Draws the non-play screens (portrait choice, result summaries, ranking, game over, discards, the
 * mode title and the intro animation) through GameRenderer, picking one by the static
 * currentScreen that MJ sets. Each paint raises frameCounter, and on screens 11 and 13 the
 * thirtieth paint after a reset hands control to MJ, which moves to ranking screen 14. Digit
 * entry, password stages and messageTimer are static fields shared with GameCanvas, so a message
 * started there keeps counting here. A thread running RepaintTimer starts in the constructor,
 * hideNotify sends the user to MJ's menu, and keyPressed moves the portrait cursor.
 */
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas2 extends Canvas {
   private RepaintTimer ticker;
   private MIDlet midlet;
   private GameRenderer renderer;
   /**
    * Shared screen number that MJ writes; it starts at 18, the discards screen.
    */
   static int currentScreen = 18;
   /**
    * MJ resets it to 0 so that the 30-frame wait in paint starts over; screen 18 also passes it to
    * drawDiscards.
    */
   static int frameCounter = 0;
   private Thread thread;
   private boolean dimOverlay = false;

   public GameCanvas2(MIDlet midlet, GameRenderer renderer) {
      this.midlet = midlet;
      this.ticker = new RepaintTimer(this);
      this.thread = new Thread(this.ticker);
      this.thread.start();
      this.renderer = renderer;
      // Nokia UI call that sets light 0, the backlight, to full level 100.
      DeviceControl.setLights(0, 100);
   }

   public final void paint(Graphics g) {
      // The digit buffer is cleared once digitTimer passes 15, so on the 16th paint after a reset;
      // the && leaves digitTimer alone when no entry is in progress.
      if(GameCanvas.digitsJustStarted && ++GameCanvas.digitTimer > 15) {
         GameCanvas.enteredDigits = "";
         GameCanvas.digitsJustStarted = false;
         GameCanvas.digitTimer = 0;
      }

      ++frameCounter;
      switch(currentScreen) {
         case 3:
            this.renderer.drawPortraitChoice(g, GameCanvas.chosenPortrait, this.getHeight());
            // The overlay blacks out a fixed 128 by 128 area whatever the canvas size; hideNotify
            // is what sets it.
            if(this.dimOverlay) {
               g.setColor(0, 0, 0);
               g.fillRect(0, 0, 128, 128);
            }
            break;
         case 11:
            this.renderer.drawDrawnGame(g);
            // The dialog shows only while messageTimer is below 15, and each paint raises the
            // timer, so it lasts at most 15 frames.
            if(GameCanvas.passwordStage2 == 1 && GameCanvas.messageTimer < 15) {
               ++GameCanvas.messageTimer;
               this.renderer.drawDialog(g, GameCanvas.password2, 1);
            }

            // Ranking after 30 frames: showRankingAfterDraw resets frameCounter and leaves
            // screen 11, so this fires once per visit.
            if(frameCounter >= 30) {
               ((MJ)this.midlet).showRankingAfterDraw();
            }
            break;
         case 13:
            this.renderer.drawWinSummary(g);
            if(GameCanvas.passwordStage1 == 1 && GameCanvas.messageTimer < 15) {
               ++GameCanvas.messageTimer;
               this.renderer.drawDialog(g, GameCanvas.password1, 0);
            }

            // This is the same 30-frame hand-off as screen 11, but it leads to the ranking after a
            // win.
            if(frameCounter >= 30) {
               ((MJ)this.midlet).showRankingAfterWin();
            }
            break;
         case 12:
         case 16:
         case 17:
         case 19:
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
         case 27:
         // These screens draw nothing on this canvas.
         default:
            break;
         case 14:
            this.renderer.drawRanking(g);
            break;
         case 15:
            this.renderer.drawGameOver(g);
            break;
         case 18:
            this.renderer.drawDiscards(g, frameCounter);
            break;
         case 20:
            this.renderer.drawBorderedPanel(g, 0, this.getHeight(), true, 0);
            this.renderer.drawModeTitle(g);
            this.renderer.drawBottomBar(g);
            break;
         case 26:
            this.renderer.drawIntroAnimation(g);
            break;
      }

      // The overlays are drawn over the screen and share messageTimer with the dialogs above. The
      // first lasts until the timer passes 20 and the second until it passes 10, and only one of
      // them is drawn per frame.
      if(GameCanvas.showPassword1Message) {
         ++GameCanvas.messageTimer;
         this.renderer.drawCheatScreen(g, GameCanvas.messageTimer);
         if(GameCanvas.messageTimer > 20) {
            GameCanvas.showPassword1Message = false;
         }
      } else if(GameCanvas.showPassword2Message) {
         ++GameCanvas.messageTimer;
         this.renderer.drawSelectScreen(g, GameCanvas.messageTimer);
         if(GameCanvas.messageTimer > 10) {
            GameCanvas.showPassword2Message = false;
         }
      }

   }

   /**
    * Leaving screens 11, 13 or 14 pauses the game. With hideCount 0, the menu's resume returns
    * the canvas to the screen stored here. The dim overlay is drawn only on screen 3.
    */
   public final void hideNotify() {
      switch(currentScreen) {
         case 11:
         case 13:
         case 14:
            GameCanvas.wasPaused = true;
            GameCanvas.savedState = currentScreen;
            GameCanvas.hideCount = 0;
            this.dimOverlay = true;
            ((MJ)this.midlet).showMenu();
         // On any other screen nothing is paused and the canvas is left as it is.
         default:
      }
   }

   public final void showNotify() {
   }

   /**
    * On screen 3 right or 6 steps chosenPortrait up with 7 wrapping to 0, and left or 4 steps it
    * down with 0 wrapping to 7. Up, down, 2 or 8 jump 4 between 0–3 and 4–7, so 2 becomes 6. Other
    * keys reach digit entry only during a password stage.
    */
   public final void keyPressed(int keyCode) {
      // Both the raw key code and its game action are tested below, so numeric keys and direction
      // keys both work.
      int action = this.getGameAction(keyCode);
      switch(currentScreen) {
         case 3:
            if(keyCode != Canvas.KEY_NUM6 && action != Canvas.RIGHT) {
               if(keyCode != Canvas.KEY_NUM4 && action != Canvas.LEFT) {
                  if(keyCode != Canvas.KEY_NUM2 && action != Canvas.UP) {
                     if(keyCode != Canvas.KEY_NUM8 && action != Canvas.DOWN) {
                        if(GameCanvas.passwordStage1 == 1 || GameCanvas.passwordStage2 == 1) {
                           GameCanvas.handleDigitKey(keyCode);
                        }
                     } else if(GameCanvas.chosenPortrait < 4) {
                        GameCanvas.chosenPortrait += 4;
                     } else {
                        GameCanvas.chosenPortrait -= 4;
                     }
                  } else if(GameCanvas.chosenPortrait < 4) {
                     GameCanvas.chosenPortrait += 4;
                  } else {
                     GameCanvas.chosenPortrait -= 4;
                  }
               } else if(--GameCanvas.chosenPortrait < 0) {
                  GameCanvas.chosenPortrait = 7;
               }
            } else if(++GameCanvas.chosenPortrait > 7) {
               GameCanvas.chosenPortrait = 0;
            }
            break;
         default:
            if(GameCanvas.passwordStage1 == 1 || GameCanvas.passwordStage2 == 1) {
               GameCanvas.handleDigitKey(keyCode);
            }
      }
      // Every key press repaints, even one that changed nothing.
      this.repaint();
   }
}
