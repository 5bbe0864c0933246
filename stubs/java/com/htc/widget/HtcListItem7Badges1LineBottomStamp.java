// Stand-in: the vendor framework's list item part with seven badge slots and a text stamp below them.
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HtcListItem7Badges1LineBottomStamp extends LinearLayout {
    private final LinearLayout mBadgeRow;
    private final ImageView[] mBadges = new ImageView[7];
    private final TextView mStamp;

    public HtcListItem7Badges1LineBottomStamp(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mBadgeRow = new LinearLayout(context);
        for (int i = 0; i < mBadges.length; i++) {
            mBadges[i] = new ImageView(context);
            mBadges[i].setVisibility(View.GONE);
            mBadgeRow.addView(mBadges[i]);
        }
        addView(mBadgeRow);
        mStamp = new TextView(context);
        addView(mStamp);
    }

    public void setBadgesVerticalCenter(boolean center) {
        setGravity(center ? Gravity.CENTER_VERTICAL : Gravity.TOP);
    }

    public void setBadgeImageResource(int index, int resId) {
        mBadges[index].setImageResource(resId);
        mBadges[index].setVisibility(View.VISIBLE);
    }

    public void setTextStamp(CharSequence text) {
        mStamp.setText(text);
    }
}
