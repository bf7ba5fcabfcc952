/*
 * Extracts a Chinese article's title, publication time and body text from an HTML Document. The
 * constructor runs pretreatment, which flags BR breaks and nodes with at most one visible
 * character and caches the text node list and its merged form. getInfoTitle records titleNode,
 * getInfoTime searches around it, and getInfoContent records contentNode. extract calls them in
 * that order and, when the title or time is missing, searches around contentNode instead. Body
 * detection relies on how densely the Chinese comma, full stop and enumeration comma occur among
 * tokens.
 */
package net.velteza.infoextract.parse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.velteza.infoextract.crawl.WebPage;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 中文信息提取实现类，实现中文信息抽取
 * 
 */
public class InfoExtractCN extends InfoExtract {

	/** body节点 */
	private Node bodyNode;
	/** 标题文本节点 */
	private Node titleNode;
	/** 时间节点 */
	private Node timeNode;
	/** 正文文本节点 */
	private Node contentNode;
	/** 合并后的文本节点 */
	private List<Node> mergedTextNodes;
	/** 所有文本节点 */
	private List<Node> textNodes;

	/** 文章特征符号 */
	private char[] symbolsChar = { '，', '。', '、' };

	public InfoExtractCN(Document doc) throws DocumentCantExtractedException {
		super(doc);
		this.pretreatment();
	}

	@Override
	public Document pretreatment() throws DocumentCantExtractedException {
		super.pretreatment();// 父类清理操作

		// The BR check runs before the length check: the previous sibling gains a CRLF, and the
		// BR, having no text, is itself flagged.
		bodyNode = doc.getElementsByTagName("BODY").item(0);
		textNodes = this
				.getAllTxtNode(HTMLParser.filterNode(bodyNode, new Filter() {

					@Override
					public boolean isFilter(Node node) {
						if (node.getNodeName().equals("BR")) {
							Node previousSibling = node.getPreviousSibling();
							if (previousSibling != null) {
								previousSibling
										.setTextContent(previousSibling
												.getTextContent()
												+ "\r\n");
							}
						}
						if (node.getTextContent().trim().length() <= 1) {// 过滤空白或单字符节点
							return true;
						}
						return false;
					}
				}));
		// textNodes holds the raw text nodes for title and time lookup; mergedTextNodes feeds
		// getInfoContent.
		mergedTextNodes = this.mergeSingleNode(textNodes);
		return doc;
	}

	/**
	 * Tokenises text for the similarity and density checks. Runs of ASCII letters and runs of
	 * ASCII digits become single tokens, and every other character is its own token. For "ab12你c"
	 * it returns ["ab", "12", "你", "c"]; an empty string gives an empty array.
	 */
	@Override
	public String[] splitString(String input) {
		String en = "";
		String num = "";
		int len = input.length();
		List<String> result = new ArrayList<String>(len);
		for (int i = 0; i < len; i++) {
			char c = input.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
				if (num.length() != 0) {
					result.add(num);
					num = "";
				}
				en += c;
			} else if (c <= '9' && c >= '0') {
				if (en.length() != 0) {
					result.add(en);
					en = "";
				}
				num += c;
			} else {
				if (num.length() != 0) {
					result.add(num);
					num = "";
				}
				if (en.length() != 0) {
					result.add(en);
					en = "";
				}
				result.add(new Character(c).toString());
			}
			if (i == len - 1) {
				if (num.length() != 0) {
					result.add(num);
					num = "";
				}
				if (en.length() != 0) {
					result.add(en);
					en = "";
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Returns the title text and sets titleNode. A heading counts when it is the only h1, or else
	 * the only h2, and its token similarity to the title element reaches 0.3. Otherwise the first
	 * text node reaching 0.3 wins, and failing that the title element's text is returned with
	 * titleNode unchanged. Returns null when the page has no title element.
	 */
	@Override
	public String getInfoTitle() {
		Node htmlTitleNode = doc.getElementsByTagName("title").item(0);
		if (htmlTitleNode == null) {
			return null;
		}
		String htmlTitle = htmlTitleNode.getTextContent();

		double maxRate = 0.3;
		NodeList hNode = doc.getElementsByTagName("h1");
		if (hNode.getLength() != 1) {
			hNode = doc.getElementsByTagName("h2");
		}
		if (hNode.getLength() == 1) {
			Node h = hNode.item(0);
			String hStr = h.getTextContent();
			double rate = StrCompare.CalculateRate(this.splitString(htmlTitle),
					this.splitString(hStr));
			if (rate >= maxRate) {
				titleNode = h.getFirstChild();
				return hStr;
			}
		}

		String title = null;
		int size = textNodes.size();
		for (int i = 0; i < size; i++) {
			Node n = textNodes.get(i);
			String nodeTxt = n.getTextContent();
			double rate = StrCompare.CalculateRate(this.splitString(htmlTitle),
					this.splitString(nodeTxt));
			if (rate >= maxRate) {
				titleNode = n;
				title = nodeTxt;
				break;
			}
		}
		title = title == null ? htmlTitle : title;
		return title;
	}

	/**
	 * Looks for a date within five text nodes of titleNode, trying the next node before the
	 * previous one at each distance: with the title at index 7 the order is 8, 6, 9, 5, up to 12,
	 * 2. A result counts only if TimeFormat returns at least ten characters.
	 */
	@Override
	public String getInfoTime() {
		if (titleNode == null) {
			return null;
		}
		int index = textNodes.indexOf(titleNode);
		int size = textNodes.size();
		for (int i = 1; i < 6; i++) {
			int nextIndex = index + i;
			int prevIndex = index - i;
			Node node = null;
			Node prevNode = null;
			String time = null;

			if (nextIndex < size) {
				node = textNodes.get(nextIndex);
			}
			if (prevIndex >= 0) {
				prevNode = textNodes.get(prevIndex);
			}

			if (node != null) {
				time = TimeFormat.timeStringToDate(node.getTextContent());
				if (time != null && time.length() >= 10) {
					timeNode = node;
					return time;
				}
			}
			if (prevNode != null) {
				time = TimeFormat.timeStringToDate(prevNode.getTextContent());
				if (time != null && time.length() >= 10) {
					timeNode = prevNode;
					return time;
				}
			}
		}
		return null;
	}

	/**
	 * 判断内容是否为 中文实体内容
	 * 
	 * @param input
	 *            字符串 按照splitString方法获得
	 * @param rate
	 *            频度 平均每个字符串 相关符号的个数
	 * @return
	 */
	public boolean checkContent(String[] input, double rate) {
		Map<Character, Integer> statisticalSymbols = this.statisticalSymbols(
				input, symbolsChar);
		int length = input.length;
		int symbolsCount = 0;
		Collection<Integer> values = statisticalSymbols.values();
		for (Integer i : values) {
			symbolsCount += i;
		}
		if (symbolsCount == 0) {
			return false;
		}
		// Passes when there are at most rate tokens per punctuation mark: 100 tokens with 5 marks
		// gives 20, which passes at rate 25; input with no marks always fails.
		double ratio = (double) length / symbolsCount;
		if (ratio <= rate) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * 根据rate，过滤掉非正文信息，并返回
	 * 
	 * @param node
	 * @param rate
	 * @return
	 */
	private String checkAndGetText(Node node, double rate) {
		NodeList list = node.getChildNodes();
		int len = list.getLength();
		StringBuilder sb = new StringBuilder();
		// Each child's text is kept whole only if it passes checkContent on its own.
		for (int i = 0; i < len; i++) {
			String s = list.item(i).getTextContent();
			String[] sSplits = this.splitString(s);
			if (this.checkContent(sSplits, rate)) {
				sb.append(s);
			}
		}
		return sb.toString();
	}

	/**
	 * Appends CRLF in place to text nodes directly inside P or DIV so paragraph breaks survive in
	 * the output; element entries from the merge step are left alone, and the same list is
	 * returned.
	 */
	private List<Node> addNewLineSymbol(List<Node> textNodes) {
		for (int i = textNodes.size() - 1; i >= 0; i--) {
			Node n = textNodes.get(i);
			Node pn = n.getParentNode();
			// 保留换行
			if (pn != null && n.getNodeType() == Node.TEXT_NODE) {
				String pname = pn.getNodeName();
				if (pname.equals("P") || pname.equals("DIV")) {
					n.setTextContent(n.getTextContent() + "\r\n");
				}
			}
		}
		return textNodes;
	}

	/**
	 * 根据各文本节点的父节点统计最长的N个文本并判断是否为正文 <br>
	 * 
	 * 如果判断为正文，则递归向上统计，以找出最佳的需求值
	 */
	@Override
	public String getInfoContent() {
		// The candidates are the parents whose non-link text is among the five longest in tokens,
		// visited longest first.
		int topn = 5;
		double rate = 25;
		HashMap<Node, LinkedHashSet<Node>> allNodesParent = this
				.classifyAllNodesByParent(this.addNewLineSymbol(mergedTextNodes));
		// top n
		HashMap<Node, String[]> topNNodes = this.getTopNLengthNodes(
				allNodesParent, topn);
		Iterator<Node> keyNodes = topNNodes.keySet().iterator();
		String resultContent = null;
		int resultContentLen = 0;
		int maxLength = -1;
		// 判断是否为正文
		while (keyNodes.hasNext()) {
			Node keyNode = keyNodes.next();
			String[] content = topNNodes.get(keyNode);
			boolean b = this.checkContent(content, rate);
			if (!b) {
				continue;
			} else {
				// The first passing candidate sets the reference length; with 600 tokens there, a
				// later candidate of 100 gives a ratio of 6 and ends the search.
				int contentLen = content.length;
				if (maxLength == -1) {
					maxLength = contentLen;
				}
				// 正文长度与最长正文相差超过5倍时，停止
				if ((double) maxLength / contentLen > 5) {
					break;
				}
			}
			// 上溯找到数据超过当前父节点的90%时，则结束
			Node preNode = keyNode;
			// Climbs from each candidate toward BODY. At each step the parent's text is rebuilt
			// from the current text plus only those siblings that pass checkContent. When the
			// current node holds at least 90% of those tokens (180 of 200 passes), it is kept if
			// it is longer than the best so far; otherwise the parent becomes current. Reaching
			// BODY records nothing.
			String preText = this.checkAndGetText(keyNode, rate);
			int preNodeTextLen = this.splitString(preText).length;
			while (true) {
				String preNodeText = preText;
				Node prePNode = preNode.getParentNode();
				if (prePNode.getNodeName().equals("BODY")) {
					break;
				}
				// 改变后的父节点文本,不含其他符合以上规则的节点
				NodeList list = prePNode.getChildNodes();
				int len = list.getLength();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < len; i++) {
					Node n = list.item(i);
					if (n == preNode) {
						sb.append(preNodeText);
					} else {
						String s = n.getTextContent();
						String[] sSplits = this.splitString(s);
						if (this.checkContent(sSplits, rate)) {
							sb.append(s);
						}
					}
				}
				String prePNodeText = sb.toString();

				int keyPNodeTextLen = this.splitString(prePNodeText).length;
				float f = (float) preNodeTextLen / keyPNodeTextLen;
				if (f >= 0.9F) {
					if (preNodeTextLen > resultContentLen) {
						resultContent = preNodeText;
						resultContentLen = preNodeTextLen;
						contentNode = preNode;
					}
					break;
				}
				preNode = prePNode;
				preText = prePNodeText;
				preNodeTextLen = keyPNodeTextLen;
			}
		}

		return resultContent;
	}

	/**
	 * 统计用户定义分类符号出现的次数
	 * 
	 * @param input
	 *            信息
	 * @param symbols
	 *            用户定义的分类符号（区分字段）
	 * @return
	 */
	public Map<Character, Integer> statisticalSymbols(String[] input,
			char[] symbols) {
		// 记录用户定义的分类符号
		int symbolsLength = symbols.length;
		// Only one-character tokens are counted; splitString never merges punctuation into longer
		// tokens, so each listed mark is seen. Marks that never occur have no entry in the map.
		Set<Character> symbolsSet = new HashSet<Character>();
		for (int i = 0; i < symbolsLength; i++) {
			symbolsSet.add(symbols[i]);
		}
		// 构建返回结果集
		Map<Character, Integer> result = new HashMap<Character, Integer>(
				symbolsLength);
		// 统计字符出现的次数
		for (String s : input) {
			Character c = null;
			// 如果是字符使用c接收
			if (s.length() == 1) {
				c = s.charAt(0);
			} else {
				// 否则，直接跳过
				continue;
			}
			// 判断是否是分类字符
			if (symbolsSet.contains(c)) {
				// 记录找到的分类字符以及分类字符出现的次数
				Integer count = result.get(c);
				if (count == null) {
					count = 0;
				}
				result.put(c, ++count);
			}
		}
		return result;
	}

	/**
	 * 获取字符串数组长度最大的n个节点
	 * 
	 * @param allNodesParent
	 * @param n
	 * @return
	 */
	public HashMap<Node, String[]> getTopNLengthNodes(
			HashMap<Node, LinkedHashSet<Node>> allNodesParent, int n) {

		// Maps parents to the tokens of their non-link children, longest first. Each pass adds
		// every parent of the next largest length, so ties can push the result past n: lengths 50,
		// 40, 40, 40 with n of 2 give four entries.
		HashMap<Node, String[]> re = new LinkedHashMap<Node, String[]>(n); // 预设容量为n

		int size = allNodesParent.size();
		Iterator<Node> keyNodes = allNodesParent.keySet().iterator();
		Map<Node, String[]> result = new HashMap<Node, String[]>(size);
		while (keyNodes.hasNext()) {
			Node keyNode = keyNodes.next();
			LinkedHashSet<Node> ns = allNodesParent.get(keyNode);
			StringBuilder sb = new StringBuilder();
			Iterator<Node> valueNodes = ns.iterator();
			while (valueNodes.hasNext()) {
				Node node = valueNodes.next();
				if (!node.getNodeName().equals("A")) {
					sb.append(node.getTextContent());
				}
			}
			String s = sb.toString();
			result.put(keyNode, this.splitString(s));
		}

		// top n
		String[][] values = result.values().toArray(new String[size][]);
		Arrays.sort(values, new Comparator<String[]>() {

			@Override
			public int compare(String[] o1, String[] o2) {
				return Integer.compare(o1.length, o2.length);
			}
		});
		for (int i = 0; i < n; i++) {
			Iterator<Node> resultNodes = result.keySet().iterator();
			int idx = size - (i + 1);
			if (idx < 0) {
				break;
			}
			while (resultNodes.hasNext()) {
				Node keyn = resultNodes.next();
				int len = result.get(keyn).length;
				if (len == values[idx].length) {
					re.put(keyn, result.get(keyn));
				}
			}
			if (re.size() >= n) {
				break;
			}
		}

		return re;
	}

	/**
	 * 在正文及其父节点中，寻找正文前后的标题和时间
	 * 
	 * @param contentNode
	 * @return
	 */
	private String[] findTitleAndTime(Node node, Node contentNode) {
		String[] tt = null;
		String time = null;
		String title = null;

		// Collects the children in order, stopping at the first with at most one visible character
		// or when contentNode is the first child; index is contentNode's place among those
		// collected.
		NodeList list = node.getChildNodes();
		int length = list.getLength();
		if (length < 3) {// 标签少于3个，则过滤掉
			return null;
		}

		List<Node> cNodes = new ArrayList<Node>();
		int index = -1;
		for (int i = 0; i < length; i++) {
			Node n = list.item(i);
			if ((i == 0 && n == contentNode)
					|| n.getTextContent().trim().length() <= 1) {// 顶部即正文
				break;
			}
			cNodes.add(n);
			if (n == contentNode) {
				index = cNodes.size() - 1;
			}
		}

		int size = cNodes.size();

		// 特殊情况过滤
		if (index == 1) {
			String firstNodeText = cNodes.get(0).getTextContent();
			if (firstNodeText.length() >= 100) {// 页面有面包屑，且头部内容太长
				return null;
			}
		}

		for (int i = 0; i < size; i++) {
			if (i == index) {
				continue;
			}
			String str = cNodes.get(i).getTextContent();
			String t = TimeFormat.timeStringToDate(str);
			if (t != null && t.length() >= 10) {
				time = t;
				// A time after the content takes the node just before the content as title, and
				// the scan goes on, so the last such time wins.
				if (i > index) {// 时间在正文之后
					title = cNodes.get(index - 1).getTextContent();
				}
				if (i < index) {
					// A time before the content takes the node before it as title, or the node
					// after it when the time comes first. If that node would be the content
					// itself, the title stays null, so [time, content] yields nothing at this
					// level.
					int titlePo = i - 1;
					if (titlePo < 0) {// 时间在首位，取其后一个节点
						titlePo = i + 1;
					}
					if (titlePo < index) {
						title = cNodes.get(titlePo).getTextContent();
					} else {
						break;
					}
					break;
				}
			}
		}

		if (time != null && title != null) {
			tt = new String[] { title, time };
		}
		return tt;
	}

	/**
	 * Reads only the Document given to the constructor; wp is not used. A missing time also
	 * discards the title found by getInfoTitle.
	 */
	@Override
	public ExtractedWebInfo extract(WebPage wp) {
		String title = this.getInfoTitle();
		String content = this.getInfoContent();
		String time = null;
		if (titleNode != null) {
			time = this.getInfoTime();
		}
		if (titleNode == null || time == null) {
			title = time = null;
			// find title
			Node contentNodeParent;
			Node cNode = contentNode;
			// Walks up from contentNode, asking each ancestor below BODY for a title and time
			// pair; the first complete pair wins.
			while (cNode != null) {
				contentNodeParent = cNode.getParentNode();
				if (contentNodeParent.getNodeName().equals("BODY")) {
					break;
				}
				String[] tt = this.findTitleAndTime(contentNodeParent, cNode);
				if (tt != null) {
					title = tt[0];
					time = tt[1];
					break;
				}

				time = title = null;
				cNode = contentNodeParent;
			}
			// As a fallback, the first non-blank child of contentNode shorter than 100 tokens
			// becomes the title. The time comes from that child or else from the last child. A
			// first non-blank child of 100 tokens or more leaves the title null.
			if ((time == null || title == null) && contentNode != null) {
				// 取正文第一个非空节点作为标题,并从该节点或最后一个节点中取时间
				NodeList l = contentNode.getChildNodes();
				int len = l.getLength();
				for (int i = 0; i < len; i++) {
					Node n = l.item(i);
					String text = n.getTextContent();
					if (text.trim().length() == 0) {
						continue;
					}
					if (this.splitString(text).length >= 100) {
						break;
					}
					if (title == null) {
						title = text;
					}
					if (title != null) {
						time = TimeFormat.timeStringToDate(text);
						if (time != null && time.length() >= 10) {
							break;
						}

						time = TimeFormat.timeStringToDate(l.item(len - 1)
								.getTextContent());
						if (time != null && time.length() >= 10) {
							break;
						}
						time = null;
						break;
					}
				}

			}
		}

		ExtractedWebInfo ewi = new ExtractedWebInfo();
		ewi.setContent(content);
		ewi.setTime(time);
		ewi.setTitle(title);
		return ewi;
	}
}
