/*
 * Runs the application. startApp builds the play canvas (GameCanvas), the results canvas
 * (GameCanvas2), the commands and the key names once; menu choices, soft keys and the timed
 * hand-offs from GameCanvas2.paint then arrive in commandAction or the show methods. These set a
 * screen number and call Display.setCurrent. The static currentScreen records which canvas is
 * showing, and destroyApp reads it together with that canvas's own state number to decide whether
 * a resumable game is saved. The menu's contents depend on wasPaused: a paused game gets a resume
 * entry at index 0, which shifts the other choices down by one.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * Both screens are shared with the game classes; pendingState, savedState and hasSavedState record
 * which canvas screen the menu should return to and which result screen a retry shows again.
 */
public class MJ extends MIDlet implements CommandListener {
   private Display display;
   private Command backCommand;
   private Command continueCommand;
   private Command resumeCommand;
   private Command exitCommand;
   private Command closeCommand;
   private GameCanvas gameScreen;
   private Form controlsForm;
   private GameCanvas2 gameCanvas;
   private List menuList;
   /**
    * Records which result screen led to the ranking: 11 after a draw, 13 after a win. The
    * showRanking methods set it, and play and retry on screen 14 read it.
    */
   private int pendingState = 0;
   private Command selectListCommand;

   private Command playCommand;
   private Command retryCommand;
   private Form highScoreForm;
   private String moreGamesUrl;
   private boolean moreGamesEnabled;

   /**
    * This and hasSavedState are set together when resume is pressed on canvas screens 26, 3, 18 or
    * 20. hasSavedState 1 makes the menu's resume choice return to savedState, after which it goes
    * back to 0.
    */
   private int savedState = 0;
   private int hasSavedState = 0;
   private String keyNames[] = new String[4];
   /**
    * It is 1 while the play canvas is current and 0 while GameCanvas2 is, and only showGameScreen
    * and showGameCanvas set it. destroyApp picks its table of states by this value.
    */
   static int currentScreen = 0;
   /**
    * It is set when the user resumes or starts a game from the menu; once set, destroyApp stops
    * restoring the earlier resume flag for play states 2 and 28.
    */
   private boolean skipSave = false;

   public void startApp() {
      // startApp runs again when the app resumes from a pause; the game and its screens are made
      // only once, so the game goes on where it was.
      if(this.gameScreen != null) {
         return;
      }
      this.display = Display.getDisplay(this);
      this.gameScreen = new GameCanvas(this);
      this.gameCanvas = new GameCanvas2(this, this.gameScreen.renderer);
      this.selectListCommand = new Command(Texts.get(1), Command.ITEM, 1);
      this.exitCommand = new Command(Texts.get(8), Command.EXIT, 1);
      // Play and continue share one label, and back, retry, resume and close share another. They
      // are separate objects, so commandAction tells them apart by identity, not by label.
      String label = Texts.get(2);
      this.playCommand = new Command(label, Command.SCREEN, 1);
      this.continueCommand = new Command(label, Command.SCREEN, 1);
      label = Texts.get(11);
      this.backCommand = new Command(label, Command.BACK, 1);
      this.retryCommand = new Command(label, Command.BACK, 1);
      this.resumeCommand = new Command(label, Command.BACK, 1);
      this.closeCommand = new Command(label, Command.BACK, 1);

      // Key names are stored as left, right, fire, down at indices 0 to 3, the order in which they
      // go to Texts.format(40, ...).
      this.keyNames[1] = this.gameScreen.getKeyName(this.gameScreen.getKeyCode(GameCanvas.RIGHT));
      this.keyNames[0] = this.gameScreen.getKeyName(this.gameScreen.getKeyCode(GameCanvas.LEFT));
      this.keyNames[2] = this.gameScreen.getKeyName(this.gameScreen.getKeyCode(GameCanvas.FIRE));
      this.keyNames[3] = this.gameScreen.getKeyName(this.gameScreen.getKeyCode(GameCanvas.DOWN));
      // Calling equalsIgnoreCase on the literal gives false for a missing property, so the link
      // stays off unless more_games_status is "on" in any case.
      this.moreGamesEnabled = "on".equalsIgnoreCase(this.getAppProperty("more_games_status"));
      this.moreGamesUrl = this.getAppProperty("more_games_url");
      // Only GameCanvas2 gets this listener here; the menu and the forms set theirs as they are
      // built.
      this.gameCanvas.setCommandListener(this);
      this.showGameScreen();
   }

   private void showHighScores() {
      // A new Form is built on every visit from the first five entries of rankNames and
      // rankScores. Each name must split into at least three parts for fillDatePattern.
      this.highScoreForm = new Form(Texts.get(6));
      this.highScoreForm.addCommand(this.backCommand);
      this.highScoreForm.setCommandListener(this);

      for(int i = 0; i < 5; ++i) {
         String[] parts = this.gameScreen.splitColons(this.gameScreen.rankNames[i]);
         this.highScoreForm.append((new StringBuffer())
                 .append(this.gameScreen.fillDatePattern(parts[0], parts[1], parts[2]))
                 .append(":\n").toString());
         this.highScoreForm.append((new StringBuffer())
                 .append(this.gameScreen.rankScores[i])
                 .append("\n").toString());
      }

      this.display.setCurrent(this.highScoreForm);
   }

   /**
    * MIDP ignores the removal of a command that is not on the Displayable, so this clears all four
    * whatever the canvas is showing.
    */
   final void removeGameCommands() {
      this.gameCanvas.removeCommand(this.resumeCommand);
      this.gameCanvas.removeCommand(this.continueCommand);
      this.gameCanvas.removeCommand(this.playCommand);
      this.gameCanvas.removeCommand(this.retryCommand);
   }

   private void addContinueCommands() {
      this.gameCanvas.addCommand(this.playCommand);
      this.gameCanvas.addCommand(this.resumeCommand);
   }

   final void addPlayCommand() {
      this.gameCanvas.addCommand(this.playCommand);
   }

   final void addResumeCommands() {
      this.gameCanvas.addCommand(this.continueCommand);
      this.gameCanvas.addCommand(this.resumeCommand);
   }

   final void removeRetryCommand() {
      this.gameCanvas.removeCommand(this.retryCommand);
   }

   private void showControlsForm() {
      this.controlsForm = new Form(Texts.get(4));
      // Text entry 40 is filled from keyNames, whose order startApp fixes.
      this.controlsForm.append(Texts.format(40, this.keyNames));
      this.controlsForm.addCommand(this.backCommand);
      this.controlsForm.setCommandListener(this);
      this.display.setCurrent(this.controlsForm);
   }

   /**
    * The list is rebuilt on every call, and commandAction's indexes assume this order. When
    * paused, index 0 is resume and the others move down one; the more-games entry, when added,
    * comes last at index 4 or 3.
    */
   public final void showMenu() {
      if(this.gameScreen.wasPaused) {
         this.menuList = new List(Texts.get(26), List.IMPLICIT,
                 new String[]{Texts.get(10), Texts.get(3),
                         Texts.get(7), Texts.get(5)}, null);
      } else {
         this.menuList = new List(Texts.get(26), List.IMPLICIT,
                 new String[]{Texts.get(3), Texts.get(7), Texts.get(5)}, null);
      }

      if(this.moreGamesEnabled && this.moreGamesUrl != null) {
         this.menuList.append(Texts.get(0), null);
      }

      this.menuList.setSelectCommand(this.selectListCommand);
      this.menuList.addCommand(this.exitCommand);
      this.menuList.setCommandListener(this);
      this.display.setCurrent(this.menuList);
   }

   public void commandAction(Command command, Displayable displayable) {
      // Each block below compares a different command object, so at most one of the command blocks
      // acts.
      if(command == this.backCommand) {
         this.display.setCurrent(this.menuList);
      }

      if(command == this.resumeCommand) {
         // Remember which canvas screen to return to from the menu
         rememberScreen: {
            // Only these four canvas screens are remembered. On any other screen, or from another
            // Displayable, savedState and hasSavedState keep their previous values.
            if(displayable == this.gameCanvas && this.gameCanvas.currentScreen == 26) {
               this.gameScreen.savedState = 26;
               this.savedState = 26;
               this.hasSavedState = 1;
               break rememberScreen;
            }

            if(displayable == this.gameCanvas && this.gameCanvas.currentScreen == 3) {
               this.gameScreen.savedState = 3;
               this.savedState = 3;
               this.hasSavedState = 1;
               break rememberScreen;
            }

            if(displayable == this.gameCanvas && this.gameCanvas.currentScreen == 18) {
               this.gameScreen.savedState = 18;
               this.savedState = 18;
               this.hasSavedState = 1;
               break rememberScreen;
            }

            if(displayable == this.gameCanvas && this.gameCanvas.currentScreen == 20) {
               this.gameScreen.savedState = 20;
               this.savedState = 20;
               this.hasSavedState = 1;
               break rememberScreen;
            }
         }

         // wasPaused makes showMenu add the resume entry at index 0.
         this.gameScreen.wasPaused = true;
         this.showMenu();
         this.display.setCurrent(this.menuList);
      }

      if(command == this.playCommand) {
         // currentScreen here is GameCanvas2's static field, the one paint reads. Play moves
         // forward by screen: intro 26 goes to portrait choice 3, and 3 deals and shows the round.
         // Screens 11 and 13 skip the 30-frame wait and go to the ranking, 14 deals again or shows
         // 15, and 15 returns to an unpaused menu. Except on 15, nothing happens while a password
         // message shows.
         if(this.gameCanvas.currentScreen == 26) {
            if(!this.gameScreen.showPassword1Message && !this.gameScreen.showPassword2Message) {
               this.gameCanvas.currentScreen = 3;
            }
         } else if(this.gameCanvas.currentScreen == 3) {
            if(!this.gameScreen.showPassword1Message && !this.gameScreen.showPassword2Message) {
               this.gameScreen.dealHands();
               this.gameScreen.showRoundScreen();
            }
         } else if(this.gameCanvas.currentScreen == 11) {
            if(!this.gameScreen.showPassword1Message && !this.gameScreen.showPassword2Message) {
               this.showRankingAfterDraw();
            }
         } else if(this.gameCanvas.currentScreen == 13) {
            if(!this.gameScreen.showPassword1Message && !this.gameScreen.showPassword2Message) {
               this.showRankingAfterWin();
            }
         } else if(this.gameCanvas.currentScreen == 14) {
            if(!this.gameScreen.showPassword1Message && !this.gameScreen.showPassword2Message) {
               // After a draw (pendingState 11) play always deals a new round. Otherwise a new
               // round is dealt only while roundEnded is 0; when it is not 0, the progress screen
               // 15 is shown from the top.
               if(this.pendingState == 11) {
                  this.gameScreen.showRoundScreen();
                  this.gameScreen.nextHand();
                  this.gameScreen.shuffleAndDeal();
               } else if(this.gameScreen.roundEnded == 0) {
                  this.gameScreen.showRoundScreen();
                  this.gameScreen.nextHand();
                  this.gameScreen.shuffleAndDeal();
               } else {
                  GameRenderer.scrollOffset = 0;
                  this.gameCanvas.currentScreen = 15;
                  // The retry command belongs to the ranking screen, so it is taken off before
                  // screen 15 shows.
                  this.removeRetryCommand();
                  this.showGameCanvas();
               }
            }
         } else if(this.gameCanvas.currentScreen == 15) {
            this.gameScreen.wasPaused = false;
            this.showMenu();
            this.display.setCurrent(this.menuList);
         }
      }

      if(command == this.retryCommand && !this.gameScreen.showPassword1Message &&
              !this.gameScreen.showPassword2Message) {
         // Resetting frameCounter restarts the 30-frame countdown in GameCanvas2.paint, which
         // calls showRankingAfterDraw or showRankingAfterWin again.
         if(this.pendingState == 11) {
            this.gameCanvas.currentScreen = 11;
            this.gameCanvas.frameCounter = 0;
         } else if(this.pendingState == 13) {
            this.gameCanvas.currentScreen = 13;
            this.gameCanvas.frameCounter = 0;
         }

         this.gameCanvas.removeCommand(this.retryCommand);
         this.showGameCanvas();
      }

      if(command == this.exitCommand) {
         this.destroyApp(true);
      } else if(command == this.selectListCommand) {
         // Menu indexes follow showMenu. When paused: 0 resume, 1 new game, 2 high scores, 3
         // controls, 4 more games. When not paused, the order is the same without resume.
         if(this.gameScreen.wasPaused) {
            if(this.menuList.getSelectedIndex() == 0) {
               // Resume tries three sources in turn. A resumable game (resumeAvailable 1) restarts
               // the play canvas at state 24. Next, with no savedState from the resume command:
               // hideCount 1 returns the play canvas to gameScreen.savedState, and otherwise
               // GameCanvas2 shows that screen, as after hideNotify on screen 13, which stores 13
               // with hideCount 0. Last, GameCanvas2 shows this class's savedState.
               this.skipSave = true;
               if(this.gameScreen.resumeAvailable == 1) {
                  this.gameScreen.nextState = 24;
                  this.gameScreen.currentState = 24;
                  this.showGameScreen();
               } else if(this.hasSavedState == 0) {
                  if(this.gameScreen.hideCount == 1) {
                     this.gameScreen.nextState = this.gameScreen.savedState;
                     this.gameScreen.currentState = this.gameScreen.savedState;
                     this.showGameScreen();
                  } else {
                     this.gameCanvas.currentScreen = this.gameScreen.savedState;

                     this.showGameCanvas();
                  }
               } else {
                  this.gameCanvas.currentScreen = this.savedState;
                  // Cleared so that a later resume falls back to the other sources.
                  this.hasSavedState = 0;

                  this.showGameCanvas();
               }
            } else if(this.menuList.getSelectedIndex() == 1) {
               this.skipSave = true;
               // A new game resets the soft keys to play and resume and starts at intro screen 26.
               // It clears resumeAvailable, so the resume choice no longer jumps to state 24.
               this.removeGameCommands();
               this.addContinueCommands();
               GameRenderer.scrollOffset = 0;
               this.gameCanvas.currentScreen = 26;
               this.gameScreen.resumeAvailable = 0;
               this.gameScreen.startTurn();
               this.gameScreen.needsNewGame = true;
               this.showGameCanvas();
            } else if(this.menuList.getSelectedIndex() == 2) {
               this.showHighScores();
            } else if(this.menuList.getSelectedIndex() == 3) {
               this.showControlsForm();
            } else if(this.menuList.getSelectedIndex() == 4) {
               this.openMoreGames();
            }
         } else if(this.menuList.getSelectedIndex() == 0) {
            // These are the same new-game steps as index 1 of the paused menu.
            this.skipSave = true;
            this.removeGameCommands();
            this.addContinueCommands();
            GameRenderer.scrollOffset = 0;
            this.gameCanvas.currentScreen = 26;
            this.gameScreen.resumeAvailable = 0;
            this.gameScreen.startTurn();
            this.gameScreen.needsNewGame = true;
            this.showGameCanvas();
         } else if(this.menuList.getSelectedIndex() == 1) {
            this.showHighScores();
         } else if(this.menuList.getSelectedIndex() == 2) {
            this.showControlsForm();
         } else if(this.menuList.getSelectedIndex() == 3) {
            this.openMoreGames();
         }
      }

      if(command == this.continueCommand && !this.gameScreen.showPassword1Message &&
              !this.gameScreen.showPassword2Message) {
         // Continue acts only on two screens. On discards screen 18 it returns the play canvas to
         // lastState as paused; on mode screen 20 it hands the choice to resumeOrRestart.
         if(this.gameCanvas.currentScreen == 18) {
            this.gameScreen.wasPaused = true;
            this.gameScreen.nextState = this.gameScreen.lastState;
            this.gameScreen.currentState = this.gameScreen.lastState;
            this.showGameScreen();
         } else if(this.gameCanvas.currentScreen == 20) {
            this.gameScreen.resumeOrRestart();
            this.showGameScreen();
         }
      }

      if(displayable == this.controlsForm && command == this.closeCommand) {
         this.showGameScreen();
         this.controlsForm = null;
      }
   }

   private void openMoreGames() {
      try {
         // platformRequest returns true when the request can run only after the MIDlet exits, so
         // the app then closes itself; false lets the request go ahead while the app keeps
         // running.
         if(this.platformRequest(this.moreGamesUrl)) {
            this.destroyApp(false);
         }

      } catch (ConnectionNotFoundException e) {
         // When the device cannot handle the URL, the user is left at a fresh menu.
         this.showMenu();
      }
   }

   /**
    * pendingState 11 marks a drawn hand for retry and for play on ranking screen 14. MIDP ignores
    * adding retry again if it is already present.
    */
   final void showRankingAfterDraw() {
      this.pendingState = 11;
      this.gameCanvas.currentScreen = 14;
      this.gameCanvas.frameCounter = 0;
      this.gameCanvas.addCommand(this.retryCommand);
      this.showGameCanvas();
   }

   final void showRankingAfterWin() {
      // pendingState 13 marks a won hand, so retry goes back to win summary 13, and play on screen
      // 14 depends on roundEnded.
      this.pendingState = 13;
      this.gameCanvas.currentScreen = 14;
      this.gameCanvas.frameCounter = 0;
      this.gameCanvas.addCommand(this.retryCommand);
      this.showGameCanvas();
   }

   private void showGameScreen() {
      this.display.setCurrent(this.gameScreen);
      // 1 tells destroyApp that the play canvas is current.
      currentScreen = 1;
   }

   final void showGameCanvas() {
      this.display.setCurrent(this.gameCanvas);
      currentScreen = 0;
   }

   protected void destroyApp(boolean unconditional) {
      // previousResume keeps the flag from before this call so that it can be put back below.
      int previousResume = this.gameScreen.resumeAvailable;
      if(currentScreen == 1) {
         // Play-canvas states fall into groups. The first group is never saved, the second is
         // saved with its state copied into savedStateCode, and any other state leaves
         // resumeAvailable as it was.
         switch(this.gameScreen.currentState) {
            case 2:
            case 3:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
            case 28:
               this.gameScreen.resumeAvailable = 0;
               break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
            case 20:
            case 25:
               this.gameScreen.resumeAvailable = 1;
               this.gameScreen.savedStateCode = this.gameScreen.currentState;
               break;
            default:
               break;
         }
      } else if(currentScreen == 0) {
         // On GameCanvas2, the portrait, progress and intro screens drop the resume, while the
         // result, ranking, discards and mode screens keep one. For example, quitting on ranking
         // screen 14 sets resumeAvailable to 1 and calls saveGameState.
         switch(this.gameCanvas.currentScreen) {
            case 3:
            case 15:
            case 26:
               this.gameScreen.resumeAvailable = 0;
               System.out.println("data not playscreen");
               break;
            case 11:
            case 13:
            case 14:
            case 18:
            case 20:
               System.out.println("data playscreen");
               this.gameScreen.resumeAvailable = 1;
               break;
            default:
               break;
         }
      }

      if(this.gameScreen.resumeAvailable == 1) {
         System.out.println("data ");
         this.gameScreen.saveGameState();
      } else {
         // Play states 2 and 28 cleared the flag above. Unless the user resumed or began a game
         // from the menu, the earlier value is put back, though nothing is saved.
         if(currentScreen == 1 &&
                 (this.gameScreen.currentState == 28 || this.gameScreen.currentState == 2) &&
                 !this.skipSave) {
            System.out.println((new StringBuffer())
                    .append("have data ").append(previousResume).toString());
            this.gameScreen.resumeAvailable = previousResume;
         }

         System.out.println("not save ar");
      }

      // Ranks are written on every exit, whether or not a game was saved.
      this.gameScreen.saveRankRecord();
      this.display.setCurrent(null);
      this.notifyDestroyed();
   }

   /**
    * Nothing is released on pause; the guard in startApp keeps the existing screens when the app
    * resumes.
    */
   protected void pauseApp() {
   }
}
