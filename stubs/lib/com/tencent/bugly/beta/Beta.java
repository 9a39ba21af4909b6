// Stand-in for Tencent Bugly's upgrade SDK (com.tencent.bugly.beta), which no registry serves.
// It checks for no upgrades; the app's own upgrade screen asks the app's server.
package com.tencent.bugly.beta;

public class Beta {
    /** Delay in milliseconds before the SDK's first upgrade check. */
    public static long initDelay;
}
