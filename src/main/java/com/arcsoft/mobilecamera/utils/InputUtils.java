package com.arcsoft.mobilecamera.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public class InputUtils {

    /**
     * Printable ASCII, space through '~': what a name may hold.
     */
    public static final char[] CHAR_TEXT = printableAscii();

    /**
     * Digits and the dot of an IPv4 address.
     */
    public static final char[] CHAR_NUMBER = "0123456789.".toCharArray();

    /**
     * Letters and digits only, for passwords.
     */
    public static final char[] CHAR_TEXT_WITHOUT_SYMBOLS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();

    /**
     * Drops emoji from typed or pasted text: characters outside the basic plane (surrogate
     * pairs), other symbols, and the joiner and variation selector that glue emoji together.
     * Text without any of them is accepted unchanged.
     */
    public static final InputFilter FILTER_EMOJI = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                int dstart, int dend) {
            StringBuilder kept = new StringBuilder(end - start);
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (!isEmojiChar(c)) {
                    kept.append(c);
                }
            }
            return kept.length() == end - start ? null : kept;
        }
    };

    private static boolean isEmojiChar(char c) {
        return Character.isSurrogate(c)
                || Character.getType(c) == Character.OTHER_SYMBOL
                || c == '\u200D' || c == '\uFE0F';
    }

    private static char[] printableAscii() {
        char[] chars = new char['~' - ' ' + 1];
        for (char c = ' '; c <= '~'; c++) {
            chars[c - ' '] = c;
        }
        return chars;
    }

    /**
     * Leading and trailing blanks removed; null gives "".
     */
    public static String trim(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * True when the whole input matches the regular expression; a null input never matches.
     */
    public static boolean checkRegExp(String regExp, String input) {
        return input != null && Pattern.compile(regExp).matcher(input).matches();
    }
}
