package com.zenvidex.proxyservice.utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具，结果都是 Base64 文本。
 */
public class CipherUtil {

    /**
     * AES/ECB/PKCS5Padding; the key's UTF-8 bytes are the AES key, so it must be 16, 24 or 32 bytes
     * long, otherwise this throws.
     */
    public static String encrypt(String key, String content) throws Exception {
        // PKCS5 padding always adds 1 to 16 bytes, so 16 bytes of content give 32 bytes of
        // ciphertext.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64Codec.encode(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * RSA/ECB/PKCS1Padding with the X.509 public key given as Base64 (a PEM body).
     */
    public static String encryptByPublicKey(String base64Key, String content) throws Exception {
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64Codec.decode(base64Key)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS1 padding takes 11 bytes, so with a 2048-bit key the content may be at most 245
        // UTF-8 bytes; longer input throws.
        return Base64Codec.encode(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }
}
