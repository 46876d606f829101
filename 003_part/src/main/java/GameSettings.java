/**
 * Static speed settings, filled at startup from application properties or defaults.
 */
public final class GameSettings {
	static int initialSpeed;
	static int speedIncrement;
	static int minimalSpeed;
}
