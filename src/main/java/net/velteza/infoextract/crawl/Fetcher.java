/*
 * Crawls a site depth-first from a base URL, saving each downloaded page and collecting metadata
 * per URL. run calls fetch, which skips URLs already in newUrlData and reuses any metadata from
 * oldUrlData so that unchanged pages can be skipped. fetch then writes the page and recurses into
 * its filtered, resolved links with one less depth. newUrlData is written out periodically during
 * the crawl; at the end, old entries not visited in this run are merged in and the whole map is
 * written, replacing the previous one. setOldUrlData must be called before run for unchanged-page
 * detection to apply.
 */
package net.velteza.infoextract.crawl;

import java.io.StringReader;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.velteza.infoextract.parse.HTMLParser;

import org.apache.http.client.utils.URIUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 指定一个网址，抓取所有的可能的网页，并存储metadata数据和源代码
 */
public class Fetcher implements Runnable {
	private Logger logger = Logger.getLogger(Fetcher.class);
	private String baseUrl;
	// 抓取的所有路径要一致,抓取不需要产生DataInput对象
	private DataOutput dataOutput;
	/**
	 * Applied in order to each raw href; the first filter that returns true drops the link.
	 */
	private UrlFilter[] filters = new UrlFilter[] { new DefaultUrlFilter() };
	// 老版的url与metadata，在抓取的时候需要用来与新抓取的做比较
	private Map<String, MetaData> oldUrlData;
	private Map<String, MetaData> newUrlData;
	private int depth;

	// 多长时间保存一次爬虫数据，默认30分钟
	private long saveDataDelay = 1000 * 60 * 30;
	/**
	 * Time of the last periodic save; it starts at construction.
	 */
	private long saveDataTime;
	/**
	 * Construction time, used as the base for nextCrawlTime.
	 */
	private long crawlTime;
	private PropertiesConfig config;

	/**
	 * 
	 * 
	 * @param baseUrl
	 *            开始网址
	 * @param dataOutput
	 *            存取网页和metadata
	 * @param config
	 *            配置，其中crawl.depth为抓取深度，1为只抓取baseUrl
	 */
	public Fetcher(String baseUrl, DataOutput dataOutput,
			PropertiesConfig config) {
		this.baseUrl = baseUrl;
		this.dataOutput = dataOutput;
		newUrlData = new HashMap<String, MetaData>(1000);

		// A depth of 1 fetches only baseUrl; a depth of 3 also fetches its links and their links.
		depth = Integer.parseInt(config.getConfig("crawl.depth"));
		saveDataTime = System.currentTimeMillis();
		this.config = config;
		crawlTime = System.currentTimeMillis();
	}

	public void run() {
		fetch(baseUrl, depth);
		// Entries left here were not visited in this run, and merging keeps their metadata. No key
		// collides, because visited keys were removed.
		if (oldUrlData != null) {
			newUrlData.putAll(oldUrlData);
		}
		dataOutput.writeMetaData(baseUrl, newUrlData, false);
		// Both maps are released after the final write, so a second run would find newUrlData
		// null.
		newUrlData = null;
		oldUrlData = null;

	}

	/**
	 * 递归抓取下载url的网页
	 * 
	 * @param url
	 *            要抓取的url
	 * @param depth
	 *            抓取深度
	 */
	private void fetch(String url, int depth) {

		// 每过一段时间保存一次爬虫数据
		long now = System.currentTimeMillis();
		// For example, with the default 30-minute delay, the first fetch after 30 minutes writes a
		// snapshot of newUrlData so far.
		if (now - saveDataTime >= saveDataDelay) {
			dataOutput.writeMetaData(baseUrl, newUrlData, false);
			saveDataTime = now;
		}

		Crawl crawl = null;
		// 元素已经抓取过，防止死循环
		if (newUrlData.containsKey(url))
			return;

		// 有上次抓取的metaData时交给crawl判断是否需要重新抓取
		if (oldUrlData != null && oldUrlData.containsKey(url)) {
			crawl = new HttpClientCrawl(url, oldUrlData.get(url));
			// Removal marks the URL as visited in this run, so run does not merge the stale entry
			// back.
			oldUrlData.remove(url);
		} else {
			crawl = new HttpClientCrawl(url);
		}
		byte[] content = null;
		try {
			content = crawl.crawl();

			// A null result means the crawler skipped the download; its metadata is still recorded
			// so that it is not lost on the final write.
			if (content == null) {
				logger.info("fetch " + url + " not modified");
				// 未修改的网页保留原来的metadata
				if (crawl.getMetaData() != null) {
					newUrlData.put(url, crawl.getMetaData());
				}
				return;
			}
			newUrlData.put(url, crawl.getMetaData());
			logger.info("fetch " + url + " success");
			dataOutput.writePage(url, content);

			if (depth > 1) {
				Set<String> urls = getPageUrls(url, content);
				Iterator<String> its = urls.iterator();

				while (its.hasNext()) {
					String u = its.next();
					fetch(u, depth - 1);
				}
			}

		} catch (Exception e) {
			logger.info("fetch " + url + " fail");
			logger.error(url + " " + e.getMessage());
		} catch (Throwable e) {
			logger.info("fetch " + url + " fail");
			logger.error(url + " " + e.getMessage());
		}
	}

	/**
	 * 获取页面的所有链接
	 * 
	 * @param u
	 *            页面网址
	 * @param content
	 *            页面内容
	 * @return 页面的所有链接
	 * @throws Exception
	 */
	public Set<String> getPageUrls(String u, byte[] content) throws Exception {
		URI baseUri = null;
		if (u != null && !u.equals("null") && u.length() > 0) {
			baseUri = new URI(u);
			// Resolving against an empty reference normalizes the page URL into a base for
			// relative links.
			baseUri = URIUtils.resolve(baseUri, "");
		}
		HTMLParser parse = new HTMLParser().load(new InputSource(
				new StringReader(new String(content, "UTF-8"))));
		NodeList nl = parse.getDocument().getElementsByTagName("A");
		NodeList nla = parse.getDocument().getElementsByTagName("AREA");

		Set<String> urls = new HashSet<String>();
		urls.addAll(getUrl(nl, baseUri));
		urls.addAll(getUrl(nla, baseUri));

		return urls;
	}

	private Set<String> getUrl(NodeList nl, URI baseUri) {
		Set<String> urls = new HashSet<String>();
		for (int i = nl.getLength() - 1; i >= 0; i--) {
			Node node = nl.item(i);
			NamedNodeMap nnm = node.getAttributes();
			if (nnm != null) {
				Node href = nnm.getNamedItem("href");
				if (href != null) {
					String url = href.getNodeValue();
					// 过滤连接
					if (!isFilterUrl(url)) {
						// 处理url

						try {
							// Without a base URI no link can be resolved, so every link is
							// skipped.
							if (baseUri == null)
								continue;
							// 中文等非ASCII字符先转义，否则URIUtils.resolve会把它们变成乱码
							URI uri = new URI(new URI(url).toASCIIString());
							URI resolved = URIUtils.resolve(baseUri, uri);
							url = resolved.toString();
						} catch (Exception e) {
							continue;
						}
						urls.add(url);
					}
				}
			}
		}
		return urls;
	}

	/**
	 * 是否是要过滤的url，通过UrlFilter来过滤，如果其中一个返回true，则返回true
	 * 
	 * @param url
	 * @return
	 */
	private boolean isFilterUrl(String url) {
		if (filters == null)
			return false;
		for (int i = 0; i < filters.length; i++) {
			UrlFilter uf = filters[i];
			boolean is = uf.isFilter(baseUrl, url);
			if (is)
				return is;
		}
		return false;
	}

	/**
	 * 下一次抓取的时间戳
	 * 
	 * @return
	 */
	public long nextCrawlTime() {
		// crawl.delay is in seconds, so 3600 gives a time one hour after construction; the 1000L
		// keeps the product in long arithmetic.
		return Integer.parseInt(config.getConfig("crawl.delay")) * 1000L
				+ crawlTime;
	}

	public UrlFilter[] getFilters() {
		return filters;
	}

	public void setFilters(UrlFilter[] filters) {
		this.filters = filters;
	}

	public Map<String, MetaData> getOldUrlData() {
		return oldUrlData;
	}

	public void setOldUrlData(Map<String, MetaData> oldUrlData) {
		this.oldUrlData = oldUrlData;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public long getSaveDataDelay() {
		return saveDataDelay;
	}

	public void setSaveDataDelay(long saveDataDelay) {
		this.saveDataDelay = saveDataDelay;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

}
