package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the member that
 * GameCanvas calls.
 */
public interface DirectGraphics {

    /**
     * Fills the polygon given by the points, each moved by the offsets, with an ARGB colour whose
     * alpha is blended over what is already drawn.
     */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
            int argbColor);
}
