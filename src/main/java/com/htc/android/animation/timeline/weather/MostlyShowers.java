/*
 * Builds a shower-type icon: a cloud part plus a falling precipitation part chosen by
 * Dripping.Type, with positions that put the precipitation under that cloud. By day the cloud is a
 * plain Cloudy; by night it is MostlyCloudy showing a moon. The mCloud and mDripping fields come
 * from Shower and are set before init runs. Positions are converted to pixels once and cached in
 * static fields shared by every instance; each night position is 12 dp lower than its day twin.
 */
package com.htc.android.animation.timeline.weather;

import android.content.Context;
import android.graphics.PointF;

public class MostlyShowers extends Shower {

    /**
     * Pixel positions created lazily on the first construction that needs them; the N fields are
     * the night versions.
     */
    private static PointF sShowerPositionMostly;
    private static PointF sThunderPosition;
    private static PointF sSnowPosition;
    private static PointF sFlurryPosition;
    private static PointF sShowerPositionMostlyN;
    private static PointF sThunderPositionN;
    private static PointF sSnowPositionN;
    private static PointF sFlurryPositionN;
    private static PointF sSleetPosition;

    public MostlyShowers(Context context, Dripping.Type type, boolean isDay) {
        super(context);

        PointF showerPosition, thunderPosition, snowPosition, flurryPosition;

        if (isDay) {
            // Day uses a lone Cloudy with argument 1, the same value the night branch passes on to
            // MostlyCloudy.
            mCloud = new Cloudy(context, 1);
            if (sShowerPositionMostly == null) {
                sShowerPositionMostly = new PointF(dpToPx(25), dpToPx(116));
            }
            showerPosition = sShowerPositionMostly;
            if (sThunderPosition == null) {
                sThunderPosition = new PointF(dpToPx(-20), dpToPx(0));
            }
            thunderPosition = sThunderPosition;
            if (sSnowPosition == null) {
                sSnowPosition = new PointF(dpToPx(-5), dpToPx(7));
            }
            snowPosition = sSnowPosition;
            if (sFlurryPosition == null) {
                sFlurryPosition = new PointF(dpToPx(22), dpToPx(118.5f));
            }
            flurryPosition = sFlurryPosition;
        } else {
            mCloud = new MostlyCloudy(context, isDay, 1);
            if (sShowerPositionMostlyN == null) {
                // Example: day shower at 116 dp, night at 128 dp; the same 12 dp shift holds for
                // thunder, snow and flurry.
                sShowerPositionMostlyN = new PointF(dpToPx(25), dpToPx(128));
            }
            showerPosition = sShowerPositionMostlyN;
            if (sThunderPositionN == null) {
                sThunderPositionN = new PointF(dpToPx(-20), dpToPx(12));
            }
            thunderPosition = sThunderPositionN;
            if (sSnowPositionN == null) {
                sSnowPositionN = new PointF(dpToPx(-5), dpToPx(19));
            }
            snowPosition = sSnowPositionN;
            if (sFlurryPositionN == null) {
                sFlurryPositionN = new PointF(dpToPx(22), dpToPx(130.5f));
            }
            flurryPosition = sFlurryPositionN;
        }

        // The switch has no default, so a type not listed here leaves mDripping unassigned by this
        // constructor.
        switch (type) {
        case SHOWER:
            mDripping = new Dripping.Shower(context, type.getDropType(), 6,
                    showerPosition);
            break;
        case THUNDER:
            // THUNDER uses the SHOWER drop type rather than its own, with thunderPosition as the
            // first position and the drops at showerPosition.
            mDripping = new Dripping.ThunderShowers(context, thunderPosition,
                    Dripping.Type.SHOWER.getDropType(), 4, showerPosition);
            break;
        case FLURRIES:
            mDripping = new Dripping.Rain(context, type.getDropType(), 6,
                    flurryPosition, 2);
            break;
        case SNOW:
            mDripping = new Dripping.Snow(context, 13, snowPosition);
            break;
        case SLEET:
            // SLEET reuses ThunderShowers with the SLEET drop type; its drop position is the same
            // by day and night, while thunderPosition still depends on isDay.
            ensureSleetPosition();
            mDripping = new Dripping.ThunderShowers(context, thunderPosition,
                    Dripping.Type.SLEET.getDropType(), 3, sSleetPosition);
            break;
        }

        init(context.getResources());
    }

    /**
     * Creates the shared sleet position on first need; later calls find it set and do nothing.
     */
    private void ensureSleetPosition() {
        if (sSleetPosition == null) {
            sSleetPosition = new PointF(dpToPx(29), dpToPx(119));
        }
    }

}
