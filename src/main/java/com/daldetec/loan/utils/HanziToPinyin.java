package com.daldetec.loan.utils;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a text into one token a character: a Chinese character becomes a PINYIN token whose target
 * is its most common reading in upper case without tones (重 gives ZHONG); any other character an
 * OTHER token whose target is the character itself.
 */
public class HanziToPinyin {

    public static class Token {
        public static final int OTHER = 1;
        public static final int PINYIN = 2;

        public int type;
        public String source;
        public String target;

        Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private static HanziToPinyin sInstance;

    /**
     * This is an ICU chain: Han-Latin gives pinyin with tone marks, Latin-ASCII drops the marks,
     * and Any-Upper capitalises. android.icu needs API level 24.
     */
    private final Transliterator mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Any-Upper");

    /**
     * The instance is built lazily once; synchronized keeps two threads from building two
     * transliterators.
     */
    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    /**
     * Null gives an empty list. Walking by code point keeps a character outside the BMP, stored as
     * a surrogate pair, in one token.
     */
    public List<Token> get(String input) {
        List<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        for (int i = 0; i < input.length(); ) {
            int codePoint = input.codePointAt(i);
            String character = new String(Character.toChars(codePoint));
            if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN) {
                tokens.add(new Token(Token.PINYIN, character, mTransliterator.transliterate(character).trim()));
            } else {
                tokens.add(new Token(Token.OTHER, character, character));
            }
            // This advances by 1 for a BMP character and by 2 for a surrogate pair.
            i += Character.charCount(codePoint);
        }
        return tokens;
    }
}
