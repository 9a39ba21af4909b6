// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves. It takes
// no payment: every call answers "6001" (cancelled by the user) unless a test has set another
// status with setResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        // The order string and the loading flag are never read, and memo and result are always
        // empty.
        return "resultStatus={" + resultStatus + "};memo={};result={}";
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("memo", "");
        result.put("result", "");
        return result;
    }
}
