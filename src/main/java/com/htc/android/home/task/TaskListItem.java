/*
 * List row for remote views whose layout and reminder icon come from the resources of the
 * "com.htc.taskwidget" package. Each constructor inflates that package's row layout into itself
 * through a package context cached behind a SoftReference. ViewHolder then finds the child
 * widgets, sets the badge icons and widens the checkbox's touch area. Resource ids and the list
 * height are looked up once and cached in static fields shared by all rows.
 */
package com.htc.android.home.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.htc.htcjavaflag.HtcBuildFlag;
import com.htc.widget.HtcCheckBox;
import com.htc.widget.HtcListItem;
import com.htc.widget.HtcListItem2LineText;
import com.htc.widget.HtcListItem7Badges1LineBottomStamp;

import java.lang.ref.SoftReference;

@RemoteViews.RemoteView
public class TaskListItem extends LinearLayout {
    /**
     * A soft reference lets the package context be reclaimed under memory pressure; getResContext
     * recreates it when that happens.
     */
    private static SoftReference<Context> sSharedResContext;
    /**
     * Cached resource ids; null means not yet looked up.
     */
    private static Integer sListItemLayoutId, sReminderId;
    private ViewHolder mViewHolder;

    public TaskListItem(Context context) {
        super(context);

        this.init(context);
    }

    public TaskListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init(context);
    }

    public TaskListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.init(context);
    }

    private static int getReminderResId(Context ctx) {
        // Looked up once. A failed lookup caches 0 and is not retried, because 0 is not null.
        if (sReminderId == null) {
            sReminderId = getResId(ctx, "icon_indicator_reminder", "drawable");
        }
        return sReminderId == null ? 0 : sReminderId;
    }

    private static Context getResContext(Context ctx) {
        Context resContext = null;
        if (sSharedResContext != null) {
            resContext = sSharedResContext.get();
            if (resContext != null) {
                return resContext;
            }
        }
        try {
            // If the package is missing, the stack trace is printed and null is returned with
            // nothing cached, so the next call tries again.
            resContext = ctx.createPackageContext("com.htc.taskwidget", Context.CONTEXT_RESTRICTED);
            sSharedResContext = new SoftReference<Context>(resContext);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resContext;
    }

    private static int getResId(Context ctx, String resName, String resType) {
        if (null != ctx) {
            Context resContext = getResContext(ctx);
            if (resContext != null) {
                // getIdentifier returns 0 when no resource of that name and type exists.
                int ID = resContext.getResources().getIdentifier(resName, resType, "com.htc.taskwidget");
                if (HtcBuildFlag.Htc_DEBUG_flag)
                    Log.w("TaskListItem", "Get Resource name : " + resName + ", type : " + resType + ", ID " + ID);
                return ID;
            }
        }

        return 0;
    }

    private static View inflateSharedLayout(Context ctx, int layoutID, ViewGroup root, boolean attachToRoot) {
        // A layout id of 0 from a failed lookup skips inflation and returns null.
        if (ctx != null && layoutID > 0) {
            Context resContext = getResContext(ctx);
            if (resContext != null) {
                // The inflater comes from the other package's context so the layout resolves
                // against that package's resources.
                LayoutInflater inflater = LayoutInflater.from(resContext);
                if (inflater != null) {
                    return inflater.inflate(layoutID, root, attachToRoot);
                }
            }
        }

        return null;
    }

    private void init(Context ctx) {
        if (sListItemLayoutId == null) {
            sListItemLayoutId = getResId(ctx, "htc_task_list_item", "layout");
        }

        // Attaches the row layout as a child of this view; this must come before ViewHolder, which
        // looks up children by id.
        inflateSharedLayout(ctx, sListItemLayoutId, this, true);
        mViewHolder = new ViewHolder(this, ctx);
    }

    private static final class ViewHolder {
        /**
         * Height in pixels, read once and shared by every row.
         */
        private static Integer listHeight;
        private HtcListItem mListItem;
        private HtcListItem7Badges1LineBottomStamp mBadges;
        private HtcCheckBox mCheckBox;
        private HtcListItem2LineText m2LineText;

        private ViewHolder(TaskListItem container, Context ctx) {
            mListItem = (HtcListItem) container.findViewById(android.R.id.background);
            mBadges = (HtcListItem7Badges1LineBottomStamp) container.findViewById(android.R.id.icon);
            mCheckBox = (HtcCheckBox) container.findViewById(android.R.id.checkbox);
            m2LineText = (HtcListItem2LineText) container.findViewById(android.R.id.title);

            mListItem.setColorBarEnabled(true);
            mBadges.setBadgesVerticalCenter(true);
            // Badge slots 0 to 3; slot 1 gets the reminder icon from the other package, while the
            // other slots use fixed ids.
            mBadges.setBadgeImageResource(0, 34078941);
            mBadges.setBadgeImageResource(2, 34078939);
            mBadges.setBadgeImageResource(1, getReminderResId(ctx));
            mBadges.setBadgeImageResource(3, 34078935);

            mBadges.setTextStamp(null);

            if (listHeight == null) {
                listHeight = ctx.getResources().getDimensionPixelSize(33882130);
            }

            // Touch area for the check box: one and a half list heights wide
            Rect rect = new Rect(0, 0, (int) (listHeight * 1.5), listHeight);
            mListItem.setTouchDelegate(new TouchDelegate(rect, mCheckBox));
            // Keeping the check box unfocusable leaves focus on the row itself.
            mCheckBox.setFocusable(false);
        }

    }
}
