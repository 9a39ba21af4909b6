package com.quarivio.client.shaishufang.app;

import com.quarivio.client.shaishufang.myhttp.ServerSetting;

/**
 * 应用中的必须配置的常量
 */
public class AppConstants {
    //公钥
    public static String encodedKey = ServerSetting.publicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQD1fvBuwV7YqKyemd95DMK/sO3M\n" +
            "mAEV2U3r1GbEDRJm9TIAVpyg9TNfpySKyUzSvvSYFaAIduWf0icT5ugpRjCWzd+5\n" +
            "ofDFmAIj7GkghBQ7Z4kmOfnLYr/Sz0FNPXbf70Xt1/fQEf0g3seW/BjbCIFraXTD\n" +
            "wQ1F2uaM31AUZ9KtSQIDAQAB");

}
