/*
 * Filter that drops MetaData fetched before a cutoff time.
 */
package net.velteza.infoextract.crawl;

/**
 * 按抓取时间过滤：早于time抓取的MetaData被忽略
 */
public class TimeMetaDataFilter implements MetaDataFilter {
    private long time;
    
    public TimeMetaDataFilter(long time){
        this.time=time;

    }

    @Override
    public boolean isFilter(String url, MetaData metaData) {
        long fetchTime=metaData.getFetchTime();
        // Equal times are kept: with time 100, fetchTime 100 passes and 99 is filtered.
        if(fetchTime>=time){
            return false;

        }
        return true;
    }

}
