/*
 * Tracks the bounding box of a run of non-negative x and y values and reports the length of its
 * diagonal. init seeds the minimums with a start point, then setX and setY widen the box one
 * coordinate at a time, and getDiagonalLength reads the result.
 */
package com.evlevio.nm.handwritinglib.tool;

public class FingerMatrix {

    private float maxX = 0;
    private float maxY = 0;
    private float minX = 0;
    private float minY = 0;

    /**
     * The maximums restart at 0, not at the seed point, so until setX or setY passes a larger
     * value, maxX or maxY sits below its minimum and getDiagonalLength returns 0.
     */
    public void init(float x, float y) {
        this.minX = x;
        this.minY = y;
        this.maxX = 0;
        this.maxY = 0;
    }

    public void setX(float x) {
        // Negative input is dropped whole, so it can neither lower minX nor count as a point.
        if (x < 0) {
            // ignore the miss value
            return;
        }
        if (x > maxX) {
            maxX = x;
        }
        if (x < minX) {
            minX = x;
        }
    }

    public void setY(float y) {
        if (y < 0) {
            // ignore the miss value
            return;
        }
        if (y > maxY) {
            maxY = y;
        }
        if (y < minY) {
            minY = y;
        }
    }

    public double getDiagonalLength() {
        // A box that has not grown past the seed point on both axes counts as empty and reports 0.
        if (maxX < minX || maxY < minY) {
            return 0;
        } else {
            // For example, init(10, 20), setX(30), setY(60) gives sides 20 and 40, so the result
            // is sqrt(400 + 1600), about 44.7.
            float lengthY = maxY - minY;
            float lengthX = maxX - minX;
            return Math.sqrt(lengthY * lengthY + lengthX * lengthX);
        }
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMaxY() {
        return maxY;
    }

    public float getMinX() {
        return minX;
    }

    public float getMinY() {
        return minY;
    }
}
