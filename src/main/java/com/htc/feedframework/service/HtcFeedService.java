package com.htc.feedframework.service;

import android.app.Service;

/**
 * The base service for feeds.
 */
public abstract class HtcFeedService extends Service {

    /**
     * To print log message.
     */
    protected final String LOG_TAG = getClass().getSimpleName();

    /**
     * Starts false for each new service instance.
     */
    private boolean m_bOnUnbindInvoked = false;

}
