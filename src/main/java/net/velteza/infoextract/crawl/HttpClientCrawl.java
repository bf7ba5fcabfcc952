/*
 * Fetches one URL with a browser-like HTTP GET and returns the body as bytes, decompressed and,
 * for text content, re-encoded to UTF-8. Constructors configure the client through init. crawl
 * then sends the request, and its response handler records every header into allHeaders before
 * asking isFetch whether to keep the body. isFetch reads those headers and the inherited metaData,
 * so it depends on the handler having stored them first. For a kept response, setMetaDataParams
 * builds MetaData from the same headers and replaces the inherited field.
 */
package net.velteza.infoextract.crawl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import net.velteza.infoextract.crawl.util.FetcherUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.DeflateDecompressingEntity;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP URL
 *
 */
public class HttpClientCrawl extends Crawl {

    private HttpClient httpclient = new DefaultHttpClient();// 建立一個也是瀏覽器的客戶端物件
    
    /**
     * Case-insensitive keys let lookups such as "Content-Type" match whatever casing the server
     * sent. A repeated header name keeps only its last value, and the synthetic "Status-code"
     * entry is stored here too.
     */
    private Map<String, String> allHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);// 头部名称不区分大小写
    
    public HttpClientCrawl(String url, MetaData metaData) {
        super(url, metaData);
        init();

    }

    public HttpClientCrawl(String url) {
        super(url);
        init();

    }
    
    /**
     * Applies to every request from this client: browser-style cookie handling, a 10000 ms connect
     * timeout, and no Expect: 100-continue handshake.
     */
    private void init(){
        HttpParams params = httpclient.getParams();  
        HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
        //设定连接超时时间  
        params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);  
        params.setBooleanParameter("http.protocol.expect-continue", false);  

    }

    @Override
    public byte[] crawl() throws Exception {
        HttpGet httpget = new HttpGet(url);// 建立一個GET的方法
        // 設置參數
        httpget.getParams().setParameter("http.socket.timeout", 10000);// 設置超時
        // 設置httpheader,模擬瀏覽器
        httpget.addHeader("User-Agent","Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.13) "
                +"Gecko/20101203 Firefox/3.6.13");
        httpget.addHeader("Accept","text/html,application/xhtml+xml,"
                +"application/xml;q=0.9,*/*;q=0.8");
        httpget.addHeader("Accept-Language","zh-cn,zh;q=0.5");
        // Only gzip and deflate are offered because the handler below decodes only those two
        // Content-Encoding values.
        httpget.addHeader("Accept-Encoding","gzip,deflate");
        httpget.addHeader("Accept-Charset","GB2312,utf-8;q=0.7,*;q=0.7");
        httpget.addHeader("Connection","close");

        ResponseHandler<byte[]> responseHandler = new ResponseHandler<byte[]>() {    
            @Override   
            public byte[] handleResponse(HttpResponse hr) throws ClientProtocolException, IOException {   
                byte[] result=null;
                allHeaders.put("Status-code", Integer.toString(hr.getStatusLine().getStatusCode()));

                Header[] hs=hr.getAllHeaders();
                for(int i=0;i<hs.length;i++){
                    allHeaders.put(hs[i].getName(), hs[i].getValue());

                }
                // Returning null here means the body is never read, so the caller gets null for
                // 404, 500, rejected content types or unchanged pages.
                if(!isFetch()){
                    return null;
                }
                // The new MetaData has newest set, so a later crawl on this same instance that
                // passes the status and type checks is skipped by isFetch.
                metaData=setMetaDataParams();// 设置此URLMetaData参数
                Header ceHeader =hr.getFirstHeader("Content-Encoding");
                HttpEntity entity = hr.getEntity();
                // Matching is by substring, and gzip is checked before deflate, so a value
                // containing both words takes the gzip branch.
                if(ceHeader!=null) {
                    String ceValue=ceHeader.getValue();
                    if(ceValue!=null &&
                            ceValue.contains("gzip")){//解压
                        result=EntityUtils.toByteArray(new GzipDecompressingEntity(entity));
                    }else if(ceValue!=null && ceValue.contains("deflate")){
                        result=EntityUtils.toByteArray(new DeflateDecompressingEntity(entity));
                    }else{
                        result= EntityUtils.toByteArray(entity);
                    }

                }else{
                    result= EntityUtils.toByteArray(entity);

                }
                EntityUtils.consume(entity);
                Header ctHeader =hr.getFirstHeader("Content-Type");
                String ctValue=null;
                String charset=null;

                if(ctHeader!=null){
                    ctValue=ctHeader.getValue();
                    // Non-text bodies such as images are returned decompressed but not re-encoded.
                    if(!ctValue.startsWith("text/")){
                        return result;
                    }
                    if(ctValue!=null && ctValue.contains("charset=")){
                        // Takes the text after "charset=" up to the next space or the end. For
                        // "text/html; charset=GBK", idx points just past the '=' and the charset
                        // becomes "GBK".
                        int idx=ctValue.indexOf("charset=")+8;
                        int idx1=ctValue.indexOf(" ", idx);
                        charset=ctValue.substring(idx,idx1==-1?ctValue.length():idx1);
                    }
                    if(charset!=null){
                        if(charset.equalsIgnoreCase("UTF-8")){
                            return result;

                        }else{
                            try {
                                // Decodes with the declared charset and re-encodes as UTF-8. An
                                // unknown charset name falls back to FetcherUtil's conversion.
                                result=new String(result,charset).getBytes("UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                result = FetcherUtil.convertCharset2UTF8(result);// 编码转UTF-8;  
                            }

                        }

                    }else{
                        result = FetcherUtil.convertCharset2UTF8(result);// 编码转UTF-8;

                    }

                }

                return result;

            }
            

        };   
        try {
            byte[] responseBody = httpclient.execute(httpget, responseHandler);
            return responseBody;
        } catch (Exception e) {
            // Aborting the GET and shutting down the connection manager release the connection
            // before the cause is rethrown wrapped in a plain Exception.
            httpget.abort();
            this.httpclient.getConnectionManager().shutdown();
            throw new Exception(e);
        }
    }

    /**
     * A missing or unparsable Date or Last-Modified header makes Date.parse throw, so each falls
     * back to 0. Both values are milliseconds since the epoch, like the fetch time.
     */
    private MetaData setMetaDataParams() {
        MetaData md=new MetaData();
        try{
            md.setDate(Date.parse(allHeaders.get("Date")));
        }catch(Exception e){
            md.setDate(0);

        }
        try{
            md.setLastModified(Date.parse(allHeaders.get("Last-Modified")));

        }catch(Exception e){
            md.setLastModified(0);

        }
        md.setContentType(allHeaders.get("Content-Type"));
        md.setContentEncoding(allHeaders.get("Content-Encoding"));
        md.setNewest(true);
        md.setFetchTime(System.currentTimeMillis());

    
        return md;
        
    }

    @Override
    public boolean isFetch() {
        // Status values are compared as strings, so only exactly 404 and 500 are rejected here,
        // and codes such as 403 pass on.
        if(allHeaders.get("Status-code").equals("404")||
                allHeaders.get("Status-code").equals("500")){
            return false;

        }
        // Content-Type
        boolean contentTypeAccept=isContentTypeAccept(allHeaders.get("Content-Type"));
        if(!contentTypeAccept){
            return false;

        }
        if(metaData==null){// 之前没抓取过
            return true;
            
        }
        // A stored MetaData marked newest is never refetched. Otherwise the page is fetched unless
        // the server's Last-Modified parses to the same millisecond value already stored.
        if(metaData.isNewest()){
            return false;

        }else{
            if(allHeaders.get("Last-Modified")==null){
                return true;

            }
            if(Date.parse(allHeaders.get("Last-Modified"))==
                    metaData.getLastModified()){
                return false;

            }else{
                return true;

            }
            
        }
        
    }

}
