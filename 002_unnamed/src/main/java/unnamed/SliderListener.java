/*
 * Receives MediaSlider's playback-ended and state reports; the flag is true after the device
 * becomes unavailable and false on entering the screen.
 */
package unnamed;

public interface SliderListener {
	
	public void onPlaybackEnd();
	
	public void onStateChanged(boolean alertScreen);
}
