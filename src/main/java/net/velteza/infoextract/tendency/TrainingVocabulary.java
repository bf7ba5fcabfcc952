/*
 * Counts, for each info ID, how often the words of a segmented text occur. A word is skipped if it
 * is not made only of characters in the CJK range, is a single character, or is in the thesaurus
 * set that TendencyAnalysis.thesaurusMap holds for the given type. After each call the counts for
 * that ID are cut down to the ten largest and stored in the static twMap. That map is shared by
 * all instances.
 */
package net.velteza.infoextract.tendency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

//词典训练
public class TrainingVocabulary {

    /**
     * Maps each info ID to its word counts. It starts with capacity 1000 and load factor 0.5, so
     * it grows once it is half full.
     */
    public static Map<String, Map<String, Integer>> twMap = new HashMap<String, Map<String, Integer>>(1000, 0.5f);

    /**
     * @param t 分词结果
     * @param infoId 信息ID
     * @param type 类别
     */
    public void trainingVocabulary(String[] t, String infoId, String type) {
        Set<String> thesaurusMap = TendencyAnalysis.thesaurusMap.get(type);
        Map<String, Integer> map = null;
        if ((twMap.get(infoId)) == null) {
            map = new HashMap<String, Integer>();
            for (int i = 0; i < t.length; i++) {
                if((wordFilter(thesaurusMap, t[i])) == false){
                	 map.put(t[i], map.containsKey(t[i]) ? map.get(t[i]) + 1 : 1);
                }               
            }
        } else {
            // The stored map has already been cut to ten entries, so new counts add onto those,
            // and a word dropped earlier starts again at 1.
            map = twMap.get(infoId);
            for (int i = 0; i < t.length; i++) {
            	
            	 if((wordFilter(thesaurusMap, t[i])) == false){
            		 if (map.get(t[i]) != null) {
                         map.put(t[i], (map.get(t[i]) + 1));
                     } else {
                         map.put(t[i], 1);
                     }
                 }
                
            }
        }
        // Trimming after every call keeps at most ten words for each info ID.
        map = sort(map);

        twMap.put(infoId, map);
    }

    private Map<String, Integer> sort(Map<String, Integer> map) {
        List<Map.Entry<String, Integer>> infoIds
                = new ArrayList<Map.Entry<String, Integer>>(map.entrySet());
        Collections.sort(infoIds, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                // This sorts in descending order of count. At a tie on the tenth place, which word
                // survives depends on the iteration order of the source HashMap.
                return (o2.getValue() - o1.getValue());
            }
        });
        int size = 10;
        if(infoIds.size() < 10){
        	size = infoIds.size();
        }
        // A HashMap does not keep the sorted order, so only which top-ten words are present
        // carries over, not their ranking.
        Map<String, Integer> newMap = new HashMap<String, Integer>();
        for (int i = 0; i < size; i++) {
            newMap.put(infoIds.get(i).getKey(), infoIds.get(i).getValue());
        }
        return newMap;
    }

    //词汇过滤，返回 false 表示保留该词
    public boolean wordFilter(Set thesaurusMap,String word) {
        // Returning false keeps the word. For example, a two-character all-Chinese word that is
        // not in the thesaurus is kept, while a one-character word or a word with any Latin letter
        // is dropped.
        if (this.isCharacter(word) && !thesaurusMap.contains(word) && word.length() != 1) {
            return false;
        } else {
            return true;

        }
    }

    //检测字符串中的字符是否完全是汉字
    public boolean isCharacter(String word) {
        // The range U+4E00 to U+9FA5 is the basic CJK Unified Ideographs block, and each character
        // is checked against it on its own.
        String regEx = "[\\u4e00-\\u9fa5]";
        for (int i = 0; i < word.length(); i++) {
            // 是否汉字
            if (!Pattern.matches(regEx, (word.charAt(i) + ""))) {
                return false;
            }
        }
        return true;
    }
}
