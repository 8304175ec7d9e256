/*
 * Fills polygons with plain MIDP calls instead of native drawing: the points' bounding box is
 * rasterised into ARGB pixels by the even-odd rule on pixel centres, then drawn as one image at
 * the box's top-left corner.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: only the member that
 * GameCanvas calls. Its DirectGraphics fills polygons by drawing a MIDP image made from ARGB pixels.
 */
public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
            public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset,
                    int nPoints, int argbColor) {
                int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE;
                int right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
                for (int i = 0; i < nPoints; i++) {
                    left = Math.min(left, xPoints[i] + xOffset);
                    right = Math.max(right, xPoints[i] + xOffset);
                    top = Math.min(top, yPoints[i] + yOffset);
                    bottom = Math.max(bottom, yPoints[i] + yOffset);
                }
                int width = right - left, height = bottom - top;
                if (width <= 0 || height <= 0) {
                    return;
                }
                // A pixel is filled when its centre lies inside the polygon (even-odd rule).
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    double cy = top + y + 0.5;
                    for (int x = 0; x < width; x++) {
                        double cx = left + x + 0.5;
                        boolean inside = false;
                        for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                            double xi = xPoints[i] + xOffset, yi = yPoints[i] + yOffset;
                            double xj = xPoints[j] + xOffset, yj = yPoints[j] + yOffset;
                            if ((yi > cy) != (yj > cy)
                                    && cx < xi + (cy - yi) * (xj - xi) / (yj - yi)) {
                                inside = !inside;
                            }
                        }
                        if (inside) {
                            pixels[y * width + x] = argbColor;
                        }
                    }
                }
                Image image = Image.createRGBImage(pixels, width, height, true);
                graphics.drawImage(image, left, top, Graphics.TOP | Graphics.LEFT);
            }
        };
    }
}
