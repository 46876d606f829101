/*
 * Shows a two-row choice list (off label, on label) under a main command menu, and reuses one
 * shared alert view for messages and yes/no questions. Commands from the main menu and from the
 * alert's action menu both arrive in onCommand. It branches on which group fired and on
 * AppController2.state, writes settings into the shared PlaylistEditor session, and moves the
 * controller on with advanceStateIf. The constructor leaves the list empty; setMode fills it and
 * restores the saved row. Every alert method sets the message and type, rebuilds actionMenu,
 * attaches it to the alert and makes the alert the current canvas, in that order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HomeMenu extends WidgetContainer implements ItemChosenListener, ItemListener {
   /**
    * Static, so the chosen row outlives this instance; setMode passes it to selectIndex, and it is
    * written only in state 453 and in setMode modes 2 and 3.
    */
   public static int selectedIndex;
   public OptionItem cancelCommand;
   private OptionItem startCommand;
   private OptionItem continueCommand;
   private OptionItem exitCommand;
   private OptionItem editCommand;
   private OptionItem removeCommand;
   private PlaylistEditor session;
   private ItemGroup mainMenu;
   public ItemGroup actionMenu;
   /**
    * onCommand compares the selected row text with these two labels by string equality; setMode
    * fills the list as {offLabel, onLabel}, so row 0 means off and row 1 means on.
    */
   private String onLabel;
   private String offLabel;
   private ItemList menuList;
   /**
    * The single alert obtained from ServiceLocator; each show/ask method overwrites its message,
    * type and model, so only the latest one is visible.
    */
   private AlertView outbox;
   /**
    * Last drag position, which onPointerPressed compares with the press position; both start at 0
    * until the first drag.
    */
   private int lastX;
   private int lastY;

   public HomeMenu(PlaylistEditor session) {
      this.session = session;
      this.offLabel = StringTable.get(30);
      this.onLabel = StringTable.get(75);
      this.mainMenu = new ItemGroup();
      this.continueCommand = new OptionItem(StringTable.get(34));
      this.exitCommand = new OptionItem(StringTable.get(138));
      this.editCommand = new OptionItem(StringTable.get(0));
      this.removeCommand = new OptionItem(StringTable.get(68));
      this.mainMenu.addItem(this.continueCommand);
      this.mainMenu.setFocusedItem(this.exitCommand);
      this.setModel(this.mainMenu);
      // With this screen as listener, choices from the main group come back to onCommand with
      // mainMenu as the group.
      this.mainMenu.listener = this;
      new OptionItem(StringTable.get(125));
      this.startCommand = new OptionItem(StringTable.get(142));
      this.cancelCommand = new OptionItem(StringTable.get(64));
      this.outbox = ServiceLocator.getInstance();
      this.actionMenu = new ItemGroup();
      this.actionMenu.listener = this;
      this.menuList = new ItemList();
      this.menuList.setListener(this);
      this.menuList.setArea(Theme.panelHeight);
   }

   public final void paint(Graphics graphics) {
      // The window background is drawn first, then the children, then the shared menuPanel on top,
      // so the panel is never covered.
      Theme.drawDefaultWindow(graphics);
      super.paint(graphics);
      menuPanel.paint(graphics, false);
   }

   public final void onIndexChanged(int index) {
   }

   public final boolean onPointerDrag(int x, int y) {
      // Recorded on every drag so that the following press can be measured against it.
      this.lastX = x;
      this.lastY = y;
      return super.onPointerDrag(x, y);
   }

   public final boolean onPointerPressed(int x, int y) {
      // only a tap that stayed close to the last drag position counts as a selection
      if(Math.abs(this.lastX - x) < 10 && Math.abs(this.lastY - y) < 10) {
         // A press that the container accepts is treated as choosing continueCommand.
         if(super.onPointerPressed(x, y)) {
            this.onCommand(this.continueCommand, this.mainMenu);
            return true;
         }

         if(MainCanvas.inRightSoftKeyZone(x, y)) {
            this.onCommand(this.getModel().focusedItem, this.getModel());
            return true;
         }
      } else {
         super.onPointerPressed(x, y);
      }

      return false;
   }

   /**
    * Chooses the action by group first and then by command or state; any command or state that no
    * branch matches leaves the state unchanged.
    */
   public final void onCommand(OptionItem item, ItemGroup group) {
      String text;
      if(group == this.mainMenu) {
         if(item == this.continueCommand) {
            text = this.menuList.getSelectedText();
            // In state 453 the row is also stored in selectedIndex. On resets
            // ItemEditor.selectedIndex to 0, pre-fills the name form and moves to 458; off moves
            // to 56; text matching neither label changes nothing.
            if(AppController2.state == 453) {
               selectedIndex = this.menuList.getSelectedIndex();
               if(text.equals(this.onLabel)) {
                  this.session.multiplayer = true;
                  ItemEditor.selectedIndex = 0;
                  this.session.nameForm.setNameValue(this.session.nextAvailableName());
                  AppController2.advanceStateIf((short)458, (short)453);
               } else if(text.equals(this.offLabel)) {
                  this.session.multiplayer = false;
                  AppController2.advanceStateIf((short)56, (short)453);
               }
            } else if(AppController2.state == 201) {
               // In state 201 the flag is set in the same way, but the move to 51 happens whatever
               // the text is.
               if(text.equals(this.onLabel)) {
                  this.session.multiplayer = true;
               } else if(text.equals(this.offLabel)) {
                  this.session.multiplayer = false;
               }

               AppController2.advanceStateIf((short)51, (short)201);
            }
         } else if(item == this.startCommand) {
            // startCommand reacts only when the session list is full: it shows an alert with no
            // timeout that offers only cancel.
            if(this.session.isListFull()) {
               text = StringTable.get(52);
               this.outbox.setMessage(text);
               this.outbox.setType((byte)3);
               this.outbox.disableTimeout();
               this.actionMenu.reset();
               this.actionMenu.addItem(this.cancelCommand);
               this.outbox.setModel(this.actionMenu);
               AppController2.setCanvas(this.outbox);
               return;
            }
         } else if(item == this.exitCommand) {
            // Exit goes to state 10 from either 453 or 201 and does nothing in any other state.
            if(AppController2.state == 453) {
               AppController2.advanceStateIf((short)10, (short)453);
            } else if(AppController2.state == 201) {
               AppController2.advanceStateIf((short)10, (short)201);
            }
         }
      } else if(group == this.actionMenu) {
         // Every alert shares actionMenu, so its commands are read by the current state;
         // editCommand and removeCommand are the two answers that the ask methods offer.
         switch(AppController2.state) {
         case 484:
            if(item == this.editCommand) {
               Slot slot = Slot.create(this.session.generateUniqueName());
               this.session.pendingPlayer = slot;
               AppController2.advanceStateIf((short)467, (short)484);
            }

            if(item == this.removeCommand) {
               // Fewer than two in the selected playlist leads to 508, any larger size to 485; for
               // example, size 1 goes to 508.
               if(this.session.selected.size < 2) {
                  AppController2.advanceStateIf((short)508, (short)484);
               } else {
                  AppController2.advanceStateIf((short)485, (short)484);
               }
            }
            break;
         case 487:
            AppController2.advanceStateIf((short)56, (short)487);
            break;
         case 489:
            if(item == this.editCommand) {
               // Empties the selected playlist and clears the session index to -1 before its name
               // is loaded into the name form.
               this.session.selected.size = 0;
               this.session.selectedIndex = -1;
               this.session.nameForm.setNameValue(this.session.selected.name);
               AppController2.advanceStateIf((short)461, (short)489);
            } else {
               AppController2.advanceStateIf((short)467, (short)489);
            }
            break;
         case 495:
            // Moves to 455 while entries remain and to 452 once the list is empty.
            if(this.session.entries.length > 0) {
               AppController2.advanceStateIf((short)455, (short)495);
            } else {
               AppController2.advanceStateIf((short)452, (short)495);
            }
            break;
         case 505:
            if(item == this.editCommand) {
               // The entry's reserved value is saved into deleteId before the entry is
               // dropped, because lastIndex stops pointing at it once the array shrinks.
               int reserved = this.session.entries[this.session.lastIndex].reserved;
               this.session.deleteId = reserved;
               PlaylistEditor editor = this.session;
               int removedIndex = this.session.lastIndex;
               PlaylistEditor target = editor;
               Playlist[] remaining = null;
               // copy every entry except the one at removedIndex
               if(target.entries.length < 2) {
                  remaining = new Playlist[0];
               } else if(target.entries.length > 1) {
                  remaining = new Playlist[target.entries.length - 1];
                  System.arraycopy(target.entries, 0, remaining, 0, removedIndex);
                  System.arraycopy(target.entries, removedIndex + 1, remaining, removedIndex, target.entries.length - removedIndex - 1);
               }

               target.entries = remaining;
               // Points the editor's selector at the new last entry, or at -1 when no entries
               // remain.
               ItemEditor.selectedIndex = this.session.entries.length - 1;
               // pending_state records 505 so the next state can tell it was reached from a removal;
               // case 507 sets it back to -99.
               AppController2.pending_state = 505;
               AppController2.advanceStateIf((short)493, (short)505);
            } else {
               AppController2.advanceStateIf((short)455, (short)505);
            }
            break;
         case 507:
            // State 507 returns to whatever state nextStateHint holds.
            AppController2.advanceStateIf(AppController2.nextStateHint, (short)507);
            AppController2.pending_state = -99;
            break;
         case 509:
            AppController2.advanceStateIf((short)467, (short)509);
            break;
         // Case 515 falls through into the break, so it only returns to nextStateHint.
         case 515:
            AppController2.advanceStateIf(AppController2.nextStateHint, (short)515);
         case 511:
         case 513:
         case 514:
         case 517:
         default:
            break;
         case 516:
            AppController2.advanceStateIf((short)455, (short)516);
         case 518:
            AppController2.advanceStateIf((short)467, (short)518);
         }
      }

   }

   /**
    * Rebuilds the main menu and refills the list with off then on. Mode 2 clears row 1 and selects
    * row 0, mode 3 clears row 0 and selects row 1, and any other mode restores the previous static
    * selectedIndex. The list then becomes the only child.
    */
   public final void setMode(byte mode) {
      this.mainMenu.reset();
      this.mainMenu.addItem(this.continueCommand);
      this.mainMenu.setFocusedItem(this.exitCommand);
      this.setModel(this.mainMenu);
      this.mainMenu.listener = this;
      this.menuList.setArea(Theme.panelHeight);
      this.menuList.setItems(new String[]{this.offLabel, this.onLabel}, null, null);
      if(mode == 2) {
         selectedIndex = 0;
         this.menuList.setItemSelected(1, false);
      } else if(mode == 3) {
         this.menuList.setItemSelected(0, false);
         selectedIndex = 1;
      }

      this.setTitle(StringTable.get(105));
      this.menuList.selectIndex(selectedIndex);
      this.clearChildren();
      this.addChild(this.menuList);
   }

   public final void showLoadError() {
      // Unlike the other messages, this type 2 alert keeps its timeout.
      String message = StringTable.get(62);
      this.outbox.setMessage(message);
      this.outbox.setType((byte)2);
      this.actionMenu.reset();
      this.actionMenu.addItem(this.cancelCommand);
      this.outbox.setModel(this.actionMenu);
      AppController2.setCanvas(this.outbox);
   }

   public final void askDiscardChanges() {
      // The question names the selected playlist; its two answers return to the actionMenu branch
      // of onCommand as editCommand and removeCommand.
      String message = StringTable.format(57, new String[]{this.session.selected.name});
      this.outbox.setMessage(message);
      this.outbox.setType((byte)1);
      this.actionMenu.reset();
      this.actionMenu.addItem(this.editCommand);
      this.actionMenu.setFocusedItem(this.removeCommand);
      this.outbox.setModel(this.actionMenu);
      AppController2.setCanvas(this.outbox);
   }

   public final void askDeleteTeam() {
      this.clearChildren();
      String message = StringTable.get(55);
      this.outbox.setMessage(message);
      this.outbox.setType((byte)1);
      this.actionMenu.reset();
      this.actionMenu.addItem(this.editCommand);
      this.actionMenu.setFocusedItem(this.removeCommand);
      this.outbox.setModel(this.actionMenu);
      AppController2.setCanvas(this.outbox);
   }

   public final void showTooFewPlayers() {
      String message = StringTable.get(56);
      this.outbox.setMessage(message);
      this.outbox.setType((byte)3);
      this.outbox.disableTimeout();
      this.actionMenu.reset();
      this.actionMenu.addItem(this.cancelCommand);
      this.outbox.setModel(this.actionMenu);
      AppController2.setCanvas(this.outbox);
   }

   public final void showTeamSaved() {
      // The message is formatted with the selected playlist's name and its slot count as text.
      String message = StringTable.format(21, new String[]{this.session.selected.name, String.valueOf(this.session.selected.size)});
      this.outbox.setMessage(message);
      this.outbox.setType((byte)3);
      this.outbox.disableTimeout();
      this.actionMenu.reset();
      this.actionMenu.addItem(this.cancelCommand);
      this.outbox.setModel(this.actionMenu);
      AppController2.setCanvas(this.outbox);
   }

   public final void askAddPlayer() {
      // Offers the same edit/remove pair as the other questions, so what each answer does depends
      // on the state that is current when it is chosen.
      String message = StringTable.get(123);
      this.outbox.setMessage(message);
      this.outbox.setType((byte)1);
      this.actionMenu.reset();
      this.actionMenu.addItem(this.editCommand);
      this.actionMenu.setFocusedItem(this.removeCommand);
      this.outbox.setModel(this.actionMenu);
      AppController2.setCanvas(this.outbox);
   }

   public final void showTeamDeleted() {
      this.clearChildren();
      String message = StringTable.get(18);
      this.outbox.setMessage(message);
      this.outbox.setType((byte)3);
      this.outbox.disableTimeout();
      this.actionMenu.reset();
      this.actionMenu.addItem(this.cancelCommand);
      this.outbox.setModel(this.actionMenu);
      AppController2.setCanvas(this.outbox);
   }

   /**
    * Tells that the name is already in use.
    */
   public final void showNameInUse() {
      this.clearChildren();
      this.outbox.setMessage(StringTable.get(53));
      this.outbox.setType((byte)3);
      this.outbox.disableTimeout();
      this.actionMenu.reset();
      this.actionMenu.addItem(this.cancelCommand);
      this.outbox.setModel(this.actionMenu);
      AppController2.setCanvas(this.outbox);
   }
}
