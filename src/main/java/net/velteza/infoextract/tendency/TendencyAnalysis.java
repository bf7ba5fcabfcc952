/*
 * Base for analyses that merge thesaurus entries into a static map shared by all instances and
 * pass TrainingVocabulary.twMap to callbacks.
 */
package net.velteza.infoextract.tendency;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class TendencyAnalysis {

    TrainingVocabulary tv = new TrainingVocabulary();
    public static final Map<String, Set<String>> thesaurusMap = new HashMap<>(1000, 0.5f);

    public void setThesaurusMap(Map<String, Set<String>> aThesaurusMap) {
        // putAll adds or overwrites keys, and existing entries are never cleared.
        thesaurusMap.putAll(aThesaurusMap);
    }

    public abstract void superposition(String st, String webUrl);

    public void mapOperation(OperationInterface ni) {
        ni.mapOperation(TrainingVocabulary.twMap);
    }
}
