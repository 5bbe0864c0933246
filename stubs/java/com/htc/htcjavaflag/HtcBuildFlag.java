// Stand-in: the vendor framework's build flags (com.htc.htcjavaflag.HtcBuildFlag).
package com.htc.htcjavaflag;

public class HtcBuildFlag {
    public static boolean Htc_DEBUG_flag = false;
}
