/*
 * Plain holder for the title, time and body text taken from a page. Every field starts null, and
 * each setter also accepts null.
 */
package net.velteza.infoextract.parse;

/**
 * 提取出的网页信息：标题、时间和正文
 * 
 */
public class ExtractedWebInfo {

	private String title;
	private String time;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
