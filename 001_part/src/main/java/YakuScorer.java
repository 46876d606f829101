/*
 * Keeps one player's hand and decides what it can do with an offered tile. deal fills the hand
 * with 13 sorted tiles. getFlags reports chi, pung and kong options, filters by suit counts, and
 * then runs searchWin on a copy. A successful search stores the complete arrangement in tenpaiHand
 * and sets meldMode, and getYakuList scores that stored arrangement. formMeld then moves tiles
 * from the hand into melds for the option chosen.
 */
import java.util.Vector;

public final class YakuScorer {
   public HandState hand;
   /**
    * Arrangement saved by the last successful searchWin, with every tile placed in a meld. It is
    * null after deal until a search succeeds, and a failed search leaves the previous value in
    * place.
    */
   private HandState tenpaiHand = null;
   /**
    * Set from getFlags' mode when its search succeeds; a value of 2 adds CM1 when scoring.
    */
   public int meldMode = 0;
   public int portrait = 0;

   private int windIndex = 0;
   private int seatIndex = 0;

   /**
    * Indexed by the rank of a suit 3 tile: ranks 0 to 3 are the four winds and 4 to 6 are the
    * other honors.
    */
   private static String[] honorNames = new String[]{"E", "S", "W", "N", "M", "F", "P"};
   private static String[] windPairNames = new String[]{"EP", "SP", "WP", "NP"};

   public YakuScorer() {
      this.hand = new HandState();
   }

   /**
    * Clears both arrays and counters first, so no tile from an earlier hand remains. Null draws
    * are skipped by addTile, so if the wall runs short the hand holds fewer than 13 tiles.
    * tenpaiHand is reset so an old arrangement is not scored.
    */
   public final void deal(Wall wall, int windIndex, int seatIndex) {
      this.windIndex = windIndex;
      this.seatIndex = seatIndex;

      int i;
      for(i = 0; i < 18; ++i) {
         this.hand.tiles[i] = null;
      }

      for(i = 0; i < 12; ++i) {
         this.hand.melds[i] = null;
      }

      this.hand.tileCount = 0;
      this.hand.meldCount = 0;

      for(i = 0; i < 13; ++i) {
         Tile drawn = wall.drawFirst();
         this.addTile(drawn);
      }

      this.sortTiles();
      this.tenpaiHand = null;
   }

   public final int getTileCount() {
      return this.hand.tileCount;
   }

   public final int getMeldCount() {
      return this.hand.meldCount;
   }

   /**
    * The caller must keep tileCount below 18, the length of the tiles array.
    */
   public final void addTile(Tile tile) {
      if (tile != null) {
         this.hand.tiles[this.hand.tileCount] = tile;
         ++this.hand.tileCount;
      }
   }

   /**
    * Removes the tile rather than reading it, so every later tile shifts down one index.
    */
   public final Tile getTile(int index) {
      return this.hand.removeTileAt(index);
   }

   /**
    * Returns the backing array itself; only the first getTileCount entries are live and the rest
    * are null.
    */
   public final Tile[] getTiles() {
      return this.hand.tiles;
   }

   public final Tile[] getMelds() {
      return this.hand.melds;
   }

   /**
    * Removes the first tile of the given suit, or the first tile in the hand if none matches; for
    * example with suits [0, 0, 2] and suit 1 asked, index 0 is removed.
    */
   public final Tile findTileBySuit(int suit) {
      for(int i = 0; i < this.hand.tileCount; ++i) {
         if (this.hand.tiles[i].suit == suit) {
            return this.hand.removeTileAt(i);
         }
      }

      return this.hand.removeTileAt(0);
   }

   /**
    * Sort tiles in hand using selection sort based on tile key
    */
   public final void sortTiles() {
      // Keys are cached in a parallel array and swapped together with the tiles, so keys[k] always
      // describes tiles[k].
      int tileCount = this.hand.tileCount;
      int[] keys = new int[tileCount];
      
      // Pre-compute all keys
      for (int i = 0; i < tileCount; i++) {
         keys[i] = this.hand.tiles[i].key();
      }
      
      // Selection sort with cached keys
      for(int i = 0; i < tileCount; ++i) {
         int minIdx = 0;
         // Starting at MAX_VALUE makes the first unsorted entry the initial minimum, and the
         // strict comparison keeps the earliest of equal keys.
         int minKey = Integer.MAX_VALUE;

         // Find minimum in unsorted portion
         for(int j = i; j < tileCount; ++j) {
            if(keys[j] < minKey) {
               minKey = keys[j];
               minIdx = j;
            }
         }

         // Swap keys
         int tempKey = keys[i];
         keys[i] = keys[minIdx];
         keys[minIdx] = tempKey;

         // Swap corresponding tiles
         Tile tmp = this.hand.tiles[i];
         this.hand.tiles[i] = this.hand.tiles[minIdx];
         this.hand.tiles[minIdx] = tmp;
      }
   }

   // Claim flags for the tile: 1/2/4 chi positions, 8 pung, 16/32 kong, 64 winning hand with yaku.
   public final int getFlags(Tile tile, int mode) {
      int flags = 0;
      int sameCount = 0;

      int i;
      for(i = 0; i < this.hand.tileCount; ++i) {
         if (this.hand.tiles[i].suit == tile.suit && this.hand.tiles[i].rank == tile.rank) {
            ++sameCount;
         }
      }

      if (mode == 2) {
         for(i = 0; i < this.hand.meldCount; ++i) {
            if (this.hand.melds[i].state == 5 && this.hand.melds[i].rank == tile.rank && this.hand.melds[i].suit == tile.suit) {
               flags = 32;
               break;
            }
         }

         if (sameCount == 3) {
            flags |= 32;
         }
      } else if (sameCount == 2) {
         flags = 8;
      } else if (sameCount == 3) {
         // 24 is 8 | 16, because three matching tiles allow either a pung or a kong.
         flags = 24;
      }

      if (mode == 0 && tile.suit <= 2) {
         int lowIdx2 = this.hand.indexOf(tile.suit, tile.rank - 2);
         int lowIdx1 = this.hand.indexOf(tile.suit, tile.rank - 1);
         int highIdx1 = this.hand.indexOf(tile.suit, tile.rank + 1);
         int highIdx2 = this.hand.indexOf(tile.suit, tile.rank + 2);
         // For a rank 5 tile: held 3 and 4 set 1, held 4 and 6 set 2, and held 6 and 7 set 4;
         // several bits can be set together.
         if (lowIdx2 != -1 && lowIdx1 != -1) {
            flags |= 1;
         }

         if (lowIdx1 != -1 && highIdx1 != -1) {
            flags |= 2;
         }

         if (highIdx1 != -1 && highIdx2 != -1) {
            flags |= 4;
         }
      }

      // The search works on copies, so the real hand and the offered tile are left unchanged.
      HandState work = this.hand.copy();
      Tile candidate = tile.copy();
      int[] suitCounts = new int[4];
      int pairSuit = 0;
      boolean pairFound = false;
      boolean failed = false;
      boolean hasYaku = false;

      // A winning hand needs each suit's count to be a multiple of three, except one suit with
      // remainder 2 that holds the pair. For example counts 6, 5, 3, 0 pass with pairSuit 1; any
      // remainder of 1, or a second remainder of 2, stops the check.
      for(int suit = 0; suit < 4; ++suit) {
         int count = 0;

         for(int j = 0; j < work.tileCount; ++j) {
            if (work.tiles[j].suit == suit) {
               ++count;
            }
         }

         if (candidate.suit == suit) {
            ++count;
         }

         suitCounts[suit] = count;
         if (suitCounts[suit] % 3 == 1) {
            failed = true;
            break;
         }

         if (suitCounts[suit] % 3 == 2) {
            if (pairFound) {
               failed = true;
               break;
            }

            pairSuit = suit;
            pairFound = true;
         }
      }

      // If no suit has remainder 2, pairSuit stays 0 and the search still runs.
      if (!failed && this.searchWin(work, candidate, pairSuit, false)) {
         this.meldMode = mode;
         // getYakuList always ends with the points total, so a size above 1 means at least one
         // yaku name was found.
         if (this.getYakuList().size() > 1) {
            hasYaku = true;
         }
      }

      if (hasYaku) {
         flags |= 64;
      }

      return flags;
   }

   /**
    * meldType uses the same bit values that getFlags returns. The helpers' boolean results are
    * ignored, so a type that does not fit the hand leaves it unchanged.
    */
   public final void formMeld(int meldType, Tile tile) {
      if (meldType == 1) {
         tryLowChi(this.hand, tile);
      } else if (meldType == 2) {
         tryMidChi(this.hand, tile);
      } else if (meldType == 4) {
         tryHighChi(this.hand, tile);
      } else if (meldType == 8) {
         tryPung(this.hand, tile);
      } else {
         if (meldType == 16 || meldType == 32) {
            HandState hand = this.hand;
            Tile claimed = tile.copy();
            int matchCount = 0;

            int index;
            // Upgrade an existing pung to a kong
            for(index = 0; index < hand.meldCount; ++index) {
               if (hand.melds[index].state == 5 && hand.melds[index].rank == tile.rank && hand.melds[index].suit == tile.suit) {
                  hand.melds[index].state = 6;
                  return;
               }
            }

            // Matches are counted before anything is removed, so a hand with fewer than three
            // copies is left untouched.
            for(index = hand.tileCount - 1; index >= 0; --index) {
               if (hand.tiles[index].suit == claimed.suit && hand.tiles[index].rank == claimed.rank) {
                  ++matchCount;
               }
            }

            if (matchCount >= 3) {
               index = hand.tileCount - 1;
               int removed = 0;

               // Scans from the end, so each removal shifts only tiles already passed; the loop
               // stops after the third removal and adds the claimed tile as a kong meld.
               while(true) {
                  if (index >= 0) {
                     if (hand.tiles[index].suit != claimed.suit || hand.tiles[index].rank != claimed.rank) {
                        --index;
                        continue;
                     }

                     hand.removeTileAt(index);
                     ++removed;
                     if (removed != 3) {
                        --index;
                        continue;
                     }
                  }

                  claimed.state = 6;
                  hand.melds[hand.meldCount] = claimed;
                  ++hand.meldCount;
                  break;
               }
            }
         }

      }
   }

   /**
    * The offered tile is the high end of the run, so ranks - 2 and - 1 must be held. Removing the
    * higher index first keeps the lower index valid in a sorted hand. Only the offered tile is
    * stored, and its state 2 identifies the run.
    */
   private static boolean tryLowChi(HandState hand, Tile tile) {
      Tile meld = tile.copy();
      int firstIdx = hand.indexOf(meld.suit, meld.rank - 2);
      int secondIdx = hand.indexOf(meld.suit, meld.rank - 1);
      if (tile.suit <= 2 && firstIdx != -1 && secondIdx != -1) {
         hand.removeTileAt(secondIdx);
         hand.removeTileAt(firstIdx);
         meld.state = 2;
         hand.melds[hand.meldCount] = meld;
         ++hand.meldCount;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Same as tryLowChi with the offered tile in the middle: ranks - 1 and + 1 are held, and the
    * meld state is 3.
    */
   private static boolean tryMidChi(HandState hand, Tile tile) {
      Tile meld = tile.copy();
      int firstIdx = hand.indexOf(meld.suit, meld.rank - 1);
      int secondIdx = hand.indexOf(meld.suit, meld.rank + 1);
      if (tile.suit <= 2 && firstIdx != -1 && secondIdx != -1) {
         hand.removeTileAt(secondIdx);
         hand.removeTileAt(firstIdx);
         meld.state = 3;
         hand.melds[hand.meldCount] = meld;
         ++hand.meldCount;
         return true;
      } else {
         return false;
      }
   }

   /**
    * The offered tile is the low end, ranks + 1 and + 2 are held, and the meld state is 4.
    */
   private static boolean tryHighChi(HandState hand, Tile tile) {
      Tile meld = tile.copy();
      int firstIdx = hand.indexOf(meld.suit, meld.rank + 1);
      int secondIdx = hand.indexOf(meld.suit, meld.rank + 2);
      if (tile.suit <= 2 && firstIdx != -1 && secondIdx != -1) {
         hand.removeTileAt(secondIdx);
         hand.removeTileAt(firstIdx);
         meld.state = 4;
         hand.melds[hand.meldCount] = meld;
         ++hand.meldCount;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Needs two matching hand tiles. It removes exactly two, scanning from the end, and records the
    * offered tile with state 5.
    */
   private static boolean tryPung(HandState hand, Tile tile) {
      Tile meld = tile.copy();
      int matchCount = 0;

      int index;
      for(index = hand.tileCount - 1; index >= 0; --index) {
         if (hand.tiles[index].suit == meld.suit && hand.tiles[index].rank == meld.rank) {
            ++matchCount;
         }
      }

      if (matchCount < 2) {
         return false;
      } else {
         index = hand.tileCount - 1;
         int removed = 0;

         while(true) {
            if (index >= 0) {
               if (hand.tiles[index].suit != meld.suit || hand.tiles[index].rank != meld.rank) {
                  --index;
                  continue;
               }

               hand.removeTileAt(index);
               ++removed;
               if (removed != 2) {
                  --index;
                  continue;
               }
            }

            meld.state = 5;
            hand.melds[hand.meldCount] = meld;
            ++hand.meldCount;
            return true;
         }
      }
   }

   /**
    * Uses one matching hand tile together with the offered tile as the pair, and records it with
    * state 1.
    */
   private static boolean tryPairTile(HandState hand, Tile tile) {
      Tile meld = tile.copy();
      int index;
      if ((index = hand.indexOf(meld.suit, meld.rank)) == -1) {
         return false;
      } else {
         hand.removeTileAt(index);
         meld.state = 1;
         hand.melds[hand.meldCount] = meld;
         ++hand.meldCount;
         return true;
      }
   }

   // Recursively tries to split the hand into four sets and one pair; stores the winning arrangement.
   private boolean searchWin(HandState hand, Tile tile, int pairSuit, boolean pairUsed) {
      // Completion is checked only when no tile is waiting to be placed. Melds already in the hand
      // count, and a kong with state 6 counts as a set.
      if (tile == null) {
         int setCount = 0;
         int pairCount = 0;

         for(int i = 0; i < hand.meldCount; ++i) {
            if (hand.melds[i].state > 1) {
               ++setCount;
            }

            if (hand.melds[i].state == 1) {
               ++pairCount;
            }
         }

         boolean complete = false;
         if (setCount == 4 && pairCount == 1) {
            this.tenpaiHand = hand.copy();
            complete = true;
         }

         if (complete) {
            return true;
         }
      }

      // A waiting tile must be placed first. Each option runs on a fresh copy, so a failed branch
      // leaves hand ready for the next try, and the order is pung, the three chis, then pair.
      if (tile != null) {
         HandState branch;
         if (tryPung(branch = hand.copy(), tile.copy()) && this.searchWin(branch, null, pairSuit, pairUsed)) {
            return true;
         }

         if (tryLowChi(branch = hand.copy(), tile.copy()) && this.searchWin(branch, null, pairSuit, pairUsed)) {
            return true;
         }

         if (tryMidChi(branch = hand.copy(), tile.copy()) && this.searchWin(branch, null, pairSuit, pairUsed)) {
            return true;
         }

         if (tryHighChi(branch = hand.copy(), tile.copy()) && this.searchWin(branch, null, pairSuit, pairUsed)) {
            return true;
         }

         // In this branch the pair is not checked against pairUsed; only the suit is checked.
         if (pairSuit == tile.suit && tryPairTile(branch = hand.copy(), tile.copy()) && this.searchWin(branch, null, pairSuit, true)) {
            return true;
         }
      } else {
         HandState branch;
         Tile first;
         // With nothing waiting, the first remaining tile, the lowest after sorting, is taken from
         // the copy, and the other tiles of its set must come from the rest of that copy.
         if (tryPung(branch = hand.copy(), first = branch.removeTileAt(0)) && this.searchWin(branch, null, pairSuit, pairUsed)) {
            return true;
         }

         if (tryLowChi(branch = hand.copy(), first = branch.removeTileAt(0)) && this.searchWin(branch, null, pairSuit, pairUsed)) {
            return true;
         }

         if (tryMidChi(branch = hand.copy(), first = branch.removeTileAt(0)) && this.searchWin(branch, null, pairSuit, pairUsed)) {
            return true;
         }

         if (tryHighChi(branch = hand.copy(), first = branch.removeTileAt(0)) && this.searchWin(branch, null, pairSuit, pairUsed)) {
            return true;
         }

         // pairUsed stops a second pair, and pairSuit limits the pair to the suit whose count had
         // remainder 2.
         if (first.suit == pairSuit && !pairUsed && tryPairTile(branch = hand.copy(), first = branch.removeTileAt(0)) && this.searchWin(branch, null, pairSuit, true)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Returns yaku names and then an Integer points total as the last element, or an empty Vector
    * if there is no stored arrangement. For example four chis plus a pair in mixed suits give PW1
    * and a total of 1.
    */
   public final Vector getYakuList() {
      int points = 0;
      Vector yaku = new Vector();
      if (this.tenpaiHand == null) {
         return yaku;
      } else {
         if (isSingleSuit(this.tenpaiHand)) {
            yaku.addElement("CYC7");
            points += 7;
         } else if (isHalfFlush(this.tenpaiHand)) {
            yaku.addElement("WYC3");
            points += 3;
         }

         if (hasNoSequences(this.tenpaiHand)) {
            yaku.addElement("TTW3");
            points += 3;
         } else if (isBasicOnly(this.tenpaiHand)) {
            yaku.addElement("PW1");
            ++points;
         }

         int honor;
         // Honor ranks 4 to 6 score one point each when held as a pung or kong.
         for(honor = 4; honor < 7; ++honor) {
            if (hasHonorPung(this.tenpaiHand, honor)) {
               yaku.addElement((new StringBuffer()).append(honorNames[honor]).append("1").toString());
               ++points;
            }
         }

         // Round wind and seat wind are checked separately, so a pung matching both scores twice.
         if (hasHonorPung(this.tenpaiHand, this.windIndex)) {
            yaku.addElement((new StringBuffer()).append(honorNames[this.windIndex]).append("1").toString());
            ++points;
         }

         if (hasHonorPung(this.tenpaiHand, this.seatIndex)) {
            yaku.addElement((new StringBuffer()).append(windPairNames[this.seatIndex]).append("1").toString());
            ++points;
         }

         if (this.meldMode == 2) {
            yaku.addElement("CM1");
            ++points;
         }

         yaku.addElement(new Integer(points));
         return yaku;
      }
   }

   /**
    * True when no meld has a state above 4, that is, the hand has no pung and no kong.
    */
   private static boolean isBasicOnly(HandState hand) {
      for(int i = 0; i < hand.meldCount; ++i) {
         if (hand.melds[i].state > 4) {
            return false;
         }
      }

      return true;
   }

   /**
    * True when no meld has state 2 to 4, that is, the hand has no chi of any kind.
    */
   private static boolean hasNoSequences(HandState hand) {
      for(int i = 0; i < hand.meldCount; ++i) {
         if (hand.melds[i].state >= 2 && hand.melds[i].state <= 4) {
            return false;
         }
      }

      return true;
   }

   /**
    * Compares every meld's suit with the first meld's suit.
    */
   private static boolean isSingleSuit(HandState hand) {
      int suit = hand.melds[0].suit;

      for(int i = 1; i < hand.meldCount; ++i) {
         if (hand.melds[i].suit != suit) {
            return false;
         }
      }

      return true;
   }

   /**
    * Counts melds per suit: honors (suit 3) must appear but not make up all five, and every other
    * meld must share one suit. For example counts [0, 3, 0, 2] match 5 - 2 = 3 at suit 1 and
    * return true.
    */
   private static boolean isHalfFlush(HandState hand) {
      int[] suitCounts = new int[4];

      for(int i = 0; i < 4; ++i) {
         suitCounts[i] = 0;
      }

      for(int i = 0; i < hand.meldCount; ++i) {
         ++suitCounts[hand.melds[i].suit];
      }

      if (suitCounts[3] != 0 && suitCounts[3] != 5) {
         for(int i = 0; i < 4; ++i) {
            if (suitCounts[i] == 5 - suitCounts[3]) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * State 5 or more takes in both pungs and kongs.
    */
   private static boolean hasHonorPung(HandState hand, int rank) {
      for(int i = 0; i < hand.meldCount; ++i) {
         if (hand.melds[i].state >= 5 && hand.melds[i].suit == 3 && hand.melds[i].rank == rank) {
            return true;
         }
      }

      return false;
   }
}
