/*
 * Splits the pay answer at semicolons and keeps only the status and result values; the memo is
 * dropped, and a null answer leaves both null.
 */
package com.quarivio.client.shaishufang.util;

/**
 * The text that Alipay's PayTask.pay returns, "resultStatus={9000};memo={...};result={...}", read
 * into its parts.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // Tested before "result" because "resultStatus" also starts with "result".
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            }
        }
    }

    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        // Takes the text between "key={" and the last closing brace, so "resultStatus={9000}"
        // gives "9000".
        return part.substring(part.indexOf(prefix) + prefix.length(), part.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
