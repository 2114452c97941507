package com.tuya.smart.common;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Splits a song's name into tokens for sorting: each run of letters or digits becomes one
 * lower-case token, each CJK ideograph a token of its own; other characters separate tokens.
 * A name without letters, digits or ideographs gives an empty list.
 */
public class TextTokenizer {

    private static TextTokenizer sInstance;

    public static class TextToken {
        public String text;
    }

    public static synchronized TextTokenizer getInstance() {
        if (sInstance == null) {
            sInstance = new TextTokenizer();
        }
        return sInstance;
    }

    public ArrayList<TextToken> tokenize(String input) {
        ArrayList<TextToken> tokens = new ArrayList<>();
        if (input == null) {
            return tokens;
        }
        StringBuilder word = new StringBuilder();
        int i = 0;
        while (i < input.length()) {
            // Stepping by code point keeps a surrogate pair as one character.
            int cp = input.codePointAt(i);
            i += Character.charCount(cp);
            if (Character.isIdeographic(cp)) {
                // The word in progress is flushed first, so "ab中c" gives "ab", "中", "c".
                addToken(tokens, word);
                word.appendCodePoint(cp);
                addToken(tokens, word);
            } else if (Character.isLetterOrDigit(cp)) {
                word.appendCodePoint(cp);
            } else {
                addToken(tokens, word);
            }
        }
        // Flushes the word still open at the end of the input.
        addToken(tokens, word);
        return tokens;
    }

    private static void addToken(ArrayList<TextToken> tokens, StringBuilder word) {
        if (word.length() > 0) {
            TextToken token = new TextToken();
            // Locale.ROOT keeps the lower-casing independent of the device language.
            token.text = word.toString().toLowerCase(Locale.ROOT);
            tokens.add(token);
            word.setLength(0);
        }
    }
}
