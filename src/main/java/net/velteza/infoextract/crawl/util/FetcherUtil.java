/*
 * Manages periodic crawling of a set of base URLs and the data stored under the user's home crawl
 * directory. initTask schedules one fixed-delay Fetcher task per URL on a TaskManager. Each run
 * writes through FileDataOutput and then prunes pages older than crawl.savedTime. setUrls restarts
 * scheduling only when the URL set changes, and it deletes the data of dropped URLs. doAllWebPage
 * and clearOldData read stored MetaData back through FileDataInput callbacks, while static helpers
 * compute storage paths, fetch a single page and re-encode bytes to UTF-8.
 */
package net.velteza.infoextract.crawl.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;

import net.velteza.infoextract.crawl.Crawl;
import net.velteza.infoextract.crawl.DataInput;
import net.velteza.infoextract.crawl.DataOutput;
import net.velteza.infoextract.crawl.Fetcher;
import net.velteza.infoextract.crawl.FileDataInput;
import net.velteza.infoextract.crawl.FileDataOutput;
import net.velteza.infoextract.crawl.HttpClientCrawl;
import net.velteza.infoextract.crawl.MetaData;
import net.velteza.infoextract.crawl.MetaDataFilter;
import net.velteza.infoextract.crawl.MetaDataOperate;
import net.velteza.infoextract.crawl.PropertiesConfig;
import net.velteza.infoextract.crawl.WebPage;
import net.velteza.infoextract.crawl.WebPageOperate;
import net.velteza.infoextract.task.Task;
import net.velteza.infoextract.task.TaskManager;

import org.apache.log4j.Logger;

/**
 * 工具
 */
public class FetcherUtil {

    private static Logger logger = Logger.getLogger(FetcherUtil.class);
    /**
     * Each initTask call replaces this manager; syncUrls cancels the current one before that
     * happens.
     */
    private TaskManager fetchTaskManager;
    private String[] urls;
    private static final PropertiesConfig config = PropertiesConfig.getInstance();
    private static String basePath = System.getProperty("user.home")+
        File.separatorChar + "crawl";

    
    public String[] getUrls() {
        return urls;
    }

    public void setUrls(String[] urls) {
        // The first call only stores the array; later calls go through syncUrls, which restarts
        // tasks only if the set of URLs changed.
        if(this.urls!=null){
            syncUrls(urls);
            
        }else{
            this.urls=urls;

        }

    }
    
    private void syncUrls(String[] urls){
        // The arrays are compared as sets, so order and duplicates are ignored: [a,b] and [b,a,a]
        // cause no restart.
        Set<String> set1=new HashSet<String>(Arrays.asList(urls));
        Set<String> set2=new HashSet<String>(Arrays.asList(this.urls));
        
        if(!set1.equals(set2)){
            try {
                fetchTaskManager.cancel(true);// 停止
                
            } catch (Throwable e) {
                logger.error("",e);
                
            }
            try{
                for(Iterator<String> urlIts=set2.iterator();urlIts.hasNext();){
                    String u=urlIts.next();
                    if(!set1.contains(u)){
                        // A time of 0 makes any page of a dropped URL fetched no later than now
                        // old enough to delete.
                        clearOldData(u, 0);// 释放空间
                    }
                }

            } catch (Throwable e) {
                logger.error("",e);

            }
            this.urls=urls;
            initTask();
        }
    }    
    
    private void initTask(){
        // crawl.delay and crawl.savedTime are in seconds and are converted to milliseconds; for
        // example, crawl.delay 60 gives 60000.
        long delay = Long.parseLong(config.getConfig("crawl.delay"))*1000;
        int threadsCount = Integer.parseInt(config.getConfig("crawl.threads"));
        fetchTaskManager = TaskManager.createTaskManagerWithThreadPool(threadsCount);

        for(int i=0;i<urls.length;i++){
            final String url=urls[i];
            fetchTaskManager.runTaskWithFixedDelay(new Task() {
                private Logger logger = Logger.getLogger(getClass());
                @Override
                public void run(ReadWriteLock lock) {
                   try {
                        Fetcher f = new Fetcher(url,new FileDataOutput(),config);
                        // MetaData previously stored for this URL is handed to the Fetcher before
                        // it runs.
                        f.setOldUrlData(new FileDataInput().readMetaData(url));
                        f.run();
                    } catch (Throwable e) {
                        logger.error("", e);
                    } finally {// 清理无用的数据
                        // This runs in finally, so pruning happens even when the fetch throws.
                        clearOldData(url,
                            Long.parseLong(config.getConfig("crawl.savedTime")) * 1000);
                    }
                    
                }
            }, 1, delay);

        }
        
    }

    /**
     * baseUrl对应的MetaData路径
     * 
     * @return
     */
    public static String getMetaDataPath(String baseUrl) {
        // The result has the form basePath/md5(baseUrl), giving one MetaData location per base
        // URL.
        String path = basePath +File.separatorChar+
            MD5.md5(baseUrl);
        return path;

    }

    /**
     * 页面存储路径
     * 
     * @param url
     * @return
     */
    public static String getPagePath(String url) {
        try {
            URL u = new URL(url);
            String host = u.getHost();
            String path = basePath+File.separatorChar+ MD5.md5(host);

            // Pages sit under one directory per host, with one file per path plus query; a URL
            // without a query gets the string "null" after '?'.
            path += File.separatorChar + MD5.md5(u.getPath() + '?' + u.getQuery());
            return path;
            
        } catch (Exception e) {// 其它问题
            logger.error("",e);
            // A malformed URL yields null.
            return null;

        }

    }

    public void doAllWebPage(WebPageOperate webPageOperate,MetaDataFilter metaDataFilter) {
        final DataInput dinput = new FileDataInput();
        final Map<String, MetaData> datas=new HashMap<String, MetaData>(1000);

        for(int i=0;i<urls.length;i++){
            final String baseUrl=urls[i];
            dinput.readMetaData(baseUrl, new MetaDataOperate() {
                @Override
                public void operate(String url, MetaData md) {
                    if(metaDataFilter!=null&&metaDataFilter.isFilter(url, md)){
                        return;
                    }
                    // A repeated URL overwrites the earlier entry.
                    datas.put(url, md);
                    
                }
            }); 
            Iterator<String> keys=datas.keySet().iterator();
            while(keys.hasNext()){
                String key=keys.next();
                WebPage wp = new WebPage();
                wp.setUrl(key);
                wp.setMetaData(datas.get(key));
                // Page bytes are read only for URLs that passed the filter.
                wp.setContent(dinput.readPage(key));
                webPageOperate.operate(baseUrl, wp);
            }
            // The map is cleared for each base URL, so each operate call's baseUrl matches only
            // its own pages.
            datas.clear();

        }
        

    }

    public void fetchAll(boolean isWait) {
        initTask();

        if (isWait) {
            // When isWait is true, cancel(false) is called on the new manager right after
            // scheduling.
            fetchTaskManager.cancel(false);

        }
        
    }

    /**
     * 抓取一个URL,并返回内容
     * 
     * @return
     */
    public static WebPage fetch(String url) {
        WebPage wp = null;
        // new一个crawl对象
        Crawl crawl = new HttpClientCrawl(url);
        byte[] content;
        try {
            content = crawl.crawl();
            wp = new WebPage();
            wp.setContent(content);
            wp.setMetaData(crawl.getMetaData());
            wp.setUrl(url);

        } catch (Exception e) {
            // Any crawl error is logged, and the method then returns null.
            logger.error("", e);
        }

        return wp;

    }
    
    /**
     * 清理旧数据
     */
    public void clearOldData(final String baseUrl,final long time){
        DataInput dinput=new FileDataInput();
        DataOutput doutput=new FileDataOutput();
        final long now=System.currentTimeMillis();
        final Map<String, MetaData> datas=new HashMap<String, MetaData>(1000);

        dinput.readMetaData(baseUrl, new MetaDataOperate() {

            @Override
            public void operate(String url, MetaData md) {
                long fetchTime=md.getFetchTime();
                // For example, a time of 86,400,000 (one day) deletes a page fetched two days ago,
                // since 172,800,000 >= 86,400,000.
                if(now-fetchTime>=time){// 需要清理的时间
                    File f1=new File(getPagePath(url));
                    f1.delete();

                    File parentFile=f1.getParentFile();
                    // The host directory is removed once its last page is gone.
                    if(parentFile.isDirectory()&&
                            parentFile.listFiles().length==0){
                        parentFile.delete();

                    }
                    
                }else{
                    datas.put(url, md);
                }
                
            }
        });
        // Only the entries kept in datas are written back, which drops the MetaData of deleted
        // pages.
        doutput.writeMetaData(baseUrl, datas, false);

    }
    
    public static byte[] convertCharset2UTF8(
            byte[] b)throws UnsupportedEncodingException{
        // An empty array is returned unchanged, without detection.
        if(b.length==0){
            return b;
        }
        // The detected encoding index is mapped to a charset name through
        // BytesEncodingDetect.javaname, and that name is used to decode the bytes.
        int idx=new BytesEncodingDetect().detectEncoding(b);
        String encoding=BytesEncodingDetect.javaname[idx];
        b=new String(b,encoding).getBytes("UTF-8");//编码转UTF-8

        return b;
        
    }

}
