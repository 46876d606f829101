/*
 * Stand-in for the Nokia gestures API's GestureInteractiveZone, which MicroEmulator lacks: a zone
 * holding the mask of gesture types it is registered for. Built into the stubs jar, never into the
 * MIDlet jar.
 */
package com.nokia.mid.ui.gestures;

public class GestureInteractiveZone {
    private final int gestures;

    public GestureInteractiveZone(int gestures) {
        this.gestures = gestures;
    }
}
