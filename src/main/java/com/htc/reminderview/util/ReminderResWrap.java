/*
 * Resolves an index to a resource ID from a named typed array in a separate resource package,
 * which is loaded once on the first getID call. Callers get their own default ID unless the array
 * holds at least 100 entries.
 */
package com.htc.reminderview.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.htc.reminderview.debug.MyLog;

public class ReminderResWrap {
	private static boolean S_INIT;
	private static TypedArray mResArray;

	static {
		S_INIT = false;
	}

	public static int getID(Context context, int index, int defaultId) {
		if (!S_INIT) {
			ReminderResWrap.init(context);
			// This flag is set even when init fails, so the lookup is never retried.
			S_INIT = true;
		}
		if (mResArray != null && (mResArray.length() >= 100)) {
			return mResArray.getResourceId(index, 0);
		}
		return defaultId;
	}

	private static void init(Context context) {
		Resources resource = MyUtil.getResourceFormResApp(context);
		if (resource == null) {
			MyLog.w("RemiResWrap", "init F: res");
		} else {
			int resID = resource.getIdentifier("zzzhtc_reminderview_res_array", "array",
				"com.htc.reminderview.res");
			if (resID > 0) {
				mResArray = resource.obtainTypedArray(resID);
			}
			if (mResArray == null || (mResArray.length() < 100)) {
				MyLog.w("RemiResWrap", "init F: resArray");
			}
		}
	}
}
