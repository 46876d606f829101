/*
 * Stand-in for the Nokia UI API's DeviceControl, which MicroEmulator lacks: the host has no backlight,
 * so the call does nothing. Built into the stubs jar, never into the MIDlet jar.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int num, int level) {
    }
}
