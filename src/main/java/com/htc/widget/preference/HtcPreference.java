package com.htc.widget.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds a preference row from a custom layout, or from the platform when none is set.
 */
public class HtcPreference {
    public interface ReferenceViewCreater {
        View onCreateView(ViewGroup parent);
    }

    public static View adjustCreateView(Context context, ViewGroup parent, int layoutResId,
            ReferenceViewCreater creater) {
        if (layoutResId != 0) {
            return LayoutInflater.from(context).inflate(layoutResId, parent, false);
        }
        return creater.onCreateView(parent);
    }
}
