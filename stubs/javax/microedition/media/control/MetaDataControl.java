/*
 * Stand-in for JSR-135's MetaDataControl, which MicroEmulator's MMAPI lacks: the member the games
 * call (getKeyValue("title"), null when the media holds no such entry). On the emulator's class
 * path, never in the MIDlet jar.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Unlike JSR-135, no getKeys or key constants.
 */
public interface MetaDataControl extends Control {
    String getKeyValue(String key);
}
