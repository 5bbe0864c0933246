package com.htc.app.mf;

import android.os.Bundle;

/**
 * Fragment callbacks, including the activity methods.
 */
@Deprecated
public interface IMfFragment extends IActivityMethods
{
    /**
     * Callback with new arguments for this fragment.
     * 
     * @param newArgs
     *      The new arguments.
     */
    void onNewArguments(Bundle newArgs);
}
