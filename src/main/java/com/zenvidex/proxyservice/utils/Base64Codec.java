/*
 * Converts between byte arrays and standard Base64 text, using the 64-character alphabet with '+'
 * and '/' and '=' padding. A static initializer fills two tables once. ENCODE_TABLE maps a 6-bit
 * value to its character, and DECODE_TABLE maps an ASCII character back to its value or to -1.
 * encode turns each 3-byte block into four characters and ends with one padded quartet for any
 * leftover bytes. decode removes whitespace, checks the length, decodes all quartets but the last,
 * and treats the last one on its own because only it may hold padding.
 */
package com.zenvidex.proxyservice.utils;

public class Base64Codec{
    private static final int ASCII_SIZE = 128;
    private static final int ALPHABET_SIZE = 64;
    private static final int BITS_PER_BLOCK = 24;
    private static final int BYTE_BITS = 8;
    private static final int NIBBLE_PAIR_BITS = 16;
    private static final int QUARTET_SIZE = 4;
    private static final int NEGATIVE_BYTE_MASK = -128;
    private static final char PAD_CHAR = '=';
    
    private static final boolean UNUSED_FLAG = false;
    
    /**
     * Indexed by character code below 128. -1 marks every character outside the alphabet,
     * including '=' and whitespace, so a table lookup alone tells a data character from padding.
     */
    private static final byte[] DECODE_TABLE = new byte[ASCII_SIZE];
    private static final char[] ENCODE_TABLE = new char[ALPHABET_SIZE];
    
    // Builds the decode lookup table and the encode alphabet
    static {
        for (int i = 0; i < ASCII_SIZE; i++) {
            // Filling with -1 first matters because Java leaves unset entries at 0, which would
            // decode as 'A'.
            DECODE_TABLE[i] = -1;
        }
        
        // Uppercase letters take 0 to 25, lowercase 26 to 51 and digits 52 to 61, so 'C' gets 2
        // and 'c' gets 28. The loop direction does not change the result.
        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        
        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        
        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
        
        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }
        
        for (int i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }
        
        for (int i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }
    
    private static boolean isBase64Char(char c) {
        // The range check has to come first, since a char at or above 128 would index past the
        // table.
        return ((c < ASCII_SIZE) && (DECODE_TABLE[c] != -1));
    }
    
    public static String encode(byte[] binaryData) {
        if (binaryData == null) {
            return null;
        }
        
        int bits = binaryData.length * BYTE_BITS;
        
        if (bits == 0) {
            return "";
        }
        
        // Each full 3-byte block yields four characters, and a leftover of 8 or 16 bits takes one
        // more padded quartet. For example, 4 bytes give 32 bits, which is one block with 8 bits
        // left over, so the output has 8 characters.
        int trailingBits = bits % BITS_PER_BLOCK;
        int blocks = bits / BITS_PER_BLOCK;
        char[] base64Chars = new char[((trailingBits != 0) ? (blocks + 1) : blocks) * QUARTET_SIZE];
        int binaryIndex = 0;
        int base64Index = 0;
        
        for (int block = 0; block < blocks; block++) {
            byte byte1 = binaryData[binaryIndex++];
            byte byte2 = binaryData[binaryIndex++];
            byte byte3 = binaryData[binaryIndex++];
            
            byte byte2Low = (byte) (byte2 & 0x0000000F);
            byte byte1Low = (byte) (byte1 & 0x00000003);
            byte index1 = byte1;
            byte signBit = (byte) (byte1 & NEGATIVE_BYTE_MASK);
            
            // Java shifts a byte as a sign-extended int, so for a byte with its high bit set the
            // right shift brings in ones. XOR with 0xC0 clears the two copied bits, so 0xFF gives
            // 0x3F (63) instead of -1.
            if (signBit != 0) {
                index1 = (byte) (index1 >> 2);
                index1 = (byte) (index1 ^ 0x000000C0);
            }
            else {
                index1 = (byte) (index1 >> 2);
            }
            
            byte byte2High = byte2;
            int byte3High = byte3;
            signBit = (byte) (byte2 & NEGATIVE_BYTE_MASK);
            
            // The same correction applies to the second byte. For 0x9A the shift and cast give
            // 0xF9, and XOR with 0xF0 leaves 0x09, the original high nibble.
            if (signBit != 0) {
                byte2High = (byte) (byte2High >> 4);
                byte2High = (byte) (byte2High ^ 0x000000F0);
            }
            else {
                byte2High = (byte) (byte2High >> 4);
            }
            
            signBit = (byte) (byte3 & NEGATIVE_BYTE_MASK);
            
            if (signBit != 0) {
                byte3High = (byte) (byte3High >> 6);
                byte3High = (byte) (byte3High ^ 0x000000FC);
            }
            else {
                byte3High = (byte) (byte3High >> 6);
            }
            
            int byte3Low = byte3;
            byte3Low &= 0x0000003F;
            
            // Example: "Man" is 77, 97, 110. 77 >> 2 is 19 ('T'). (77 & 3) << 4 | 97 >> 4 is 16 |
            // 6 = 22 ('W'). (97 & 15) << 2 | 110 >> 6 is 4 | 1 = 5 ('F'). 110 & 63 is 46 ('u').
            // The result is "TWFu".
            base64Chars[base64Index++] = ENCODE_TABLE[index1];
            base64Chars[base64Index++] = ENCODE_TABLE[(byte2High | (byte1Low << 4))];
            base64Chars[base64Index++] = ENCODE_TABLE[((byte2Low << 2) | byte3High)];
            base64Chars[base64Index++] = ENCODE_TABLE[byte3Low];
        }
        
        // One leftover byte fills two characters and two pads. "M" (77) gives 'T' from its top six
        // bits, then (77 & 3) << 4 = 16 ('Q'), so the output is "TQ==".
        if (trailingBits == BYTE_BITS) {
            byte byte1 = binaryData[binaryIndex];
            byte byte1Low = (byte) (byte1 & 0x00000003);
            byte index1 = byte1;
            byte signBit = (byte) (byte1 & NEGATIVE_BYTE_MASK);
            
            if (signBit != 0) {
                index1 = (byte) (index1 >> 2);
                index1 = (byte) (index1 ^ 0x000000C0);
            }
            else {
                index1 = (byte) (index1 >> 2);
            }
            
            base64Chars[base64Index++] = ENCODE_TABLE[index1];
            base64Chars[base64Index++] = ENCODE_TABLE[(byte1Low << 4)];
            base64Chars[base64Index++] = PAD_CHAR;
            base64Chars[base64Index++] = PAD_CHAR;
        }
        else if (trailingBits == NIBBLE_PAIR_BITS) {
            byte byte1 = binaryData[binaryIndex++];
            byte byte2 = binaryData[binaryIndex];
            byte byte2Low = (byte) (byte2 & 0x0000000F);
            byte byte1Low = (byte) (byte1 & 0x00000003);
            byte index1 = byte1;
            byte signBit = (byte) (byte1 & NEGATIVE_BYTE_MASK);
            
            if (signBit != 0) {
                index1 = (byte) (index1 >> 2);
                index1 = (byte) (index1 ^ 0x000000C0);
            }
            else {
                index1 = (byte) (index1 >> 2);
            }
            
            int byte2High = byte2;
            signBit = (byte) (byte2 & NEGATIVE_BYTE_MASK);
            
            if (signBit != 0) {
                byte2High = (byte) (byte2High >> 4);
                byte2High = (byte) (byte2High ^ 0x000000F0);
            }
            else {
                byte2High = (byte) (byte2High >> 4);
            }
            
            base64Chars[base64Index++] = ENCODE_TABLE[index1];
            base64Chars[base64Index++] = ENCODE_TABLE[(byte2High | (byte1Low << 4))];
            base64Chars[base64Index++] = ENCODE_TABLE[(byte2Low << 2)];
            base64Chars[base64Index++] = PAD_CHAR;
        }
        
        return new String(base64Chars);
    }
    
    public static byte[] decode(String base64String) {
        if (base64String == null) {
            return null;
        }
        
        char[] base64Chars = base64String.toCharArray();
        // The copied array is compacted in place, and only its first validChars entries are read
        // after this.
        int validChars = stripWhitespace(base64Chars);
        
        // The length is checked after whitespace removal, so "TQ\n==" counts as 4 characters. A
        // count such as 5 gives null.
        if (validChars % QUARTET_SIZE != 0) {
            return null;
        }
        
        int quartets = validChars / QUARTET_SIZE;
        
        // Empty or whitespace-only input decodes to an empty array, not null.
        if (quartets == 0) {
            return new byte[0];
        }
        
        // The array is sized as if there were no padding; the padded branches below copy into a
        // shorter array instead.
        byte[] decodedBytes = new byte[quartets * 3];
        int base64Index = 0;
        int decodedIndex = 0;
        
        // Every quartet except the last must hold four alphabet characters, so a '=' here gives
        // null.
        for (int block = 0; block < (quartets - 1); block++) {
            if (!isBase64Char(base64Chars[base64Index++]) || !isBase64Char(base64Chars[base64Index++])
                    || !isBase64Char(base64Chars[base64Index++]) || !isBase64Char(base64Chars[base64Index++])) {
                return null;
            }
            
            byte nibble1 = DECODE_TABLE[base64Chars[(base64Index - 4)]];
            byte nibble2 = DECODE_TABLE[base64Chars[(base64Index - 3)]];
            byte nibble3 = DECODE_TABLE[base64Chars[(base64Index - 2)]];
            byte nibble4 = DECODE_TABLE[base64Chars[(base64Index - 1)]];
            
            // Four 6-bit values make three bytes. The first byte is nibble1 plus the top two bits
            // of nibble2. The second is the low four bits of nibble2 plus the top four of nibble3.
            // The third is the low two bits of nibble3 plus all of nibble4.
            decodedBytes[decodedIndex++] = (byte) ((nibble1 << 2) | (nibble2 >> 4));
            decodedBytes[decodedIndex++] = (byte) (((nibble2 & 0x0000000F) << 4) | ((nibble3 >> 2) & 0x0000000F));
            decodedBytes[decodedIndex++] = (byte) ((nibble3 << 6) | nibble4);
        }
        
        // The first two characters of the last quartet must be data; padding is allowed only in
        // its third and fourth positions.
        if (!isBase64Char(base64Chars[base64Index++]) || !isBase64Char(base64Chars[base64Index++])) {
            return null;
        }
        
        byte nibble1 = DECODE_TABLE[base64Chars[(base64Index - 2)]];
        byte nibble2 = DECODE_TABLE[base64Chars[(base64Index - 1)]];
        char nibble3Char = base64Chars[base64Index++];
        char nibble4Char = base64Chars[base64Index++];
        
        if (!isBase64Char(nibble3Char) || !isBase64Char(nibble4Char)) {
            // "xx==" carries one byte, and the four unused low bits of nibble2 must be zero. So
            // "QQ==" (16, 16) decodes to 65, while "QR==" gives null.
            if (isPadChar(nibble3Char) && isPadChar(nibble4Char)) {
                if ((nibble2 & 0x0000000F) != 0) {
                    return null;
                }
                
                byte[] partialBytes = new byte[(quartets - 1) * 3 + 1];
                
                System.arraycopy(decodedBytes, 0, partialBytes, 0, (quartets - 1) * 3);
                
                partialBytes[decodedIndex] = (byte) ((nibble1 << 2) | (nibble2 >> 4));
                
                return partialBytes;
            }
            else if (isBase64Char(nibble3Char) && isPadChar(nibble4Char)) {
                byte nibble3 = DECODE_TABLE[nibble3Char];
                
                if ((nibble3 & 0x00000003) != 0) {
                    return null;
                }
                
                byte[] partialBytes = new byte[(quartets - 1) * 3 + 2];
                
                System.arraycopy(decodedBytes, 0, partialBytes, 0, (quartets - 1) * 3);
                
                partialBytes[decodedIndex++] = (byte) ((nibble1 << 2) | (nibble2 >> 4));
                partialBytes[decodedIndex] = (byte) (((nibble2 & 0x0000000F) << 4) | ((nibble3 >> 2) & 0x0000000F));
                
                return partialBytes;
            }
            else {
                return null;
            }
        }
        else {
            byte nibble3 = DECODE_TABLE[nibble3Char];
            byte nibble4 = DECODE_TABLE[nibble4Char];
            
            decodedBytes[decodedIndex++] = (byte) ((nibble1 << 2) | (nibble2 >> 4));
            decodedBytes[decodedIndex++] = (byte) (((nibble2 & 0x0000000F) << 4) | ((nibble3 >> 2) & 0x0000000F));
            decodedBytes[decodedIndex++] = (byte) (nibble4 | (nibble3 << 6));
        }
        
        return decodedBytes;
    }
    
    /**
     * Returns the number of characters kept; entries past that count keep stale characters. Null
     * input gives 0.
     */
    private static int stripWhitespace(char[] array) {
        if (array == null) {
            return 0;
        }
        
        int length = array.length;
        int readIndex = 0;
        int writeIndex = 0;
        
        for (readIndex = 0; readIndex < length; readIndex++) {
            if (!isWhitespace(array[readIndex])) {
                array[writeIndex++] = array[readIndex];
            }
        }
        
        return writeIndex;
    }
    
    private static boolean isPadChar(char c) {
        return c == PAD_CHAR;
    }
    
    /**
     * Only space, CR, LF and tab are skipped. Any other character, such as a form feed, makes
     * decode return null.
     */
    private static boolean isWhitespace(char octet) {
        return (octet == ' ') || (octet == '\r') || (octet == '\n') || (octet == '\t');
    }
}
