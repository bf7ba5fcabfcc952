/*
 * Tests the helpers that extraction relies on. TimeFormat finds a date in free text and normalises
 * it. HTMLParser.filterNode with a TagFilter removes nodes from a parsed tree. StrCompare rates
 * how much two word lists overlap. InfoExtractCN.getTopNLengthNodes collects text per parent node.
 * Each test builds its input inline.
 */
package net.velteza.infoextract.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 提取所依赖的规则：时间格式、节点过滤、字符串相似度
 */
public class ParseRulesTest {

	@Test
	public void timeFormatFindsDateInText() {
		// The output is zero-padded year-month-day, plus the time when present. For example,
		// "2012年3月5日 10:20" gives "2012-03-05 10:20" and "8:05:09" gives "08:05:09".
		assertEquals("2012-03-05 10:20",
				TimeFormat.timeStringToDate("发布时间：2012-03-05 10:20 来源：新华网"));
		assertEquals("2012-03-05 10:20",
				TimeFormat.timeStringToDate("2012年3月5日 10:20"));
		assertEquals("2012-03-05", TimeFormat.timeStringToDate("2012/3/5"));
		assertEquals("2012-12-31 08:05:09",
				TimeFormat.timeStringToDate("更新于2012.12.31 8:05:09"));
	}

	@Test
	public void timeFormatGivesNullWithoutDate() {
		assertNull(TimeFormat.timeStringToDate("来源：新华网 评论123条"));
		// Month 13 and day 45 are rejected rather than rolled over, and null input gives null.
		assertNull(TimeFormat.timeStringToDate("编号2012-13-45"));
		assertNull(TimeFormat.timeStringToDate(null));
	}

	@Test
	public void tagFilterDropsScriptStyleAndCommentsAndAsksItsFilter()
			throws Exception {
		HTMLParser parser = new HTMLParser().load("<html><body><div>正文"
				+ "<style>p{}</style><script>脚本</script><!-- 注释 -->"
				+ "<span>广告</span><p>段落</p></div></body></html>");
		// This parser's DOM uses upper-case element names, hence "BODY" and "SPAN".
		Node body = parser.getDocument().getElementsByTagName("BODY").item(0);

		// Nodes are dropped by the name list (SCRIPT, STYLE, comments) and also whenever the inner
		// Filter returns true, here for SPAN.
		HTMLParser.filterNode(body, new TagFilter(new Filter() {
			@Override
			public boolean isFilter(Node node) {
				return node.getNodeName().equals("SPAN");
			}
		}, new String[] { "SCRIPT", "STYLE", "#comment" }));

		assertEquals("正文段落", body.getTextContent());
		// 只剩文本“正文”和P
		assertEquals(2, body.getFirstChild().getChildNodes().getLength());
	}

	@Test
	public void strCompareRatesIntersectionOverUnion() {
		// {a,b,c} and {b,c,d} share 2 of 4 distinct items, giving 0.5. For a,a,b against a,
		// duplicates count once: 1 of 2.
		assertEquals(0.5, StrCompare.CalculateRate(new String[] { "a", "b",
				"c" }, new String[] { "b", "c", "d" }), 1e-9);
		assertEquals(0.5, StrCompare.CalculateRate(new String[] { "a", "a",
				"b" }, new String[] { "a" }), 1e-9);
		// Splitting on "," gives {a,b} and {a,c}, rated 1/3 ≈ 0.33. That is at least 0.3 but not
		// 0.5.
		assertTrue(StrCompare.CalculateRate("a,b", "a,c", ",", 0.3));
		assertFalse(StrCompare.CalculateRate("a,b", "a,c", ",", 0.5));
	}

	@Test
	public void topNodesKeepTheirOwnTextWhenLengthsAreEqual() throws Exception {
		Document doc = new HTMLParser().load("<html><body><div>甲乙丙</div>"
				+ "<div>丁戊己</div></body></html>").getDocument();
		NodeList divs = doc.getElementsByTagName("DIV");
		HashMap<Node, LinkedHashSet<Node>> parents = new HashMap<Node, LinkedHashSet<Node>>();
		for (int i = 0; i < 2; i++) {
			parents.put(divs.item(i), new LinkedHashSet<Node>(
					Collections.singleton(divs.item(i).getFirstChild())));
		}

		// The two parents hold text of equal length, and each must map to its own text, not to the
		// other's.
		Map<Node, String[]> top = new InfoExtractCN(doc).getTopNLengthNodes(parents, 2);

		assertEquals("甲乙丙", String.join("", top.get(divs.item(0))));
		assertEquals("丁戊己", String.join("", top.get(divs.item(1))));
	}
}
