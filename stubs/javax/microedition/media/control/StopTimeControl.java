/*
 * Stand-in for JSR-135's StopTimeControl, which MicroEmulator's MMAPI lacks: the member the games
 * call. A player stops at the given media time (microseconds) and reports STOPPED_AT_TIME
 * ("stoppedAtTime"). On the emulator's class path, never in the MIDlet jar.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Unlike JSR-135, no getStopTime or RESET.
 */
public interface StopTimeControl extends Control {
    void setStopTime(long stopTime);
}
