/*
 * Feeds a byte array to juniversalchardet and maps the guess to an index into javaname, whose
 * entry is the Java charset name for that index.
 */
package net.velteza.infoextract.crawl.util;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * 根据字节判断网页编码：UTF-8、GBK/GB2312（按GB18030读）或Big5，
 * 由juniversalchardet猜测
 */
public class BytesEncodingDetect {

    private static final int UTF8 = 0;
    private static final int GB18030 = 1;
    private static final int BIG5 = 2;

    /** 每个编码下标对应的Java编码名 */
    public static String[] javaname = { "UTF-8", "GB18030", "Big5" };

    /**
     * 判断字节的编码
     * 
     * @param b
     * @return javaname的下标，无法判断时为UTF8
     */
    public int detectEncoding(byte[] b) {
        UniversalDetector detector = new UniversalDetector(null);
        // The whole array goes in one call, so a null array throws NullPointerException at
        // b.length.
        detector.handleData(b, 0, b.length);
        detector.dataEnd();
        String charset = detector.getDetectedCharset();
        // Only GB18030 and BIG5 results are mapped. Any other charset, or no guess at all (null),
        // falls back to UTF-8.
        if ("GB18030".equals(charset)) {
            return GB18030;
        }
        if ("BIG5".equals(charset)) {
            return BIG5;
        }
        return UTF8;
    }

}
