// Stand-in: the vendor framework's cubic Bezier interpolator (com.htc.view.util.BezierSplineInterpolator).
package com.htc.view.util;

import android.view.animation.PathInterpolator;

public class BezierSplineInterpolator extends PathInterpolator {
    public BezierSplineInterpolator(float x1, float y1, float x2, float y2) {
        super(x1, y1, x2, y2);
    }
}
