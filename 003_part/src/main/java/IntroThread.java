/**
 * Enters the title state off the event thread, then clears MainCanvas.pendingThread.
 */
final class IntroThread extends Thread {
  public final void run() {
    GameState.enterState(GameState.TITLE, 0);

    MainCanvas.pendingThread = null;
  }
}
