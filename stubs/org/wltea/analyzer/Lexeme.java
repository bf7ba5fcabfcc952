/*
 * Stand-in for the IK Analyzer 3 class org.wltea.analyzer.Lexeme, which no registry
 * serves: the text of one word that IKSegmentation gives. Only the member that
 * ChSegmentation calls.
 */
package org.wltea.analyzer;

public final class Lexeme {

    private final String lexemeText;

    Lexeme(String lexemeText) {
        this.lexemeText = lexemeText;
    }

    public String getLexemeText() {
        return lexemeText;
    }
}
