/*
 * Downloads one URL over HttpURLConnection, optionally through a SOCKS proxy, and returns the body
 * bytes, or null when the page should not be fetched. crawl opens and connects the connection and
 * stores it in the huc field so that isFetch and getDataFromInputStream can read its response
 * headers. It then replaces metaData with fresh header values before reading the body. The body is
 * unpacked for gzip or deflate encoding and, for text content types, converted to UTF-8, and the
 * stream and connection are closed in a finally block on every path.
 */
package net.velteza.infoextract.crawl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import net.velteza.infoextract.crawl.util.FetcherUtil;

/**
 * 页面抓取默认实现类
 * 
 */
public class DefaultCrawl extends Crawl {
	/**
	 * Set by crawl after connect; isFetch and getDataFromInputStream read this field, so they can
	 * only run after crawl has assigned it.
	 */
	private HttpURLConnection huc;

	public DefaultCrawl(String url) {
		super(url);
	}

	public DefaultCrawl(String url, MetaData metaData) {
		super(url, metaData);
	}

	@Override
	public byte[] crawl() throws Exception {
		InputStream in = null;

		URL u = null;
		HttpURLConnection huc = null;
		try {
			u = new URL(this.url);
		} catch (MalformedURLException ex) {
			throw ex;
		}
		try {
			if (isUseProxy(u)) {
				String host = config.getConfig("crawl.proxy.host");
				String port = config.getConfig("crawl.proxy.port");
				huc = (HttpURLConnection) u.openConnection(new Proxy(
						Proxy.Type.SOCKS, new InetSocketAddress(host, Integer
								.parseInt(port))));
			} else {
				huc = (HttpURLConnection) u.openConnection();
			}
			huc.setRequestMethod("GET");
			huc.setRequestProperty(
					"User-Agent",
					"Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13");
			huc.setRequestProperty("Accept",
					"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			huc.setRequestProperty("Accept-Language", "zh-cn,zh;q=0.5");
			huc.setRequestProperty("Accept-Encoding", "gzip,deflate");
			huc.setRequestProperty("Accept-Charset", "GB2312,utf-8;q=0.7,*;q=0.7");
			huc.setRequestProperty("Connection", "close");

			huc.setDoOutput(true);
			huc.setConnectTimeout(10000);
			huc.setReadTimeout(10000);

			huc.connect();

			// Must come before isFetch, which reads the field rather than the local variable.
			this.huc = huc;
			// A null return means the page is skipped (error status, unaccepted type, or unchanged
			// since the stored metadata), and the previous metaData is left in place.
			if (!isFetch())
				return null;

			// metaData has to be replaced before the body is read, because getDataFromInputStream
			// takes the content encoding from it.
			metaData = setMetaDataParams(huc);
			// 先读取错误流
			doErrorStream(huc);

			in = huc.getInputStream();
			byte[] b = getDataFromInputStream(in);
			return b;
		} catch (Exception ex) {
			throw ex;
		} finally {
			try {
				if (in != null) {
					in.close();
					in = null;
				}
				if (huc != null) {
					huc.disconnect();
					huc = null;
				}
			} catch (Exception e) {
			}

		}

	}

	private void doErrorStream(HttpURLConnection huc) throws Exception {
		// 还需要把huc.getErrorStream()读出并关闭
		InputStream in = huc.getErrorStream();
		if (in != null) {
			int i = -1;
			// The error stream is read to its end so that it can then be closed.
			while ((i = in.read()) != -1) {
			}
			in.close();
		}
	}

	private byte[] getDataFromInputStream(InputStream in) throws Exception {
		// 获取内容编码（如gzip）
		String pageEncoding = metaData.getContentEncoding();
		// For example, Content-Encoding "gzip" wraps the stream in a GZIPInputStream, and a
		// missing header leaves the bytes as they arrive.
		if (pageEncoding != null && pageEncoding.contains("gzip")) {
			in = new GZIPInputStream(in);
		} else if (pageEncoding != null && pageEncoding.contains("deflate")) {
			in = new InflaterInputStream(in);
		}
		byte[] b = new byte[1024 * 10];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int i = 0;
		while ((i = in.read(b)) != -1) {
			baos.write(b, 0, i);
		}

		byte[] b1 = baos.toByteArray();
		String contentType = huc.getContentType();
		// Only text types such as "text/html; charset=gbk" are converted; images and other
		// binaries are returned unchanged.
		if (contentType != null && contentType.startsWith("text/")) {
			b1 = FetcherUtil.convertCharset2UTF8(b1);
		}
		baos.close();
		b = null;
		return b1;
	}

	@Override
	public boolean isFetch() throws Exception {
		// Returns true only when the status is neither 404 nor 500, the content type is accepted,
		// and the page is new or changed since the stored metadata.
		if (huc.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND
				|| huc.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
			return false;
		}
		boolean contentTypeAccept = isContentTypeAccept(huc.getContentType());
		if (!contentTypeAccept)
			return false;

		if (metaData == null) {
			return true;
		} else {
			if (metaData.isNewest()) {
				return false;
			} else {
				// A Last-Modified of 0 means the header was absent, so there is nothing to compare
				// and the page is fetched again.
				if (huc.getLastModified() == 0) {
					return true;
				}
				// For example, a stored lastModified of 1000 and a server value of 1000 give
				// false, and crawl returns null; a server value of 2000 gives true.
				if (huc.getLastModified() == metaData.getLastModified()) {
					return false;
				} else {
					return true;
				}
			}
		}
	}

	private MetaData setMetaDataParams(HttpURLConnection huc) {
		MetaData md = new MetaData();
		md.setDate(huc.getDate());
		md.setLastModified(huc.getLastModified());
		md.setContentType(huc.getContentType());
		md.setContentEncoding(huc.getContentEncoding());
		// Fresh metadata is marked newest and stamped with the local fetch time.
		md.setNewest(true);
		md.setFetchTime(System.currentTimeMillis());
		return md;
	}

}
