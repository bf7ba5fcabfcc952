/*
 * Stand-in for the IK Analyzer 3 class org.wltea.analyzer.IKSegmentation, which no
 * registry serves. It hands the segmentation to IK Analyzer 2012's
 * org.wltea.analyzer.core.IKSegmenter (com.janeluo:ikanalyzer) and its dictionary.
 * Only the members that ChSegmentation calls.
 */
package org.wltea.analyzer;

import java.io.IOException;
import java.io.Reader;

import org.wltea.analyzer.core.IKSegmenter;

public final class IKSegmentation {

    private final IKSegmenter segmenter;

    /**
     * @param input 要分词的文本
     * @param isMaxWordLength true 按最大词长切分（IKSegmenter 的智能切分）
     */
    public IKSegmentation(Reader input, boolean isMaxWordLength) {
        segmenter = new IKSegmenter(input, isMaxWordLength);
    }

    /**
     * @return 下一个词元，文本结束时为 null
     */
    public Lexeme next() throws IOException {
        org.wltea.analyzer.core.Lexeme lexeme = segmenter.next();
        return lexeme == null ? null : new Lexeme(lexeme.getLexemeText());
    }
}
