// Stand-in for the older Sina Weibo SDK's Utility (com.sina.weibo.sdk.utils), which no registry serves:
// a fresh id for a shared piece.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
