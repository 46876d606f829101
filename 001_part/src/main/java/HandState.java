/**
 * Holds one hand as two fixed arrays with counters: concealed tiles in tiles[0..tileCount) and
 * declared sets in melds[0..meldCount), both kept packed from index zero. indexOf returns the
 * first slot matching suit and rank, or -1. removeTileAt shifts later tiles down one place and
 * nulls the freed slot. copy duplicates every live Tile, so a copied hand can be changed without
 * touching the original.
 */
public final class HandState {
   public Tile[] tiles;
   public Tile[] melds;
   public int tileCount;
   public int meldCount;

   public HandState() {
      this.tiles = new Tile[18];
      this.melds = new Tile[12];
      this.tileCount = 0;
      this.meldCount = 0;
   }

   public final int indexOf(int suit, int rank) {
      if (rank < 0 && rank > 8) {
         return -1;
      } else {
         for(int i = 0; i < this.tileCount; ++i) {
            if (this.tiles[i].suit == suit && this.tiles[i].rank == rank) {
               return i;
            }
         }

         return -1;
      }
   }

   public final Tile removeTileAt(int index) {
      Tile removed = this.tiles[index];
      --this.tileCount;

      for(int i = index; i < this.tileCount; ++i) {
         this.tiles[i] = this.tiles[i + 1];
      }

      this.tiles[this.tileCount] = null;
      return removed;
   }

   public final HandState copy() {
      HandState result = new HandState();

      int i;
      for(i = 0; i < this.tileCount; ++i) {
         result.tiles[i] = this.tiles[i].copy();
      }

      for(i = 0; i < this.meldCount; ++i) {
         result.melds[i] = this.melds[i].copy();
      }

      result.tileCount = this.tileCount;
      result.meldCount = this.meldCount;
      return result;
   }
}
