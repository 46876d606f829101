/*
 * Runs the memory game's board screen. setupBoard builds and lays out a grid of GameIcon cards,
 * and keys and touches move a wrapping cursor over it. Card picks, menu items and alert OK presses
 * go to the MemoryGame core, whose state decides what paint draws and which input counts. The
 * error, confirm and status alerts report back through onCommand, which tells them apart by group
 * and item. setupBoard has to run before paint or any input, since it creates iconGroup.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends ModelScreen implements ItemChosenListener {
   /**
    * Static, so shared by every GameScreen; -1 means no card is held, and resetSelection turns a
    * held card back to state 0 and clears the index.
    */
   public static int saveCardIndex;
   public static int saveCardIndex2;
   private static Image bar;
   private AlertView errorAlert;
   public AlertView status;
   public String info;
   public ItemGroup menu;
   private ItemGroup errorMenu;
   MemoryGame core;
   public OptionItem start;
   private OptionItem select;
   private OptionItem menuItem;
   private OptionItem ok;
   public OptionItem back;
   public GameIcon[] iconGroup;
   public int numIcons;
   public int index;
   private int cols;
   private int rows;
   private short keyPtr;
   public IndicatorLight indicator;
   private Screen session;
   public AlertView confirm;
   private ItemGroup confirmMenu;
   private ItemGroup gameMenu;
   /**
    * The two cards passed to pickIcons; in state 2 paint draws only these.
    */
   private int iconA;
   private int iconB;
   private int[] escSequence;
   /**
    * Stays true until the whole sequence has been matched, after which it is no longer checked.
    */
   private boolean keyEsc;
   private boolean showNumbers;
   private Image oneImage;
   private Image twoImage;
   private Image threeImage;
   /**
    * Set by a left soft-key touch and cleared by a right one; while set, card touches are taken
    * even during the single-player countdown.
    */
   private boolean checkPress2;

   public GameScreen(MemoryGame core) {
      this.core = core;
      this.session = Screen.getInstance();
      this.errorAlert = new AlertView();
      this.errorMenu = new ItemGroup();
      // The same OK item sits in both errorMenu and confirmMenu; onCommand tells the two apart by
      // group.
      this.ok = new OptionItem(StringTable.get(64));
      this.errorMenu.clearItems();
      this.errorMenu.addItem(this.ok);
      this.errorMenu.listener = this;
      this.errorAlert.setModel(this.errorMenu);
      // With no timeout the error alert stays until OK is pressed.
      this.errorAlert.disableTimeout();
      this.start = new OptionItem(StringTable.get(27));
      this.back = new OptionItem(StringTable.get(138));
      this.menuItem = new OptionItem(StringTable.get(44));
      this.select = new OptionItem(StringTable.get(34));
      this.menu = new ItemGroup();
      this.confirm = new AlertView();
      this.confirmMenu = new ItemGroup();
      this.confirmMenu.listener = this;
      this.confirmMenu.clearItems();
      this.confirmMenu.addItem(this.ok);
      this.confirm.setModel(this.confirmMenu);
      this.menu.setFocusedItem(this.back);
      this.menu.listener = this;
      this.setModel(this.menu);
      this.status = new AlertView();
      this.gameMenu = new ItemGroup();
      this.gameMenu.listener = this;
      this.gameMenu.reset();
      this.gameMenu.addItem(this.start);
      this.gameMenu.setFocusedItem(this.back);
      this.status.disableTimeout();
      this.status.setType((byte)7);
      this.status.setModel(this.gameMenu);
      saveCardIndex = -1;
      saveCardIndex2 = -1;
      this.info = StringTable.get(126);
      this.indicator = new IndicatorLight();

      try {
         this.oneImage = Image.createImage("/images/one.png");
         this.twoImage = Image.createImage("/images/two.png");
         this.threeImage = Image.createImage("/images/three.png");
         bar = Image.createImage("/images/progress_bar.png");
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public final void resetSelection() {
      if (saveCardIndex != -1) {
         this.iconGroup[saveCardIndex].state = 0;
         saveCardIndex = -1;
      }

      if (saveCardIndex2 != -1) {
         this.iconGroup[saveCardIndex2].state = 0;
         saveCardIndex2 = -1;
      }

   }

   public final void showGame() {
      this.setModel(this.gameMenu);
   }

   public final void setMessage(String message) {
      this.errorAlert.setMessage(message);
      this.errorAlert.disableTimeout();
      AppController2.setCanvas(this.errorAlert);
   }

   public final void onEnter() {
      this.core.onAction();
   }

   /**
    * cols and rows must each be at least 2, because the spare space is divided by cols - 1 and
    * rows - 1.
    */
   public final void setupBoard(int cols, int rows, int margin) {
      this.cols = cols;
      this.rows = rows;
      this.numIcons = this.cols * this.rows;
      this.showNumbers = false;
      // key sequence * # 2 0 0 5 shows the card numbers
      this.escSequence = new int[6];
      this.escSequence[0] = 42;
      this.escSequence[1] = 35;
      this.escSequence[2] = 50;
      this.escSequence[3] = 48;
      this.escSequence[4] = 48;
      this.escSequence[5] = 53;
      this.keyPtr = 0;
      this.keyEsc = true;
      // Spare width inside the 200-pixel board after the 30-pixel icons, a 2-pixel border on each
      // side and the margins; for example cols 4 and margin 5 give 200 - 120 - 4 - 10 = 66, which
      // makes a 22-pixel gap.
      int gapX = 200 - 30 * this.cols - 4 - margin * 2;
      int spaceY = Theme.panelHeight - 30 * this.rows - 4 - margin * 2;
      gapX /= this.cols - 1;
      int gapY = spaceY / (this.rows - 1);
      this.iconGroup = new GameIcon[this.numIcons];
      int row = 0;
      int col = 0;
      this.index = 0;

      for(int i = 0; i < this.iconGroup.length; ++i) {
         // x is the icon center: board left 22, border 2 and half the 30-pixel icon 15, plus the
         // margin and one icon and gap per column; with margin 5 and gap 22, column 0 is at 44 and
         // column 1 at 96.
         this.iconGroup[i] = new GameIcon(this, 22 + 30 * col + margin + 2 + 15 + col * gapX, 40 + 30 * row + margin + 2 + 15 + row * gapY);
         // Row-major fill, so icon i sits at column i % cols and row i / cols, matching the cursor
         // arithmetic in onKeyDown.
         if (++col == this.cols) {
            col = 0;
            ++row;
         }
      }

      this.indicator.showGrey();
      this.menu.reset();
      this.menu.addItem(this.start);
      this.menu.setFocusedItem(this.back);
      this.core.finished = false;
   }

   public final void paint(Graphics graphics) {
      Theme.drawDefaultWindow(graphics);
      if (this.core.state == 1 || this.core.state == 0 || this.core.state == 5) {
         graphics.setColor(Theme.fontColor);
         graphics.setFont(MainCanvas.smallBoldFont);
         int x;
         if (!this.session.editor.multiplayer) {
            // Right-to-left layouts move each box to the left edge of the screen.
            x = MainCanvas.isRtl() ? 22 : 157;
            graphics.setClip(x, 20, 65, 15);
            Theme.drawWindow(graphics, x, 20, 65, 15);
            x = MainCanvas.isRtl() ? 63 : 197;
            graphics.drawString(this.core.getTimeText(), x, 36, 33);
         } else {
            // Multiplayer adds a title box under the board, shows the remaining time instead of
            // the elapsed time, and draws a progress bar.
            x = MainCanvas.isRtl() ? 22 : 132;
            int y = 40 + Theme.panelHeight + 5;
            graphics.setClip(x, y, 90, 15);
            Theme.drawWindow(graphics, x, y, 90, 15);
            x = MainCanvas.isRtl() ? 67 : 177;
            graphics.drawString(this.core.currentTitle, x, 40 + Theme.panelHeight + 21, 33);
            x = MainCanvas.isRtl() ? 22 : 157;
            graphics.setClip(x, 20, 65, 15);
            Theme.drawWindow(graphics, x, 20, 65, 15);
            x = MainCanvas.isRtl() ? 63 : 197;
            graphics.drawString(this.core.getRemainingTime(), x, 36, 33);
            graphics.setClip(19, (AppController2.hasPointerScreen() ? 248 : 258) - bar.getHeight() / 2, bar.getWidth(), bar.getHeight());
            graphics.drawImage(bar, 19, (AppController2.hasPointerScreen() ? 248 : 258) - bar.getHeight() / 2, 20);
            graphics.setColor(Theme.progressColor);
            // The fill is getScore() pixels wide, starting 5 pixels into the bar image and 3
            // pixels lower.
            graphics.fillRect(24, (AppController2.hasPointerScreen() ? 251 : 261) - bar.getHeight() / 2, this.core.getScore(), 4);
         }

         // Drawn last in the header, so it sits over the time box it overlaps.
         graphics.setClip(MainCanvas.isRtl() ? 24 : 159, 21, this.indicator.currentImage.getWidth(), this.indicator.currentImage.getHeight());
         graphics.drawImage(this.indicator.currentImage, MainCanvas.isRtl() ? 24 : 159, 21, 20);
      }

      graphics.setClip(22, 40, 200, Theme.panelHeight);
      int i;
      switch(this.core.state) {
      case 0:
         for(i = 0; i < this.iconGroup.length; ++i) {
            // Cards whose pair value is -1 are not drawn in states 0 and 5.
            if (this.core.cardPairs[i][0] != -1) {
               this.iconGroup[i].paint(graphics);
            }

            graphics.setColor(0, 0, 0);
            // Numbers are drawn top-centered at the icon center, only after the key sequence has
            // been entered.
            if (this.showNumbers && this.core.cardPairs[i][0] != -1) {
               graphics.drawString(Integer.toString(this.core.cardPairs[i][0]), this.iconGroup[i].positionX, this.iconGroup[i].positionY, 17);
            }
         }
         break;
      case 1:
         for(i = 0; i < this.iconGroup.length; ++i) {
            // In state 1 such cards are set to state 2, which GameIcon draws without a card image,
            // so only a selection frame can show.
            if (this.core.cardPairs[i][0] == -1) {
               this.iconGroup[i].state = 2;
            }

            this.iconGroup[i].paint(graphics);
            graphics.setColor(0, 0, 0);
            if (this.showNumbers && this.core.cardPairs[i][0] != -1) {
               graphics.drawString(Integer.toString(this.core.cardPairs[i][0]), this.iconGroup[i].positionX, this.iconGroup[i].positionY, 17);
            }
         }
         break;
      case 2:
         this.iconGroup[this.iconA].paint(graphics);
         this.iconGroup[this.iconB].paint(graphics);
         break;
      case 5:
         for(i = 0; i < this.iconGroup.length; ++i) {
            if (this.core.cardPairs[i][0] != -1) {
               this.iconGroup[i].paint(graphics);
            }

            graphics.setColor(0, 0, 0);
            if (this.showNumbers && this.core.cardPairs[i][0] != -1) {
               graphics.drawString(Integer.toString(this.core.cardPairs[i][0]), this.iconGroup[i].positionX, this.iconGroup[i].positionY, 17);
            }
         }
         break;
      default:
         break;
      }

      // The single-player countdown image comes from getElapsed: 2 and 3 show their own images,
      // and every other value, 0 and below included, shows the one image. It is still clipped to
      // the board.
      if (this.core.state == 0 && !this.session.editor.multiplayer) {
         switch(this.core.getElapsed()) {
         case 2:
            graphics.drawImage(this.twoImage, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 - 20, 3);
            return;
         case 3:
            graphics.drawImage(this.threeImage, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 - 20, 3);
            return;
         default:
            graphics.drawImage(this.oneImage, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 - 20, 3);
         }
      }

   }

   /**
    * Returns true only when a touch lands on a card; soft-key touches and misses return false.
    */
   protected final boolean onPointerPressed(int x, int y) {
      super.onPointerPressed(x, y);
      // Until the game is finished the left soft key is handled with the board below.
      if (MainCanvas.inLeftSoftKeyZone(x, y) && this.core.isFinished()) {
         this.onCommand(this.menuPanel.getModel().getSelectedItem(), this.menuPanel.getModel());
      }

      if (!this.core.isFinished()) {
         // Card touches count at once in multiplayer, in single play once getElapsed is 0 or less,
         // or after a left soft-key touch has set checkPress2.
         if ((this.core.getElapsed() <= 0 && !this.session.editor.multiplayer) || this.session.editor.multiplayer || this.checkPress2) {
            for(int i = 0; i < this.iconGroup.length; ++i) {
               // The hit box reaches 21 pixels from the icon center each way, bounds excluded;
               // with center 44, x from 24 to 64 hits.
               if (x > this.iconGroup[i].positionX - 13 - 8 && x < this.iconGroup[i].positionX + 13 + 8 && y > this.iconGroup[i].positionY - 13 - 8 && y < this.iconGroup[i].positionY + 13 + 8) {
                  // walk the cursor to the touched icon with key moves
                  int steps = 0;
                  // The cursor is moved by replaying key events, so the selection flags and
                  // indicator update exactly as they would for key presses. A step to the right
                  // wraps within the row, so after rows steps it also moves down one row. This
                  // reaches the target only when rows is at least cols; otherwise the loop can
                  // cycle past the touched icon. In state 0 keys do not move the cursor, so it stays.
                  while(i != this.index && this.core.state != 0 && steps < this.rows) {
                     this.onKeyDown(-4);
                     ++steps;
                     if (steps == this.rows) {
                        this.onKeyDown(-2);
                        steps = 0;
                     }
                  }

                  // After the cursor moves, the menu's selectedItem is run through onCommand for
                  // the touched card.
                  this.onCommand(this.menuPanel.getModel().selectedItem, this.menuPanel.getModel());
                  return true;
               }
            }
         }

         // The right soft key runs the focused item and turns off touch picking; the left one runs
         // the selected item and turns it on.
         if (MainCanvas.inRightSoftKeyZone(x, y)) {
            this.checkPress2 = false;
            this.onCommand(this.menuPanel.getModel().focusedItem, this.menuPanel.getModel());
         } else if (MainCanvas.inLeftSoftKeyZone(x, y)) {
            this.checkPress2 = true;
            this.onCommand(this.menuPanel.getModel().getSelectedItem(), this.menuPanel.getModel());
         }
      } else if (MainCanvas.inMiddleSoftKeyZone(x, y)) {
         this.onCommand(this.menuPanel.getModel().selectedItem, this.menuPanel.getModel());
      }

      return false;
   }

   /**
    * Keys are ignored in states 2 and 3; in state 0 only the multiplayer 7 key is taken.
    */
   public final void onKeyDown(int key) {
      if (this.core.state != 2 && this.core.state != 3) {
         if (this.core.state == 0) {
            // The calls run in this fixed order: adjust the clock, advance the round, restore the
            // saved offset, reset the clock and clear the elapsed count.
            if (this.core.editor.multiplayer && key == 55) {
               this.core.adjustClock(true);
               this.core.advanceRound();
               this.core.restoreOffset();
               this.core.resetClock();
               this.core.clearElapsed();
            }

            return;
         }

         // Keys outside the sequence leave the progress alone. A wrong one restarts from the first
         // key without being retried, so * * # fails: the second * is checked against # and
         // resets. Since 2 and 5 also move up and pick a card, entering the sequence does both.
         if (this.keyEsc && (key == 42 || key == 35 || key == 50 || key == 48 || key == 53)) {
            if (this.escSequence[this.keyPtr] == key) {
               ++this.keyPtr;
            } else {
               this.keyPtr = 0;
               this.showNumbers = false;
            }

            // Once matched, showNumbers stays on and checking stops, until setupBoard clears both.
            if (this.keyPtr == 6) {
               this.keyEsc = false;
               this.showNumbers = true;
            }
         }

         int previous = this.index;
         boolean moved = false;
         switch(key) {
         case -4:
         case 54:
            // Right wraps within its row: with cols 4, index 7 (row 1, column 3) goes to 4.
            if (this.index % this.cols < this.cols - 1) {
               moved = true;
               ++this.index;
            } else {
               moved = true;
               this.index -= this.cols - 1;
            }

            this.indicator.showGrey();
            break;
         case -3:
         case 52:
            // For any non-negative index one branch always applies, so moved is set on every left
            // press; column 0 wraps to the row's last column.
            if (this.index % this.cols > 0) {
               moved = true;
               --this.index;
            } else if (this.index % this.cols == 0) {
               moved = true;
               this.index += this.cols - 1;
            }

            this.indicator.showGrey();
            break;
         case -2:
         case 56:
            // Down from the last row wraps to the top of the same column: with cols 4 and rows 3,
            // index 9 goes to 9 - 8 = 1.
            if (this.index / this.cols < this.rows - 1) {
               moved = true;
               this.index += this.cols;
            } else if (this.index / this.cols == this.rows - 1) {
               moved = true;
               this.index -= this.cols * (this.rows - 1);
            }

            this.indicator.showGrey();
            break;
         case -1:
         case 50:
            if (this.index / this.cols > 0) {
               moved = true;
               this.index -= this.cols;
            } else if (this.index / this.cols == 0) {
               moved = true;
               this.index += this.cols * (this.rows - 1);
            }

            this.indicator.showGrey();
            break;
         case 53:
            // 5 picks the card under the cursor unless the game is finished.
            if (this.core.finished) {
               return;
            }

            this.core.onCardClick(this.index);
            break;
         case 55:
            // 7 acts only in multiplayer. With rounds left, the offset is restored and the clock
            // reset after abandon; on the last round the clock stays paused after abandon.
            if (this.core.editor.multiplayer) {
               if (this.core.hasMoreRounds()) {
                  this.core.pauseClock();
                  // The time played so far is kept, so with the rest added the turn counts in full.
                  this.core.saveOffset();
                  this.core.adjustClock(false);
                  this.core.abandon();
                  this.core.restoreOffset();
                  this.core.resetClock();
                  this.core.clearElapsed();
                  break;
               }

               this.core.pauseClock();
               this.core.saveOffset();
               this.core.abandon();
            }
            break;
         default:
            break;
         }

         if (moved) {
            this.iconGroup[previous].selected = false;
            this.iconGroup[this.index].selected = true;
         }
      }
   }

   public final void onCommand(OptionItem item, ItemGroup group) {
      if (group == this.confirmMenu) {
         // The confirm group offers only OK. In states 4 and 6 it goes back, in stage 0 it ends
         // the round, and otherwise it stops the game and shows this screen again.
         if (this.core.state == 4 || this.core.state == 6) {
            this.core.onBack();
            return;
         }

         if (this.core.getStage() == 0) {
            this.core.endRound();
            return;
         }

         this.core.markStopped();
         AppController2.setCanvas(this);
      } else {
         if (this.core.state == 0) {
            // In state 0, back resumes, and start suspends and shows this screen; both then reach
            // the item != ok return below.
            if (item == this.back) {
               this.core.resumeGame();
            } else if (item == this.start) {
               this.core.suspendGame();
               AppController2.setCanvas(this);
            }
         }

         if (item == this.select) {
            if (!this.core.finished && !this.core.paused) {
               this.core.onCardClick(this.index);
            }

            return;
         }

         if (item == this.menuItem) {
            this.core.onRestart();
            return;
         }

         // Any other item ends handling here, so only OK falls through to the state checks and
         // the final onBack.
         if (item != this.ok) {
            return;
         }

         if (this.core.state == 4 || this.core.state == 6) {
            this.core.onBack();
            return;
         }

         if (this.core.getStage() == 0) {
            this.core.endRound();
            return;
         }
      }

      // Reached by the confirm OK after markStopped and setCanvas, and by an OK from another group
      // when neither the state check nor the stage check returned.
      this.core.onBack();
   }

   /**
    * Both chosen icons are reset to face-down, unselected drawing before the screen changes to its
    * OK-only menu.
    */
   public final void pickIcons(int iconA, int iconB) {
      this.iconA = iconA;
      this.iconB = iconB;
      this.iconGroup[this.iconA].state = 0;
      this.iconGroup[this.iconB].state = 0;
      this.iconGroup[this.iconA].selected = false;
      this.iconGroup[this.iconB].selected = false;
      this.onHide();
      this.setTitle(StringTable.get(84));
      this.menu.clearItems();
      this.menu.addItem(this.ok);
      this.menu.clearFocus();
      // Set here and cleared by resumeGame.
      this.focused = true;
   }

   public final void resumeGame() {
      // Restores the cursor frame on the current index, which pickIcons cleared, and swaps OK back
      // for select with menuItem focused.
      this.iconGroup[this.index].selected = true;
      this.menu.clearItems();
      this.menu.addItem(this.select);
      this.menu.setFocusedItem(this.menuItem);
      this.core.finished = false;
      this.focused = false;
   }

   public final void setStatus(String title, String message) {
      this.status.setTitleAndMessage(title, message);
   }
}
