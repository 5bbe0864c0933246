/*
 * Resolves a theme resource id for the current UI style from a two-level table of resource arrays.
 * getHtcThemeId builds that table once through generateThemes, caches it in mThemes, and indexes
 * it by the style index from HtcConfiguration and by the caller's theme index. The first call
 * therefore needs a non-null Context. When the arrays can't be read, the single-row DEFAULTTHEMES
 * table is used instead.
 */
package com.htc.configuration;

import android.content.Context;
import android.content.res.HtcConfiguration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;

import java.util.ArrayList;

/**
 * The utility class designed for HTC Configuration
 */
public final class HtcWrapConfiguration {
    /**
     * Fallback table with one row, used when the outer typed array is missing or yields no rows,
     * and as the source for empty table entries.
     */
    private static final int[][] DEFAULTTHEMES = { { 
            33751145, 
            33751341, 
            33751342, 
            33751343, 
            33751344 } };
    /**
     * Static cache shared by all callers, filled on the first getHtcThemeId call and never rebuilt
     * afterwards.
     */
    private static int[][] mThemes = null;
    
    static ArrayList<ThemeColor> mThemeColorItems = null;
    
    private static String B2WLJ_ID = "htc_b2wlj";
    private static String B2UHL_ID = "htc_b2ul";
    private static String TW_PRODUCT = "htc_asia_tw";
    private static String HK_PRODUCT = "htc_asia_hk";
    
    private static final String[] THEMEUIDLIST = {
        "AU0",
        "AU1",
        "THEME0",
        "THEME1",
        "THEME2",
        "THEME3"
    };
    
    private static int[][] generateThemes(final Context context) {
        if (context == null)
            throw new IllegalArgumentException("The Context is null");

        Resources resources = context.getResources();
        int[][] result = null;
        // Each outer entry points to an inner array, so result[i][j] holds entry j of the inner
        // array named by outer entry i.
        TypedArray typedArray1 = resources.obtainTypedArray(34471955);
        if (typedArray1 != null) {
            for (int i = 0; i < typedArray1.length(); i++) {
                if (result == null && result == null)
                    result = new int[typedArray1.length()][];
                    
                // Get all of themes in the same UI structure
                int id1 = typedArray1.getResourceId(i, -1);
                // An outer entry without a resource id leaves result[i] null.
                if (id1 != -1) {
                    TypedArray typedArray2 = resources.obtainTypedArray(id1);
                    if (typedArray2 != null) {
                        for (int j = 0; j < typedArray2.length(); j++) {
                            
                            if (result[i] == null)
                                result[i] = new int[typedArray2.length()];
                            
                            // Get all of same kind of themes in the different UI structure
                            int id2 = typedArray2.getResourceId(j, -1);
                            if (id2 != -1) {
                                // Inner entries without a resource id keep the default 0, which
                                // getHtcThemeId treats as missing.
                                result[i][j] = id2;
                                
                            } else
                                Log.d("HtcWrapConfiguration", "Can't get resource base on id = " + j);
                        }
                        typedArray2.recycle();
                    }
                }
            }
            typedArray1.recycle();
            if (result != null)
                return result;
            else
                Log.d("HtcWrapConfiguration", "Can't find resources");

        }
        // Reached when the outer array is null or has zero length, leaving result null.
        Log.d("HtcWrapConfiguration", "Can't parse the typedArray");
        result = DEFAULTTHEMES;
        return result;
    }

    /**
     * Get the proper theme id for the {@link Activity} which has specified theme.
     * If the specified theme is -1, the current UI structure index is returned.
     */
    public static int getHtcThemeId(final Context context, final int inputThemeId) {
        if (mThemes == null)
            mThemes = generateThemes(context);

        // Get current UI structure
        int uiStyleId = HtcConfiguration.getHtcThemeId();

        // An out-of-range style falls back to row 0; for example, style 5 with three rows gives 0.
        if (uiStyleId < 0 || uiStyleId > (mThemes.length - 1))
            uiStyleId = 0;

        // With inputThemeId -1, the style index itself is returned, not a resource id.
        int themeId = uiStyleId;
        if (inputThemeId != -1) {
            int themeIndex = 0;
            
            // An out-of-range theme index uses column 0; for example, 7 with a row of length 5
            // gives 0.
            if (inputThemeId >= 0 && inputThemeId <= (mThemes[uiStyleId].length - 1))
                themeIndex = inputThemeId;
            
            themeId = mThemes[uiStyleId][themeIndex];
            if (themeId == -1 || themeId == 0) {
                    
                themeIndex = 0;
                if (inputThemeId < 0 || inputThemeId > (DEFAULTTHEMES.length - 1))
                    themeIndex = 0;

                // A 0 or -1 entry is replaced by the first default theme.
                themeId = DEFAULTTHEMES[0][themeIndex];
            }
        }
        return themeId;
    }
    
    static class ThemeColor {
    }
    
}
