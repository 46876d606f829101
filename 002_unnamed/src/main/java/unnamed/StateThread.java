/*
 * Base thread with a byte-coded state machine that its own monitor guards, starting in state 6.
 * wake moves 6 to 0, transition allows only the listed steps, and consumeState hands back a final
 * state 3, 4 or 5 once, then returns to 6. The result code is static, so all instances share it.
 */
package unnamed;

public abstract class StateThread extends Thread
{
    private byte state;
    public static int resultCode;
    
    public StateThread() {
        this.state = 6;
    }
    
    public static int getResultCode() {
        return StateThread.resultCode;
    }
    
    /**
     * Acts only in the waiting state (6 to 0); it sets result -1 and wakes threads blocked in
     * awaitState.
     */
    public final synchronized boolean wake() {
        if (this.state == 6) {
            this.state = 0;
            StateThread.resultCode = -1;
            this.notifyAll();
            return true;
        }
        return false;
    }
    
    public final synchronized boolean requestCancel() {
        if (this.state == 1) {
            this.state = 2;
            return true;
        }
        return false;
    }
    
    /**
     * Returns -1 without changing anything when the state is not final.
     */
    public final synchronized byte consumeState() {
        byte state = -1;
        if (this.state == 4 || this.state == 3 || this.state == 5) {
            state = this.state;
            this.state = 6;
        }
        return state;
    }
    
    public final synchronized boolean isCancelRequested() {
        return this.state == 2;
    }
    
    /**
     * Tries 1 to 4, otherwise 2 to 3; in any other state it changes nothing and returns the
     * current state.
     */
    public final synchronized byte advance() {
        if (!this.transition((byte)4)) {
            this.transition((byte)3);
        }
        return this.state;
    }
    
    public final synchronized boolean acknowledgeCancel() {
        return this.transition((byte)3);
    }
    
    public final synchronized boolean setResult(final int resultCode) {
        if (this.transition((byte)5)) {
            StateThread.resultCode = resultCode;
            return true;
        }
        return false;
    }
    
    // allowed: 0->1, 1->4, 2->3, 1->5, 2->5
    protected final synchronized boolean transition(final byte b) {
        if ((b != 5 || (this.state != 1 && this.state != 2)) && (b != 4 || this.state != 1) && (b != 3 || this.state != 2) && (b != 1 || this.state != 0)) {
            return false;
        }
        this.state = b;
        return true;
    }
    
    /**
     * Waits at most once: it returns after a single notify or wake-up even if the state is still
     * 6, and an interrupt propagates.
     */
    protected final synchronized void awaitState() throws InterruptedException {
        if (this.state == 6) {
            this.wait();
        }
    }
}
