/*
 * Wraps one NekoHTML DOMParser. load parses HTML text or an InputSource and returns this, so
 * getDocument can be chained after it. filterNode prunes a DOM tree with a Filter. Because the
 * parser is reused, getDocument returns the result of the latest load.
 */
package net.velteza.infoextract.parse;

import java.io.IOException;
import java.io.StringReader;

import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * HTML解析类，由NekoHTML将页面解析为Document（元素名为大写）
 * 
 */
public class HTMLParser {

	private DOMParser parser = new DOMParser();

	public HTMLParser load(String html) throws SAXException, IOException {
		return load(new InputSource(new StringReader(html)));
	}

	public HTMLParser load(InputSource in) throws SAXException, IOException {
		// 内容已是字符流，忽略页面中声明的编码
		parser.setFeature(
				"http://cyberneko.org/html/features/scanner/ignore-specified-charset",
				true);
		parser.parse(in);
		return this;
	}

	public Document getDocument() {
		return parser.getDocument();
	}

	/**
	 * 递归删除node下所有被filter过滤的节点
	 * 
	 * @param node
	 * @param filter
	 * @return node
	 */
	public static Node filterNode(Node node, Filter filter) {
		NodeList nl = node.getChildNodes();
		// Children are walked from last to first so indexes stay valid: removing item i from the
		// live NodeList shifts only the later items, and those were already visited.
		for (int i = nl.getLength() - 1; i >= 0; i--) {
			Node child = nl.item(i);
			// The subtree of a removed node is never visited. A kept node is recursed into, so
			// filtering reaches every depth.
			if (filter.isFilter(child)) {
				node.removeChild(child);
			} else {
				filterNode(child, filter);
			}
		}
		return node;
	}

}
