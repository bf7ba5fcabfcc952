package net.velteza.infoextract.crawl;

import java.util.Map;

/**
 * 读取metadata的接口
 */
public interface DataInput {

	/**
	 * 读取metadata文件
	 * 
	 * @param baseUrl
	 * @param dataOperate
	 */
	public void readMetaData(String baseUrl, MetaDataOperate dataOperate);

	/**
	 * 读取metadata文件
	 * 
	 * @param baseUrl
	 * @return
	 */
	public Map<String, MetaData> readMetaData(String baseUrl);

	/**
	 * 读取原始网页数据
	 * 
	 * @param url
	 * @return
	 */
	public byte[] readPage(String url);

}
