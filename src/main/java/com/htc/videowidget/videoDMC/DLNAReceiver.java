/*
 * Broadcast receiver for DLNA playback events. It drops any intent without an action. It also
 * drops any intent, other than boot-completed, that lacks an app name or whose cookie differs from
 * the stored session cookie. A stop-position intent saves the resume point through
 * PreferenceHelper: streaming URLs go to the single stream slot, and local files go to the
 * per-path position store. Destroy, play-end and boot-completed intents clear the DLNA output
 * preferences.
 */
package com.htc.videowidget.videoDMC;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.htc.videowidget.videoview.utilities.LOG;
import com.htc.videowidget.videoview.utilities.PreferenceHelper;

import java.io.File;
import java.io.IOException;

public class DLNAReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            LOG.E("DLNAReceiver", "DLNAReceiver onReceive(), null arguments");
            return;
        }
        String action = intent.getAction();
        String appName = intent.getStringExtra("appName");
        // A missing cookie extra reads as 0, while getSessionCookie returns -1 when nothing is
        // stored. Such an intent is therefore rejected by the check below.
        int intentCookie = intent.getIntExtra("cookie", 0);

        if (LOG.isDebug()) {
            LOG.D("DLNAReceiver", "DLNAReceiver, ============= Intent's Data =============");
            LOG.D("DLNAReceiver", "DLNAReceiver, Action  = " + action);
            LOG.D("DLNAReceiver", "DLNAReceiver, AppName = " + appName);
            LOG.D("DLNAReceiver", "DLNAReceiver, Cookie  = " + intentCookie);
            LOG.D("DLNAReceiver", "DLNAReceiver, =========================================");
        }

        if (action == null) {
            LOG.E("DLNAReceiver", "DLNAReceiver onReceive(), action is null!");
            return;
        }
        // Boot-completed is a system broadcast with no app name, so it is exempt here and from the
        // cookie check.
        if ((appName == null)
                && (!Intent.ACTION_BOOT_COMPLETED.equals(action))) {
            LOG.E("DLNAReceiver", "DLNAReceiver onReceive(), AppName is null!");
            return;
        }
        // All DMC intents except BOOT_COMPLETED must carry the session cookie
        int currentCookie = DMCUtil.getSessionCookie(context);
        if (LOG.isDebug()) {
            LOG.D("DLNAReceiver", "DLNAReceiver, Context's Cookie = " + currentCookie);
        }
        // For example, a stored cookie of 42 and an intent cookie of 41 stop processing here.
        if ((currentCookie != intentCookie) && (!Intent.ACTION_BOOT_COMPLETED.equals(action))) {
            LOG.E("DLNAReceiver", "DLNAReceiver onReceive(), cookie is invalid!");
            return;
        }
        if (LOG.isDebug()) {
            LOG.I("DLNAReceiver", "DLNAReceiver onReceive(), Action(" + action + "), AppName(" + appName + ")!");
        }

        if ("com.htc.htcdlnamiddlelayer.action.dmc_stop_position".equals(action)) {
            String mediaFile = intent.getStringExtra("media");
            // The long extra is narrowed to int, and a missing extra yields the -1 sentinel. The
            // value is in seconds and is multiplied by 1000 before storing, so 125 becomes 125000
            // ms.
            int position = (int) intent.getLongExtra("position", -1); // seconds
            if ((mediaFile == null) || (position == -1)) {
                LOG.E("DLNAReceiver", "DLNAReceiver filePath or position as null.");
            } else {
                // Streaming
                if (mediaFile.startsWith("http")) {
                    if (LOG.isDebug()) {
                        LOG.D("DLNAReceiver", "DLNAReceiver, write position to Streaming preference, " + "position:["
                                + (position * 1000) + "] File:[" + mediaFile + "]");
                    }
                    PreferenceHelper.writeLastStreamPosFromSharePref(context, position * 1000, mediaFile);
                } else {
                    // Local storage: use the canonical path as the key for the saved position,
                    // falling back to the original path if it can't be resolved.
                    String savePath = mediaFile;
                    try {
                        // The canonical form makes links or ".." segments to one file map to one
                        // preference key. If it throws, savePath keeps the original string for the
                        // catch branch.
                        savePath = new File(mediaFile).getCanonicalPath();
                        if (LOG.isDebug()) {
                            LOG.D("DLNAReceiver", "DLNAReceiver, Write Position as CanonicalFilePath        = " + savePath);
                            LOG.D("DLNAReceiver", "DLNAReceiver, write position to preference, " + "position(ms) = "
                                    + (position * 1000));
                        }
                        PreferenceHelper.writeLastPositionToSharePref(context, position * 1000, savePath);
                    } catch (IOException e) {
                        LOG.W("DLNAReceiver", "Can't Get Canonical Path, Use the original Save Position");
                        e.printStackTrace();
                        if (LOG.isDebug()) {
                            LOG.D("DLNAReceiver", "DLNAReceiver, Write Position as Original FilePath        = " + savePath);
                            LOG.D("DLNAReceiver", "DLNAReceiver, write position to preference, " + "position(ms) = "
                                    + (position * 1000));
                        }
                        PreferenceHelper.writeLastPositionToSharePref(context, position * 1000, savePath);
                    }
                }
            }
        } else if ("com.htc.htcdlnamiddlelayer.action.dmc_destroy_notify".equals(action)
                || "com.htc.htcdlnamiddlelayer.PLAY_END".equals(action)
                || Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            LOG.I("DLNAReceiver", "DLNAReceiver remove preference.");
            DMCUtil.removeDLNAPref(context);
        }
    }
}
