/*
 * Reads back what FileDataOutput writes: one gzip-compressed body per page and one binary metadata
 * file per base URL, with paths taken from FetcherUtil. readMetaData streams records to a
 * callback, and the map overload collects them keyed by URL. Failures are logged and yield null or
 * the records read so far, not an exception.
 */
package net.velteza.infoextract.crawl;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import net.velteza.infoextract.crawl.util.FetcherUtil;

import org.apache.log4j.Logger;

/**
 * 以文件存储的dataInput
 */
public class FileDataInput implements DataInput {
	private Logger logger = Logger.getLogger(FileDataInput.class);

	@Override
	public Map<String, MetaData> readMetaData(String baseUrl) {
		final Map<String, MetaData> data = new HashMap<String, MetaData>(1000);
		readMetaData(baseUrl, new MetaDataOperate() {
			public void operate(String url, MetaData md) {
				// A duplicate key, which can occur when the file was written in append mode, keeps
				// the last record read.
				data.put(url, md);
			}
		});
		return data;
	}

	@Override
	public byte[] readPage(String url) {
		String filePath = FetcherUtil.getPagePath(url);
		if (filePath == null)
			return null;
		File f = new File(filePath);
		if (!f.exists()) {
			return null;
		}
		// An empty file is treated like a missing page and returns null.
		if (f.length() == 0) {
			return null;
		}
		BufferedInputStream bis = null;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// writePage gzip-compresses page files, so they are inflated while read.
			bis = new BufferedInputStream(new GZIPInputStream(
					new FileInputStream(f)));
			byte[] b = new byte[1024 * 10];
			int i = -1;
			while ((i = bis.read(b)) != -1) {
				bos.write(b, 0, i);
			}
			byte[] b1 = bos.toByteArray();
			b = null;
			return b1;
		} catch (Exception e) {
			logger.error("", e);
			return null;
		} finally {
			try {
				if (bis != null)
					bis.close();
				bos.close();
			} catch (Exception e) {
			}
		}

	}

	@Override
	public void readMetaData(String baseUrl, MetaDataOperate dataOperate) {
		String path = FetcherUtil.getMetaDataPath(baseUrl);

		DataInputStream dis = null;
		try {
			File f = new File(path);
			// A missing metadata file passes no records to the callback.
			if (!f.exists())
				return;
			dis = new DataInputStream(new BufferedInputStream(
					new FileInputStream(f)));
			// key date lastModified fetchTime contentType contentEncoding
			// newest
			while (true) {
				// available() ends the loop at end of file; a record cut short raises
				// EOFException, which is logged, and records already passed on stay delivered.
				if (dis.available() == 0)
					break;
				// The field order here must match the write order in FileDataOutput.writeMetaData
				// exactly.
				String key = dis.readUTF();
				MetaData md = new MetaData();
				md.setDate(dis.readLong());
				md.setLastModified(dis.readLong());
				md.setFetchTime(dis.readLong());
				md.setContentType(dis.readUTF());
				md.setContentEncoding(dis.readUTF());
				md.setNewest(dis.readBoolean());
				dataOperate.operate(key, md);
			}

		} catch (Exception e) {
			logger.error("", e);
		} finally {
			try {
				if (dis != null)
					dis.close();
			} catch (Exception e) {

			}
		}
	}
}
