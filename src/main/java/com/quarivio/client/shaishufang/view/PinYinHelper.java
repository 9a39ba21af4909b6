/*
 * Uses pinyin4j to turn a name's first character into a sort key, and upper-cases such keys for
 * display.
 */
package com.quarivio.client.shaishufang.view;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Index letters for sorting names by pinyin: a Chinese character stands for the first letter of
 * its pinyin, any other character for itself.
 */
public class PinYinHelper {

    /**
     * First letter (lower case) of the name's first character, or "" for an empty name.
     */
    public static String converterToIndex(String name) {
        if (name == null || name.length() == 0) {
            return "";
        }
        char first = name.charAt(0);
        String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(first);
        if (pinyins != null && pinyins.length > 0) {
            // pinyin4j gives null for non-Chinese characters. For a character with several
            // readings the first one is used, for example 张 gives "zhang1" and so "z".
            return pinyins[0].substring(0, 1);
        }
        // Other characters stay as they are, case included, so "Apple" gives "A".
        return String.valueOf(first);
    }

    public static String changeCharBig(String index) {
        // A null key stays null, and "z" becomes "Z".
        return index == null ? null : index.toUpperCase();
    }
}
