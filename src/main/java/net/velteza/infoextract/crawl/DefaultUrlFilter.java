/*
 * Decides whether a link should be skipped, and returns true to drop it. The prefix and suffix
 * sets are loaded once from fix.properties as comma-separated lists. A link is dropped if its
 * scheme-like prefix or its final extension is listed. Absolute http links are also dropped unless
 * they are on the base URL's site, while links not starting with "http", such as relative paths,
 * pass.
 */
package net.velteza.infoextract.crawl;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 默认的URL过滤类
 */
public class DefaultUrlFilter implements UrlFilter {
	private static Logger logger = Logger.getLogger(DefaultUrlFilter.class);
	private static Set<String> prefix;
	private static Set<String> suffix;
	static {
		init();
	}

	/**
	 * If loading fails, the error is only logged and the properties stay empty.
	 */
	private static synchronized void init() {
		Properties p = new Properties();
		try (InputStream in = DefaultUrlFilter.class.getResourceAsStream("fix.properties")) {
			p.load(in);
		} catch (Exception e) {
			logger.error("", e);
		}

		String pre = p.getProperty("prefix");
		String[] prex = pre.split(",");
		prefix = new HashSet<String>(prex.length);
		prefix.addAll(Arrays.asList(prex));

		String suf = p.getProperty("suffix");
		String[] sufx = suf.split(",");
		suffix = new HashSet<String>(sufx.length);
		suffix.addAll(Arrays.asList(sufx));

	}

	public boolean isFilter(String baseUrl, String url) {
		if (url == null)
			return true;
		baseUrl = baseUrl.trim();
		url = url.trim();
		// 过滤前缀
		int preIdx = url.indexOf(':');
		if (preIdx > 0) {
			// The colon is kept and the case is folded, so "JavaScript:void(0)" is looked up as
			// "javascript:".
			String pre = url.substring(0, preIdx + 1).toLowerCase();
			if (prefix.contains(pre))
				return true;
		}

		// 过滤后缀
		int sufIdx = url.lastIndexOf('.');
		if (sufIdx > 0) {
			// The dot is kept, so "a/b.JPG" is looked up as ".jpg".
			String suf = url.substring(sufIdx).toLowerCase();

			if (suffix.contains(suf)) {
				return true;
			}
		}

		if (!url.startsWith("http"))
			return false;
		try {
			// 类似www.163.com www.snpa.ibm.com过滤不同主机地址
			URL u1 = new URL(baseUrl);
			URL u2 = new URL(url);
			String host1 = u1.getHost();
			// 163和ibm的只保留根域名，之后与正文地址相匹配，查看是否是同一域名。
			// 否则直接比较正文域名和网址域名是否相同
			if (host1.contains("www.")) {
				host1 = host1.substring(4);
				if (u2.getHost().indexOf(host1) == -1) {
					return true;
				} else {
					return false;
				}
			} else {
				if (u2.getHost().equals(host1))
					return false;
				else
					return true;
			}

		} catch (Exception e) {
			logger.error("baseUrl:" + baseUrl + " url" + url + " "
					+ e.getMessage());
			// A URL that cannot be parsed is dropped.
			return true;
		}
	}

}
