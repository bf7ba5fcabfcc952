/*
 * Tests the path from fetching to extracting. DefaultCrawl fetches bytes from a local PageServer,
 * and DefaultInfoExtract reads a WebPage holding those bytes and returns title, time and content.
 * PAGE is a news page with noise the extraction must skip: a script and a style in head, a menu
 * and a side list of links, and a comment inside the article. Other tests check the crawler alone:
 * charset conversion, inflating deflated bodies, and the exception when nothing listens.
 */
package net.velteza.infoextract.parse;

import static org.junit.Assert.assertEquals;

import java.net.ConnectException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import net.velteza.infoextract.PageServer;
import net.velteza.infoextract.crawl.DefaultCrawl;
import net.velteza.infoextract.crawl.WebPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 桌面程序的工作：抓取网页并提取标题、时间和正文（与ui.Main的连接方式相同）
 */
public class InfoExtractJobTest {

	/**
	 * The three paragraphs are the only text expected in the content, joined by CRLF.
	 */
	static final String PARAGRAPH1 = "新华社北京3月5日电，国家统计局今天发布公告，全年粮食总产量达到新的水平，比上年增加，连续多年实现增产。";
	static final String PARAGRAPH2 = "专家表示，粮食生产的稳定增长，为经济社会发展提供了有力支撑，也为稳定物价、改善民生打下了坚实基础。";
	static final String PARAGRAPH3 = "据介绍，各地认真落实各项强农惠农政策，加大投入，推广良种良法，农业综合生产能力不断提高，粮食单产明显增加。";
	/**
	 * The title tag carries a "_新闻中心" suffix, but the expected title is the h1 text without it.
	 */
	static final String PAGE = "<html><head><title>我国粮食产量再创新高_新闻中心</title>"
			+ "<script>var s = '脚本里的文字，不要，不要。';</script><style>p{color:red}</style></head><body>"
			+ "<div id=\"menu\"><a href=\"/\">首页</a> <a href=\"/a.html\">国内</a> <a href=\"/b.html\">财经</a></div>"
			+ "<div class=\"main\"><div class=\"article\"><h1>我国粮食产量再创新高</h1>"
			+ "<div class=\"info\">发布时间：2012-03-05 10:20 来源：新华网</div>"
			+ "<!-- 注释里的文字，不要，不要。 -->"
			+ "<div class=\"text\"><p>" + PARAGRAPH1 + "</p><p>" + PARAGRAPH2 + "</p><p>" + PARAGRAPH3 + "</p></div>"
			+ "</div><div class=\"side\"><a href=\"/c.html\">相关新闻一</a><a href=\"/d.html\">相关新闻二</a></div></div>"
			+ "</body></html>";

	private PageServer server;

	@Before
	public void start() throws Exception {
		server = new PageServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	private ExtractedWebInfo extract(String url) throws Exception {
		byte[] con = new DefaultCrawl(url).crawl();
		DefaultInfoExtract nie = new DefaultInfoExtract();
		// Only the content is set. The WebPage gets no URL.
		WebPage wp = new WebPage();
		wp.setContent(con);
		return nie.extract(wp);
	}

	@Test
	public void extractsTitleDateAndArticleOfNewsPage() throws Exception {
		server.put("/news.html", PAGE.getBytes(StandardCharsets.UTF_8),
				"text/html; charset=utf-8", null);

		ExtractedWebInfo news = extract(server.url("/news.html"));

		assertEquals("我国粮食产量再创新高", news.getTitle());
		assertEquals("2012-03-05 10:20", news.getTime());
		// trim removes whitespace around the joined paragraphs, so only the CRLF between them is
		// checked.
		assertEquals(PARAGRAPH1 + "\r\n" + PARAGRAPH2 + "\r\n" + PARAGRAPH3,
				news.getContent().trim());
	}

	private static WebPage page(String html) {
		WebPage wp = new WebPage();
		wp.setContent(html.getBytes(StandardCharsets.UTF_8));
		return wp;
	}

	@Test
	public void sameExtractorGivesEachPageItsOwnInfo() {
		DefaultInfoExtract nie = new DefaultInfoExtract();
		// The first result is thrown away. The second must carry only its own page's title and
		// time.
		nie.extract(page(PAGE));

		ExtractedWebInfo news = nie.extract(page(PAGE.replace("粮食产量",
				"棉花产量").replace("2012-03-05", "2013-04-06")));

		assertEquals("我国棉花产量再创新高", news.getTitle());
		assertEquals("2013-04-06 10:20", news.getTime());
	}

	@Test
	public void punctuationOfArticleIsKept() {
		// Half-width punctuation such as ( ) % ; ? + must survive into the content.
		String paragraph = "国内生产总值(GDP)增长9.2%;居民收入增长了吗?增幅达到8.4%+，比上年提高，农村居民收入增长更快。";

		ExtractedWebInfo news = new DefaultInfoExtract().extract(page(PAGE
				.replace(PARAGRAPH2, paragraph)));

		assertEquals(PARAGRAPH1 + "\r\n" + paragraph + "\r\n" + PARAGRAPH3,
				news.getContent().trim());
	}

	@Test
	public void gbkPageIsConvertedToUtf8() throws Exception {
		// The content type has no charset parameter, yet the test expects the returned bytes to be
		// UTF-8 equal to PAGE.
		server.put("/gbk.html", PAGE.getBytes(Charset.forName("GBK")),
				"text/html", null);

		byte[] content = new DefaultCrawl(server.url("/gbk.html")).crawl();

		assertEquals(PAGE, new String(content, StandardCharsets.UTF_8));
	}

	@Test
	public void deflatedPageIsInflated() throws Exception {
		server.put("/deflate.html", PAGE.getBytes(StandardCharsets.UTF_8),
				"text/html; charset=utf-8", null);
		server.deflate("/deflate.html");

		byte[] content = new DefaultCrawl(server.url("/deflate.html")).crawl();

		assertEquals(PAGE, new String(content, StandardCharsets.UTF_8));
	}

	@Test(expected = ConnectException.class)
	public void unreachableAddressThrowsForTheErrorBox() throws Exception {
		// Port 1 on loopback normally has no listener, so the connection is refused.
		new DefaultCrawl("http://127.0.0.1:1/x.html").crawl();
	}
}
