/*
 * Runs the startup screens and the menus. FrameTicker calls tick every INTERVAL ms, which steps
 * _screen through logo, disclaimer and intro, and, after New or Continue, through fade-in and
 * loading until tick calls midlet.startGame. The constructor builds the main, sub, sound and
 * difficulty lists and the help form, and commandAction handles all of them. It uses menuLevel and
 * selection to know which list is active and which entry to reselect. Settings are kept as record
 * 1 of the "settings" record store, read once in the constructor and written by saveSettings. The
 * static menu helpers need the constructor to have run first, because mainMenu is created there.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends GameCanvas implements Tickable, CommandListener {
  /**
   * Set once the intro screen may be left by a key press.
   */

  private boolean menuReady = false;


  /**
   * Current screen state, one of the SHOW_ constants.
   */

  private byte _screen;



  /**
   * Font to use for labels.
   */

  public static Font labelFont = Font.getFont(0, 1, 8);



  static {
    Font.getFont(0, 0, 8);
  }


  /**
   * Static so that setContinueVisible can insert the continue entry again, with its icon, after it
   * has been deleted.
   */
  private static Image _continueImage;
  private static Image _icon0;
  private static Image _icon1;
  private static Image _icon3;
  private static Image _icon4 = null;
  /**
   * Read once in the constructor, so paint and the fade-in use the size the canvas had at
   * construction.
   */
  private short HEIGHT;
  private short WIDTH;

  public static Command backCommand = new Command(Text.get(7), Command.BACK, 1);
  public static Command exitCommand = new Command(Text.get(5), Command.EXIT, 1);
  /**
   * commandAction tells this command apart from backCommand only by object identity, since both
   * have the same label and type.
   */
  public static Command saveCommand = new Command(Text.get(7), Command.BACK, 1);
  public static List mainMenu;
  public static List subMenu;
  /**
   * Position of the last chosen entry, counted from the first entry below continue; the back
   * command uses it to reselect that entry in the main menu.
   */
  private byte selection = 0;
  public static List soundMenu;
  public static List difficultyMenu;
  public static boolean busy = false;
  /**
   * At most one IntroThread or LoadThread is started through this field; the thread sets it back
   * to null when it finishes.
   */
  public static Thread pendingThread = null;
  /**
   * 0 for the main menu, or SUB_MENU, SOUND_MENU or DIFFICULTY_MENU; it picks the list whose
   * selection commandAction reads.
   */
  public static byte menuLevel;

  public static int pendingIndex = -1;
  /**
   * Stored as the fourth settings field; it decides whether New asks for confirmation, whether the
   * continue entry is shown and whether exit saves the game.
   */
  public static boolean hasSave = false;

  /**
   * Registers this canvas as the current one; hideNotify undoes this.
   */
  public final void showNotify() {
    PipeworksMidlet.currentCanvas = this;
  }

  public final void pause() {
  }

  /**
   * Leaving the canvas stops the title tune unless _keepTune is set. The flag covers exactly one
   * hide and is always cleared afterwards. It starts true, so the first hide keeps the tune.
   */
  public final void hideNotify() {
    // Cleared only if this canvas is still the registered one, so a screen that registered itself
    // in the meantime keeps its registration.
    if (PipeworksMidlet.currentCanvas == this) PipeworksMidlet.currentCanvas = null;
    if (!_keepTune) {
      GameState.stopTune();
    }
    _keepTune = false;
  }


  /**
   * Show intro flag.
   */

  public static boolean showIntro = true;

  /**
   * Horizontal radius of the fade-in shape.
   */

  private short _radiusX = 0;

  /**
   * Vertical radius of the fade-in shape.
   */

  private short _radiusY = 0;


  public static Form helpForm;
  private Command yesCommand = new Command(Text.get(3), Command.SCREEN, 1);
  private Command noCommand = new Command(Text.get(6), Command.BACK, 1);
  private PipeworksMidlet midlet;
  /**
   * Leaving the game screen for the main menu enters the title state before the display changes.
   */
  public static void switchTo(Displayable newScreen) {
    Display display = Display.getDisplay(PipeworksMidlet.instance);
    Displayable current = display.getCurrent();

    if ((newScreen == mainMenu) && (current == GameState.gameScreen)) {
      GameState.enterState(GameState.TITLE, 0);
    }


    display.setCurrent(newScreen);
  }
  /**
   * One of 0, 20, 60 or 100, set by the difficulty list; 0 goes with speed turned off.
   */
  public static byte difficulty = 60;

  /**
   * Writes sound, speed, difficulty and hasSave in the order the constructor reads them. setRecord
   * needs record 1 to exist already, which the constructor creates on first run. Any failure is
   * printed and the old record stays.
   */
  public static void saveSettings() {
    try {
      RecordStore settingsStore = RecordStore.openRecordStore("settings", true);
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream dataOutput = new DataOutputStream(buffer);

      dataOutput.writeBoolean(GameState.soundOn);
      dataOutput.writeBoolean(GameState.speedEnabled);
      dataOutput.writeByte(difficulty);
      dataOutput.writeBoolean(hasSave);

      byte[] data = buffer.toByteArray();
      dataOutput.close();

      settingsStore.setRecord(1, data, 0, data.length);
      settingsStore.closeRecordStore();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The full main menu has 5 entries in extended mode and 4 otherwise, so entry 0 is deleted only
   * when the continue entry is present.
   */
  public static void removeContinue() {
    if (mainMenu.size() == 5 - (!GameState.isExtended() ? 1 : 0)) {
      mainMenu.delete(0);
    }
  }

  /**
   * The size checks make this idempotent: it inserts only when the menu is one entry short and
   * deletes only when it is full. Repeated calls therefore neither duplicate the continue entry
   * nor remove another one.
   */
  public static void setContinueVisible(boolean visible) {
    if (visible) {
      if (mainMenu.size() == 4 - (!GameState.isExtended() ? 1 : 0)) {
        mainMenu.insert(0, Text.get(30), _continueImage);
      }
    } else if (mainMenu.size() == 5 - (!GameState.isExtended() ? 1 : 0)) {
      mainMenu.delete(0);
    }
  }

  public final void commandAction(Command command, Displayable displayable) {
    // Settings are saved, and the game too if hasSave is set, before the timer stops and the
    // midlet quits.
    if (command == exitCommand) {
      saveSettings();
      if(hasSave) {
      	GameState.saveGame();
      }
      timer.cancel();

      PipeworksMidlet.quit();
    } else if (command == backCommand) {

      // Example in extended mode with continue shown: size 5, selection 2 gives index 3, the
      // Text.get(11) entry; without continue, size 4 gives index 2, the same entry.
      mainMenu.setSelectedIndex(mainMenu.size() - 4 + selection, true);

      // The sound and difficulty lists return to the sub menu; every other screen returns to the
      // main menu.
      if (menuLevel == SOUND_MENU || menuLevel == DIFFICULTY_MENU) {
        switchTo(subMenu);
        menuLevel = SUB_MENU;
      } else {
        menuLevel = 0;
        switchTo(mainMenu);
      }
    } else if (command == noCommand) {
      menuLevel = 0;
      switchTo(mainMenu);

      mainMenu.setSelectedIndex(0, true);
    } else if (command == yesCommand) {

      // The user agreed to drop the existing save: level, score and lives restart at 0, the fade-in
      // runs, and hasSave is cleared.
      GameState.level = 0;
      GameState.lives = 0;
      GameState.score = 0;
      GameState.freshStart = true;
      GameState.ready = true;
      GameState.mode = 0;
      GameState.currentMode = GameState.defaultMode;
      // The canvas is shown with the fade-in screen, and tick then runs it into loading and
      // startGame.
      switchTo(this);
      _screen = SHOW_FADE_IN;
      // Puts the continue entry in place once a game has been started.
      setContinueVisible(true);
      
      hasSave =false;
    }
    else if (command == saveCommand) {
      saveSettings();
      switchTo(mainMenu);

      // With sound off, GameState is reset instead of entering the title state.
      if (!GameState.soundOn) {
        GameState.reset();
      } else {
        GameState.enterState(GameState.TITLE, 0);
      }

    }
    else if (command == List.SELECT_COMMAND) {
      if (menuLevel == 0) {
        String option = mainMenu.getString(mainMenu.getSelectedIndex());
        selection = 0;

        if (option.equals(Text.get(30))) {
          
          // Only for slot 0 does Continue set hasSave and startOption.
          if(GameState.slot == 0) {
          	hasSave = true;
          	GameState.startOption = 1;
          }

          GameState.freshStart = true;
          GameState.ready = true;
          GameState.mode = 0;
          GameState.currentMode = GameState.defaultMode;
          switchTo(this);
          // Continue goes straight to loading and skips the fade-in used by New.
          _screen = SHOW_LOADING;
  
        } else if (option.equals(Text.get(23))) {
          selection = 0;

          // With a save present, a confirmation form opens; yesCommand then runs the same reset as
          // below and also clears hasSave.
          if(hasSave) {
          	Form confirm = new Form(Text.get(38));
          	confirm.append(Text.get(39));
            confirm.addCommand(yesCommand);
            confirm.addCommand(noCommand);
            confirm.setCommandListener(this);
            switchTo(confirm);
          } else {
          
	          GameState.level = 0;
	          GameState.lives = 0;
	          GameState.score = 0;
	          GameState.freshStart = true;
	          GameState.ready = true;
	          GameState.mode = 0;
	          GameState.currentMode = GameState.defaultMode;
	          switchTo(this);
	          _screen = SHOW_FADE_IN;
	          setContinueVisible(true);
	      }

        } else if (option.equals(Text.get(28))) {

          // While this is set, paint draws the high-score canvas and FrameTicker keeps updating
          // it.
          GameState.highScoreShown = true;

          // Values 1, 2 and 3 are the positions of high scores, options and help below the
          // continue entry, as used by the back command.
          selection = 1;

          PipeworksMidlet.highScoreCanvas.showCanvas(mainMenu);

        } else if (option.equals(Text.get(11))) {
          selection = 2;
          switchTo(subMenu);
          menuLevel = SUB_MENU;
        } else if (option.equals(Text.get(29))) {
          selection = 3;
          switchTo(helpForm);
        } else if (option.equals(Text.get(5))) {
          timer.cancel();
          PipeworksMidlet.quit();          
        }
      } else if (menuLevel == SUB_MENU) {
        String option = subMenu.getString(subMenu.getSelectedIndex());
        selection = 2;

        if (option.equals(Text.get(24))) {
          switchTo(soundMenu);
          menuLevel = SOUND_MENU;
        } else if (option.equals(Text.get(21))) {
          switchTo(difficultyMenu);
          menuLevel = DIFFICULTY_MENU;
        }
      } else if (menuLevel == SOUND_MENU) {
        selection = 2;

        String option = soundMenu.getString(soundMenu.getSelectedIndex());

        if (option.equals(Text.get(2))) {
          if (!GameState.soundOn) {
            GameState.soundOn = true;

            // A thread is started to enter the title state only after the intro has become ready
            // and when no other thread is pending.
            if(menuReady) {
            if (pendingThread == null) {
              pendingThread = new IntroThread();
              pendingThread.start();
            }
            }
          }

          Display display = Display.getDisplay(midlet);
          // The alert is shown over the current screen and then closes after the timeout set in
          // getAlert.
          display.setCurrent(getAlert(Text.get(25), Text.get(16)));
        } else if (option.equals(Text.get(4))) {
          if (GameState.soundOn) {
            GameState.soundOn = false;
            // Turning sound off also stops the tune that is playing.
            GameState.stopTune();
          }

          Display display = Display.getDisplay(midlet);
          display.setCurrent(getAlert(Text.get(25), Text.get(17)));
        }
      } else if (menuLevel == DIFFICULTY_MENU) {
        selection = 2;

        String option = difficultyMenu.getString(difficultyMenu.getSelectedIndex());

        // List indexes 0 to 3 map to difficulty 0, 20, 60 and 100. A thread is started only when
        // the value changes; picking 60 while it is already 60 only shows the alert.
        if (option.equals(Text.get(4))) {
          GameState.speedEnabled = false;

          if (difficulty != 0) {
            difficulty = 0;
            GameState.reset();
          }
        
          Display display = Display.getDisplay(midlet);
          display.setCurrent(getAlert(Text.get(21), Text.get(0)));
        } else if (option.equals(Text.get(22))) {
          GameState.speedEnabled = true;

          if (difficulty != 20) {
            difficulty = 20;
            // Blocks the command handler until any earlier thread has cleared pendingThread.
            waitAndStartLoad();
          }
        
          Display display = Display.getDisplay(midlet);
          display.setCurrent(getAlert(Text.get(21), Text.get(8)));
        } else if (option.equals(Text.get(26))) {
          GameState.speedEnabled = true;

          if (difficulty != 60) {
            difficulty = 60;
            waitAndStartLoad();
          }

          Display display = Display.getDisplay(midlet);
          display.setCurrent(getAlert(Text.get(21), Text.get(9)));
        } else if (option.equals(Text.get(27))) {
          GameState.speedEnabled = true;

          if (difficulty != 100) {
            difficulty = 100;
            waitAndStartLoad();
          }

          Display display = Display.getDisplay(midlet);
          display.setCurrent(getAlert(Text.get(21), Text.get(10)));
        }
      }
    }
  }

  public static Font titleFont = Font.getFont(0, 1, 0);

  /**
   * Starts true, so the first hideNotify keeps the title tune.
   */
  private static boolean _keepTune = true;

  /**
   * Waits until no loader thread is pending, then starts a new one.
   */

  private synchronized void waitAndStartLoad() {
    while(pendingThread != null) {
      synchronized(this) {
        try {
          this.wait(50);
        }
        catch(Exception e) {;}
      }
    }

    pendingThread = new LoadThread();
    pendingThread.start();
  }

  private Image _splash;

  public final void paint(Graphics g) {
    // While the high-score screen is flagged, it is drawn in place of the startup screens.
    if(GameState.highScoreShown) {
      PipeworksMidlet.highScoreCanvas.paint(g);
      return;
    }

    switch (_screen) {
    case SHOW_LOGO: {
      g.setColor(0xffffff);
      g.fillRect(0, 0, WIDTH, HEIGHT);
      g.drawImage(null, WIDTH / 2, HEIGHT / 2, Graphics.VCENTER | Graphics.HCENTER);
      break;
    }
    case SHOW_DISCLAIMER: {
      Font font = Font.getFont(0, 1, 0);
      Font.getFont(0, 0, 8);

      g.setFont(font);

      g.setColor(0xffffff);
      g.fillRect(0, 0, WIDTH, HEIGHT);

      g.setColor(0x000000);

      break;
    }
    case SHOW_INTRO: {
      g.drawImage(_splash, WIDTH / 2, HEIGHT / 2, Graphics.VCENTER | Graphics.HCENTER);

      if(_showText) {
      	g.setColor(0xffffff);

        g.setFont(labelFont);
      }

      break;
    }
    case SHOW_FADE_IN: {
      g.setColor(0xf0f0ff);
      g.drawImage(_splash, 0, 0, Graphics.TOP | Graphics.LEFT);

      // Doubling the radii gives the width and height. Passing the same values as the arc sizes
      // makes the round rectangle a filled ellipse centred on the screen.
      final int w = _radiusX << 1;
      final int h = _radiusY << 1;

      g.fillRoundRect(WIDTH / 2 - _radiusX, HEIGHT / 2 - _radiusY, w, h, w, h);

      break;
    }
    case SHOW_LOADING: {
      Font font = Font.getFont(0, 1, 0);

      g.setFont(font);
      // Resets the clip to the whole screen before the label is drawn.
      g.setClip(0, 0, WIDTH, HEIGHT);
      g.setColor(0x000000);
      // The label is centred vertically by taking off the font height; for example, HEIGHT 208 and
      // font height 16 give y = 96.
      g.drawString(Text.get(31) + "...", WIDTH / 2, (HEIGHT - font.getHeight()) / 2, 
      		         Graphics.TOP | Graphics.HCENTER);

      break;
    }
    }
  }

  public static final byte SHOW_LOGO = 0;
  public static final byte SHOW_DISCLAIMER = 1;
  public static final byte SHOW_INTRO = 2;
  public static final byte SHOW_FADE_IN = 3;
  public static final byte SHOW_LOADING = 4;

  /**
   * Timer period and the _ms step; the 1500 ms screens therefore last 30 ticks.
   */
  private static final int INTERVAL = 50;

  private boolean _showText = true;

  public static final byte SUB_MENU = 1;


  /**
   * The frame ticker.
   */

  private FrameTicker ticker;
  /**
   * Counts intro ticks; with _introTicks 50, the switch to the menu happens on the 51st tick,
   * about 2.5 seconds in.
   */
  private int _ticksShown = 0;

  /**
   * Number of ticks the intro is shown before the main menu opens.
   */

  private int _introTicks = 50;
  public static Timer timer;

  /**
   * Maps GAME_A to the 0 key.
   */

  public final int getKeyCode(int gameAction) {
    if (gameAction == GAME_A) {
      return KEY_NUM0;
    }

    return super.getKeyCode(gameAction);
  }

  /**
   * Milliseconds spent in the logo and disclaimer screens; only those two states read it.
   */
  private int _ms = 0;

  public MainCanvas(PipeworksMidlet midlet) {
  	// False keeps key events going to keyPressed.
  	super(false);

  	setFullScreenMode(true);

    this.midlet = midlet;

    HEIGHT = (short)getHeight();
    WIDTH = (short)getWidth();

    String platform = System.getProperty("microedition.platform");

    if(platform != null) {
      platform = platform.trim();

      boolean fullScreen = platform.indexOf("3650") == -1;

      if(fullScreen) {
        boolean ngage = platform.toLowerCase().indexOf("n-gage") != -1;

        if(ngage) {
          fullScreen = false;
        }
      }
    }

    // Sets the display backlight (light 0) to full level through the Nokia device API.
    DeviceControl.setLights(0, 100);

    try {
      String upload = midlet.getAppProperty("ms-highscoreUpload").trim();

      if (upload != null) {
        Integer.parseInt(upload);
      }
    } catch (Exception e) {
      // ignore
    }

    try {
      _splash = Image.createImage("/images/splash.png");
      // Intro state is set only once the splash image loads. If it fails, _screen stays 0
      // (SHOW_LOGO) and the logo and disclaimer run first.
      _screen = SHOW_INTRO;
      // All images load in one try, so a failure leaves that image and every image after it null.
      _continueImage = Image.createImage("/images/continue.png");
      _icon0 = Image.createImage("/images/icon0.png");
      _icon1 = Image.createImage("/images/icon1.png");
      _icon3 = Image.createImage("/images/icon3.png");
      _icon4 = Image.createImage("/images/icon4.png");
    } catch (Exception e) {
    }

    try {
      // Entry 0 is always built as continue; setContinueVisible removes it later when there is no
      // save. This gives the 5 or 4 full sizes checked by the menu helpers.
      int items = 4;
      
      if(GameState.isExtended()) {
      	items = 5;
      }
      
      final Image[] icons = new Image[items];
      final String[] labels = new String[items];
      icons[0] = Image.createImage(_continueImage);
      icons[1] = Image.createImage(_icon0);
      icons[2] = Image.createImage(_icon1);

      labels[0] = Text.get(30);
      labels[1] = Text.get(23);
      labels[2] = Text.get(28);

      if(GameState.isExtended()) {
      	icons[3] = Image.createImage(_icon3);
      	icons[4] = Image.createImage(_icon4);
      	
      	labels[3] = Text.get(11);
      	labels[4] = Text.get(29);      	
      }
      else {
      	// Without extended mode there is no options entry, and help takes index 3.
      	icons[3] = Image.createImage(_icon4);
      	labels[3] = Text.get(29);
      }

      mainMenu = new List(Text.get(19),
                          List.IMPLICIT, labels, icons);
      mainMenu.addCommand(exitCommand);
      mainMenu.setCommandListener(this);
    } catch (Exception e) {
    	;
    }

    try {
      final Image[] icons = new Image[2];
      // The first entry has no icon; List accepts null image elements.
      icons[1] = Image.createImage("/images/icon8.png");

      final String[] labels = {Text.get(24), Text.get(21)};
      subMenu = new List(Text.get(1),
                         List.IMPLICIT, labels, icons);

      subMenu.addCommand(backCommand);
      subMenu.setCommandListener(this);
    } catch (Exception e) {
    }

    // Index 0 turns sound on and index 1 turns it off, matching the selection set below.
    final String[] list = {Text.get(2), Text.get(4)};

    soundMenu = new List(Text.get(25),
                         List.IMPLICIT, list, null);
    soundMenu.addCommand(backCommand);
    soundMenu.setCommandListener(this);

    final String[] difficulties = {Text.get(4), Text.get(22), Text.get(26), Text.get(27)};

    difficultyMenu = new List(Text.get(21), List.IMPLICIT, difficulties, null);
    difficultyMenu.addCommand(backCommand);
    difficultyMenu.setCommandListener(this);

    try {
      RecordStore settingsStore = RecordStore.openRecordStore("settings", true);

      // On the first run, record 1 is created for the later setRecord in saveSettings, holding
      // the defaults below in its layout (sound on, speed on, 60, no save).
      final byte[] data = {1, 1, 60, 0};


      // With no record yet, the defaults are applied and written as record 1.
      if (settingsStore.getNumRecords() == 0) {
        GameState.soundOn = true;
        GameState.speedEnabled = true;
        difficulty = 60;
        GameState.score = 0;        
        GameState.lives = 0;
        GameState.level = 0;
        hasSave = false;

        settingsStore.addRecord(data, 0, data.length);
      }
      else {
        // Read in the same order as saveSettings writes it: boolean, boolean, byte, boolean.
        final byte[] settings = settingsStore.getRecord(1);

        final ByteArrayInputStream buffer = new ByteArrayInputStream(settings);
        final DataInputStream dataInput = new DataInputStream(buffer);

        GameState.soundOn = dataInput.readBoolean();
        GameState.speedEnabled = dataInput.readBoolean();
        difficulty = dataInput.readByte();
        hasSave = dataInput.readBoolean();

        dataInput.close();
      }

      if (GameState.soundOn) {
        soundMenu.setSelectedIndex(0, true);
      } else {
        soundMenu.setSelectedIndex(1, true);
      }

      // A stored difficulty other than 20, 60 or 100 with speed on leaves the list's default
      // selection.
      if (GameState.speedEnabled) {
        if (difficulty == 20) {
          difficultyMenu.setSelectedIndex(1, true);
        } else if (difficulty == 60) {
          difficultyMenu.setSelectedIndex(2, true);
        } else if (difficulty == 100) {
          difficultyMenu.setSelectedIndex(3, true);
        }
      } else {
        difficultyMenu.setSelectedIndex(0, true);
      }
      
      settingsStore.closeRecordStore();

      // The menu was built with continue, so a false hasSave deletes the entry.
      if(hasSave) {
      	setContinueVisible(true);
      }
      else {
      	setContinueVisible(false);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    helpForm = new Form(Text.get(29));

    // The help text takes the key names for the game actions; GAME_A resolves to the 0 key through
    // getKeyCode.
    String item = Text.get(40, new String[]
		                             {getKeyName(getKeyCode(UP)),
				                         getKeyName(getKeyCode(LEFT)),
				                         getKeyName(getKeyCode(RIGHT)),
				                         getKeyName(getKeyCode(DOWN)),
				                         getKeyName(getKeyCode(FIRE)),
				                         getKeyName(getKeyCode(GAME_A))});

    helpForm.append(item);
    helpForm.addCommand(backCommand);
    helpForm.setCommandListener(this);

    timer = new Timer();
    ticker = new FrameTicker(this);
    // Ticking starts after every menu exists, first after 50 ms and then every 50 ms.
    timer.schedule(ticker, INTERVAL, INTERVAL);

    // With the splash loaded, the intro is ready at once; otherwise the disclaimer tick does this
    // after 3 seconds.
    if (_screen == SHOW_INTRO) {
      menuReady = true;
      GameState.enterState(GameState.TITLE, 0);
    }
  }

  public static final byte SOUND_MENU = 2;

  public static final byte DIFFICULTY_MENU = 3;

  private static Alert alert = new Alert("", "", null, AlertType.CONFIRMATION);

  /**
   * Maps an alert title to its Alert.
   */
  private static Hashtable alertCache = new Hashtable();

  private static String lastAlertKey = "";

  /**
   * A new Alert is made only when the title differs from the last one asked for; otherwise the
   * cached one is reused with its text replaced. Each call sets a 1500 ms timeout. Errors are
   * swallowed, and the shared alert field is returned.
   */
  public static Alert getAlert(String title, String text) {
    try {
    if(!lastAlertKey.equals(title)) {
      lastAlertKey = title;
      alertCache.put(title, new Alert(title, text, null, AlertType.CONFIRMATION));
    }

    MainCanvas.alert = (Alert)alertCache.get(title);
    MainCanvas.alert.setString(text);
    MainCanvas.alert.setTimeout(1500);
    }
    catch(Exception e) {
    }

    return MainCanvas.alert;
  }


  /**
   * Keys only act once the intro screen is ready. A key press skips straight to the menu and
   * keeps the title tune on the coming hide.
   */
  protected final void keyPressed(int keyCode) {
    if(!menuReady || _screen != SHOW_INTRO) {
      return;
    }

    showIntro = false;
    GameState.pendingInput = null;
    _keepTune = true;
    switchTo(mainMenu);
  }

  /**
   * Called by FrameTicker on the timer thread every INTERVAL ms.
   */
  public final void tick() {
    _ms += INTERVAL;

    switch (_screen) {
    case SHOW_LOGO:
      // 30 ticks of 50 ms. serviceRepaints makes the new screen paint before the method returns.
      if (_ms >= 1500) {
        _screen = SHOW_DISCLAIMER;
        _ms = 0;
        repaint();
        serviceRepaints();
        return;
      }
      break;
    case SHOW_DISCLAIMER:
      if (_ms >= 1500) {
      	_screen = SHOW_INTRO;
      	// Matches what the constructor does on the splash path, so keys now work and the title
      	// state starts.
      	menuReady = true;

        repaint();
        serviceRepaints();
      	GameState.enterState(GameState.TITLE, 0);
        return;
      }
      break;
    case SHOW_INTRO:
     // Once showIntro is false, after a key press or the countdown, the intro state stays idle.
     if(showIntro) {
       if(_ticksShown < _introTicks) {
         _ticksShown++;
         return;
       }

       if(_ticksShown >= _introTicks) {
         // Keeps the title tune through the hide caused by switching to the menu.
         _keepTune = true;
         switchTo(mainMenu);
         showIntro = false;
         
         return;
       }
     }
     break;
    case SHOW_FADE_IN:
      // Example: WIDTH 176 gives a step of 5 and a limit of 132, so loading begins after 27 ticks,
      // at radius 135.
      _radiusX += (WIDTH / 32);
      _radiusY += (HEIGHT / 32);

      if(_radiusX >= ((WIDTH * 3) / 4)) {
        _screen = SHOW_LOADING;
      }

      repaint();
      serviceRepaints();

      return;
    case SHOW_LOADING:
      // Loading runs once: the canvas goes back to the intro state, which no longer counts down
      // once the menu has been reached, and the timer runs on for the next game.
      _radiusX = _radiusY = 0;
      _screen = SHOW_INTRO;
      // GameState is reset before the game starts.
      GameState.reset();
      midlet.startGame();    
      break;
    }
  }
}
