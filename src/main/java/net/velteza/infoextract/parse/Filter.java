package net.velteza.infoextract.parse;

import org.w3c.dom.Node;

/**
 * 节点过滤接口
 * 
 */
public interface Filter {

	/**
	 * 判断节点是否需要过滤
	 * 
	 * @param node
	 * @return true 过滤掉该节点
	 */
	public boolean isFilter(Node node);

}
