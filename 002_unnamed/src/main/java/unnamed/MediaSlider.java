/*
 * A playback screen that plays one media stream through a Player and draws a progress slider whose
 * x position follows the media time. load creates, prefetches and starts the player, limits
 * playback to the window from startTime to startTime + duration with a StopTimeControl, and
 * derives the slider scale and the seek step. Key codes -4 and -3 seek by that step. The player's
 * end and device events release the player and report to the SliderListener. state is 1 while
 * playing, 2 once the end is reached, and 3 when stopped or released.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.StopTimeControl;

public final class MediaSlider extends ModelScreen implements AlertPanelListener, PlayerListener {

	private static final int sliderY;
	private static final int barBaseY;

	static {

		sliderY = (AppController2.hasPointerScreen()) ? 200 : 223;
		barBaseY = (AppController2.hasPointerScreen()) ? 252 : 275;
	}

	private long stepTime;
	private Player player;
	private String mediaUrl;
	private static Image sliderImage;
	private static Image playerImage;
	private static int sliderDrawY;

	static {

		try {
			
			sliderImage = Image.createImage("/images/slider.png");
		} catch (IOException e) {
			
		}

		try {
			
			playerImage = Image.createImage("/images/player.png");
		} catch (IOException e1) {}

		// This centres the slider image vertically on the line just below barBaseY.
		sliderDrawY = barBaseY + 1 - sliderImage.getHeight() / 2;
		sliderWidth = sliderImage.getWidth();
	}

	private static int sliderWidth;
	private long duration;
	private double pixelsPerMs;
	private int sliderX;
	private SliderListener listener;
	private byte durationUnknown;
	private byte state;
	private long startTime;
	private boolean isWma = false;
	private int lastSliderX = 0;

	public MediaSlider(SliderListener listener) {
		
		this.listener = listener;
		state = 3;
		focused = true;
	}

	public final void setUnknownDuration() {
		
		// Setting durationUnknown to 1 makes load keep this duration instead of taking the
		// player's.
		duration = 10000000;
		durationUnknown = 1;
	}

	public final void renderContent(Graphics g) {
		
		g.drawImage(playerImage, 26, sliderY, 20);

		if (state == 1) {
			
			// While playing, the slider is drawn at the furthest x reached so far, so it does not
			// jump back when the computed position dips; seekBackward resets lastSliderX to let it
			// move back.
			if (sliderX >= lastSliderX) {
				
				g.drawImage(sliderImage, sliderX, sliderDrawY, 20);
				lastSliderX = sliderX;
			} else
				g.drawImage(sliderImage, lastSliderX, sliderDrawY, 20);
		} else {
			
			g.drawImage(sliderImage, 206 - sliderWidth, sliderDrawY, 20);
		}

		updateSliderX();
		this.menuPanel.paint(g, true);
	}

	public final void paint(Graphics g) {}

	private void updateSliderX() {
		
		// The track starts at x = 39. For example, a span of 167 - sliderWidth = 150 pixels over
		// 300000 ms gives a pixelsPerMs of 0.0005, so 150000 ms in gives x = 39 + 75 = 114.
		sliderX = 39 + (int) (pixelsPerMs * currentPosition());
	}

	public final void setStartTime(long time) {
		
		startTime = time;
	}

	public final byte load(String url) {

		lastSliderX = 0;
		mediaUrl = url;

		try {
			
			player = PlayerFactory.createPlayer(mediaUrl, true);
		} catch (OutOfMemoryError me) {
			
			player = null;
			System.gc();
			state = 3;

			return 0;
		}

		if (player == null)
			return 0;

		if (MusicLibrary.previewMode) {
			
			// WMA files in preview mode are flagged, which makes both seek methods return without
			// seeking.
			if (mediaUrl.toUpperCase().endsWith(".WMA"))
				isWma = true;
			else
				isWma = false;
		} else
			isWma = false;

		try {

			player.prefetch();
			final long musicDuration = player.getDuration();

			// A duration the player cannot tell is taken as the one setUnknownDuration sets.
			if (durationUnknown == 0)
				duration = (musicDuration == Player.TIME_UNKNOWN) ? 10000000 : musicDuration;

			// When startTime is set, playback begins there, and the stop time ends it duration
			// milliseconds later.
			if (startTime > 0)
				player.setMediaTime(startTime);

			StopTimeControl stopTimeCtl = (StopTimeControl) player.getControl("StopTimeControl");
			stopTimeCtl.setStopTime(startTime + duration);

			pixelsPerMs = (167 - sliderWidth) / (double) duration;
			sliderX = 39;

			// The seek step is 10% of the duration but at least 300000 ms, so a 3600000 ms track
			// steps 360000 ms and a 60000 ms track steps 300000 ms.
			final double percent = 0.1;
			double temp;
			if ((temp = (duration * percent)) > 300000)
				stepTime = (long) temp;
			else
				stepTime = 300000;

			player.addPlayerListener(this);
			player.start();

			state = 1;

			return 1;
		} catch (MediaException e) {
			
			// On a media failure the player is discarded, and a bundled MIDI player is built,
			// prefetched and closed again. Only a failed prefetch of that player returns -1; every
			// other path returns 0.
			state = 3;
			player.deallocate();
			player.close();

			player = null;
			Player pl = null;

			try {

				if ((pl = PlayerFactory.createPlayer("/sounds/theme.mid", false)) != null)
					pl.prefetch();
			} catch (MediaException mmme) {
				
				pl.deallocate();
				pl.close();

				return -1;
			} catch (Exception me) {
				
				if (pl != null) {
					pl.deallocate();
					pl.close();
				}

				pl = null;
			}
			if (pl != null) {
				pl.deallocate();
				pl.close();
			}

			return 0;
		} catch (Exception e) {
			
			state = 3;
			player.deallocate();
			player.close();

			player = null;

			return 0;
		}
	}

	public final synchronized void release() {
		
		if (player == null)
			return;

		// Only a started player needs stopping before it is deallocated and closed; nulling player
		// makes later calls return at once.
		if (player.getState() == Player.STARTED) {
			
			try {
				
				player.stop();
			} catch (MediaException me) {
				me.printStackTrace();
			}
		}

		player.deallocate();
		player.close();
		player = null;
	}

	public final void onKeyDown(int key) {

		switch (key) {
		case -4:

			if (state == 1)
				seekForward();
			break;

		case -3:
			seekBackward();
			break;
		}
	}

	protected final boolean onPointerPressed(int x, int y) {
		
		super.onPointerPressed(x, y);

		if (MainCanvas.inLeftSoftKeyZone(x, y)) {
			
			dispatchKeyDown(-6);

			return true;
		} else if (MainCanvas.inMiddleSoftKeyZone(x, y)) {
			
			dispatchKeyDown(-5);

			return true;
		} else if (MainCanvas.inRightSoftKeyZone(x, y)) {
			
			dispatchKeyDown(-7);

			return true;
		}

		return false;
	}

	private synchronized void seekForward() {

		if (isWma)
			return;

		if (player != null && player.getState() == Player.STARTED) {
			
			try {
				
				player.stop();

				final long currentTime = player.getMediaTime();
				long seek;

				// A step that would land within one step of the end jumps straight to the end: the
				// slider is pinned at its last position, the player is released and the listener
				// is told that playback ended.
				if (currentTime + stepTime >= startTime + duration - stepTime) {
					
					sliderX = 206 - sliderWidth;
					lastSliderX = sliderX;
					seek = startTime + duration;
					state = 2;
				} else
					seek = currentTime + stepTime;

				if (state == 2) {
					
					release();
					state = 3;
					listener.onPlaybackEnd();
				} else {
					
					player.setMediaTime(seek);
					StopTimeControl stopTimeCtl = (StopTimeControl) player.getControl("StopTimeControl");
					stopTimeCtl.setStopTime(startTime + duration);
					player.start();
				}

			} catch (MediaException e) {
				// The player is left stopped, so playback ends here as at the stop time.
				release();
				state = 3;
				listener.onPlaybackEnd();
			}

			updateSliderX();
		}
	}

	private synchronized void seekBackward() {
		
		if (isWma)
			return;

		if (player != null && player.getState() == Player.STARTED) {
			
			try {
				
				final long currentTime;
				// The method seeks back only when it is not already inside the last step before
				// the end, and it clamps the target to startTime.
				if ((currentTime = player.getMediaTime()) <= startTime + duration - stepTime) {
					
					player.stop();
					long seek = currentTime - stepTime;

					if (seek <= startTime)
						seek = startTime;

					player.setMediaTime(seek);
					StopTimeControl stopTimeCtl = (StopTimeControl) player.getControl("StopTimeControl");
					stopTimeCtl.setStopTime(startTime + duration);
					player.start();
				}
			} catch (MediaException mme) {
				// The player is left stopped, so playback ends here as at the stop time.
				release();
				state = 3;
				listener.onPlaybackEnd();
			}

			lastSliderX = 39 + (int) (pixelsPerMs * currentPosition());
			updateSliderX();
		}
	}

	private synchronized long currentPosition() {

		if (player == null)
			return 0;

		final long currentTime;

		if ((currentTime = player.getMediaTime()) >= startTime + duration) {
			
			state = 2;
			return duration;
		}

		return (currentTime - startTime);
	}

	public final void onExit() {

		state = 3;
		release();
	}

	public final void onEnter() {

		listener.onStateChanged(false);
	}

	public final void playerUpdate(Player p, String event, Object eventData) {
		
		if (player == null)
			return;

		if (p == player) {
			
			// The end of the media and the stop-time event both end playback, while a lost device
			// reports through onStateChanged(true).
			if (event == PlayerListener.END_OF_MEDIA || event == "stoppedAtTime") {
				
				release();
				state = 3;
				listener.onPlaybackEnd();
			} else if (event == PlayerListener.DEVICE_UNAVAILABLE) {
				
				release();
				state = 3;
				listener.onStateChanged(true);
			}
		}
	}
}
