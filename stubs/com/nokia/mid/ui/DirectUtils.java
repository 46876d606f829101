/*
 * Stand-in for the Nokia UI API's DirectUtils, which MicroEmulator lacks: getDirectGraphics wraps a
 * MIDP Graphics in a DirectGraphics that really draws the polygons. The shape is rasterised into an
 * ARGB image over its bounds (within the clip) that is drawn on the Graphics, so the alpha of the
 * colour is blended (MicroEmulator's drawRGB ignores it) and a fully transparent colour draws nothing.
 * The Graphics' own colour is left unchanged. Built into the stubs jar, never into the MIDlet jar.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new PolygonGraphics(g);
    }

    private static final class PolygonGraphics implements DirectGraphics {
        private final Graphics g;

        PolygonGraphics(Graphics g) {
            this.g = g;
        }

        public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
            paint(xPoints, xOffset, yPoints, yOffset, nPoints, argbColor, true);
        }

        public void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
            paint(xPoints, xOffset, yPoints, yOffset, nPoints, argbColor, false);
        }

        private void paint(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb, boolean fill) {
            if (n <= 0 || (argb >>> 24) == 0) {
                return;
            }
            int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
            for (int i = 0; i < n; i++) {
                minX = Math.min(minX, xs[i] + xOffset);
                maxX = Math.max(maxX, xs[i] + xOffset);
                minY = Math.min(minY, ys[i] + yOffset);
                maxY = Math.max(maxY, ys[i] + yOffset);
            }
            // The buffer covers the polygon's pixels that lie inside the clip.
            final int left = Math.max(minX, g.getClipX());
            final int top = Math.max(minY, g.getClipY());
            final int right = Math.min(maxX, g.getClipX() + g.getClipWidth() - 1);
            final int bottom = Math.min(maxY, g.getClipY() + g.getClipHeight() - 1);
            if (left > right || top > bottom) {
                return;
            }
            final int w = right - left + 1;
            final int h = bottom - top + 1;
            final int[] pixels = new int[w * h];
            if (fill) {
                fillSpans(xs, xOffset, ys, yOffset, n, argb, pixels, left, top, w, h);
            }
            // A fill covers its edges too, the pixels drawPolygon would draw.
            for (int i = 0; i < n; i++) {
                int j = (i + 1) % n;
                line(xs[i] + xOffset, ys[i] + yOffset, xs[j] + xOffset, ys[j] + yOffset, argb, pixels, left, top, w, h);
            }
            g.drawImage(Image.createRGBImage(pixels, w, h, true), left, top, Graphics.TOP | Graphics.LEFT);
        }

        /** Even-odd scanline fill, sampling each row at its pixel centre. */
        private static void fillSpans(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb,
                int[] pixels, int left, int top, int w, int h) {
            final double[] crossings = new double[n];
            for (int row = 0; row < h; row++) {
                final double y = top + row + 0.5;
                int count = 0;
                for (int i = 0; i < n; i++) {
                    int j = (i + 1) % n;
                    double y1 = ys[i] + yOffset, y2 = ys[j] + yOffset;
                    if ((y1 <= y && y2 > y) || (y2 <= y && y1 > y)) {
                        double x1 = xs[i] + xOffset, x2 = xs[j] + xOffset;
                        crossings[count++] = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
                    }
                }
                java.util.Arrays.sort(crossings, 0, count);
                for (int k = 0; k + 1 < count; k += 2) {
                    int from = Math.max((int) Math.ceil(crossings[k] - 0.5), left);
                    int to = Math.min((int) Math.ceil(crossings[k + 1] - 0.5) - 1, left + w - 1);
                    for (int x = from; x <= to; x++) {
                        pixels[row * w + x - left] = argb;
                    }
                }
            }
        }

        /** Bresenham line into the buffer, dropping the points outside it. */
        private static void line(int x0, int y0, int x1, int y1, int argb, int[] pixels, int left, int top, int w, int h) {
            int dx = Math.abs(x1 - x0), dy = -Math.abs(y1 - y0);
            int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1;
            int err = dx + dy;
            while (true) {
                int px = x0 - left, py = y0 - top;
                if (px >= 0 && px < w && py >= 0 && py < h) {
                    pixels[py * w + px] = argb;
                }
                if (x0 == x1 && y0 == y1) {
                    return;
                }
                int e2 = 2 * err;
                if (e2 >= dy) {
                    err += dy;
                    x0 += sx;
                }
                if (e2 <= dx) {
                    err += dx;
                    y0 += sy;
                }
            }
        }
    }
}
