/**
 * A tile is a suit and rank pair plus a state code, which the scorer uses inside melds to mark the
 * kind of set. key orders tiles by suit and then rank, for example suit 1 rank 4 gives 13. copy
 * and copyFrom carry over all three fields.
 */
public final class Tile {
   public int suit;
   public int rank;
   public int state;

   public Tile() {
      this(-1, -1);
   }

   public Tile(int suit, int rank) {
      this.setPosition(suit, rank);
      this.state = 0;
   }

   public final void setPosition(int suit, int rank) {
      this.suit = suit;
      this.rank = rank;
   }

   public final String toString() {
      return (new StringBuffer()).append("(").append(this.suit).append(",").append(this.rank).append(")").append(this.state).toString();
   }

   /**
    * Key for tile comparison and sorting: suit * 9 + rank
    * @return integer key for tile
    */
   public final int key() {
      return this.suit * 9 + this.rank;
   }

   public final void copyFrom(Tile other) {
      this.suit = other.suit;
      this.rank = other.rank;
      this.state = other.state;
   }

   public final Tile copy() {
      Tile result;
      (result = new Tile(this.suit, this.rank)).state = this.state;
      return result;
   }
}
