/*
 * Base for page fetchers: a subclass is built with a URL and, optionally, the MetaData from an
 * earlier fetch. isFetch() decides whether to fetch, and crawl() returns the page bytes, where
 * null means no update is needed. Proxy hosts and accepted content-type prefixes come from
 * comma-separated settings read once when the class loads, and every instance shares them.
 * isUseProxy and isContentTypeAccept let subclasses check a URL's host and a response's content
 * type against those lists.
 */
package net.velteza.infoextract.crawl;

import java.net.URL;

import org.apache.log4j.Logger;

/**
 * 页面抓取抽象类
 * 
 */
public abstract class Crawl {
	private Logger logger = Logger.getLogger(Crawl.class);
	// 使用代理的地址
	protected static String[] useProxyHost = null;
	// 配置类
	public static final PropertiesConfig config = PropertiesConfig.getInstance();
	// 只接受的网页内容
	protected static String[] acceptContentType = config
			.getConfig("crawl.acceptContentType") == null ? null : config
					.getConfig("crawl.acceptContentType").split(",");
	// 抓取网址
	protected String url;
	// 存放抓取的Meta数据，如果不需要更改，需要返回此对象，否则返回新的MetaData对象
	// 如果是新抓取，则调用setMetaDataParams方法取得MetaData对象，
	// 之后所有的针对MetaData对象更改的操作都在此对象上操作，并在crawl()方法的最后返回此对象
	// 此变量主要提供给crawl()方法调用。对于ErrorStream抓取时候调用getMetaData方法不可靠，最好调用此变量对应的getMetaData()获取MetaData对象
	protected MetaData metaData;

	// 初始化代理地址
	static {
		// An absent or empty crawl.useProxy setting leaves useProxyHost null, which isUseProxy
		// reads as never using a proxy.
		String u = config.getConfig("crawl.useProxy");
		if (u != null && u.length() > 0) {
			useProxyHost = u.split(",");
		}

	}

	public Crawl(String url) {
		this.url = url;
	}

	public Crawl(String url, MetaData metaData) {
		this.metaData = metaData;
		this.url = url;
	}

	/**
	 * 尽量保证文件是utf-8的
	 * 
	 * @return null表示不需要更新文件
	 * @throws Exception
	 */
	public abstract byte[] crawl() throws Exception;

	/**
	 * 每次抓取文件时，都会调用此方法查看是否抓取成功。<br>
	 * 如果为true，则调用crawl()方法抓取文件同时生成对应的元数据MetaData，并存储到
	 * metaData变量中。否则不抓取文件。<br>
	 * 可在此方法中设置metaData。<br>
	 * 如果停止抓取文件，可调用getMetaData()方法返回原来的MetaData对象。<br>
	 * 对于ErrorStream抓取时候调用getMetaData方法不可靠，最好调用此变量对应的getMetaData()获取MetaData对象
	 * 
	 * @return true继续抓取，false停止抓取
	 * @throws Exception
	 */
	public abstract boolean isFetch() throws Exception;

	/**
	 * 获取由crawl()方法抓取文件时生成的MetaData<br>
	 * 如果想更改MetaData对象，需要在crawl()方法中最后返回此metaData，或新建的MetaData
	 * 
	 * @return
	 */
	public MetaData getMetaData() {
		return metaData;
	}

	/**
	 * 能否用代理来下载文件
	 * 
	 * @param u
	 *            要打开的网址
	 * @return 打开此网址是否需要用代理来打开
	 */
	public boolean isUseProxy(URL u) {
		if (useProxyHost == null)
			return false;
		try {
			String host = u.getHost();

			for (int i = 0; i < useProxyHost.length; i++) {
				if (host.indexOf(useProxyHost[i]) != -1)
					return true;
			}
		} catch (Exception e) {
			logger.error("", e);
			// A failure while matching, such as a URL without a host, is logged and counts as no
			// proxy.
			return false;
		}
		return false;
	}

	/**
	 * 测试此页面的ContentType是否需要抓取<br>
	 * 
	 * @param contentType
	 * @return
	 */
	public boolean isContentTypeAccept(String contentType) {
		// A missing or empty content type is rejected before the list is checked.
		if (contentType == null || contentType.length() == 0)
			return false;

		for (int i = 0; i < acceptContentType.length; i++) {
			// This is a prefix match, so a listed "text/html" also accepts "text/html;
			// charset=utf-8".
			if (contentType.startsWith(acceptContentType[i])) {
				return true;
			}
		}
		return false;
	}

	public static String[] getUseProxyHost() {
		return useProxyHost;
	}

	/**
	 * The field is static, so this replaces the proxy list for all instances; passing null turns
	 * proxying off.
	 */
	public static void setUseProxyHost(String[] useProxyHost) {
		Crawl.useProxyHost = useProxyHost;
	}

}
