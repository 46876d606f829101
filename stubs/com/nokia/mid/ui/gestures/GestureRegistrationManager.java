/*
 * Stand-in for the Nokia gestures API's GestureRegistrationManager, which MicroEmulator lacks: it
 * records the zone and listener registered for each container. This host recognises no gestures, so
 * nothing is ever fired; keys (and the Canvas pointer events) drive the games. Built into the stubs
 * jar, never into the MIDlet jar.
 */
package com.nokia.mid.ui.gestures;

import java.util.Hashtable;

public class GestureRegistrationManager {
    private static final Hashtable zones = new Hashtable();
    private static final Hashtable listeners = new Hashtable();

    public static boolean register(Object container, GestureInteractiveZone zone) {
        zones.put(container, zone);
        return true;
    }

    public static void setListener(Object container, GestureListener listener) {
        if (listener == null) {
            listeners.remove(container);
        } else {
            listeners.put(container, listener);
        }
    }
}
