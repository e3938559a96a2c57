/*
 * Hashes a string for request signing: the text is encoded as UTF-8, digested with MD5 and
 * returned as lowercase hex.
 */
package com.bellebex.gamebox.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具，用于请求签名
 */
public class MegDigest {

    /**
     * @return content 的 UTF-8 字节的 MD5，32 位小写十六进制
     */
    public static String Md5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255 so %02x prints two digits, e.g. -1 as
                // ff and 10 as 0a; 16 digest bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
