/*
 * Wraps CipherUtil calls so that a failure prints a stack trace and returns null. Also turns byte
 * arrays into lowercase hexadecimal text in three ways that all give the same output.
 */
package com.zenvidex.proxyservice.utils;

public class HexUtil {
    
    /**
     * 公钥加密，再Base64
     */
    public static String encryptToBase64(String content, String key) {
        String result = encryptWithPublicKey(content, key);
        // The encrypted string is turned into bytes with the platform default charset before
        // Base64. A failed encryption yields null, like the methods below.
        return result == null ? null : Base64Codec.encode(result.getBytes());
    }
    
    public static String encryptWithKey(String content, String key) {
        String result = null;
        try {
            // Key comes first and content second. Any exception is printed and null is returned.
            result = CipherUtil.encrypt(key,content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 公钥加密
     */
    public static String encryptWithPublicKey(String content, String key) {
        String encryptedData = null;
        try {
            // Removes the PEM header and footer only in exactly these forms with "\n". A null key
            // throws inside the try, so it also yields null.
            encryptedData = CipherUtil.encryptByPublicKey(key.replace("-----BEGIN PUBLIC KEY-----\n", "")
                    .replace("\n-----END PUBLIC KEY-----", ""),content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedData;
    }
    
    public static String bytesToHex(byte[] bytes) {
        
        char[] hexChars = new char[bytes.length * 2];
        
        int v;
        
        int index = 0;
        
        for (byte b : bytes) {
            // Masking with 0xFF reads the byte as 0 to 255, so -1 becomes 255 and prints "ff".
            v = b & 0xFF;
            hexChars[index++] = HEX_DIGITS[v >>> 4];
            hexChars[index++] = HEX_DIGITS[v & 0xF];
        }
        
        return new String(hexChars);
        
    }
    
    public static String bytesToHexTable(byte[] bytes) {
        
        char[] hexChars = new char[bytes.length * 2];
        
        int index = 0;
        
        for (byte b : bytes) {
            
            // Here the mask comes after the shift. For -1, the unsigned shift of the sign-extended
            // int leaves ones above, and & 0xf keeps just 15.
            hexChars[index++] = HEX_DIGITS[b >>> 4 & 0xf];
            
            hexChars[index++] = HEX_DIGITS[b & 0xf];
            
        }
        
        return new String(hexChars);
        
    }
    
    public static String bytesToHexFormatted(byte[] bytes) {
        
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        
        return sb.toString();
        
    }
    
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
            'f'};
    
}
