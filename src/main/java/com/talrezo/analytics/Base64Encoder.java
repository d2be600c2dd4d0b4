/*
 * Turns a byte array into standard Base64 text using the alphabet A–Z, a–z, 0–9, '+' and '/'. It
 * pads with '=' and puts a line feed after every 76 characters and at the very end. Two static
 * initialisers fill a reverse lookup table and the forward alphabet table; encode reads only the
 * forward table.
 */
package com.talrezo.analytics;

final class Base64Encoder {

    /**
     * Reverse lookup from a character code to its 6-bit value. Every slot starts at 0xff, so
     * characters outside the alphabet keep that marker, and the alphabet characters are then given
     * 0..63.
     */
    private static final byte decodeTable[] = new byte[0xff];

    static {
        for (int k = 0; k < 0xff; k++)
            decodeTable[k] = (byte) 0xff;
        // Walks each ASCII range in turn: 'A'..'Z' map to 0..25, 'a'..'z' to 26..51 and '0'..'9'
        // to 52..61.
        for (int k = 90; k >= 65; k--)
            decodeTable[k] = (byte) (k - 65);
        for (int k = 122; k >= 97; k--)
            decodeTable[k] = (byte) ((k - 97) + 26);
        for (int k = 57; k >= 48; k--)
            decodeTable[k] = (byte) ((k - 48) + 52);
        decodeTable[43] = 62; // '+'
        decodeTable[47] = 63; // '/'
    }

    /**
     * Maps an index 0..63 to its Base64 character, filled in the same order as the reverse table.
     */
    private static final char encodeTable[] = new char[64];

    static {
        byte i = 0;
        int v = 0;
        i = 0;
        v = 0;
        while (i <= 25)
            encodeTable[i++] = (char) (65 + v++);
        i = 26;
        v = 0;
        while (i <= 51)
            encodeTable[i++] = (char) (97 + v++);
        i = 52;
        v = 0;
        while (i <= 61)
            encodeTable[i++] = (char) (48 + v++);
        encodeTable[62] = 43;
        encodeTable[63] = 47;
    }

    /**
     * Returns null for null input and "" for an empty array. Otherwise the output holds four
     * characters per started 3-byte group plus one line feed per line. Example: 4 bytes are 32
     * bits, so block is 8, fullGroups is 1, iterations is 2 and lineCount is 1. The array then
     * holds 2*4+1 = 9 characters: four for the full group, four for the padded tail and the final
     * line feed.
     */
    public static String encode(byte pArray[]) {
        int iterations = -1;
        int remainingBits = -1;
        String result = null;
        int block = 0;
        int fullGroups = 0;
        int lineCount = -1;

        if (pArray == null)
            result = null;
        else if (0 == (remainingBits = pArray.length << 3))
            result = "";
        else {
            // divide the stream into 24-bit groups [ 8/8/8 ], each group gives 4 characters
            block = remainingBits % 24;

            // number of complete groups
            fullGroups = remainingBits / 24;
            iterations = fullGroups;

            // plus one, if something is left
            if (block != 0)
                iterations++;

            // 19 groups (76 characters) per line, each line followed by a line feed
            lineCount = (iterations - 1) / 19 + 1;

            char charArray[] = new char[(iterations << 2) + lineCount];

            int index = 0;
            int base64Index = 0;
            int counter = 0;
            byte byte1;
            byte byte2;
            byte byte3;
            // Every line except the last holds exactly 19 full groups followed by a line feed.
            // counter records how many groups these lines consumed, so the next loop finishes only
            // the full groups left for the last line. Example: 60 bytes give 20 groups, one full
            // line of 19 and then one more group.
            for (int line = 0; line < lineCount - 1; line++) {
                for (int k = 0; k < 19; k++) {
                    byte1 = pArray[index++];
                    byte2 = pArray[index++];
                    byte3 = pArray[index++];
                    byte byte2Low = (byte) (byte2 & 15);
                    byte byte1Low = (byte) (byte1 & 3);
                    // Java sign-extends a negative byte before shifting, so the XOR clears the
                    // copied sign bits and keeps the index within 0..63. Example: for 0xFF, -1 >>
                    // 2 is still -1, and -1 ^ 192 cast to byte gives 63, the same as 255 >> 2.
                    byte byte1High = (byte1 & -128) != 0 ? (byte) ((byte1 >> 2) ^ 192) : (byte) (byte1 >> 2);
                    byte byte2High = (byte2 & -128) != 0 ? (byte) ((byte2 >> 4) ^ 240) : (byte) (byte2 >> 4);
                    byte byte3High = (byte3 & -128) != 0 ? (byte) ((byte3 >> 6) ^ 252) : (byte) (byte3 >> 6);
                    charArray[base64Index++] = encodeTable[byte1High];
                    // The second character joins the low 2 bits of the first byte with the high 4
                    // bits of the second. The third joins the low 4 bits of the second byte with
                    // the top 2 bits of the third, and the fourth is the third byte's low 6 bits.
                    charArray[base64Index++] = encodeTable[(byte2High | (byte1Low << 4)) & 63];
                    charArray[base64Index++] = encodeTable[(byte3High | (byte2Low << 2)) & 63];
                    charArray[base64Index++] = encodeTable[byte3 & 63];
                    counter++;
                }
                charArray[base64Index++] = 10;
            }

            for (; counter < fullGroups; counter++) {
                byte1 = pArray[index++];
                byte2 = pArray[index++];
                byte3 = pArray[index++];
                byte byte2Low = (byte) (byte2 & 15);
                byte byte1Low = (byte) (byte1 & 3);
                byte byte1High = (byte1 & -128) != 0 ? (byte) ((byte1 >> 2) ^ 192) : (byte) (byte1 >> 2);
                byte byte2High = (byte2 & -128) != 0 ? (byte) ((byte2 >> 4) ^ 240) : (byte) (byte2 >> 4);
                byte byte3High = (byte3 & -128) != 0 ? (byte) ((byte3 >> 6) ^ 252) : (byte) (byte3 >> 6);
                charArray[base64Index++] = encodeTable[byte1High];
                charArray[base64Index++] = encodeTable[(byte2High | (byte1Low << 4)) & 63];
                charArray[base64Index++] = encodeTable[(byte3High | (byte2Low << 2)) & 63];
                charArray[base64Index++] = encodeTable[byte3 & 63];
            }

            // One leftover byte (8 bits) yields two characters, with its low 2 bits padded by
            // zeros, then two '='. Two leftover bytes (16 bits) yield three characters and one
            // '='.
            if (block == 8) {
                byte1 = pArray[index];
                byte byte1Low = (byte) (byte1 & 3);
                byte byte1High = (byte1 & -128) != 0 ? (byte) ((byte1 >> 2) ^ 192) : (byte) (byte1 >> 2);
                charArray[base64Index++] = encodeTable[byte1High];
                charArray[base64Index++] = encodeTable[(byte1Low << 4) & 63];
                charArray[base64Index++] = '=';
                charArray[base64Index++] = '=';
            } else if (block == 16) {
                byte1 = pArray[index++];
                byte2 = pArray[index];
                byte byte2Low = (byte) (byte2 & 15);
                byte byte1Low = (byte) (byte1 & 3);
                byte byte1High = (byte1 & -128) != 0 ? (byte) ((byte1 >> 2) ^ 192) : (byte) (byte1 >> 2);
                byte byte2High = (byte2 & -128) != 0 ? (byte) ((byte2 >> 4) ^ 240) : (byte) (byte2 >> 4);
                charArray[base64Index++] = encodeTable[byte1High];
                charArray[base64Index++] = encodeTable[(byte2High | (byte1Low << 4)) & 63];
                charArray[base64Index++] = encodeTable[(byte2Low << 2) & 63];
                charArray[base64Index++] = '=';
            }

            // The final line feed fills the single slot reserved for the last line, so every
            // element of the array is written before the String is built.
            charArray[base64Index] = 10;
            result = new String(charArray);
        }
        return result;
    }
}
