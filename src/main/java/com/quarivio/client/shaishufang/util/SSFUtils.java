/*
 * Account, name, ISBN and price checks built on RegularValidateUtils and plain regular
 * expressions.
 */
package com.quarivio.client.shaishufang.util;

import java.util.Locale;

public class SSFUtils {
    public static final int ACCOUNT_MOBILE = 2;
    public static final int ACCOUNT_EMAIL = 5;
    public static final int ACCOUNT_INVALID = -1;

    /** 2 for a mobile number, 5 for an e-mail address, -1 for anything else. */
    public static int isMobileOrEmail(String account) {
        if (RegularValidateUtils.isMobile(account)) {
            return ACCOUNT_MOBILE;
        }
        return RegularValidateUtils.isEmail(account) ? ACCOUNT_EMAIL : ACCOUNT_INVALID;
    }

    /** Names may hold Chinese characters, letters, digits and the underscore only. */
    public static boolean isIllegalText(String text) {
        // Null and empty text are not illegal; "ab_1" passes, while "a b" fails on the space.
        return text != null && !text.matches("[\\u4e00-\\u9fa5A-Za-z0-9_]*");
    }

    public static boolean isIsbn(String code) {
        return RegularValidateUtils.isIsbn(code);
    }

    /** The price with two decimals, or null when it is empty or no number. */
    public static String getPriceFormat(String price) {
        if (price == null || price.trim().isEmpty()) {
            return null;
        }
        try {
            // Example: "12.5" gives "12.50"; the default locale decides the decimal separator, so
            // some locales give "12,50".
            return String.format(Locale.getDefault(), "%.2f", Double.parseDouble(price.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
