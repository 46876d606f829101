/*
 * Stand-in for the Nokia gestures API's GestureListener, which MicroEmulator lacks. Built into the
 * stubs jar, never into the MIDlet jar.
 */
package com.nokia.mid.ui.gestures;

public interface GestureListener {
    void gestureAction(Object container, GestureInteractiveZone zone, GestureEvent event);
}
