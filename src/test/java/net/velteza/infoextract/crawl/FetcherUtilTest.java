/*
 * Tests FetcherUtil crawling from one start page on a local PageServer, and reads the results back
 * through doAllWebPage. Before each test the crawl folder under user.home is removed and a fresh
 * site is served. On that site, index links to a.html, an image, a mailto link, a javascript link
 * and a page under another host name, and a.html links to c.html. Hit counts show which pages were
 * requested, and stored pages show what was kept.
 */
package net.velteza.infoextract.crawl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import net.velteza.infoextract.PageServer;
import net.velteza.infoextract.crawl.util.FetcherUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 爬虫：按深度抓取、存储、重新抓取、列出和清理（存储在测试的user.home下）
 */
public class FetcherUtilTest {

	/**
	 * A fixed modification time in milliseconds. A recrawl can tell the unchanged pages from the
	 * index, which is moved to T1 + 60000.
	 */
	private static final long T1 = 1330900000000L;
	private PageServer server;
	private String index;

	@Before
	public void start() throws Exception {
		// Without this, pages stored by earlier tests would show up in stored().
		deleteAll(new File(System.getProperty("user.home"), "crawl"));
		server = new PageServer();
		index = server.url("/index.html");
		page("/index.html", "<a href=\"a.html\">甲</a> <a href=\"/logo.jpg\">图</a>"
				+ " <a href=\"mailto:x@y.z\">信</a> <a href=\"javascript:go()\">脚本</a>"
				+ " <a href=\"" + server.foreignUrl("/foreign.html") + "\">外站</a>", T1);
		page("/a.html", "<a href=\"c.html\">丙</a>", T1);
		page("/c.html", "第三层", T1);
		page("/logo.jpg", "图", T1);
		page("/foreign.html", "外站", T1);
	}

	@After
	public void stop() {
		server.stop();
	}

	private void page(String path, String body, long modified) {
		server.put(path, ("<html><body>" + body + "</body></html>")
				.getBytes(StandardCharsets.UTF_8), "text/html", modified);
	}

	private static void deleteAll(File f) {
		// listFiles gives null for a plain or missing file, which ends the recursion there.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteAll(c);
			}
		}
		f.delete();
	}

	private FetcherUtil crawl() {
		// A new instance on each call, so a second crawl works against what the first one left on
		// disk.
		FetcherUtil util = new FetcherUtil();
		util.setUrls(new String[] { index });
		util.fetchAll(true);
		return util;
	}

	/** 存储的网页：网址 -> 内容 */
	private Map<String, String> stored(FetcherUtil util, MetaDataFilter filter) {
		// The TreeMap sorts the keys, so the key set prints in URL order, e.g. ".../a.html" before
		// ".../index.html".
		final Map<String, String> pages = new TreeMap<String, String>();
		util.doAllWebPage(new WebPageOperate() {
			@Override
			public void operate(String baseUrl, WebPage p) {
				pages.put(p.getUrl(), p.getContent() == null ? null
						: new String(p.getContent(), StandardCharsets.UTF_8));
			}
		}, filter);
		return pages;
	}

	@Test
	public void crawlsToDepthTwoAndStoresSameSitePagesOnly() {
		Map<String, String> pages = stored(crawl(), null);

		// Only index and a.html are stored. c.html is linked from the stored a.html but never
		// requested.
		assertEquals("[" + server.url("/a.html") + ", " + index + "]",
				pages.keySet().toString());
		assertTrue(pages.get(server.url("/a.html")).contains("c.html"));
		assertEquals(0, server.hits("/c.html"));
		// The image, the mailto and javascript links, and the other-host page must not be
		// requested.
		assertEquals(0, server.hits("/logo.jpg"));
		assertEquals(0, server.hits("/foreign.html"));
	}

	@Test
	public void deflatedPageIsStoredInflatedAndItsLinksFollowed() {
		server.deflate("/index.html");

		Map<String, String> pages = stored(crawl(), null);

		assertTrue(pages.get(index).contains("a.html"));
		// Exactly one request for a.html shows its link was found in the inflated index.
		assertEquals(1, server.hits("/a.html"));
	}

	@Test
	public void chineseLinkIsFollowed() {
		page("/index.html", "<a href=\"新闻.html\">新闻</a>", T1);
		page("/新闻.html", "新闻", T1);

		crawl();

		assertEquals(1, server.hits("/新闻.html"));
	}

	@Test
	public void recrawlKeepsUnchangedPageAndFetchesChangedOne()
			throws Exception {
		crawl();
		// The sleeps put between strictly after the first crawl's work and before the second
		// crawl's.
		Thread.sleep(20);
		long between = System.currentTimeMillis();
		Thread.sleep(20);
		page("/index.html", "<a href=\"a.html\">甲（新）</a>", T1 + 60000);

		FetcherUtil util = crawl();

		Map<String, String> all = stored(util, null);
		assertEquals(2, all.size());
		assertTrue(all.get(index).contains("甲（新）"));
		assertTrue(all.get(server.url("/a.html")).contains("c.html"));
		// 只有修改过的首页是在两次抓取之间抓取的
		assertEquals("[" + index + "]",
				stored(util, new TimeMetaDataFilter(between)).keySet().toString());

		// Passes the time since between. The test expects a.html, stored before between, to be
		// dropped along with its file, while the index stays.
		util.clearOldData(index, System.currentTimeMillis() - between);
		assertEquals("[" + index + "]", stored(util, null).keySet().toString());
		assertFalse(new File(FetcherUtil.getPagePath(server.url("/a.html")))
				.exists());
	}

	@Test
	public void clearOldDataWithZeroDropsEveryPage() {
		FetcherUtil util = crawl();

		// With 0, every page and the index's file are expected to go.
		util.clearOldData(index, 0);

		assertTrue(stored(util, null).isEmpty());
		assertFalse(new File(FetcherUtil.getPagePath(index)).exists());
	}
}
