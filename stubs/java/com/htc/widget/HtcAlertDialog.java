// Stand-in: the vendor framework's alert dialog.
package com.htc.widget;

import android.app.AlertDialog;
import android.content.Context;

public class HtcAlertDialog extends AlertDialog {
    protected HtcAlertDialog(Context context) {
        super(context);
    }

    private android.widget.TextView mTitleView;
    private android.widget.ImageView mIconView;
    private int mIconId;

    /** Height of a default list row: the theme's preferred item height, taller in automotive mode. */
    public static int getDefaultListItemHeight(Context context, boolean automotive) {
        android.util.TypedValue value = new android.util.TypedValue();
        float density = context.getResources().getDisplayMetrics().density;
        int height = context.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, value, true)
                ? (int) value.getDimension(context.getResources().getDisplayMetrics()) : Math.round(64 * density);
        return automotive ? height + Math.round(16 * density) : height;
    }

    /**
     * A non-empty title goes into the vendor title area: the icon, the title text (alertTitle) and
     * a spinner (android:id/progress) beside it, hidden until a caller shows it.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (title == null || title.length() == 0) return;
        if (mTitleView == null) {
            android.widget.LinearLayout area = new android.widget.LinearLayout(getContext());
            area.setGravity(android.view.Gravity.CENTER_VERTICAL);
            int pad = Math.round(16 * getContext().getResources().getDisplayMetrics().density);
            area.setPadding(pad, pad, pad, pad);
            mIconView = new android.widget.ImageView(getContext());
            mIconView.setId(android.R.id.icon);
            area.addView(mIconView);
            setIcon(mIconId);
            android.widget.ProgressBar spinner = new android.widget.ProgressBar(getContext());
            spinner.setId(android.R.id.progress);
            spinner.setVisibility(android.view.View.GONE);
            area.addView(spinner);
            mTitleView = new android.widget.TextView(getContext());
            mTitleView.setId(com.htc.internal.R.id.alertTitle);
            mTitleView.setPadding(pad, 0, 0, 0);
            area.addView(mTitleView);
            setCustomTitle(area);
        }
        mTitleView.setText(title);
    }

    /** The dialog's layout goes into the vendor panel, a ShadowLinearLayout with id parentPanel. */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.view.ViewGroup content = findViewById(android.R.id.content);
        android.view.View layout = content.getChildAt(0);
        content.removeView(layout);
        ShadowLinearLayout panel = new ShadowLinearLayout(getContext(), null);
        panel.setId(com.htc.internal.R.id.parentPanel);
        panel.addView(layout, layout.getLayoutParams());
        content.addView(panel);
    }

    @Override
    public void setIcon(int resId) {
        super.setIcon(resId);
        mIconId = resId;
        if (mIconView != null) {
            mIconView.setImageResource(resId);
            mIconView.setVisibility(resId != 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }

    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public HtcAlertDialog create() {
            return new HtcAlertDialog(mContext);
        }
    }
}
