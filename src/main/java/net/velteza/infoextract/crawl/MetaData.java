/*
 * Holds a page's fetch metadata as plain mutable fields with getters and setters. No value is
 * checked or defaulted, so the three times start at 0, the content type and encoding start at
 * null, and newest starts false until a setter runs.
 */
package net.velteza.infoextract.crawl;

/**
 * 网页的元数据
 */
public class MetaData {
	// 服务器响应的日期
	private long date;
	// 网页最后修改时间
	private long lastModified;
	// 抓取时间
	private long fetchTime;
	/**
	 * Holds whatever string the caller sets, or null by default; the class never parses it.
	 */
	private String contentType;
	private String contentEncoding;
	// 是否为本次抓取的最新数据
	private boolean newest;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public long getFetchTime() {
		return fetchTime;
	}

	public void setFetchTime(long fetchTime) {
		this.fetchTime = fetchTime;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentEncoding() {
		return contentEncoding;
	}

	public void setContentEncoding(String contentEncoding) {
		this.contentEncoding = contentEncoding;
	}

	public boolean isNewest() {
		return newest;
	}

	public void setNewest(boolean newest) {
		this.newest = newest;
	}

}
