/*
 * Tests Chinese word segmentation, vocabulary training and the judgment of a word's type.
 * TendencyAnalysis.thesaurusMap and TrainingVocabulary.twMap are reached as static fields, so
 * tests share them. Each test uses its own info key ("info-1", "info-2") so that counts do not
 * mix. ThesaurusClassification is tested through an anonymous subclass that returns fixed counts.
 */
package net.velteza.infoextract.tendency;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * 中文分词、词汇训练和词典类别判断
 */
public class TendencyTest {

	@Test
	public void segmentsChineseSentenceIntoWords() {
		assertArrayEquals(new String[] { "我们", "热爱", "北京", "天安门" },
				new ChSegmentation("我们热爱北京天安门").getSegmentsArray());
	}

	@Test
	public void segmentingWithoutTextGivesNoWords() {
		// Without text the result is an empty array, not null.
		assertEquals(0, new ChSegmentation().getSegmentsArray().length);
	}

	@Test
	public void trainingCountsChineseWordsOutsideTheThesaurus() {
		Map<String, Set<String>> thesaurus = new HashMap<String, Set<String>>();
		thesaurus.put("经济", new HashSet<String>(Arrays.asList("发展")));
		// An empty superposition only satisfies the abstract type. The test needs setThesaurusMap
		// and mapOperation.
		TendencyAnalysis analysis = new TendencyAnalysis() {
			@Override
			public void superposition(String st, String webUrl) {
			}
		};
		analysis.setThesaurusMap(thesaurus);
		TrainingVocabulary tv = new TrainingVocabulary();

		// "发展" is a thesaurus word for "经济". The test expects it, "中" and "GDP" to be left out,
		// and counts to add up across calls: "增长" 2 + 1 = 3, "市场" 1 + 1 = 2.
		tv.trainingVocabulary(new String[] { "增长", "市场", "发展", "中", "GDP",
				"增长" }, "info-1", "经济");
		tv.trainingVocabulary(new String[] { "市场", "增长" }, "info-1", "经济");

		final Map<String, Map<String, Integer>> handed = new HashMap<String, Map<String, Integer>>();
		// The callback receives the counts keyed by info id.
		analysis.mapOperation(new OperationInterface() {
			@Override
			public void mapOperation(Map<String, Map<String, Integer>> m) {
				handed.putAll(m);
			}
		});
		Map<String, Integer> expected = new HashMap<String, Integer>();
		expected.put("增长", 3);
		expected.put("市场", 2);
		assertEquals(expected, handed.get("info-1"));
	}

	@Test
	public void trainingKeepsTheTenMostFrequentWords() {
		// An empty set, so no word is excluded as a thesaurus word of "体育".
		TendencyAnalysis.thesaurusMap.put("体育",
				Collections.<String> emptySet());
		String[] words = new String[12];
		for (int i = 0; i < 11; i++) {
			words[i] = "词" + "甲乙丙丁戊己庚辛壬癸子".charAt(i);
		}
		// Eleven distinct words, and the twelfth repeats "词子", giving it count 2. Of the 11, 10
		// are expected to be kept, "词子" among them.
		words[11] = words[10];

		new TrainingVocabulary().trainingVocabulary(words, "info-2", "体育");

		Map<String, Integer> counts = TrainingVocabulary.twMap.get("info-2");
		assertEquals(10, counts.size());
		assertEquals(Integer.valueOf(2), counts.get("词子"));
	}

	/** 词在各类别中的数量和子数量 */
	private static ThesaurusClassification classification(
			final int[] counts, final int[] subCounts) {
		// The counts are indexed by type. Index 0 is unused because the types asked about are 1
		// and 2.
		return new ThesaurusClassification() {
			@Override
			public int getIdByWordType(String word, int wordType) {
				return 0;
			}

			@Override
			public int getCountByTypeAndWord(String word, int type) {
				return counts[type];
			}

			@Override
			public int getSunCountByTypeAndWord(String word, int type) {
				return subCounts[type];
			}
		};
	}

	@Test
	public void judgesTypeByCountThenBySubCountOnTie() {
		int[] types = { 1, 2 };
		// Counts 5 against 3 pick type 1 despite the larger sub count of type 2. On a 4–4 tie the
		// sub count decides: 1 against 7 gives type 2, 7 against 1 gives type 1.
		assertEquals(1, classification(new int[] { 0, 5, 3 },
				new int[] { 0, 0, 9 }).theWordIntelligentJudgmentsTypes("词", types));
		assertEquals(2, classification(new int[] { 0, 4, 4 },
				new int[] { 0, 1, 7 }).theWordIntelligentJudgmentsTypes("词", types));
		assertEquals(1, classification(new int[] { 0, 4, 4 },
				new int[] { 0, 7, 1 }).theWordIntelligentJudgmentsTypes("词", types));
	}
}
