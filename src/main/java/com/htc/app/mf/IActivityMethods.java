/*
 * Activity-level callbacks for search, action modes and key events that an implementer provides
 * alongside the view key and touch listeners.
 */
package com.htc.app.mf;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;

interface IActivityMethods extends View.OnKeyListener, View.OnTouchListener
{
    boolean onSearchRequested();

    void onActionModeStarted(ActionMode mode);

    void onActionModeFinished(ActionMode mode);

    ActionMode onWindowStartingActionMode(ActionMode.Callback callback);

    void onActivityKeyDown(int keyCode, KeyEvent event);

    void onActivityKeyUp(int keyCode, KeyEvent event);

    void onActivityDispatchKey(KeyEvent event);
}
