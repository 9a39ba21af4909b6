// Stand-in for the older Sina Weibo SDK's WBConstants (com.sina.weibo.sdk.constant), which no registry serves:
// the result codes of a share.
package com.sina.weibo.sdk.constant;

public class WBConstants {
    public static final class ErrorCode {
        public static final int ERR_OK = 0;
        public static final int ERR_CANCEL = 1;
        public static final int ERR_FAIL = 2;
    }
}
