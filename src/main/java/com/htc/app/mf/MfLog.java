/*
 * Thin wrappers over android.util.Log that write every message at the chosen level under the
 * single tag MfLog.
 */
package com.htc.app.mf;

import android.util.Log;

class MfLog
{
    private static final String TAG = "MfLog";

    public static final void v( String message )
    {
        Log.v( TAG, message );
    }

    public static final void d( String message )
    {
        Log.d( TAG, message );
    }

    public static final void w( String message )
    {
        Log.w( TAG, message );
    }

    public static final void e( String message )
    {
        Log.e( TAG, message );
    }
}
