/*
 * Builds an IrisIn effect from three bitmap resources and inherits every animation phase from
 * IrisIn.
 */
package com.htc.android.animation.timeline.weather;

import android.content.Context;
import android.content.res.Resources;

import com.htc.android.animation.timeline.Layer;

public class Hot extends IrisIn {
    public Hot(Context context) {
        super(context);
        init(context.getResources());
    }

    @Override
    public Layer.Group makeContent(Resources res) {
        // The third id is the same resource Cold uses for its mask.
        return makeContentInner(res, 2130837637,
                                        2130837636,
                                        2130837638);
    }
}
