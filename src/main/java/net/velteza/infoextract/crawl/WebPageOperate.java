package net.velteza.infoextract.crawl;

/**
 * WebPage操作
 */
public interface WebPageOperate {

    /**
     * 操作
     * @param baseUrl
     * @param p
     */
    void operate(String baseUrl, WebPage p);
}
