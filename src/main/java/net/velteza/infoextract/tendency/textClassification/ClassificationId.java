package net.velteza.infoextract.tendency.textClassification;

/*
 * 文本分类代号
 */
public class ClassificationId {
	/*
	 * SINGLEKEYWORD 单关键字分类 MOREKEYWORD 多关键字分类 CUSTOM 自定义分类
	 */
	public static final int SINGLEKEYWORD = 1;
	public static final int MOREKEYWORD = 2;
	public static final int CUSTOM = 3;
}
