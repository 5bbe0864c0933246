/*
 * A ScrollView subclass that lets callers overwrite three private ScrollView fields: the dragging
 * flag, the last motion position and the velocity tracker. Each public setter names its field and
 * passes its value to one reflective helper.
 */
package com.htc.wrap.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.VelocityTracker;
import android.widget.ScrollView;

import java.lang.reflect.Field;

public class HtcWrapScrollView extends ScrollView {
    public HtcWrapScrollView(Context context) {
        super(context);
    }

    public HtcWrapScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcWrapScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsBeingDraggedStatus(boolean isBeingDragged) {
        setScrollViewField("mIsBeingDragged", isBeingDragged);
    }

    public void setLastMotionY(float lastMotionY) {
        // The float is cast to int first, which drops the fraction, so 12.7f is stored as 12.
        setScrollViewField("mLastMotionY", (int) lastMotionY);
    }

    public void setVelocityTracker(VelocityTracker velocityTracker) {
        setScrollViewField("mVelocityTracker", velocityTracker);
    }

    // The fields are private to ScrollView, so they are reached by reflection.
    private void setScrollViewField(String name, Object value) {
        try {
            // The lookup is on ScrollView.class rather than getClass(), because getDeclaredField
            // only searches the class it is called on and these fields are declared in ScrollView.
            Field field = ScrollView.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(this, value);
        } catch (ReflectiveOperationException e) {
            // A missing field name or refused access becomes an unchecked exception, so callers
            // need no try block.
            throw new IllegalStateException(e);
        }
    }
}
