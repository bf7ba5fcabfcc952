/*
 * Writes fetched pages and their metadata to files, at paths from FetcherUtil, in the format
 * FileDataInput reads. Each page body is gzip-compressed into its own file, while metadata for one
 * base URL goes into a single binary file that is either replaced or appended to. Errors are
 * logged, and only writeMetaData reports them, by returning false.
 */
package net.velteza.infoextract.crawl;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import net.velteza.infoextract.crawl.util.FetcherUtil;

import org.apache.log4j.Logger;

/**
 * 
 * 文件方式存储新抓取的网页
 * 
 */
public class FileDataOutput implements DataOutput {
	private Logger logger = Logger.getLogger(FileDataOutput.class);

	@Override
	public boolean writeMetaData(String baseUrl, Map<String, MetaData> datas,
			boolean append) {
		String path = FetcherUtil.getMetaDataPath(baseUrl);
		// With nothing to write, an empty file is removed, and in replace mode any existing file
		// is removed as well, so readers find no records; this still counts as success.
		if (datas == null || datas.isEmpty()) {
			File f = new File(path);
			long len = f.length();
			if (len == 0 || !append) {
				// 删除0字节文件
				// 不追加时没有数据，文件也应为空，同样删除
				f.delete();
			}
			return true;
		}

		DataOutputStream dos = null;

		try {
			dos = new DataOutputStream(new BufferedOutputStream(
					new FileOutputStream(path, append)));
			Set<String> keys = datas.keySet();
			Iterator<String> its = keys.iterator();
			while (its.hasNext()) {
				String key = its.next();
				// key date lastModified fetchTime contentType contentEncoding
				// newest
				dos.writeUTF(key);
				// Records follow the map's iteration order, so their order in the file depends on
				// the map type.
				MetaData md = datas.get(key);
				dos.writeLong(md.getDate());
				dos.writeLong(md.getLastModified());
				dos.writeLong(md.getFetchTime());
				// writeUTF不接受null，缺失的头部写为空串
				dos.writeUTF(md.getContentType() == null ? "" : md
						.getContentType());
				dos.writeUTF(md.getContentEncoding() == null ? "" : md
						.getContentEncoding());
				// Every record is stored with newest set to false, whatever md holds.
				dos.writeBoolean(false);
			}
			return true;
		} catch (Exception e) {
			logger.error("", e);
			return false;
		} finally {
			try {
				if (dos != null)
					dos.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void writePage(String url, byte[] content) {
		BufferedOutputStream bos = null;
		try {
			String path = FetcherUtil.getPagePath(url);
			if (path == null)
				return;
			File f = new File(path);
			File parentFile = f.getParentFile();
			if (!parentFile.exists()) {
				// Creates any missing directories on the page path before the file is opened.
				parentFile.mkdirs();
			}
			f.createNewFile();
			bos = new BufferedOutputStream(new GZIPOutputStream(
					new FileOutputStream(f)));
			// Closing bos in the finally block also finishes the gzip stream; without that close,
			// the file would lack its gzip trailer.
			bos.write(content, 0, content.length);
		} catch (Exception e) {
			logger.error("", e);
		} finally {
			try {
				if (bos != null)
					bos.close();
			} catch (Exception e) {
			}
		}
	}
}
