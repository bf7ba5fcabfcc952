package net.velteza.infoextract.crawl;

/**
 * Url过滤，指出需要排除掉的链接
 *
 */
public interface UrlFilter {
    
    /**
     * 判断url是否需要被过滤掉
     * @param url
     * @param baseUrl 基础URL
     * @return false 保留
     */
    boolean isFilter(String url,String baseUrl);

}
