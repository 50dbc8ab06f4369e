// Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectGraphics, which no registry serves:
// fills a polygon with an ARGB colour on the MIDP Graphics it wraps.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectGraphics {
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            left = Math.min(left, xPoints[xOffset + i]);
            right = Math.max(right, xPoints[xOffset + i]);
            top = Math.min(top, yPoints[yOffset + i]);
            bottom = Math.max(bottom, yPoints[yOffset + i]);
        }
        // only the part inside the clip is drawn
        left = Math.max(left, g.getClipX());
        top = Math.max(top, g.getClipY());
        right = Math.min(right, g.getClipX() + g.getClipWidth());
        bottom = Math.min(bottom, g.getClipY() + g.getClipHeight());
        int width = right - left, height = bottom - top;
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (inside(xPoints, xOffset, yPoints, yOffset, nPoints, left + x + 0.5, top + y + 0.5)) {
                    pixels[y * width + x] = argbColor;
                }
            }
        }
        g.drawRGB(pixels, 0, width, left, top, width, height, true);
    }

    // Even-odd rule: a point is inside when a ray to its right crosses the edges an odd number of times.
    private static boolean inside(int[] xs, int xOffset, int[] ys, int yOffset, int n, double px, double py) {
        boolean in = false;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double xi = xs[xOffset + i], yi = ys[yOffset + i], xj = xs[xOffset + j], yj = ys[yOffset + j];
            if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi) {
                in = !in;
            }
        }
        return in;
    }
}
