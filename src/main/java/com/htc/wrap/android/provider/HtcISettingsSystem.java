/*
 * Constants: two notification URIs built from settings keys when the interface initializes, plus
 * two profile-name prefixes.
 */
package com.htc.wrap.android.provider;

import android.net.Uri;

interface HtcISettingsSystem   
{
	Uri DEFAULT_CALENDAR_NOTIFICATION_URI = Settings.System.getUriFor("cal_notification");
	Uri DEFAULT_MSG_NOTIFICATION_URI = Settings.System.getUriFor("msg_notification");
	String[] PROFILE_PREFIX = new String[] {"Handset_","MutiMedia_"};

}
