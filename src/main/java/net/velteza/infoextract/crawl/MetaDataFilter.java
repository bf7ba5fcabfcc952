package net.velteza.infoextract.crawl;

/**
 * MetaData过滤
 *
 */
public interface MetaDataFilter {
    
    /**
     * 过滤MetaData
     * @param url
     * @param metaData
     * @return true忽略
     */
    boolean isFilter(String url,MetaData metaData);

}
