/*
 * AES/ECB/PKCS5Padding decryption of Base64 text, using the key string's UTF-8 bytes directly as
 * the AES key.
 */
package com.zalvero.realmerit.maen.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 工具：AES/ECB/PKCS5Padding，key 取 UTF-8 字节（16/24/32 字节）
 */
public class AESUtil {

    /**
     * 解密 Base64 数据，任何失败都返回空字符串
     */
    public static String decrypt(String base64Data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(base64Data, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, a key of the wrong length, a wrong key that breaks the padding and null
            // input all end here, so an empty result cannot be told apart from an empty plaintext.
            return "";
        }
    }
}
