/*
 * Stand-in for the Nokia gestures API's GestureInteractiveZone, which MicroEmulator lacks: the zone
 * the code registers; this host fires no gestures, so nothing reads it. Built into the stubs jar,
 * never into the MIDlet jar.
 */
package com.nokia.mid.ui.gestures;

public class GestureInteractiveZone {
    /**
     * The gestures mask is dropped here; the Nokia class keeps it.
     */
    public GestureInteractiveZone(int gestures) {
    }
}
