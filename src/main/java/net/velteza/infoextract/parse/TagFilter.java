/*
 * Chains filters: a node whose name matches any of the tags, ignoring case, is filtered at once.
 * Otherwise the wrapped filter makes the decision.
 */
package net.velteza.infoextract.parse;

import org.w3c.dom.Node;

/**
 * 按标签名过滤节点，其它节点交给filter判断
 * 
 */
public class TagFilter implements Filter {

	private Filter filter;
	private String[] tags;

	public TagFilter(Filter filter, String[] tags) {
		this.filter = filter;
		this.tags = tags;
	}

	@Override
	public boolean isFilter(Node node) {
		String name = node.getNodeName();
		for (int i = 0; i < tags.length; i++) {
			// Ignoring case lets a tag given as "script" match the upper-case name SCRIPT that
			// NekoHTML produces.
			if (tags[i].equalsIgnoreCase(name)) {
				return true;
			}
		}
		return filter.isFilter(node);
	}

}
