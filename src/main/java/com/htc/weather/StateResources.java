/*
 * Turns numeric weather condition ids into icon drawables and display text, both taken from a
 * separate installed resource package. init loads that package's Resources once into static state
 * shared by every instance, under a lock, and then reads the condition string array; isReady
 * reports whether both are loaded. getConditionIcon picks one of six per-style switch tables
 * through getGraphicResourceID and resolves the returned id against the loaded Resources.
 * getConditionText maps the same 44 ids onto array positions. Until init has succeeded, icon
 * lookups return null and text lookups return an empty string.
 */
package com.htc.weather;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.htc.weather.res.R;

/**
 * Each instance holds only the log tag. The loaded Resources and the condition array are private
 * static, so an init on any instance makes every instance ready. Once set, mRes is never cleared
 * anywhere in this class, so the loaded package stays for the life of the class.
 */
public class StateResources {
	/**
	 * Log tag used by the failure messages in ensureWeatherResources.
	 */
	private final String TAG = "StateResources";
	// Resource Apk
	private static Resources mRes = null;
	/**
	 * Lock for the one-time load of mRes. It is static, so the lock is shared by every instance,
	 * just as mRes is.
	 */
	final static private Object mSync = new Object();

	/**
	 * Condition names read from the resource package by init. It stays null until init runs after
	 * a successful load. getConditionText indexes into it by fixed position, so it must hold at
	 * least 44 entries.
	 */
	private static String[] conditions = null;

	/**
	 * Selects which size and color style of icon table getGraphicResourceID uses.
	 * vectorgraphic_dark and vectorgraphic_dark_l both resolve through the large dark table, so
	 * the two constants yield the same drawables.
	 */
	public enum GRAPHIC_TYPE {
		vectorgraphic_dark,
		vectorgraphic_light, // default m
		colorgraphic, // default xl
		vectorgraphic_dark_xl,
		vectorgraphic_dark_l,
		vectorgraphic_light_l,
		vectorgraphic_light_xl
	}

	// Loads the resources of the separate weather resource package once.
	private void ensureWeatherResources(Context context) {

		// The null check and the assignment run under one lock. This stops two threads calling
		// init at the same moment from both querying the package manager and overwriting each
		// other's result.
		synchronized (mSync) {
			// Once mRes is loaded, later calls skip the lookup. After a failure mRes is still
			// null, so the next call tries again.
			if (mRes == null) {
				try {
					PackageManager pm = context.getPackageManager();
					// Gets a Resources object for another installed package. The ids in the
					// imported R class refer to that package, so every drawable and string lookup
					// in this class has to go through mRes rather than the caller's own resources.
					mRes = pm.getResourcesForApplication("com.htc.weather.res");
				} catch (PackageManager.NameNotFoundException e) {
					// The package is not installed. mRes stays null, isReady stays false, and icon
					// and text lookups return null and an empty string.
					Log.e(TAG, "!! can not find resource from com.htc.weather.res");
				} catch (Resources.NotFoundException e) {
					Log.e(TAG, "resource not found!", e);
				} catch (NullPointerException e) {
					// Covers a null context or a null package manager. The failure is only logged,
					// and the load is left for a later call.
					Log.e(TAG, "ensure resources NPE!");
				}
			}
		}

	}

	/**
	 * Must run before getConditionIcon or getConditionText can produce results. It may be called
	 * repeatedly: the package lookup repeats only until it succeeds once, but the string array is
	 * read again on every call that finds mRes set.
	 */
	public void init(Context context) {
		ensureWeatherResources(context);
		// Without a loaded package the array read is skipped and conditions remains null. If the
		// array is absent from the package, getStringArray raises Resources.NotFoundException, and
		// this method does not catch it.
		if (mRes != null)
			conditions = mRes.getStringArray(R.array.htc_weather_conditions);
	}

	/**
	 * True only when both the package and the condition array have loaded. getConditionIcon needs
	 * only mRes, but it checks this too, so icons are withheld until init has also read the
	 * strings.
	 */
	public boolean isReady() {
		return (mRes != null && conditions != null);
	}

	/**
	 * Icon table for vectorgraphic_light, and also for the default branch of getGraphicResourceID.
	 * It returns the medium light drawable whose numeric suffix equals the id. Ids without a case,
	 * for example 0, 9, 27 or 45, fall to the default and get the id 7 drawable.
	 */
	private int getConditionResourceId_Light(int state) {
		int resId = 0;
		switch (state) {
		case 1:
			resId = R.drawable.weather_vectorgraphic_light_m_01;
			break;
		case 2:
			resId = R.drawable.weather_vectorgraphic_light_m_02;
			break;
		case 3:
			resId = R.drawable.weather_vectorgraphic_light_m_03;
			break;
		case 4:
			resId = R.drawable.weather_vectorgraphic_light_m_04;
			break;
		case 5:
			resId = R.drawable.weather_vectorgraphic_light_m_05;
			break;
		case 6:
			resId = R.drawable.weather_vectorgraphic_light_m_06;
			break;
		case 7:
			resId = R.drawable.weather_vectorgraphic_light_m_07;
			break;
		case 8:
			resId = R.drawable.weather_vectorgraphic_light_m_08;
			break;
		case 11:
			resId = R.drawable.weather_vectorgraphic_light_m_11;
			break;
		case 12:
			resId = R.drawable.weather_vectorgraphic_light_m_12;
			break;
		case 13:
			resId = R.drawable.weather_vectorgraphic_light_m_13;
			break;
		case 14:
			resId = R.drawable.weather_vectorgraphic_light_m_14;
			break;
		case 15:
			resId = R.drawable.weather_vectorgraphic_light_m_15;
			break;
		case 16:
			resId = R.drawable.weather_vectorgraphic_light_m_16;
			break;
		case 17:
			resId = R.drawable.weather_vectorgraphic_light_m_17;
			break;
		case 18:
			resId = R.drawable.weather_vectorgraphic_light_m_18;
			break;
		case 19:
			resId = R.drawable.weather_vectorgraphic_light_m_19;
			break;
		case 20:
			resId = R.drawable.weather_vectorgraphic_light_m_20;
			break;
		case 21:
			resId = R.drawable.weather_vectorgraphic_light_m_21;
			break;
		case 22:
			resId = R.drawable.weather_vectorgraphic_light_m_22;
			break;
		case 23:
			resId = R.drawable.weather_vectorgraphic_light_m_23;
			break;
		case 24:
			resId = R.drawable.weather_vectorgraphic_light_m_24;
			break;
		case 25:
			resId = R.drawable.weather_vectorgraphic_light_m_25;
			break;
		case 26:
			resId = R.drawable.weather_vectorgraphic_light_m_26;
			break;
		case 29:
			resId = R.drawable.weather_vectorgraphic_light_m_29;
			break;
		case 30:
			resId = R.drawable.weather_vectorgraphic_light_m_30;
			break;
		case 31:
			resId = R.drawable.weather_vectorgraphic_light_m_31;
			break;
		case 32:
			resId = R.drawable.weather_vectorgraphic_light_m_32;
			break;
		case 33:
			resId = R.drawable.weather_vectorgraphic_light_m_33;
			break;
		case 34:
			resId = R.drawable.weather_vectorgraphic_light_m_34;
			break;
		case 35:
			resId = R.drawable.weather_vectorgraphic_light_m_35;
			break;
		case 36:
			resId = R.drawable.weather_vectorgraphic_light_m_36;
			break;
		case 37:
			resId = R.drawable.weather_vectorgraphic_light_m_37;
			break;
		case 38:
			resId = R.drawable.weather_vectorgraphic_light_m_38;
			break;
		case 39:
			resId = R.drawable.weather_vectorgraphic_light_m_39;
			break;
		case 40:
			resId = R.drawable.weather_vectorgraphic_light_m_40;
			break;
		case 41:
			resId = R.drawable.weather_vectorgraphic_light_m_41;
			break;
		case 42:
			resId = R.drawable.weather_vectorgraphic_light_m_42;
			break;
		case 43:
			resId = R.drawable.weather_vectorgraphic_light_m_43;
			break;
		case 44:
			resId = R.drawable.weather_vectorgraphic_light_m_44;
			break;
		case 51:
			resId = R.drawable.weather_vectorgraphic_light_m_51;
			break;
		case 52:
			resId = R.drawable.weather_vectorgraphic_light_m_52;
			break;
		case 53:
			resId = R.drawable.weather_vectorgraphic_light_m_53;
			break;
		case 54:
			resId = R.drawable.weather_vectorgraphic_light_m_54;
			break;
		// Unknown ids never leave resId at its initial 0, so the caller always receives one of
		// this table's drawable ids.
		default:
			resId = R.drawable.weather_vectorgraphic_light_m_07;
			break;
		}
		return resId;
	}

	/**
	 * Icon table for colorgraphic, using the XL color set. It covers the same ids and has the same
	 * id 7 fallback as the other five tables. A change to the supported ids therefore has to be
	 * repeated in all six tables and in getConditionText.
	 */
	private int getConditionResourceId_Color(int state) {
		int resId = 0;
		switch (state) {
		case 1:
			resId = R.drawable.weather_colorgraphic_xl_01;
			break;
		case 2:
			resId = R.drawable.weather_colorgraphic_xl_02;
			break;
		case 3:
			resId = R.drawable.weather_colorgraphic_xl_03;
			break;
		case 4:
			resId = R.drawable.weather_colorgraphic_xl_04;
			break;
		case 5:
			resId = R.drawable.weather_colorgraphic_xl_05;
			break;
		case 6:
			resId = R.drawable.weather_colorgraphic_xl_06;
			break;
		case 7:
			resId = R.drawable.weather_colorgraphic_xl_07;
			break;
		case 8:
			resId = R.drawable.weather_colorgraphic_xl_08;
			break;
		case 11:
			resId = R.drawable.weather_colorgraphic_xl_11;
			break;
		case 12:
			resId = R.drawable.weather_colorgraphic_xl_12;
			break;
		case 13:
			resId = R.drawable.weather_colorgraphic_xl_13;
			break;
		case 14:
			resId = R.drawable.weather_colorgraphic_xl_14;
			break;
		case 15:
			resId = R.drawable.weather_colorgraphic_xl_15;
			break;
		case 16:
			resId = R.drawable.weather_colorgraphic_xl_16;
			break;
		case 17:
			resId = R.drawable.weather_colorgraphic_xl_17;
			break;
		case 18:
			resId = R.drawable.weather_colorgraphic_xl_18;
			break;
		case 19:
			resId = R.drawable.weather_colorgraphic_xl_19;
			break;
		case 20:
			resId = R.drawable.weather_colorgraphic_xl_20;
			break;
		case 21:
			resId = R.drawable.weather_colorgraphic_xl_21;
			break;
		case 22:
			resId = R.drawable.weather_colorgraphic_xl_22;
			break;
		case 23:
			resId = R.drawable.weather_colorgraphic_xl_23;
			break;
		case 24:
			resId = R.drawable.weather_colorgraphic_xl_24;
			break;
		case 25:
			resId = R.drawable.weather_colorgraphic_xl_25;
			break;
		case 26:
			resId = R.drawable.weather_colorgraphic_xl_26;
			break;
		case 29:
			resId = R.drawable.weather_colorgraphic_xl_29;
			break;
		case 30:
			resId = R.drawable.weather_colorgraphic_xl_30;
			break;
		case 31:
			resId = R.drawable.weather_colorgraphic_xl_31;
			break;
		case 32:
			resId = R.drawable.weather_colorgraphic_xl_32;
			break;
		case 33:
			resId = R.drawable.weather_colorgraphic_xl_33;
			break;
		case 34:
			resId = R.drawable.weather_colorgraphic_xl_34;
			break;
		case 35:
			resId = R.drawable.weather_colorgraphic_xl_35;
			break;
		case 36:
			resId = R.drawable.weather_colorgraphic_xl_36;
			break;
		case 37:
			resId = R.drawable.weather_colorgraphic_xl_37;
			break;
		case 38:
			resId = R.drawable.weather_colorgraphic_xl_38;
			break;
		case 39:
			resId = R.drawable.weather_colorgraphic_xl_39;
			break;
		case 40:
			resId = R.drawable.weather_colorgraphic_xl_40;
			break;
		case 41:
			resId = R.drawable.weather_colorgraphic_xl_41;
			break;
		case 42:
			resId = R.drawable.weather_colorgraphic_xl_42;
			break;
		case 43:
			resId = R.drawable.weather_colorgraphic_xl_43;
			break;
		case 44:
			resId = R.drawable.weather_colorgraphic_xl_44;
			break;
		case 51:
			resId = R.drawable.weather_colorgraphic_xl_51;
			break;
		case 52:
			resId = R.drawable.weather_colorgraphic_xl_52;
			break;
		case 53:
			resId = R.drawable.weather_colorgraphic_xl_53;
			break;
		case 54:
			resId = R.drawable.weather_colorgraphic_xl_54;
			break;
		// Ids outside the list, such as 10 or 28, show the id 7 color icon.
		default:
			resId = R.drawable.weather_colorgraphic_xl_07;
			break;
		}
		return resId;
	}

	/**
	 * Large dark table, reached from both vectorgraphic_dark and vectorgraphic_dark_l.
	 */
	private int getConditionResourceId_Dark_L(int state) {
		int resId = 0;
		switch (state) {
		case 1:
			resId = R.drawable.weather_vectorgraphic_dark_l_01;
			break;
		case 2:
			resId = R.drawable.weather_vectorgraphic_dark_l_02;
			break;
		case 3:
			resId = R.drawable.weather_vectorgraphic_dark_l_03;
			break;
		case 4:
			resId = R.drawable.weather_vectorgraphic_dark_l_04;
			break;
		case 5:
			resId = R.drawable.weather_vectorgraphic_dark_l_05;
			break;
		case 6:
			resId = R.drawable.weather_vectorgraphic_dark_l_06;
			break;
		case 7:
			resId = R.drawable.weather_vectorgraphic_dark_l_07;
			break;
		case 8:
			resId = R.drawable.weather_vectorgraphic_dark_l_08;
			break;
		case 11:
			resId = R.drawable.weather_vectorgraphic_dark_l_11;
			break;
		case 12:
			resId = R.drawable.weather_vectorgraphic_dark_l_12;
			break;
		case 13:
			resId = R.drawable.weather_vectorgraphic_dark_l_13;
			break;
		case 14:
			resId = R.drawable.weather_vectorgraphic_dark_l_14;
			break;
		case 15:
			resId = R.drawable.weather_vectorgraphic_dark_l_15;
			break;
		case 16:
			resId = R.drawable.weather_vectorgraphic_dark_l_16;
			break;
		case 17:
			resId = R.drawable.weather_vectorgraphic_dark_l_17;
			break;
		case 18:
			resId = R.drawable.weather_vectorgraphic_dark_l_18;
			break;
		case 19:
			resId = R.drawable.weather_vectorgraphic_dark_l_19;
			break;
		case 20:
			resId = R.drawable.weather_vectorgraphic_dark_l_20;
			break;
		case 21:
			resId = R.drawable.weather_vectorgraphic_dark_l_21;
			break;
		case 22:
			resId = R.drawable.weather_vectorgraphic_dark_l_22;
			break;
		case 23:
			resId = R.drawable.weather_vectorgraphic_dark_l_23;
			break;
		case 24:
			resId = R.drawable.weather_vectorgraphic_dark_l_24;
			break;
		case 25:
			resId = R.drawable.weather_vectorgraphic_dark_l_25;
			break;
		case 26:
			resId = R.drawable.weather_vectorgraphic_dark_l_26;
			break;
		case 29:
			resId = R.drawable.weather_vectorgraphic_dark_l_29;
			break;
		case 30:
			resId = R.drawable.weather_vectorgraphic_dark_l_30;
			break;
		case 31:
			resId = R.drawable.weather_vectorgraphic_dark_l_31;
			break;
		case 32:
			resId = R.drawable.weather_vectorgraphic_dark_l_32;
			break;
		case 33:
			resId = R.drawable.weather_vectorgraphic_dark_l_33;
			break;
		case 34:
			resId = R.drawable.weather_vectorgraphic_dark_l_34;
			break;
		case 35:
			resId = R.drawable.weather_vectorgraphic_dark_l_35;
			break;
		case 36:
			resId = R.drawable.weather_vectorgraphic_dark_l_36;
			break;
		case 37:
			resId = R.drawable.weather_vectorgraphic_dark_l_37;
			break;
		case 38:
			resId = R.drawable.weather_vectorgraphic_dark_l_38;
			break;
		case 39:
			resId = R.drawable.weather_vectorgraphic_dark_l_39;
			break;
		case 40:
			resId = R.drawable.weather_vectorgraphic_dark_l_40;
			break;
		case 41:
			resId = R.drawable.weather_vectorgraphic_dark_l_41;
			break;
		case 42:
			resId = R.drawable.weather_vectorgraphic_dark_l_42;
			break;
		case 43:
			resId = R.drawable.weather_vectorgraphic_dark_l_43;
			break;
		case 44:
			resId = R.drawable.weather_vectorgraphic_dark_l_44;
			break;
		case 51:
			resId = R.drawable.weather_vectorgraphic_dark_l_51;
			break;
		case 52:
			resId = R.drawable.weather_vectorgraphic_dark_l_52;
			break;
		case 53:
			resId = R.drawable.weather_vectorgraphic_dark_l_53;
			break;
		case 54:
			resId = R.drawable.weather_vectorgraphic_dark_l_54;
			break;
		// Unlisted ids get the large dark id 7 image.
		default:
			resId = R.drawable.weather_vectorgraphic_dark_l_07;
			break;
		}
		return resId;
	}

	/**
	 * Extra-large dark table, used only for vectorgraphic_dark_xl.
	 */
	private int getConditionResourceId_Dark_XL(int state) {
		int resId = 0;
		switch (state) {
		case 1:
			resId = R.drawable.weather_vectorgraphic_dark_xl_01;
			break;
		case 2:
			resId = R.drawable.weather_vectorgraphic_dark_xl_02;
			break;
		case 3:
			resId = R.drawable.weather_vectorgraphic_dark_xl_03;
			break;
		case 4:
			resId = R.drawable.weather_vectorgraphic_dark_xl_04;
			break;
		case 5:
			resId = R.drawable.weather_vectorgraphic_dark_xl_05;
			break;
		case 6:
			resId = R.drawable.weather_vectorgraphic_dark_xl_06;
			break;
		case 7:
			resId = R.drawable.weather_vectorgraphic_dark_xl_07;
			break;
		case 8:
			resId = R.drawable.weather_vectorgraphic_dark_xl_08;
			break;
		case 11:
			resId = R.drawable.weather_vectorgraphic_dark_xl_11;
			break;
		case 12:
			resId = R.drawable.weather_vectorgraphic_dark_xl_12;
			break;
		case 13:
			resId = R.drawable.weather_vectorgraphic_dark_xl_13;
			break;
		case 14:
			resId = R.drawable.weather_vectorgraphic_dark_xl_14;
			break;
		case 15:
			resId = R.drawable.weather_vectorgraphic_dark_xl_15;
			break;
		case 16:
			resId = R.drawable.weather_vectorgraphic_dark_xl_16;
			break;
		case 17:
			resId = R.drawable.weather_vectorgraphic_dark_xl_17;
			break;
		case 18:
			resId = R.drawable.weather_vectorgraphic_dark_xl_18;
			break;
		case 19:
			resId = R.drawable.weather_vectorgraphic_dark_xl_19;
			break;
		case 20:
			resId = R.drawable.weather_vectorgraphic_dark_xl_20;
			break;
		case 21:
			resId = R.drawable.weather_vectorgraphic_dark_xl_21;
			break;
		case 22:
			resId = R.drawable.weather_vectorgraphic_dark_xl_22;
			break;
		case 23:
			resId = R.drawable.weather_vectorgraphic_dark_xl_23;
			break;
		case 24:
			resId = R.drawable.weather_vectorgraphic_dark_xl_24;
			break;
		case 25:
			resId = R.drawable.weather_vectorgraphic_dark_xl_25;
			break;
		case 26:
			resId = R.drawable.weather_vectorgraphic_dark_xl_26;
			break;
		case 29:
			resId = R.drawable.weather_vectorgraphic_dark_xl_29;
			break;
		case 30:
			resId = R.drawable.weather_vectorgraphic_dark_xl_30;
			break;
		case 31:
			resId = R.drawable.weather_vectorgraphic_dark_xl_31;
			break;
		case 32:
			resId = R.drawable.weather_vectorgraphic_dark_xl_32;
			break;
		case 33:
			resId = R.drawable.weather_vectorgraphic_dark_xl_33;
			break;
		case 34:
			resId = R.drawable.weather_vectorgraphic_dark_xl_34;
			break;
		case 35:
			resId = R.drawable.weather_vectorgraphic_dark_xl_35;
			break;
		case 36:
			resId = R.drawable.weather_vectorgraphic_dark_xl_36;
			break;
		case 37:
			resId = R.drawable.weather_vectorgraphic_dark_xl_37;
			break;
		case 38:
			resId = R.drawable.weather_vectorgraphic_dark_xl_38;
			break;
		case 39:
			resId = R.drawable.weather_vectorgraphic_dark_xl_39;
			break;
		case 40:
			resId = R.drawable.weather_vectorgraphic_dark_xl_40;
			break;
		case 41:
			resId = R.drawable.weather_vectorgraphic_dark_xl_41;
			break;
		case 42:
			resId = R.drawable.weather_vectorgraphic_dark_xl_42;
			break;
		case 43:
			resId = R.drawable.weather_vectorgraphic_dark_xl_43;
			break;
		case 44:
			resId = R.drawable.weather_vectorgraphic_dark_xl_44;
			break;
		case 51:
			resId = R.drawable.weather_vectorgraphic_dark_xl_51;
			break;
		case 52:
			resId = R.drawable.weather_vectorgraphic_dark_xl_52;
			break;
		case 53:
			resId = R.drawable.weather_vectorgraphic_dark_xl_53;
			break;
		case 54:
			resId = R.drawable.weather_vectorgraphic_dark_xl_54;
			break;
		// Unlisted ids get the extra-large dark id 7 image.
		default:

			resId = R.drawable.weather_vectorgraphic_dark_xl_07;
			break;
		}
		return resId;
	}

	/**
	 * Large light table, used only for vectorgraphic_light_l.
	 */
	private int getConditionResourceId_Light_L(int state) {
		int resId = 0;
		switch (state) {
		case 1:
			resId = R.drawable.weather_vectorgraphic_light_l_01;
			break;
		case 2:
			resId = R.drawable.weather_vectorgraphic_light_l_02;
			break;
		case 3:
			resId = R.drawable.weather_vectorgraphic_light_l_03;
			break;
		case 4:
			resId = R.drawable.weather_vectorgraphic_light_l_04;
			break;
		case 5:
			resId = R.drawable.weather_vectorgraphic_light_l_05;
			break;
		case 6:
			resId = R.drawable.weather_vectorgraphic_light_l_06;
			break;
		case 7:
			resId = R.drawable.weather_vectorgraphic_light_l_07;
			break;
		case 8:
			resId = R.drawable.weather_vectorgraphic_light_l_08;
			break;
		case 11:
			resId = R.drawable.weather_vectorgraphic_light_l_11;
			break;
		case 12:
			resId = R.drawable.weather_vectorgraphic_light_l_12;
			break;
		case 13:
			resId = R.drawable.weather_vectorgraphic_light_l_13;
			break;
		case 14:
			resId = R.drawable.weather_vectorgraphic_light_l_14;
			break;
		case 15:
			resId = R.drawable.weather_vectorgraphic_light_l_15;
			break;
		case 16:
			resId = R.drawable.weather_vectorgraphic_light_l_16;
			break;
		case 17:
			resId = R.drawable.weather_vectorgraphic_light_l_17;
			break;
		case 18:
			resId = R.drawable.weather_vectorgraphic_light_l_18;
			break;
		case 19:
			resId = R.drawable.weather_vectorgraphic_light_l_19;
			break;
		case 20:
			resId = R.drawable.weather_vectorgraphic_light_l_20;
			break;
		case 21:
			resId = R.drawable.weather_vectorgraphic_light_l_21;
			break;
		case 22:
			resId = R.drawable.weather_vectorgraphic_light_l_22;
			break;
		case 23:
			resId = R.drawable.weather_vectorgraphic_light_l_23;
			break;
		case 24:
			resId = R.drawable.weather_vectorgraphic_light_l_24;
			break;
		case 25:
			resId = R.drawable.weather_vectorgraphic_light_l_25;
			break;
		case 26:
			resId = R.drawable.weather_vectorgraphic_light_l_26;
			break;
		case 29:
			resId = R.drawable.weather_vectorgraphic_light_l_29;
			break;
		case 30:
			resId = R.drawable.weather_vectorgraphic_light_l_30;
			break;
		case 31:
			resId = R.drawable.weather_vectorgraphic_light_l_31;
			break;
		case 32:
			resId = R.drawable.weather_vectorgraphic_light_l_32;
			break;
		case 33:
			resId = R.drawable.weather_vectorgraphic_light_l_33;
			break;
		case 34:
			resId = R.drawable.weather_vectorgraphic_light_l_34;
			break;
		case 35:
			resId = R.drawable.weather_vectorgraphic_light_l_35;
			break;
		case 36:
			resId = R.drawable.weather_vectorgraphic_light_l_36;
			break;
		case 37:
			resId = R.drawable.weather_vectorgraphic_light_l_37;
			break;
		case 38:
			resId = R.drawable.weather_vectorgraphic_light_l_38;
			break;
		case 39:
			resId = R.drawable.weather_vectorgraphic_light_l_39;
			break;
		case 40:
			resId = R.drawable.weather_vectorgraphic_light_l_40;
			break;
		case 41:
			resId = R.drawable.weather_vectorgraphic_light_l_41;
			break;
		case 42:
			resId = R.drawable.weather_vectorgraphic_light_l_42;
			break;
		case 43:
			resId = R.drawable.weather_vectorgraphic_light_l_43;
			break;
		case 44:
			resId = R.drawable.weather_vectorgraphic_light_l_44;
			break;
		case 51:
			resId = R.drawable.weather_vectorgraphic_light_l_51;
			break;
		case 52:
			resId = R.drawable.weather_vectorgraphic_light_l_52;
			break;
		case 53:
			resId = R.drawable.weather_vectorgraphic_light_l_53;
			break;
		case 54:
			resId = R.drawable.weather_vectorgraphic_light_l_54;
			break;
		// Unlisted ids get the large light id 7 image.
		default:
			resId = R.drawable.weather_vectorgraphic_light_l_07;
			break;
		}
		return resId;
	}

	/**
	 * Extra-large light table, used only for vectorgraphic_light_xl.
	 */
	private int getConditionResourceId_Light_XL(int state) {
		int resId = 0;
		switch (state) {
		case 1:
			resId = R.drawable.weather_vectorgraphic_light_xl_01;
			break;
		case 2:
			resId = R.drawable.weather_vectorgraphic_light_xl_02;
			break;
		case 3:
			resId = R.drawable.weather_vectorgraphic_light_xl_03;
			break;
		case 4:
			resId = R.drawable.weather_vectorgraphic_light_xl_04;
			break;
		case 5:
			resId = R.drawable.weather_vectorgraphic_light_xl_05;
			break;
		case 6:
			resId = R.drawable.weather_vectorgraphic_light_xl_06;
			break;
		case 7:
			resId = R.drawable.weather_vectorgraphic_light_xl_07;
			break;
		case 8:
			resId = R.drawable.weather_vectorgraphic_light_xl_08;
			break;
		case 11:
			resId = R.drawable.weather_vectorgraphic_light_xl_11;
			break;
		case 12:
			resId = R.drawable.weather_vectorgraphic_light_xl_12;
			break;
		case 13:
			resId = R.drawable.weather_vectorgraphic_light_xl_13;
			break;
		case 14:
			resId = R.drawable.weather_vectorgraphic_light_xl_14;
			break;
		case 15:
			resId = R.drawable.weather_vectorgraphic_light_xl_15;
			break;
		case 16:
			resId = R.drawable.weather_vectorgraphic_light_xl_16;
			break;
		case 17:
			resId = R.drawable.weather_vectorgraphic_light_xl_17;
			break;
		case 18:
			resId = R.drawable.weather_vectorgraphic_light_xl_18;
			break;
		case 19:
			resId = R.drawable.weather_vectorgraphic_light_xl_19;
			break;
		case 20:
			resId = R.drawable.weather_vectorgraphic_light_xl_20;
			break;
		case 21:
			resId = R.drawable.weather_vectorgraphic_light_xl_21;
			break;
		case 22:
			resId = R.drawable.weather_vectorgraphic_light_xl_22;
			break;
		case 23:
			resId = R.drawable.weather_vectorgraphic_light_xl_23;
			break;
		case 24:
			resId = R.drawable.weather_vectorgraphic_light_xl_24;
			break;
		case 25:
			resId = R.drawable.weather_vectorgraphic_light_xl_25;
			break;
		case 26:
			resId = R.drawable.weather_vectorgraphic_light_xl_26;
			break;
		case 29:
			resId = R.drawable.weather_vectorgraphic_light_xl_29;
			break;
		case 30:
			resId = R.drawable.weather_vectorgraphic_light_xl_30;
			break;
		case 31:
			resId = R.drawable.weather_vectorgraphic_light_xl_31;
			break;
		case 32:
			resId = R.drawable.weather_vectorgraphic_light_xl_32;
			break;
		case 33:
			resId = R.drawable.weather_vectorgraphic_light_xl_33;
			break;
		case 34:
			resId = R.drawable.weather_vectorgraphic_light_xl_34;
			break;
		case 35:
			resId = R.drawable.weather_vectorgraphic_light_xl_35;
			break;
		case 36:
			resId = R.drawable.weather_vectorgraphic_light_xl_36;
			break;
		case 37:
			resId = R.drawable.weather_vectorgraphic_light_xl_37;
			break;
		case 38:
			resId = R.drawable.weather_vectorgraphic_light_xl_38;
			break;
		case 39:
			resId = R.drawable.weather_vectorgraphic_light_xl_39;
			break;
		case 40:
			resId = R.drawable.weather_vectorgraphic_light_xl_40;
			break;
		case 41:
			resId = R.drawable.weather_vectorgraphic_light_xl_41;
			break;
		case 42:
			resId = R.drawable.weather_vectorgraphic_light_xl_42;
			break;
		case 43:
			resId = R.drawable.weather_vectorgraphic_light_xl_43;
			break;
		case 44:
			resId = R.drawable.weather_vectorgraphic_light_xl_44;
			break;
		case 51:
			resId = R.drawable.weather_vectorgraphic_light_xl_51;
			break;
		case 52:
			resId = R.drawable.weather_vectorgraphic_light_xl_52;
			break;
		case 53:
			resId = R.drawable.weather_vectorgraphic_light_xl_53;
			break;
		case 54:
			resId = R.drawable.weather_vectorgraphic_light_xl_54;
			break;
		// Unlisted ids get the extra-large light id 7 image.
		default:
			resId = R.drawable.weather_vectorgraphic_light_xl_07;
			break;
		}
		return resId;
	}

	/**
	 * Dispatches on the style to one table and returns that table's resource id. The id is only a
	 * number from the imported R class; getConditionIcon turns it into a drawable. For example,
	 * state 12 with vectorgraphic_dark_xl goes to getConditionResourceId_Dark_XL and returns the
	 * dark XL id for 12. The same state with vectorgraphic_dark returns the large dark one.
	 */
	private int getGraphicResourceID(int state, GRAPHIC_TYPE type) {
		int resId = 0;
		// A null type throws NullPointerException at this switch. getConditionIcon catches only
		// Resources.NotFoundException, so that exception reaches the caller.
		switch (type) {
		case colorgraphic:
			resId = getConditionResourceId_Color(state);
			break;
		case vectorgraphic_light:
			resId = getConditionResourceId_Light(state);
			break;
		case vectorgraphic_light_l:
			resId = getConditionResourceId_Light_L(state);
			break;
		case vectorgraphic_light_xl:
			resId = getConditionResourceId_Light_XL(state);
			break;
		// Dark without a size shares the large table, unlike vectorgraphic_light, which has its
		// own medium table.
		case vectorgraphic_dark:
			resId = getConditionResourceId_Dark_L(state);
			break;
		case vectorgraphic_dark_l:
			resId = getConditionResourceId_Dark_L(state);
			break;
		case vectorgraphic_dark_xl:
			resId = getConditionResourceId_Dark_XL(state);
			break;
		// Every enum constant has its own case, so this branch is not reached for a non-null type.
		// It would apply only to a constant added to the enum without a matching case here.
		default:
			resId = getConditionResourceId_Light(state);
			break;
		}
		return resId;
	}

	/**
	 * Returns the drawable for a condition id in the given style. It returns null when init has
	 * not completed, or when the chosen id has no drawable in the loaded package.
	 */
	public Drawable getConditionIcon(int conditionId, GRAPHIC_TYPE type) {
		Drawable d = null;
		// When not ready, mRes may be null and getDrawable would throw, so this check comes first
		// and callers must handle a null result instead.
		if (isReady()) {
			try {
				int resId = getGraphicResourceID(conditionId, type);
				// The id comes from the resource package's R class, so it is resolved against
				// mRes. Resolving it with the caller's own Resources would look up an unrelated or
				// absent entry.
				d = mRes.getDrawable(resId);
			} catch (Resources.NotFoundException e) {
				// A missing drawable is only printed and d stays null. So a package that lacks one
				// of the tabled images yields null for that id instead of an exception.
				e.printStackTrace();
			}
		}
		// A null result alone does not say whether the package was missing or only the single
		// drawable was; isReady tells the two cases apart.
		return d;
	}

	// Condition ids 1-8, 11-26, 29-44 and 51-54 map to consecutive entries of the string array.
	public String getConditionText(int state) {
		// The empty string is returned both for an unloaded array and for any id without a case,
		// such as 0, 9, 27 or 45. Unlike the icon tables, there is no id 7 fallback here.
		String conditionText = "";
		// conditions is null when init never ran or the package failed to load, and the empty
		// default is returned in that case.
		if (conditions == null) {

		} else {
			String[] temp = conditions.clone();
			if (temp == null) {
			} else {
				// Each listed id maps to a fixed position. Ids 1-8 use positions 0-7, ids 11-26
				// use 8-23 (id minus 3), ids 29-44 use 24-39 (id minus 5), and ids 51-54 use 40-43
				// (id minus 11). For example, id 33 reads position 28 and id 52 reads position 41.
				// An array shorter than 44 entries throws ArrayIndexOutOfBoundsException for the
				// higher ids.
				switch (state) {
				case 1:
					conditionText = temp[0];
					break;
				case 2:
					conditionText = temp[1];
					break;
				case 3:
					conditionText = temp[2];
					break;
				case 4:
					conditionText = temp[3];
					break;
				case 5:
					conditionText = temp[4];
					break;
				case 6:
					conditionText = temp[5];
					break;
				case 7:
					conditionText = temp[6];
					break;
				case 8:
					conditionText = temp[7];
					break;
				case 11:
					conditionText = temp[8];
					break;
				case 12:
					conditionText = temp[9];
					break;
				case 13:
					conditionText = temp[10];
					break;
				case 14:
					conditionText = temp[11];
					break;
				case 15:
					conditionText = temp[12];
					break;
				case 16:
					conditionText = temp[13];
					break;
				case 17:
					conditionText = temp[14];
					break;
				case 18:
					conditionText = temp[15];
					break;
				case 19:
					conditionText = temp[16];
					break;
				case 20:
					conditionText = temp[17];
					break;
				case 21:
					conditionText = temp[18];
					break;
				case 22:
					conditionText = temp[19];
					break;
				case 23:
					conditionText = temp[20];
					break;
				case 24:
					conditionText = temp[21];
					break;
				case 25:
					conditionText = temp[22];
					break;
				case 26:
					conditionText = temp[23];
					break;
				case 29:
					conditionText = temp[24];
					break;
				case 30:
					conditionText = temp[25];
					break;
				case 31:
					conditionText = temp[26];
					break;
				case 32:
					conditionText = temp[27];
					break;
				case 33:
					conditionText = temp[28];
					break;
				case 34:
					conditionText = temp[29];
					break;
				case 35:
					conditionText = temp[30];
					break;
				case 36:
					conditionText = temp[31];
					break;
				case 37:
					conditionText = temp[32];
					break;
				case 38:
					conditionText = temp[33];
					break;
				case 39:
					conditionText = temp[34];
					break;
				case 40:
					conditionText = temp[35];
					break;
				case 41:
					conditionText = temp[36];
					break;
				case 42:
					conditionText = temp[37];
					break;
				case 43:
					conditionText = temp[38];
					break;
				case 44:
					conditionText = temp[39];
					break;
				case 51:
					conditionText = temp[40];
					break;
				case 52:
					conditionText = temp[41];
					break;
				case 53:
					conditionText = temp[42];
					break;
				case 54:
					conditionText = temp[43];
					break;
				}
			}

		}
		// The entry is returned exactly as stored in the package's string array.
		return conditionText;
	}
}
