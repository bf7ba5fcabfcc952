package net.velteza.infoextract.crawl;

/**
 * Url过滤，指出需要排除掉的链接
 *
 */
public interface UrlFilter {
    
    /**
     * 判断url是否需要被过滤掉
     * @param baseUrl 基础URL
     * @param url
     * @return false 保留
     */
    boolean isFilter(String baseUrl,String url);

}
