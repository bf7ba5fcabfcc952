/*
 * Splits a piece of text into words with IKSegmentation, then drops each word that is contained in
 * the word kept just before it. getSegments re-runs both steps in max-word-length mode on every
 * call and stores the outcome in the segments field. The array and string accessors build their
 * results from that field.
 */
package net.velteza.infoextract.tendency;

import java.io.StringReader;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.wltea.analyzer.IKSegmentation;
import org.wltea.analyzer.Lexeme;

public class ChSegmentation {

    private static final Logger logger = Logger.getLogger(ChSegmentation.class);
    private String inputText;
    private String charsetName;
    private String outText;
    /**
     * This field starts null, so applyIKSegmentation must run before removeOverlop, and each
     * segmentation run replaces it.
     */
    private Vector<String> segments;

    public ChSegmentation() {
    }

    public ChSegmentation(String inputText) {
        this(inputText, null);
    }

    public ChSegmentation(String inputText, String charsetName) {
        this.inputText = inputText;
        this.charsetName = charsetName;
        this.segments = null;
    }

    /**
     * 使用IKSegmentation 分词
     */
    public void applyIKSegmentation() {
        applyIKSegmentation(false);
    }

    /**
     * isMaxWordLength is passed straight to IKSegmentation, and the no-argument overload passes
     * false.
     */
    public void applyIKSegmentation(boolean isMaxWordLength) {

        segments = new Vector<>();
        try {
            StringReader reader = new StringReader(inputText);
            IKSegmentation segmentation = new IKSegmentation(reader, isMaxWordLength);
            Lexeme lexeme = null;

            while ((lexeme = segmentation.next()) != null) {
                segments.add(lexeme.getLexemeText());
            }
            reader.close();

        } catch (Exception e) {
            // The error is logged and not rethrown, so segments keeps whatever lexemes were added
            // before the failure.
            logger.error("", e);
        }
    }

    /**
     * 去除重合词
     */
    public void removeOverlop() {
        Vector<String> temp = new Vector<>();
        String front = null;

        if (segments.size() > 0) {
            for (String words : segments) {
                // The check is only against the last kept word: after keeping "ABCD", a following
                // "BC" is dropped, and a later "CD" is still checked against "ABCD".
                if (front != null && front.indexOf(words) >= 0) {
                    continue;
                } else {
                    temp.add(words);
                    front = words;
                }
            }
        }
        // 重新付值
        segments = temp;
    }

    public Vector<String> getSegments() {
        // Each call segments inputText again and filters it again, overwriting any earlier result,
        // including one made with the false-mode overload.
        applyIKSegmentation(true);
        removeOverlop();
        return segments;
    }

    public String[] getSegmentsArray() {
        Vector<String> vstrs = getSegments();
        return vstrs.toArray(new String[vstrs.size()]);
    }

    public String segmentsToString(String separator) {
        StringBuilder sb = new StringBuilder();

        getSegments();

        if (this.segments.size() > 0) {
            for (String words : this.segments) {
                // Every word, the last one included, is followed by the separator, so the words a
                // and b with "," give "a,b,".
                sb.append(words + separator);
            }
        }
        return sb.toString();
    }
}
