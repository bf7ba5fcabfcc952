/*
 * Callback that receives a URL paired with its MetaData for processing.
 */
package net.velteza.infoextract.crawl;

/**
 * MetaData操作
 *
 */
public interface MetaDataOperate {
    
    void operate(String url,MetaData metaData);

}
