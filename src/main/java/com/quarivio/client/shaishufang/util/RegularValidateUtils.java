/*
 * Checks formats with regular expressions and, for ISBNs, recomputes the check digit from the
 * other digits; null always gives false.
 */
package com.quarivio.client.shaishufang.util;

import java.util.regex.Pattern;

/**
 * Checks of what users type or scan: ISBN-10/13 with their check digits, mainland mobile
 * numbers and e-mail addresses.
 */
public class RegularValidateUtils {
    /**
     * Eleven digits, the first 1 and the second 3 to 9.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isIsbn(String code) {
        if (code == null) {
            return false;
        }
        if (code.matches("97[89]\\d{10}")) {
            int sum = 0;
            for (int i = 0; i < 12; i++) {
                sum += (code.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
            }
            // Weights alternate 1 and 3. For 9780306406157 the first twelve digits sum to 93, and
            // (10 - 3) % 10 = 7 matches the last digit. The outer % 10 turns a remainder of 0 into
            // check digit 0.
            return (10 - sum % 10) % 10 == code.charAt(12) - '0';
        }
        if (code.matches("\\d{9}[\\dXx]")) {
            int sum = 0;
            for (int i = 0; i < 10; i++) {
                char c = code.charAt(i);
                sum += (10 - i) * (c == 'X' || c == 'x' ? 10 : c - '0');
            }
            // Weights run from 10 down to 1, with X counting as 10 and allowed only last;
            // 0306406152 sums to 132 = 12 x 11.
            return sum % 11 == 0;
        }
        return false;
    }

    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isMobileOrEmail(String text) {
        return isMobile(text) || isEmail(text);
    }
}
