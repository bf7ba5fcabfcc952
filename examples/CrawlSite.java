/*
 * Takes start URLs from the command line and crawls them. It then visits each stored page and
 * prints the page's URL, title and time, separated by tabs.
 */
import net.velteza.infoextract.crawl.WebPage;
import net.velteza.infoextract.crawl.WebPageOperate;
import net.velteza.infoextract.crawl.util.FetcherUtil;
import net.velteza.infoextract.parse.DefaultInfoExtract;
import net.velteza.infoextract.parse.ExtractedWebInfo;

/**
 * 示例：抓取网站并列出存储的每个网页的标题和时间
 */
public class CrawlSite {

    public static void main(String[] args) {
        FetcherUtil util = new FetcherUtil();
        util.setUrls(args);
        util.fetchAll(true);// 抓取一次，完成后返回
        util.doAllWebPage(new WebPageOperate() {
            @Override
            public void operate(String baseUrl, WebPage p) {
                // A new extractor is made for each page. When extract returns null, string
                // concatenation prints the word null in both the title and the time column.
                ExtractedWebInfo info = new DefaultInfoExtract().extract(p);
                System.out.println(p.getUrl() + "\t"
                        + (info == null ? null : info.getTitle()) + "\t"
                        + (info == null ? null : info.getTime()));
            }
        }, null);
    }
}
