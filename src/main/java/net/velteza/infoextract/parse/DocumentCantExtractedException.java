/*
 * Checked exception that carries only a message, so callers must catch it or declare it.
 */
package net.velteza.infoextract.parse;

/**
 * 文档无法提取信息时抛出的异常
 * 
 */
public class DocumentCantExtractedException extends Exception {

	private static final long serialVersionUID = 1L;

	public DocumentCantExtractedException(String message) {
		super(message);
	}

}
