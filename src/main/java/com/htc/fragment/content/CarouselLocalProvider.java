package com.htc.fragment.content;

import android.content.Context;
import android.content.IContentProvider;

/**
 *CarouselLocalProvider is a carousel local provider.
 */
public abstract class CarouselLocalProvider implements IContentProvider {
    private static String TAG = "CarouselLocalProvider";
    private Context mContext = null;
    private String mAuthority = null;
    private TaskStore mStore = null;

    /**
     * The context and authority that the TaskStore is built from on the first save().
     */
    protected CarouselLocalProvider(Context context, String authority) {
        mContext = context;
        mAuthority = authority;
    }

    /**
     * Created lazily under the instance lock so concurrent callers share one TaskStore built from
     * the current context and authority.
     */
    private TaskStore getStore() {
        synchronized (this) {
            if (mStore == null) {
                mStore = new TaskStore(mContext, mAuthority);
            }
            return mStore;
        }
    }

    public void save() {
        getStore().save();
    }
}
