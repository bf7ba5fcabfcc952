/*
 * Picks a per-page extractor and forwards every call to it. extract builds a fresh Chinese
 * extractor from the page's bytes unless a caller supplied one. The getters and splitString then
 * delegate to whichever extractor is current, so they are usable only after extract or after an
 * extractor has been supplied.
 */
package net.velteza.infoextract.parse;

import net.velteza.infoextract.crawl.WebPage;

import org.apache.log4j.Logger;

public class DefaultInfoExtract extends InfoExtract {

	private Logger logger = Logger.getLogger(DefaultInfoExtract.class);

	private InfoExtract defaultExtract = null;

	/** defaultExtract由extract按页面建立时为true，下一个页面须重新建立 */
	private boolean builtExtract = false;

	public DefaultInfoExtract() {
	}

	public DefaultInfoExtract(InfoExtract defaultExtract) {
		this.defaultExtract = defaultExtract;
	}

	public InfoExtract getDefaultExtract() {
		return defaultExtract;
	}

	/**
	 * Clearing the flag makes extract reuse the supplied extractor instead of replacing it on the
	 * next page.
	 */
	public void setDefaultExtract(InfoExtract defaultExtract) {
		this.defaultExtract = defaultExtract;
		this.builtExtract = false;
	}

	@Override
	public ExtractedWebInfo extract(WebPage wp) {
		if (defaultExtract == null || builtExtract) {
			try {
				// The bytes are always decoded as UTF-8; any parse or extraction failure is logged
				// and the page yields null.
				HTMLParser dp = new HTMLParser().load(new String(wp
						.getContent(), "UTF-8"));
				defaultExtract = new InfoExtractCN(dp.getDocument());
				builtExtract = true;
			} catch (DocumentCantExtractedException e) {
				logger.error(e);
				return null;
			} catch (Exception e) {
				logger.error("", e);
				return null;
			}
		}
		return defaultExtract.extract(wp);
	}

	@Override
	public String getInfoTitle() {
		return defaultExtract.getInfoTitle();
	}

	@Override
	public String getInfoTime() {
		return defaultExtract.getInfoTime();
	}

	@Override
	public String getInfoContent() {
		return defaultExtract.getInfoContent();
	}

	@Override
	public String[] splitString(String input) {
		return defaultExtract.splitString(input);
	}

}
