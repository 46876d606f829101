/*
 * Fires after playPair's 3000 ms delay and resets the game's Screen unless onAction has already
 * moved the game to state 3.
 */
package unnamed;

import java.util.TimerTask;

final class SessionTimerTask extends TimerTask {
    private final MemoryGame owner;
    
    SessionTimerTask(MemoryGame outerClass) {
        owner = outerClass;
    }
    
    public final void run() {
        if (owner.state != 3) {
            Screen watcher = MemoryGame.getOwner(owner);
            watcher.reset();
        }
    }
}
