/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes the 16-byte digest as hex text.
 */
package net.velteza.infoextract.crawl.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，用来命名存储的文件
 */
public class MD5 {

    /**
     * 字符串的MD5值
     * 
     * @param s
     * @return 32位小写十六进制串
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so %02x prints ff.
                // A 0x05 byte prints 05, so each byte always takes two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected; the exception is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

}
