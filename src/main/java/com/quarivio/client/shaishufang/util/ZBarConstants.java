/*
 * Shared string keys for scan modes, scan results, result type and error info.
 */
package com.quarivio.client.shaishufang.util;

public interface ZBarConstants {
    String SCAN_MODES = "SCAN_MODES";
    String SCAN_RESULT = "SCAN_RESULT";
    String SCAN_RESULT_TYPE = "SCAN_RESULT_TYPE";
    public static final String ERROR_INFO = "ERROR_INFO";
 
}
