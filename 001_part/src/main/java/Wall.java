/*
 * Holds 136 tiles and hands them out from both ends: drawFirst moves head up and drawLast moves
 * tail down. Both return null once head meets tail, which is also when isEmpty is true. initTiles
 * sets the faces: three suits of ranks 0 to 8, four of each, then suit 3 with ranks 0 to 6, four
 * of each.
 */
import java.util.Random;

public final class Wall {
   Tile[] tileArray;
   private Random random;
   int size;
   int head;
   int tail;

   public Wall() {
      this.random = new Random();
      this.size = 136;
      this.tileArray = new Tile[136];

      for(int i = 0; i < 136; ++i) {
         this.tileArray[i] = new Tile();
      }

   }

   public final void initTiles() {
      int i;
      for(i = 0; i < 108; ++i) {
         // i / 36 picks the suit and i % 9 the rank, so within each suit block each rank occurs
         // four times; for example i = 40 gives suit 1, rank 4.
         this.tileArray[i].setPosition(i / 36, i % 9);
      }

      for(i = 108; i < 136; ++i) {
         int honorSuit = 3;
         // Indices 108 to 135 are 28 tiles, and i % 7 covers each honor rank exactly four times.
         int honorRank = i % 7;
         this.tileArray[i].setPosition(honorSuit, honorRank);
      }

      for(i = 136; i < this.size; ++i) {
         this.tileArray[i].setPosition(4, i % 8);
      }

   }

   public final Tile drawFirst() {
      if (this.head < this.tail) {
         // Post-increment returns the tile at head and then advances, so head always points at the
         // next tile to draw.
         return this.tileArray[this.head++];
      } else {
         return null;
      }
   }

   public final Tile drawLast() {
      if (this.tail > this.head) {
         // Tail is exclusive, so it is decremented before indexing.
         return this.tileArray[--this.tail];
      } else {
         return null;
      }
   }

   public final boolean isEmpty() {
      if (this.head == this.tail) {
         return true;
      } else {
         return false;
      }
   }

   final int nextInt(int bound) {
      // The remainder is taken before abs, so the result lies in 0 to bound - 1; for example a
      // draw of -7 with bound 5 gives -2 and returns 2.
      return Math.abs(this.random.nextInt() % bound);
   }
}
