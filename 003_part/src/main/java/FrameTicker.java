/*
 * Timer task that drives the canvas: each run calls MainCanvas.tick, and while the high-score
 * screen is up, every sixth run also refreshes it.
 */
import java.util.TimerTask;

final class FrameTicker extends TimerTask {
  private MainCanvas owner;
  private int tickCount = 0;
  private int tickLimit = 5;
  
  public FrameTicker(MainCanvas canvas) {
    owner = canvas;
  }
  
  public final void run() {
    if(GameState.highScoreShown) {
      if(tickCount < tickLimit) {
        tickCount++;
      }
      else if(tickCount >= tickLimit) {
        HighScoreCanvas.updateGuy();
        PipeworksMidlet.highScoreCanvas.repaint();
        tickCount = 0;
      }
    }
    
    owner.tick();
  }
}
