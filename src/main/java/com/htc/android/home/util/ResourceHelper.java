/*
 * Resolves dimensions, strings, layouts and weather animation timelines from a separate resource
 * package, and weather icons and texts through StateResources. Every shared-resource method goes
 * through getResContext, which keeps that package's context in a static weak reference, reused
 * while it lives and rebuilt once collected. When the context is null, the id is zero or the
 * package is missing, callers get a fallback such as 0 or null. Resource ids passed in must belong
 * to the shared package, since they are resolved against its Resources rather than the caller's.
 */
package com.htc.android.home.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.htc.android.animation.timeline.Timeline;
import com.htc.android.animation.timeline.weather.Clear;
import com.htc.android.animation.timeline.weather.Cloudy;
import com.htc.android.animation.timeline.weather.Cold;
import com.htc.android.animation.timeline.weather.Dreary;
import com.htc.android.animation.timeline.weather.Dripping;
import com.htc.android.animation.timeline.weather.Hazy;
import com.htc.android.animation.timeline.weather.Hot;
import com.htc.android.animation.timeline.weather.IntermittentClouds;
import com.htc.android.animation.timeline.weather.MostlyCloudy;
import com.htc.android.animation.timeline.weather.MostlyShowers;
import com.htc.android.animation.timeline.weather.MostlySunny;
import com.htc.android.animation.timeline.weather.PartlySunny;
import com.htc.android.animation.timeline.weather.SandDust;
import com.htc.android.animation.timeline.weather.Showers;
import com.htc.android.animation.timeline.weather.Sunny;
import com.htc.android.animation.timeline.weather.Tornado;
import com.htc.android.animation.timeline.weather.Weather;
import com.htc.android.animation.timeline.weather.Windy;
import com.htc.weather.StateResources;

import java.lang.ref.WeakReference;

public class ResourceHelper {
    private static final String LOG_TAG;
    /**
     * Held weakly, so the cache alone does not keep the package context alive, and get() may
     * return null at any time.
     */
    private static WeakReference<Context> sSharedResContext;

    static {
        LOG_TAG = ResourceHelper.class.getSimpleName();
    }

    // Maps a weather condition code to its animation; unknown codes give null.
    private static Timeline createWeatherTimeline(Context context, int conditionCode) {
        // Codes without a case, such as 9, 10, 27, 28, 45 to 50, 0 or anything above 54, leave
        // weather null, and that null is returned.
        Weather weather = null;
        switch (conditionCode) {
            case 1:
                weather = new Sunny(context);
                break;
            // Several kinds appear twice with only the boolean differing: 2 builds MostlySunny
            // with true and 34 with false, and 8 and 11 split Dreary the same way.
            case 2:
                weather = new MostlySunny(context, true);
                break;
            case 3:
                weather = new PartlySunny(context, true);
                break;
            case 4:
                weather = new IntermittentClouds(context, true);
                break;
            case 5:
                weather = new Hazy(context, true);
                break;
            case 6:
                weather = new MostlyCloudy(context, true);
                break;
            case 7:
                weather = new Cloudy(context);
                break;
            case 8:
                weather = new Dreary(context, false);
                break;
            case 11:
                weather = new Dreary(context, true);
                break;
            // From here to case 29, the Dripping.Type picks the precipitation variant handed to
            // Showers, MostlyShowers or PartlySunny; for example, 15 is Showers with THUNDER.
            case 12:
                weather = new Showers(context, Dripping.Type.SHOWER);
                break;
            case 13:
                weather = new MostlyShowers(context, Dripping.Type.SHOWER, true);
                break;
            case 14:
                weather = new PartlySunny(context, Dripping.Type.SHOWER, true);
                break;
            case 15:
                weather = new Showers(context, Dripping.Type.THUNDER);
                break;
            case 16:
                weather = new MostlyShowers(context, Dripping.Type.THUNDER, true);
                break;
            case 17:
                weather = new PartlySunny(context, Dripping.Type.THUNDER, true);
                break;
            case 18:
                weather = new Showers(context, Dripping.Type.RAIN);
                break;
            case 19:
                weather = new Showers(context, Dripping.Type.FLURRIES);
                break;
            case 20:
                weather = new MostlyShowers(context, Dripping.Type.FLURRIES, true);
                break;
            case 21:
                weather = new PartlySunny(context, Dripping.Type.FLURRIES, true);
                break;
            case 22:
                weather = new Showers(context, Dripping.Type.SNOW);
                break;
            case 23:
                weather = new MostlyShowers(context, Dripping.Type.SNOW, true);
                break;
            case 24:
                weather = new Showers(context, Dripping.Type.ICE);
                break;
            case 25:
                weather = new Showers(context, Dripping.Type.SLEET);
                break;
            case 26:
                weather = new Showers(context, Dripping.Type.FREEZING_RAIN);
                break;
            case 29:
                weather = new Showers(context, Dripping.Type.RAIN_SNOW_MIXED);
                break;
            case 30:
                weather = new Hot(context);
                break;
            case 31:
                weather = new Cold(context);
                break;
            case 32:
                weather = new Windy(context);
                break;
            case 33:
                weather = new Clear(context);
                break;
            case 34:
                weather = new MostlySunny(context, false);
                break;
            case 35:
                weather = new PartlySunny(context, false);
                break;
            case 36:
                weather = new IntermittentClouds(context, false);
                break;
            case 37:
                weather = new Hazy(context, false);
                break;
            case 38:
                weather = new MostlyCloudy(context, false);
                break;
            case 39:
                weather = new PartlySunny(context, Dripping.Type.SHOWER, false);
                break;
            case 40:
                weather = new MostlyShowers(context, Dripping.Type.SHOWER, false);
                break;
            case 41:
                weather = new PartlySunny(context, Dripping.Type.THUNDER, false);
                break;
            case 42:
                weather = new MostlyShowers(context, Dripping.Type.THUNDER, false);
                break;
            case 43:
                weather = new MostlyShowers(context, Dripping.Type.FLURRIES, false);
                break;
            case 44:
                weather = new MostlyShowers(context, Dripping.Type.SNOW, false);
                break;
            case 51:
                weather = new MostlyShowers(context, Dripping.Type.SLEET, true);
                break;
            case 52:
                weather = new SandDust(context, false);
                break;
            case 53:
                weather = new SandDust(context, true);
                break;
            case 54:
                weather = new Tornado(context);
                break;
        }
        // The Weather instance is returned where a Timeline is declared, so Weather has to be a
        // Timeline subtype.
        return weather;
    }

    // Returns the cached shared resource package context, creating it (restricted) if needed.
    private static Context getResContext(Context context) {
        Context context2 = null;
        // A cache hit needs both the reference and its referent; a collected referent falls
        // through and the context is recreated.
        if (sSharedResContext != null) {
            context2 = sSharedResContext.get();
            if (context2 != null) {
                return context2;
            }
        }
        try {
            // If the shared package is not installed, this throws NameNotFoundException rather
            // than returning null.
            context2 = context.createPackageContext("com.htc.android.home.res", 4);
            // Only a successfully created context is cached, so a missing package is looked up
            // again on every call.
            sSharedResContext = new WeakReference<>(context2);
            return context2;
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is printed, not rethrown; context2 is still null here, so every public
            // caller takes its fallback path.
            e.printStackTrace();
            return context2;
        }
    }

    /**
     * Returns the dimension in pixels as a float, or 0 for a null context, a zero id or a missing
     * package. An id absent from the package still throws Resources.NotFoundException.
     */
    public static float getSharedDimension(Context context, int id) {
        if (context != null && id != 0) {
            Context shrCtx = getResContext(context);
            if (shrCtx != null) {
                return shrCtx.getResources().getDimension(id);
            }
        }
        return 0.0f;
    }

    /**
     * Runs the same checks as getSharedDimension but converts to a whole pixel size, falling back
     * to 0.
     */
    public static int getSharedDimensionPixelSize(Context context, int id) {
        if (context != null && id != 0) {
            Context shrCtx = getResContext(context);
            if (shrCtx != null) {
                return shrCtx.getResources().getDimensionPixelSize(id);
            }
        }
        return 0;
    }

    /**
     * Unlike the dimension getters, this catches a missing id. Every failure path (null context,
     * zero id, missing package or missing id) reaches the warning and returns null.
     */
    public static String getSharedString(Context context, int resId) {
        if (context != null && resId != 0) {
            Context shrCtx = getResContext(context);
            if (shrCtx != null) {
                try {
                    return shrCtx.getResources().getString(resId);
                } catch (Resources.NotFoundException e) {
                }
            }
        }
        // For example, getSharedString(ctx, 0) skips the package entirely, logs id 0 and returns
        // null.
        Logger.w(LOG_TAG, "Shared resource not found:" + resId);
        return null;
    }

    /**
     * Builds and initialises a new StateResources on every call with the caller's own context, not
     * the shared one, and asks for the dark vector graphic. A NullPointerException from the lookup
     * is printed and turned into a null icon.
     */
    public static Drawable getWeatherIcon(Context context, int conditionCode) {
        StateResources stateResources = new StateResources();
        stateResources.init(context);
        Drawable conditionIcon;
        try {
            conditionIcon = stateResources.getConditionIcon(conditionCode, StateResources.GRAPHIC_TYPE.vectorgraphic_dark);
        } catch (NullPointerException e) {
            e.printStackTrace();
            conditionIcon = null;
        }
        return conditionIcon;
    }

    /**
     * Also creates a new StateResources on every call, but catches nothing, so any exception from
     * getConditionText reaches the caller.
     */
    public static String getWeatherText(Context context, int conditionCode) {
        StateResources stateResources = new StateResources();
        stateResources.init(context);
        return stateResources.getConditionText(conditionCode);
    }

    /**
     * Builds the animation with the shared package context, so its resources come from that
     * package. It returns null when the package is missing or the code has no case. A null context
     * works only while a cached package context exists; otherwise createPackageContext is called
     * on it.
     */
    public static Timeline getWeatherTimeline(Context context, int conditionCode) {
        Timeline timeline = null;
        Context shrCtx = getResContext(context);
        if (shrCtx != null) {
            return createWeatherTimeline(shrCtx, conditionCode);
        }
        return timeline;
    }

    /**
     * The inflater is bound to the shared package context, so the layout id and the resources it
     * references resolve there. root and attachToRoot behave as in LayoutInflater.inflate.
     */
    public static View inflateSharedLayout(Context context, int resource, ViewGroup root, boolean attachToRoot) {
        if (context != null && resource != 0) {
            Context shrCtx = getResContext(context);
            if (shrCtx != null) {
                LayoutInflater inflater = LayoutInflater.from(shrCtx);
                if (inflater != null) {
                    return inflater.inflate(resource, root, attachToRoot);
                }
            }
        }
        // Reached for a null context, a zero resource id, a missing package or a null inflater.
        return null;
    }
}
