/**
 * Holds a name, width and hit points; maxHp keeps the starting hp.
 */
final class Sprite {
  public String name;
  public short width;
  public short hp;
  public short maxHp;
  public boolean alive = true; 
  
  public Sprite(String name, int width, int hp) {
    this.name = name;
    this.width = (short)width;
    this.hp = (short)hp;
    this.maxHp = this.hp;
  }
}
