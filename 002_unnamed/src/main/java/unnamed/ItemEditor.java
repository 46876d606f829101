/*
 * Edits the session's playlists through three forms. buildList shows a selector of all entry names
 * plus the slots of the chosen entry, buildRenameForm shows an editable name field, and
 * buildItemForm lists the selected playlist's slots with an editable row for a pending slot. Each
 * form installs its own command group with this screen as listener, so onCommand tells them apart
 * by group and moves AppController2 from that form's state to the next. The static selectedIndex
 * keeps the selector row between rebuilds, and execute, the Callback given to the selector,
 * rebuilds the editor for a new row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemEditor extends ListScreen implements ItemChosenListener, Callback {
   private OptionItem moveCommand;
   private OptionItem addCommand;
   private OptionItem deleteCommand;
   private OptionItem editCommand;
   private OptionItem renameCommand;
   private OptionItem moveUpCommand;
   private ItemGroup actionMenu;
   private ItemGroup editMenu;
   private ItemGroup itemMenu;
   private ChoiceBox itemList;
   private PlaylistEditor session;
   private MarqueeLabel nameField;
   private MarqueeLabel lastItemField;
   private String[] itemNames;
   /**
    * The selector row that buildList opens on; HomeMenu also sets it, to 0 and after a removal.
    */
   public static int selectedIndex = 0;
   /**
    * Name loaded into the rename form; set by the add command, by deleting from an empty playlist
    * and by setNameValue.
    */
   private String nameValue;
   /**
    * Set by a left soft-key tap and cleared by a right one; it decides whether other taps go to
    * menuPanel or to the selector.
    */
   private boolean editing;

   public ItemEditor(String title, PlaylistEditor session) {
      super(title);
      this.session = session;
      new OptionItem(StringTable.get(34));
      this.deleteCommand = new OptionItem(StringTable.get(138));
      this.editCommand = new OptionItem(StringTable.get(64));
      this.renameCommand = new OptionItem(StringTable.get(119));
      this.moveUpCommand = new OptionItem(StringTable.get(5));
      this.moveCommand = new OptionItem(StringTable.get(124));
      this.addCommand = new OptionItem(StringTable.get(142));
      this.nameField = new MarqueeLabel(null, null);
      this.actionMenu = new ItemGroup();
      this.actionMenu.listener = this;
      ((ModelScreen) this).focused = true;
   }

   public final void paint(Graphics graphics) {
      super.paint(graphics);
      menuPanel.paint(graphics, false);
   }

   /**
    * Copies each entry name into itemNames and builds the selector before buildEditor runs,
    * because buildEditor adds and reads this.itemList. selectedIndex must be a valid index into
    * entries, since buildEditor reads entries[index].
    */
   public final void buildList() {
      this.clearChildren();
      this.itemNames = null;
      this.itemNames = new String[this.session.entries.length];

      for(int i = 0; i < this.session.entries.length; ++i) {
         this.itemNames[i] = this.session.entries[i].name;
      }

      this.setTitle(StringTable.get(17));
      String label = StringTable.get(22);
      this.itemList = new ChoiceBox(label, this.itemNames);
      this.itemList.enableArrows();
      this.itemList.setChangeListener(this);
      this.buildEditor(selectedIndex);
      this.setFocused(this.itemList);
   }

   /**
    * Clears the screen and adds the selector first, so element 0 of children is always the
    * selector that the pointer code reads. Then come a spacer, a header, and a spacer and label
    * for each slot up to size; for example, size 2 gives seven children.
    */
   private void buildEditor(int index) {
      this.clearChildren();
      this.actionMenu.reset();
      this.actionMenu.addItem(this.moveCommand);
      this.actionMenu.addItem(this.addCommand);
      this.actionMenu.addItem(this.editCommand);
      this.actionMenu.setFocusedItem(this.deleteCommand);
      this.actionMenu.listener = this;
      this.setModel(this.actionMenu);
      this.itemList.setSelectedIndex(index);
      this.addChild(this.itemList);
      String text = StringTable.get(58);
      MarqueeLabel header = new MarqueeLabel(text, null);
      this.addChild(new SpacerItem(10));
      this.addChild(header);

      for(int i = 0; i < this.session.entries[index].size; ++i) {
         this.addChild(new SpacerItem(10));
         // Slot rows are numbered from 1, so slot index 0 shows as "1".
         String[] args = new String[]{"" + (i + 1)};
         text = StringTable.format(54, args);
         this.lastItemField = new MarqueeLabel(text, this.session.entries[index].slots[i].label);
         this.addChild(this.lastItemField);
      }

      this.itemList.setSelectedIndex(index);
      // On pointer screens the selector starts inactive; a drag inside it activates it.
      if(AppController2.hasPointerScreen()) {
         ((Widget)this.children.elementAt(0)).deactivate();
      }

   }

   /**
    * Rebuilds the form with the name field in mode 3 holding nameValue, and creates a new editMenu
    * on each call so onCommand can match it by identity.
    */
   public final void buildRenameForm() {
      this.clearChildren();
      String text = StringTable.get(17);
      this.setTitle(text);
      text = StringTable.get(115);
      MarqueeLabel label = new MarqueeLabel(text, null);
      this.nameField.setMode((byte)3);
      this.addChild(label);
      this.addChild(new SpacerItem(10));
      this.addChild(this.nameField);
      this.nameField.setValue(this.nameValue);
      this.editMenu = new ItemGroup();
      this.editMenu.reset();
      this.editMenu.addItem(this.renameCommand);
      this.editMenu.addItem(this.editCommand);
      this.editMenu.setFocusedItem(this.deleteCommand);
      this.editMenu.listener = this;
      this.setModel(this.editMenu);
   }

   public final void buildItemForm() {
      this.clearChildren();
      Playlist playlist = this.session.selected;
      MarqueeLabel label = new MarqueeLabel(null, playlist.name);
      this.addChild(label);
      String text = StringTable.get(58);
      MarqueeLabel header = new MarqueeLabel(text, null);
      this.addChild(new SpacerItem(10));
      this.addChild(header);

      for(int i = 0; i < playlist.size; ++i) {
         text = StringTable.format(54, new String[]{"" + String.valueOf(i + 1)});
         label = new MarqueeLabel(text, playlist.slots[i].label);
         this.addChild(new SpacerItem(10));
         this.addChild(label);
      }

      // The pending row is numbered size+1, so two filled slots give row "3"; its label is also
      // stored in session.enteredName, which renameCommand later copies into newBox.
      if(this.session.pendingPlayer != null) {
         // an extra editable row for the pending slot
         int number = playlist.size + 1;
         label = new MarqueeLabel(StringTable.format(54, new String[]{"" + String.valueOf(number)}), null);
         label.setMode((byte)3);
         this.addChild(new SpacerItem(10));
         this.addChild(label);
         text = this.session.pendingPlayer.label;
         label.setValue(text);
         this.session.enteredName = text;
      }

      this.itemMenu = new ItemGroup();
      this.itemMenu.reset();
      this.itemMenu.addItem(this.editCommand);
      this.itemMenu.setFocusedItem(this.deleteCommand);
      this.itemMenu.listener = this;
      // Rename is offered only while a slot is pending, and moveUp only with at least one slot,
      // because moveUp reads slots[size-1].
      if(this.session.pendingPlayer != null) {
         this.itemMenu.addItem(this.renameCommand);
      }

      if(playlist.size > 0) {
         this.itemMenu.addItem(this.moveUpCommand);
      }

      this.setModel(this.itemMenu);
   }

   /**
    * Ignores keys while actionMenu reports its host busy. super.onKeyDown runs before the selector
    * index is read, so codes -3 and -4 in state 456 store the index after the key is handled; -1
    * and -2 move focus to the previous or next child.
    */
   public final void onKeyDown(int keyCode) {
      if(this.actionMenu.isHostBusy()) {
         return;
      }

      super.onKeyDown(keyCode);
      Widget next = null;
      switch(keyCode) {
      case -4:
         if(AppController2.state == 456) {
            selectedIndex = this.itemList.getSelectedIndex();
         }
         break;
      case -3:
         if(AppController2.state == 456) {
            selectedIndex = this.itemList.getSelectedIndex();
         }
         break;
      case -2:
         next = this.findNextChild();
         break;
      case -1:
         next = this.findPrevChild();
         break;
      default:
         break;
      }

      // Focus moves only when a different child was found.
      if(next != null && next != this.focused) {
         this.setFocused(next);
      }

   }

   /**
    * The bounds are strict, so a point exactly on an edge counts as outside; with left 0 and width
    * 100, x = 0 and x = 100 both miss.
    */
   private boolean isInsideSelector(int x, int y) {
      Widget selector = (Widget)this.children.elementAt(0);
      return x > selector.getLeft() && x < selector.getLeft() + selector.getWidth() && y > selector.getTop() && y < selector.getTop() + selector.getHeight();
   }

   public final boolean onPointerDown(int x, int y) {
      // While editing, each new touch first clears the panel's pressed item.
      if(this.editing) {
         menuPanel.clearItemPressed();
      }

      return super.onPointerDown(x, y);
   }

   public final boolean onPointerDrag(int x, int y) {
      // The panel press is shown on every drag; a drag inside the selector activates it and
      // consumes the event.
      menuPanel.press(x, y);
      if(this.isInsideSelector(x, y)) {
         ((Widget)this.children.elementAt(0)).activate();
         return true;
      } else {
         if(this.editing) {
            menuPanel.press(x, y);
         }

         return false;
      }
   }

   /**
    * Every release first deactivates the selector. The left, middle and right zones become key
    * codes -6, -5 and -7, and left and right also set or clear editing. Any other tap goes to the
    * selector as key -3 when not editing, or to menuPanel.selectItem when editing.
    */
   public final boolean onPointerPressed(int x, int y) {
      ((Widget)this.children.elementAt(0)).deactivate();
      if(MainCanvas.inLeftSoftKeyZone(x, y)) {
         this.editing = true;
         menuPanel.clearLeftPressed();
         this.dispatchKeyDown(-6);
         return true;
      } else if(MainCanvas.inMiddleSoftKeyZone(x, y)) {
         menuPanel.clearMiddlePressed();
         this.dispatchKeyDown(-5);
         return true;
      } else if(MainCanvas.inRightSoftKeyZone(x, y)) {
         this.editing = false;
         menuPanel.clearRightPressed();
         this.dispatchKeyDown(-7);
         return true;
      } else {
         if(!this.editing) {
            if(this.isInsideSelector(x, y)) {
               this.onKeyDown(-3);
            }
         } else {
            menuPanel.selectItem(x, y);
         }

         return false;
      }
   }

   public final void requestMoveItem() {
      // Borrows the action menu and cancel command of session.playlistForm instead of keeping its
      // own, and resets that menu first.
      AlertView alert = ServiceLocator.getInstance();
      ItemGroup menu = this.session.playlistForm.actionMenu;
      menu.reset();
      menu.addItem(this.session.playlistForm.cancelCommand);
      alert.setType((byte)2);
      String message = StringTable.get(109);
      alert.setMessage(message);
      alert.setModel(menu);
      AppController2.setCanvas(alert);
   }

   /**
    * Each form's group is matched by identity, and every branch names its form's state as the one
    * to leave (456, 463 or 468).
    */
   public final void onCommand(OptionItem item, ItemGroup group) {
      if(group == this.actionMenu) {
         if(item == this.addCommand) {
            // A full list shows a cancel-only alert with no timeout and moves 456 to 516 instead
            // of creating a playlist.
            if(this.session.isListFull()) {
               AlertView alert;
               (alert = ServiceLocator.getInstance()).setMessage(StringTable.get(20));
               ItemGroup menu = this.session.playlistForm.actionMenu;
               menu.reset();
               alert.setType((byte)3);
               alert.disableTimeout();
               menu.addItem(this.session.playlistForm.cancelCommand);
               alert.setModel(menu);
               AppController2.setCanvas(alert);
               AppController2.advanceStateIf((short)516, (short)456);
               return;
            }

            Playlist playlist = new Playlist();
            this.session.selected = playlist;
            this.nameValue = this.session.nextAvailableName();
            this.session.selected.name = this.session.nextAvailableName();
            AppController2.advanceStateIf((short)461, (short)456);
            return;
         }

         if(item == this.editCommand) {
            // Edits the entry at the selector's current row.
            this.session.selected = this.session.entries[this.itemList.getSelectedIndex()];
            AppController2.advanceStateIf((short)56, (short)456);
            return;
         }

         if(item == this.deleteCommand) {
            AppController2.advanceStateIf((short)452, (short)456);
            return;
         }

         if(item == this.moveCommand) {
            // lastIndex is the entry that HomeMenu removes in its state 505 branch.
            this.session.lastIndex = this.itemList.getSelectedIndex();
            AppController2.advanceStateIf((short)503, (short)456);
            return;
         }
      } else if(group == this.editMenu) {
         if(item == this.renameCommand) {
            AppController2.advanceStateIf((short)464, (short)463);
            return;
         }

         if(item == this.editCommand) {
            // A name already in the session leads to 521 instead of creating a pending slot.
            if(this.session.containsName(this.session.selected.name)) {
               AppController2.advanceStateIf((short)521, (short)463);
               return;
            }

            Slot slot = Slot.create(this.session.generateUniqueName());
            this.session.pendingPlayer = slot;
            AppController2.advanceStateIf((short)467, (short)463);
            return;
         }

         if(item == this.deleteCommand) {
            if(this.session.entries.length <= 0) {
               AppController2.advanceStateIf((short)452, (short)463);
               return;
            }

            AppController2.advanceStateIf((short)455, (short)463);
            return;
         }
      } else if(group == this.itemMenu) {
         if(item == this.renameCommand) {
            this.session.newBox.setString(this.session.enteredName);
            AppController2.advanceStateIf((short)473, (short)468);
            return;
         }

         if(item == this.editCommand) {
            // Four slots lead to 485, no pending slot to 482, and otherwise to 469.
            if(this.session.selected.size == 4) {
               AppController2.advanceStateIf((short)485, (short)468);
               return;
            }

            if(this.session.pendingPlayer == null) {
               AppController2.advanceStateIf((short)482, (short)468);
               return;
            }

            AppController2.advanceStateIf((short)469, (short)468);
            return;
         }

         if(item == this.moveUpCommand) {
            // turn the last slot back into the pending one
            Slot slot = Slot.create(this.session.selected.slots[this.session.selected.size - 1].label);
            this.session.pendingPlayer = slot;
            // Example: with size 3, slots[2]'s label becomes the pending slot and size drops to 2.
            this.session.selected.size--;
            AppController2.advanceStateIf((short)467, (short)468);
            return;
         }

         if(item == this.deleteCommand) {
            // A playlist that still has slots leads to 488; an empty one hands its name back to
            // the rename form, clears the session index to -1 and moves to 461.
            if(this.session.selected.size > 0) {
               AppController2.advanceStateIf((short)488, (short)468);
               return;
            }

            String name = this.session.selected.name;
            this.nameValue = name;
            this.session.selectedIndex = -1;
            AppController2.advanceStateIf((short)461, (short)468);
         }
      }

   }

   public final void execute() {
      // Rebuilds the editor for the selector's current row and then stores that row in the static
      // selectedIndex.
      this.buildEditor(this.itemList.getSelectedIndex());
      selectedIndex = this.itemList.getSelectedIndex();
   }

   public final String getNameValue() {
      return this.nameValue;
   }

   public final void setNameValue(String nameValue) {
      this.nameValue = nameValue;
   }
}
