// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, which no registry here serves):
// maps chart values to pixels inside the view port (linear in x and y).
package com.github.mikephil.charting.utils;

public class Transformer {
    private final ViewPortHandler viewPort;
    private float xMin = 0f;
    private float xRange = 1f;
    private float yMin = 0f;
    private float yRange = 1f;

    public Transformer(ViewPortHandler viewPort) {
        this.viewPort = viewPort;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        xMin = xChartMin;
        xRange = deltaX == 0f ? 1f : deltaX;
        yMin = yChartMin;
        yRange = deltaY == 0f ? 1f : deltaY;
    }

    /** Converts pairs of (x, y) values in place into pixel positions. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = viewPort.contentLeft() + (pts[i] - xMin) / xRange * (viewPort.contentRight() - viewPort.contentLeft());
            pts[i + 1] = viewPort.contentBottom() - (pts[i + 1] - yMin) / yRange * (viewPort.contentBottom() - viewPort.contentTop());
        }
    }
}
