package unnamed;

/**
 * Whether the found-tracks panel waits with its update: it does while the stop-search prompt is up.
 */
public final class AudioState {
    public static boolean deferred;

    /**
     * Copies the flag at the moment of the call; later changes to busy are not followed.
     */
    public static void update() {
        deferred = AppController.busy;
    }
}
