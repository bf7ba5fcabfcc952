package net.velteza.infoextract.parse;

/**
 * 英文信息提取类（尚未实现）
 * 
 * @see InfoExtract
 */
public class InfoExtractEN {

}
