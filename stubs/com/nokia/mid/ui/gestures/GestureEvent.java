/*
 * Stand-in for the Nokia gestures API's GestureEvent, which MicroEmulator lacks: the members the
 * listeners read (type 1 tap, 2 long press, 4 drag; start point; drag distance). This host fires no
 * gesture events. Built into the stubs jar, never into the MIDlet jar.
 */
package com.nokia.mid.ui.gestures;

public interface GestureEvent {
    int getType();

    int getStartX();

    int getStartY();

    int getDragDistanceX();

    int getDragDistanceY();
}
