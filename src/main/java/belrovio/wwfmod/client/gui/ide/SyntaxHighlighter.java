/*
 * Splits one line of source text into consecutive coloured spans by scanning left to right. At
 * each position it tries the rules in a fixed order: line comment, string, number, annotation,
 * word, bracket, operator, and finally a single default character. The first rule that matches
 * consumes its characters, and the scan resumes after them. Every character lands in exactly one
 * span, so joining the span texts in order rebuilds the input line. Nothing is kept between calls,
 * so each line is highlighted on its own.
 */
package belrovio.wwfmod.client.gui.ide;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Syntax highlighter — maps token types to ARGB colors, one line at a time.
 */
public class SyntaxHighlighter {

    public static final int COLOR_DEFAULT   = 0xFFE0E0E0;
    public static final int COLOR_KEYWORD   = 0xFF569CD6;  // blue
    public static final int COLOR_TYPE      = 0xFF4EC9B0;  // teal
    public static final int COLOR_STRING    = 0xFFCE9178;  // orange
    public static final int COLOR_NUMBER    = 0xFFB5CEA8;  // soft green
    public static final int COLOR_COMMENT   = 0xFF6A9955;  // green
    public static final int COLOR_OPERATOR  = 0xFFD4D4D4;
    public static final int COLOR_PAREN     = 0xFFFFD700;
    public static final int COLOR_FUNCTION  = 0xFFDCDCAA;  // yellow
    public static final int COLOR_ANNOTATION = 0xFFD7BA7D;  // gold

    /**
     * Looked up before TYPES and before the call test, so a keyword keeps its colour even when
     * followed by a parenthesis, as in "if (".
     */
    private static final Set<String> KEYWORDS = Set.of(
        "class", "fn", "return", "if", "else", "while", "for", "break", "continue",
        "new", "this", "import", "true", "false", "null"
    );

    private static final Set<String> TYPES = Set.of(
        "int", "float", "string", "bool", "list", "void"
    );

    /**
     * One run of text and the ARGB colour it is drawn with; the text is never empty.
     */
    public record Span(String text, int color) {}

    /**
     * An empty line gives an empty list.
     */
    public static List<Span> highlight(String line) {
        List<Span> spans = new ArrayList<>();
        int i = 0;
        int len = line.length();

        while (i < len) {
            char c = line.charAt(i);

            // Single-line comment
            if (c == '/' && i + 1 < len && line.charAt(i + 1) == '/') {
                // Takes everything from the two slashes to the end of the line, so nothing after
                // it is examined.
                spans.add(new Span(line.substring(i), COLOR_COMMENT));
                break;
            }

            // String literal
            if (c == '"') {
                // The span starts at the opening quote and includes the closing one; an
                // unterminated string runs to the end of the line.
                int start = i++;
                while (i < len) {
                    // A backslash skips the next character too, so an escaped quote does not close
                    // the string.
                    if (line.charAt(i) == '\\') { i += 2; continue; }
                    if (line.charAt(i) == '"') { i++; break; }
                    i++;
                }
                // An escape at the end of the line can step past its end
                i = Math.min(i, len);
                spans.add(new Span(line.substring(start, i), COLOR_STRING));
                continue;
            }

            // Number
            if (Character.isDigit(c) || (c == '-' && i + 1 < len && Character.isDigit(line.charAt(i + 1)) && (i == 0 || !Character.isLetterOrDigit(line.charAt(i - 1))))) {
                // A minus counts as a sign only before a digit and when not preceded by a letter
                // or digit. "x-1" gives an operator and then the number "1", while "(-1" gives the
                // number "-1".
                int start = i++;
                boolean isFloat = false;
                // Only the first dot is absorbed. "1.2.3" gives the number "1.2", a default ".",
                // and then the number "3"; "3." stays one span.
                while (i < len && (Character.isDigit(line.charAt(i)) || (line.charAt(i) == '.' && !isFloat))) {
                    if (line.charAt(i) == '.') isFloat = true;
                    i++;
                }
                spans.add(new Span(line.substring(start, i), COLOR_NUMBER));
                continue;
            }

            // Annotation
            if (c == '@') {
                // A lone "@" still produces a one-character annotation span.
                int start = i++;
                while (i < len && Character.isLetterOrDigit(line.charAt(i))) i++;
                spans.add(new Span(line.substring(start, i), COLOR_ANNOTATION));
                continue;
            }

            // Word / identifier
            if (Character.isLetter(c) || c == '_') {
                int start = i++;
                while (i < len && (Character.isLetterOrDigit(line.charAt(i)) || line.charAt(i) == '_')) i++;
                String word = line.substring(start, i);
                // Check if followed by ( → function call
                int j = i;
                while (j < len && line.charAt(j) == ' ') j++;
                // Only spaces are skipped before the parenthesis, so "foo (" counts as a call but
                // a tab in between does not.
                boolean isCall = j < len && line.charAt(j) == '(';

                int color;
                if (KEYWORDS.contains(word)) color = COLOR_KEYWORD;
                else if (TYPES.contains(word)) color = COLOR_TYPE;
                else if (isCall) color = COLOR_FUNCTION;
                else color = COLOR_DEFAULT;

                spans.add(new Span(word, color));
                continue;
            }

            // Parentheses, braces, brackets
            if (c == '(' || c == ')' || c == '{' || c == '}' || c == '[' || c == ']') {
                spans.add(new Span(String.valueOf(c), COLOR_PAREN));
                i++;
                continue;
            }

            // Operators
            if ("+-*/%=!<>&|".indexOf(c) >= 0) {
                // A single slash reaches here only when it does not start a comment.
                spans.add(new Span(String.valueOf(c), COLOR_OPERATOR));
                i++;
                continue;
            }

            // Default: whitespace or unknown
            spans.add(new Span(String.valueOf(c), COLOR_DEFAULT));
            i++;
        }
        return spans;
    }
}
