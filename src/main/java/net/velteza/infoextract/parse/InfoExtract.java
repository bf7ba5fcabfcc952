/*
 * Base for extractors that turn a DOM Document of an HTML page into a title, a time and body text.
 * pretreatment passes BODY through HTMLParser.filterNode with a TagFilter over filterTags and
 * normalises whitespace in text nodes. getAllTxtNode lists the text nodes in document order,
 * mergeSingleNode lifts them to their grouping nodes, and classifyAllNodesByParent buckets those
 * by parent.
 */
package net.velteza.infoextract.parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.velteza.infoextract.crawl.WebPage;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 文档信息提取抽象类，定义文档信息抽取的基本行为
 * 
 */
public abstract class InfoExtract {

	private Logger logger = Logger.getLogger(InfoExtract.class);

	/**
	 * Tag names handed to TagFilter in pretreatment; "#comment" is the DOM node name of comment
	 * nodes.
	 */
	protected String[] filterTags = { "SCRIPT", "STYLE", "NOSCRIPT",
			"TEXTAREA", "#comment", "INPUT", "SELECT" };

	protected Document doc;

	public InfoExtract() {
	}

	public InfoExtract(Document doc) {
		this.doc = doc;
	}

	public abstract String getInfoTitle();

	public abstract String getInfoTime();

	public abstract String getInfoContent();

	/**
	 * 页面预处理
	 * 
	 * @return 处理后的Document
	 * @throws DocumentCantExtractedException
	 */
	protected Document pretreatment() throws DocumentCantExtractedException {
		// A missing BODY element aborts construction with DocumentCantExtractedException, which
		// DefaultInfoExtract logs before returning null.
		Node bodyNode = doc.getElementsByTagName("BODY").item(0);
		if (bodyNode == null) {
			throw new DocumentCantExtractedException("文档标签不合法!");
		}
		HTMLParser
				.filterNode(
						bodyNode,
						new TagFilter(new Filter() {

							@Override
							public boolean isFilter(Node node) {
								if (node == null) {
									return true;
								}
								// Collapses each run of entity-like "&...;" text, ideographic
								// spaces, non-breaking spaces, spaces and tabs into one space;
								// returning false keeps the node itself.
								if (node.getNodeType() == Node.TEXT_NODE) {
									String txt = node.getTextContent()
											.replaceAll("(\\&.+?;|[\u3000\u00a0 \\t])+",
													" ");
									node.setTextContent(txt);
								}
								return false;
							}
						}, filterTags));

		return doc;
	}

	/**
	 * 处理单文本节点
	 * 
	 * @param txtNode
	 * @return
	 */
	protected List<Node> mergeSingleNode(List<Node> txtNode) {
		Set<Node> result = new LinkedHashSet<Node>();
		int size = txtNode.size();
		for (int i = 0; i < size; i++) {
			Node n = txtNode.get(i);
			// Whitespace-only text is dropped; the set keeps first-seen order and drops repeats,
			// so two text nodes under one link yield that link once.
			if (n.getTextContent().trim().length() == 0) {
				continue;
			}
			Node np = n.getParentNode();
			String nodeName = np.getNodeName();
			if (nodeName.equals("BODY")) {
				result.add(n);
			} else if (nodeName.equals("A")) {
				result.add(np);
			} else {
				NodeList nl = np.getChildNodes();
				// Climbs while the parent has exactly ten child nodes, keeping the last node
				// climbed from.
				while (nl.getLength() == 10) {
					n = np;
					np = np.getParentNode();
					nl = np.getChildNodes();
				}
				result.add(n);
			}
		}

		return new ArrayList<Node>(result);
	}

	/**
	 * 将所有的文本节点按照父节点分类
	 * 
	 * @return
	 */
	protected HashMap<Node, LinkedHashSet<Node>> classifyAllNodesByParent(
			List<Node> in) {
		// LinkedHashMap keeps parents in the order their first child appears in the input list.
		HashMap<Node, LinkedHashSet<Node>> result = new LinkedHashMap<Node, LinkedHashSet<Node>>();
		int size = in.size();
		for (int i = 0; i < size; i++) {
			Node n = in.get(i);
			Node np = n.getParentNode();
			LinkedHashSet<Node> nnodes = result.get(np);
			if (nnodes == null) {
				nnodes = new LinkedHashSet<Node>();
				nnodes.add(n);
				result.put(np, nnodes);
			}
			nnodes.add(n);
		}
		return result;
	}

	/**
	 * 由节点递归解析出所有文本节点
	 * 
	 * @param node
	 * @return
	 */
	public List<Node> getAllTxtNode(Node node) {
		// Recursion is depth-first, so text nodes come out in document order.
		Set<Node> nodes = new LinkedHashSet<Node>();
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node childNode = nl.item(i);
			if (childNode.getNodeType() == Node.TEXT_NODE) {
				nodes.add(childNode);
			} else {
				nodes.addAll(this.getAllTxtNode(childNode));
			}
		}
		return new ArrayList<Node>(nodes);
	}

	/**
	 * 字符串，根据语义分割
	 */
	public abstract String[] splitString(String input);

	/**
	 * 信息提取
	 * 
	 * @param wp
	 *            页面
	 * @return 页面相关信息
	 */
	public abstract ExtractedWebInfo extract(WebPage wp);
}
