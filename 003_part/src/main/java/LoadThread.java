/**
 * Started by waitAndStartLoad; enters the title state, then frees pendingThread.
 */
final class LoadThread extends Thread {
  public final void run() {
    GameState.enterState(GameState.TITLE, 0);
 
    MainCanvas.pendingThread = null;
  }
}
