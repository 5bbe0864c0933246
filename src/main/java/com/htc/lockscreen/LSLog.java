/*
 * Static logging helpers that write errors and warnings under one fixed Android log tag, with the
 * caller's tag placed before each message.
 */
package com.htc.lockscreen;

import android.util.Log;

import com.htc.htcjavaflag.HtcBuildFlag;

public class LSLog {
	private static final boolean localLOGV = HtcBuildFlag.Htc_DEBUG_flag;

	public static void e(String tag, String msg){
		Log.e("lockscreen", output(tag, msg));
	}

	public static void w(String tag, String msg){
		Log.w("lockscreen", output(tag, msg));
	}

	private static String output(String tag, String msg){
		return tag+": "+msg;
	}
}
