/*
 * Picks which of several dictionary types best fits a word. Counts for each type come from
 * abstract lookups and are sorted in descending order. A tie between the top two types is settled
 * by a second count.
 */
package net.velteza.infoextract.tendency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ThesaurusClassification {

    public abstract int getIdByWordType(String word, int wordType);
    public abstract int getCountByTypeAndWord(String word, int type);
    public abstract int getSunCountByTypeAndWord(String word, int type);
    //智能最优词典类别判断
    public int theWordIntelligentJudgmentsTypes(String word, int[] type){
    	Map<String, Integer> count = new HashMap<String, Integer>();
        // Keys are type numbers as strings, so duplicate entries in the type array collapse into
        // one.
        for (int i = 0; i < type.length; i++) {
            int countByTypeAndWord = getCountByTypeAndWord(word, type[i]);
            count.put(type[i] + "", countByTypeAndWord);
        } 
        List<Map.Entry<String,Integer>> mapShort = mapShort(count);
        // An empty type array leaves the list empty, so get(0) throws IndexOutOfBoundsException.
        int parseInt0 = Integer.parseInt(mapShort.get(0).getKey());
        if (mapShort.size() > 1) {
            int parseInt1 = Integer.parseInt(mapShort.get(1).getKey());
            // Example: counts {3:5, 7:5} tie, so the second counts decide; if those are equal too,
            // the type sorted second wins.
            if (mapShort.get(0).getValue().intValue() == mapShort.get(1).getValue().intValue()){
            	//一样多的情况下做进一步的判断，判断出哪个类别词多
                int s = getSunCountByTypeAndWord(word, parseInt0);
                int s1 = getSunCountByTypeAndWord(word, parseInt1);
                if (s > s1) {
                	return parseInt0;
                }else{
                	return parseInt1;
                }
            }else{
            	return parseInt0;
            }
        }
        return parseInt0;
    }
    
    public List<Map.Entry<String,Integer>> mapShort(Map<String,Integer> map){
    	List<Map.Entry<String,Integer>> infoIds =
            new ArrayList<Map.Entry<String,Integer>>(map.entrySet());
        Collections.sort(infoIds, new Comparator<Map.Entry<String, Integer>>(){
            public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
        	// Sorts by value in descending order; Collections.sort is stable, so equal counts keep
        	// the map's iteration order.
        	return (o2.getValue()-o1.getValue());
            }
        });
        return infoIds;
    }
}
