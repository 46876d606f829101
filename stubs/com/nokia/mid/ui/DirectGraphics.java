/*
 * Stand-in for the Nokia UI API's DirectGraphics, which MicroEmulator lacks: only the polygon calls
 * the games make. DirectUtils hands out the implementation. Built into the stubs jar, never into
 * the MIDlet jar.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {
    /** Fills the polygon of nPoints points (x + xOffset, y + yOffset) with an 0xAARRGGBB colour. */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

    /** Draws the closed outline of the polygon with an 0xAARRGGBB colour. */
    void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
