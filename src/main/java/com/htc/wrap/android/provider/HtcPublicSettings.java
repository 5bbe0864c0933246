/*
 * Offers Settings.Secure and Settings.System under nested names of this class, without adding any
 * members.
 */
package com.htc.wrap.android.provider;

class HtcPublicSettings extends Settings
{
	
	public static class Secure extends Settings.Secure {				
	}
	
	public static class System extends Settings.System {		
	}
}
