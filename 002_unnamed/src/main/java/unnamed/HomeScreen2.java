/*
 * Home screen with a three-entry list and soft-key options, plus prompts shown in one shared
 * AlertView. The show methods fill that alert and an action group of OptionItems, then switch the
 * canvas to it. The chosen OptionItem comes back through onCommand, which acts by item and by
 * AppController2.state, moving the controller's state machine with advanceStateIf. The prompts
 * share the controller's busy, mode, cursor, offset and phase fields. The pointer handlers decide
 * whether a touch goes to the list, the soft keys or a popup menu.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HomeScreen2 extends WidgetContainer implements ItemChosenListener, ItemListener {
   private ItemList menuList;
   private OptionItem foldersItem;
   private OptionItem selectItem;
   private OptionItem backItem;
   private OptionItem yesItem;
   private OptionItem noItem;
   private OptionItem okItem;
   private OptionItem cancelItem;
   private String myMusicLabel;
   private String allFoldersLabel;
   private String previousLabel;
   /**
    * Options shown while the list is in front; foldersItem is added only on screens without a
    * pointer.
    */
   private ItemGroup menuGroup;
   /**
    * Buttons for the alert prompts. Every show method resets this group before filling it.
    */
   private ItemGroup actionGroup;
   private boolean backEnabled;
   /**
    * Shared alert from ServiceLocator, reused by every prompt on this screen.
    */
   private AlertView alert;
   private String stopPrompt;
   /**
    * True while the popup for the first entry is open; pointer events then go to the menu panel
    * instead of the list.
    */
   private boolean popupActive;
   /**
    * Last drag position, which onPointerPressed uses to tell a tap from a drag.
    */
   private int lastX;
   private int lastY;
   private AppController midlet;

   static {
      // touches the theme font so it is loaded before the screen is built
      Theme.bodyFont.getHeight();
   }

   public HomeScreen2(AppController midlet) {
      this.midlet = midlet;
      this.setTitle(StringTable.get(8));
      this.myMusicLabel = StringTable.get(72);
      this.allFoldersLabel = StringTable.get(139);
      this.previousLabel = StringTable.get(45);
      this.stopPrompt = StringTable.get(133);
      this.menuGroup = new ItemGroup();
      this.foldersItem = new OptionItem(StringTable.get(63));
      this.selectItem = new OptionItem(StringTable.get(34));
      this.backItem = new OptionItem(StringTable.get(138));
      if (!AppController2.hasPointerScreen()) {
         this.menuGroup.addItem(this.foldersItem);
      }

      // The selected item sits on the left soft key and the focused item on the right, as
      // onPointerPressed reads them.
      this.menuGroup.setSelectedItem(this.selectItem);
      this.menuGroup.setFocusedItem(this.backItem);
      this.setModel(this.menuGroup);
      this.menuGroup.listener = this;
      this.actionGroup = new ItemGroup();
      this.yesItem = new OptionItem(StringTable.get(0));
      this.noItem = new OptionItem(StringTable.get(68));
      this.okItem = new OptionItem(StringTable.get(64));
      this.cancelItem = new OptionItem(StringTable.get(136));
      this.alert = ServiceLocator.getInstance();
      this.actionGroup.listener = this;
      Image myMusicIcon = null;
      Image allFoldersIcon = null;
      Image previousIcon = null;

      try {
         myMusicIcon = Image.createImage("/images/mymusic.png");
         allFoldersIcon = Image.createImage("/images/allfolders.png");
         previousIcon = Image.createImage("/images/previous.png");
      } catch (IOException e) {
      }

      Image[] icons = new Image[]{myMusicIcon, allFoldersIcon, previousIcon};
      this.menuList = new ItemList();
      this.menuList.setListener(this);
      this.menuList.setArea(Theme.panelHeight);
      this.menuList.setItems(new String[]{this.myMusicLabel, this.allFoldersLabel, this.previousLabel}, icons, null);
      // backEnabled is still false here, so the third entry starts unselected until
      // setBackEnabled(true) is called.
      if (this.backEnabled) {
         this.menuList.setItemSelected(2, true);
      } else {
         this.menuList.setItemSelected(2, false);
      }

      this.addChild(this.menuList);
   }

   public final void paint(Graphics g) {
      Theme.drawDefaultWindow(g);
      super.paint(g);
   }

   /**
    * Also returns the list to its first entry and rebuilds the option group for that entry.
    */
   public final void setBackEnabled(boolean enabled) {
      this.menuList.selectIndex(0);
      this.menuGroup.clearItems();
      if (!AppController2.hasPointerScreen()) {
         this.menuGroup.addItem(this.foldersItem);
      }

      this.backEnabled = enabled;
      if (this.backEnabled) {
         this.menuList.setItemSelected(2, true);
      } else {
         this.menuList.setItemSelected(2, false);
      }

   }

   /**
    * Info prompt with only OK. disableTimeout removes type 3's 2000 ms timeout, so the prompt
    * stays until OK is chosen.
    */
   public final void showPlaylists() {
      this.alert.setMessage(StringTable.get(52));
      this.alert.setType((byte)3);
      this.alert.disableTimeout();
      this.actionGroup.reset();
      this.actionGroup.setSelectedItem(this.okItem);
      this.alert.setModel(this.actionGroup);
      AppController2.setCanvas(this.alert);
   }

   /**
    * Type 2 has no timeout already, so this method and showPath, showPrevious and showStatus skip
    * disableTimeout. Here the text is wrapped before the type changes, so the wrap uses the
    * previous icon's width.
    */
   public final void showMessage(String message) {
      this.alert.setMessage(message);
      this.alert.setType((byte)2);
      this.actionGroup.reset();
      this.actionGroup.setSelectedItem(this.okItem);
      this.alert.setModel(this.actionGroup);
      AppController2.setCanvas(this.alert);
   }

   /**
    * Type 5 animates the hourglass. Only Cancel is offered, on the right soft key, and onCommand
    * turns it into the stop prompt.
    */
   public final void showQueue() {
      this.alert.setMessage(StringTable.get(141));
      this.alert.setType((byte)5);
      this.alert.disableTimeout();
      this.actionGroup.reset();
      this.actionGroup.setFocusedItem(this.cancelItem);
      this.alert.setModel(this.actionGroup);
      AppController2.setCanvas(this.alert);
   }

   /**
    * Info prompt with no timeout and no buttons in the action group.
    */
   public final void showFolders() {
      this.alert.setMessage(StringTable.get(47));
      this.alert.setType((byte)3);
      this.alert.disableTimeout();
      this.actionGroup.reset();
      this.alert.setModel(this.actionGroup);
      AppController2.setCanvas(this.alert);
   }

   /**
    * Sets the type before the text, so the wrap uses the error icon's width.
    */
   public final void showPath(String path) {
      this.alert.setType((byte)2);
      this.alert.setMessage(path);
      this.actionGroup.reset();
      this.actionGroup.setSelectedItem(this.okItem);
      this.alert.setModel(this.actionGroup);
      AppController2.setCanvas(this.alert);
   }

   public final void showPrevious() {
      this.alert.setType((byte)2);
      this.alert.setMessage(StringTable.get(113));
      this.actionGroup.reset();
      this.actionGroup.setSelectedItem(this.okItem);
      this.alert.setModel(this.actionGroup);
      AppController2.setCanvas(this.alert);
   }

   public final void showStatus(String status) {
      this.alert.setMessage(status);
      this.alert.setType((byte)2);
      this.actionGroup.reset();
      this.actionGroup.setSelectedItem(this.okItem);
      this.alert.setModel(this.actionGroup);
      AppController2.setCanvas(this.alert);
   }

   public final void clearButtons() {
      this.actionGroup.clearFocus();
   }

   /**
    * Skips saving while busy is set by the stop prompt.
    */
   public final void onEnter() {
      if (!AppController.busy) {
         this.midlet.saveState();
      }

   }

   /**
    * Dispatches first on which item was chosen, then, for Back and OK, on AppController2.state.
    * advanceStateIf is given a target state and the state the branch expects; its result is
    * checked only where the canvas has to change along with it.
    */
   public final void onCommand(OptionItem item, ItemGroup group) {
      // Folders shows the notifier screen and asks to move from state 102 to 137.
      if (item == this.foldersItem) {
         this.popupActive = false;
         AppController2.setCanvas(this.midlet.notifier);
         AppController2.advanceStateIf((short)137, (short)102);
         return;
      } else if (item == this.selectItem) {
         this.popupActive = false;
         // Select passes the list's current index to the controller.
         this.midlet.handleKey(this.menuList.getSelectedIndex());
         return;
      } else if (item == this.backItem) {
         this.popupActive = false;
         // If the menu panel is already open, Back closes it with the -7 key code and restores
         // the default option group instead of acting.
         if (menuPanel.isListOpen()) {
            menuPanel.processKey(-7);
            this.menuGroup.clearItems();
            if (!AppController2.hasPointerScreen()) {
               this.menuGroup.addItem(this.foldersItem);
            }

            menuPanel.setModel(this.menuGroup);
            return;
         }

         AppController midlet = this.midlet;
         switch(AppController2.state) {
         case 102:
            // With tracks already found, the user is asked whether to keep them (No) or
            // discard them (Yes).
            if (midlet.trackList.trackCount > 0) {
               HomeScreen2 display = midlet.display;
               display.alert.setMessage(StringTable.get(132));
               display.alert.setType((byte)1);
               display.actionGroup.reset();
               display.actionGroup.setFocusedItem(display.noItem);
               display.actionGroup.setSelectedItem(display.yesItem);
               display.alert.setModel(display.actionGroup);
               AppController2.setCanvas(display.alert);
               return;
            }

            // With no tracks found, Back moves on directly: to 455 in multiplayer, otherwise to
            // 452, the same targets Yes uses in state 102.
            if (PlaylistEditor.instance.multiplayer) {
               AppController2.advanceStateIf((short)455, (short)102);
               return;
            }

            AppController2.advanceStateIf((short)452, (short)102);
            return;
         // States 104 and 114 show the queue prompt and put the current track count on the progress
         // panel.
         case 104:
         case 114:
            midlet.display.showQueue();
            midlet.progress.setOnCount(midlet.trackList.trackCount);
            break;
         // In other states Back does nothing, and busy is left as it was.
         default:
            return;
         }
      } else {
         AppController controller;
         if (item == this.okItem) {
            controller = this.midlet;
            switch(AppController2.state) {
            // With phase 0, a resultCode of -5 returns to state 102 and this screen, and any other
            // result goes to the notifier and state 137. With a nonzero phase, returning to 102
            // refreshes the music library view instead.
            case 109:
               AppController app = controller;
               if (controller.phase == 0) {
                  if (StateThread.resultCode != -5) {
                     AppController2.setCanvas(app.notifier);
                     AppController2.advanceStateIf((short)137, (short)109);
                     return;
                  }

                  if (AppController2.advanceStateIf((short)102, (short)109)) {
                     AppController2.setCanvas(app.display);
                     return;
                  }
               } else if (AppController2.advanceStateIf((short)102, (short)109)) {
                  app.musicLibraryScreen.refreshView();
               }

               return;
            case 126:
               if (AppController2.advanceStateIf((short)102, (short)126)) {
                  AppController2.setCanvas(controller.display);
                  return;
               }

               return;
            case 128:
               AppController2.advanceStateIf((short)137, AppController2.state);
               return;
            // The controller is removed as a file-system listener before the move to state 400.
            case 146:
               FileSystemRegistry.removeFileSystemListener(controller);
               AppController2.advanceStateIf((short)400, (short)146);
               return;
            // Works like state 109: phase 0 returns to state 102 and this screen, otherwise the
            // state moves to 137.
            case 152:
               if (controller.phase == 0) {
                  if (AppController2.advanceStateIf((short)102, (short)152)) {
                     AppController2.setCanvas(controller.display);
                  }
               } else {
                  AppController2.advanceStateIf((short)137, (short)152);
               }

               return;
            // State 520 goes back to 101, then falls into the default return.
            case 520:
               AppController2.advanceStateIf((short)101, (short)520);
            default:
               return;
            }
         }

         // Cancel on the queue prompt turns it into a stop confirmation.
         if (item == this.cancelItem) {
            this.popupActive = false;
            controller = this.midlet;
            AppController app = controller;
            // Saves the current track count first so the Yes branch below can compare
            // against a known position, then marks busy until the prompt is answered.
            controller.offset = controller.trackList.trackCount;
            AppController.busy = true;
            HomeScreen2 display = app.display;
            display.alert.setMessage(display.stopPrompt);
            display.alert.setType((byte)1);
            display.actionGroup.reset();
            // Three buttons are added through addItem, setFocusedItem and setSelectedItem, which
            // place them in different soft-key slots.
            display.actionGroup.addItem(display.noItem);
            display.actionGroup.setFocusedItem(display.backItem);
            display.actionGroup.setSelectedItem(display.yesItem);
            display.alert.setModel(display.actionGroup);
            AppController2.setCanvas(display.alert);
            return;
         }

         // Items other than Yes end here. Only No acts, and it clears busy itself outside state
         // 102.
         if (item != this.yesItem) {
            if (item == this.noItem) {
               controller = this.midlet;
               if (AppController2.state == 102) {
                  // In state 102, No calls start and leaves busy untouched.
                  controller.start();
               } else {
                  // Outside state 102, No restores mode from phase and
                  // cursor from offset, then cancels any pending task.
                  controller.mode = controller.phase;
                  controller.cursor = controller.offset;
                  if (controller.pendingTask != null) {
                     controller.pendingTask.cancel();
                  }

                  AppController.busy = false;
               }
            }

            return;
         }

         controller = this.midlet;
         // In state 102, Yes moves on the same way Back does with no tracks, and returns before
         // busy is cleared.
         if (AppController2.state == 102) {
            if (PlaylistEditor.instance.multiplayer) {
               AppController2.advanceStateIf((short)455, (short)102);
               return;
            }

            AppController2.advanceStateIf((short)452, (short)102);
            return;
         }

         // Yes restores the cursor from savedPosition, unlike No, which uses offset.
         controller.mode = controller.phase;
         controller.cursor = controller.savedPosition;
         if (controller.pendingTask != null) {
            controller.pendingTask.cancel();
         }
      }

      // Reached after the Back and Yes branches, clearing busy so onEnter may save state
      // again.
      AppController.busy = false;
   }

   /**
    * Clears the middle and right pressed marks on the menu panel before a press or release is
    * handled.
    */
   private static void resetDisplay() {
      menuPanel.getModel();
      menuPanel.clearMiddlePressed();
      menuPanel.clearRightPressed();
   }

   /**
    * While the popup is open, a press goes to the menu panel instead of the list.
    */
   public final boolean onPointerDown(int x, int y) {
      resetDisplay();
      if (!this.popupActive) {
         return super.onPointerDown(x, y);
      } else {
         return menuPanel.clearItemPressed();
      }
   }

   /**
    * While the popup is open, dragging highlights menu panel items at the pointer.
    */
   public final boolean onPointerDrag(int x, int y) {
      this.lastX = x;
      this.lastY = y;
      if (!this.popupActive) {
         return super.onPointerDrag(x, y);
      } else {
         menuPanel.press(x, y);
         return true;
      }
   }

   /**
    * Example: a drag ending at (100,200) and a release at (105,195) differ by 5 and 5, both under
    * 10, so this counts as a tap. A release at (115,200) differs by 15 and is only passed to the
    * parent class.
    */
   public final boolean onPointerPressed(int x, int y) {
      resetDisplay();

      try {
         // only a tap that stayed near its starting point counts as a selection
         if (Math.abs(this.lastX - x) < 10 && Math.abs(this.lastY - y) < 10) {
            if (MainCanvas.inLeftSoftKeyZone(x, y)) {
               this.onCommand(this.getModel().getSelectedItem(), this.getModel());
               return true;
            } else if (MainCanvas.inRightSoftKeyZone(x, y)) {
               this.onCommand(this.getModel().focusedItem, this.getModel());
               menuPanel.clearRightPressed();
               return true;
            } else {
               // The list sees the press only when no popup is open. Entry 0 opens a popup with
               // Select and Folders through key code -6. Other entries run the selected item at
               // once.
               if (!this.popupActive && super.onPointerPressed(x, y)) {
                  if (((ItemList)this.focused).getSelectedIndex() == 0) {
                     ItemGroup popupGroup = new ItemGroup();
                     popupGroup.addItem(this.selectItem);
                     popupGroup.addItem(this.foldersItem);
                     popupGroup.listener = this;
                     menuPanel.setModel(popupGroup);
                     this.popupActive = true;
                     menuPanel.processKey(-6);
                     menuPanel.getModel();
                     return true;
                  } else {
                     menuPanel.clearMiddlePressed();
                     this.popupActive = false;
                     this.onCommand(this.getModel().selectedItem, this.getModel());
                     return true;
                  }
               } else {
                  // Otherwise the tap is given to the menu panel's items, which covers choices in
                  // an open popup.
                  menuPanel.selectItem(x, y);
               }
            }
         } else {
            super.onPointerPressed(x, y);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return false;
   }

   /**
    * Entry 0 offers Folders on screens without a pointer; entries 1 and 2 get no options.
    */
   public final void onIndexChanged(int index) {
      switch(index) {
      case 0:
         this.menuGroup.clearItems();
         if (!AppController2.hasPointerScreen()) {
            this.menuGroup.addItem(this.foldersItem);
         }
         break;
      case 1:
      case 2:
         this.menuGroup.clearItems();
      }

   }
}
