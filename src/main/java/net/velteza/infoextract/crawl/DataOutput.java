package net.velteza.infoextract.crawl;

import java.util.Map;

/**
 * 存储网页、metadata数据 接口类
 */
public interface DataOutput {

	/**
	 * 保存metadata
	 * 
	 * @param baseUrl
	 * @param datas
	 */
	public boolean writeMetaData(String baseUrl, Map<String, MetaData> datas,
			boolean append);

	public void writePage(String url, byte[] content);

}
