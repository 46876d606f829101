/*
 * Stand-in for the Nokia gestures API's GestureRegistrationManager, which MicroEmulator lacks. This
 * host recognises no gestures, so registering does nothing and nothing is ever fired; keys (and the
 * Canvas pointer events) drive the games. Built into the stubs jar, never into the MIDlet jar.
 */
package com.nokia.mid.ui.gestures;

public class GestureRegistrationManager {
    /**
     * Always reports success, though nothing is registered.
     */
    public static boolean register(Object container, GestureInteractiveZone zone) {
        return true;
    }

    public static void setListener(Object container, GestureListener listener) {
    }
}
