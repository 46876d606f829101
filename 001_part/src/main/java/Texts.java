/**
 * The game's text table, one index space for the menu, the screens and the date pattern. format
 * puts args[i] in place of each "{i}".
 */
final class Texts {
   /**
    * Ids are positions in this array, so inserting or removing an entry shifts every later id. The
    * marker comments fall on every tenth entry: for example, 33 is the three-wins code text and 40
    * is the help text with placeholders {0} to {3}.
    */
   private static final String[] TEXTS = new String[]{
      "More games",
      "Select",
      "Continue",
      "New game",
      "Help",
      "Help",
      "High scores",
      "High scores",
      "Exit",
      "YYYY/MM/DD",
      // 10
      "Resume",
      "Back",
      "W",
      "West Round",
      "Welcome to the Mahjong table!",
      "Ranking",
      "Win!",
      "Game over",
      "Draw",
      "Choose your character",
      // 20
      "S",
      "South Round",
      "You",
      "N",
      "North Round",
      "Press Continue to choose a player.",
      "Mahjong",
      "Three opponents are waiting.",
      "E",
      "East Round",
      // 30
      "Left",
      "Opposite",
      "Right",
      "Three wins in a row! Secret code {0}: key it in during play.",
      "Two draws in a row! Secret code {0}: key it in during play.",
      "Win",
      "Pung",
      "Kong",
      "Chow",
      "Pass",
      // 40
      "{0}/{1}: move the cursor or pick an action\n{2}: discard or confirm\n{3}: look at the next opponent\nRight soft key: pause",
      "Take the tile and declare a winning hand.",
      "Claim the discard to make three of a kind.",
      "Make four of a kind, then draw a replacement tile.",
      "Claim the discard of the player before you to make a run.",
      "Let the tile go."
   };

   private Texts() {
   }

   /**
    * An id outside 0 to 45 throws ArrayIndexOutOfBoundsException.
    */
   static String get(int id) {
      return TEXTS[id];
   }

   /**
    * Arguments are applied in index order, and each one replaces only the first occurrence of its
    * own {i}. A placeholder that has no matching argument stays as literal text.
    */
   static String format(int id, String[] args) {
      String text = TEXTS[id];
      for(int i = 0; i < args.length; ++i) {
         String mark = "{" + i + "}";
         int at = text.indexOf(mark);
         // A text without {i} skips that argument. For example, format(33, {"037"}) gives "Three
         // wins in a row! Secret code 037: key it in during play.", and any further arguments
         // change nothing.
         if(at >= 0) {
            text = text.substring(0, at) + args[i] + text.substring(at + mark.length());
         }
      }
      return text;
   }
}
