/**
 * A screen told by the MIDlet when the application is paused or resumed.
 */
interface Tickable {
	/**
	 * On pause, GameState freezes the flow until the next key.
	 */
	void pause();
}
