/*
 * Bundles a page's URL, its MetaData and its raw content bytes. The content setter and getter
 * store and return the array reference as given, with no copy.
 */
package net.velteza.infoextract.crawl;

/**
 * 网页：网址、元数据和内容
 */
public class WebPage {
	private String url;
	private MetaData metaData;
	private byte[] content;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public MetaData getMetaData() {
		return metaData;
	}

	public void setMetaData(MetaData metaData) {
		this.metaData = metaData;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

}
