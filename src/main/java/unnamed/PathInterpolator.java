/*
 * Maps animation progress through a curve from (0,0) to (1,1), usually a cubic Bezier defined by
 * two control points. The constructor samples the path once into parallel x and y arrays.
 * getInterpolation then treats the input as x, binary-searches the two samples that bracket it,
 * and interpolates y linearly between them.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Interpolator;

class PathInterpolator implements Interpolator
{
    private final float[] xValues;
    private final float[] yValues;
    
    PathInterpolator(final float controlX1, final float controlY1, final float controlX2, final float controlY2) {
        this(createPath(controlX1, controlY1, controlX2, controlY2));
    }
    
    PathInterpolator(final Path path) {
        final PathMeasure pathMeasure = new PathMeasure(path, false);
        final float length = pathMeasure.getLength();
        // Gives about one sample per 0.002 of path length plus the endpoint. A straight diagonal
        // of length about 1.414 gives 707 + 1 = 708 samples, the last one at distance length.
        final int pointCount = (int)(length / 0.002f) + 1;
        this.xValues = new float[pointCount];
        this.yValues = new float[pointCount];
        final float[] position = new float[2];
        for (int i = 0; i < pointCount; ++i) {
            pathMeasure.getPosTan(i * length / (pointCount - 1), position, (float[])null);
            this.xValues[i] = position[0];
            this.yValues[i] = position[1];
        }
    }
    
    private static Path createPath(final float controlX1, final float controlY1, final float controlX2, final float controlY2) {
        final Path path = new Path();
        path.moveTo(0.0f, 0.0f);
        path.cubicTo(controlX1, controlY1, controlX2, controlY2, 1.0f, 1.0f);
        return path;
    }
    
    @Override
    public float getInterpolation(final float input) {
        if (input <= 0.0f) {
            return 0.0f;
        }
        if (input >= 1.0f) {
            return 1.0f;
        }
        // Binary search for the sampled segment containing the input
        int i = 0;
        int j = this.xValues.length - 1;
        // Keeps xValues[i] <= input < xValues[j]; this relies on x never decreasing along the
        // path.
        while (j - i > 1) {
            final int middle = (j + i) / 2;
            if (input < this.xValues[middle]) {
                j = middle;
            }
            else {
                i = middle;
            }
        }
        final float[] xValues = this.xValues;
        final float range = xValues[j] - xValues[i];
        // Two samples with the same x would divide by zero, so the y of the lower sample is
        // returned.
        if (range == 0.0f) {
            return this.yValues[i];
        }
        final float fraction = (input - xValues[i]) / range;
        final float[] yValues = this.yValues;
        return yValues[i] + fraction * (yValues[j] - yValues[i]);
    }
}
