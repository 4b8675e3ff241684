/*
 * Turns source text into tokens in a single left-to-right pass, using one cursor and one line
 * counter. Each turn of the main loop picks the token kind from the current character. Newlines
 * and other whitespace are skipped, and a "//" comment runs to the end of its line. Digits go to
 * readNumber, ASCII letters, digits and underscores form words, and a double quote goes to
 * readString. Two-character operators are tried before single characters. Whatever else appears
 * throws, and the list is closed with one EOF token that carries the final line count.
 */
package belrovio.wwfmod.lang.lexer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns Werewolf source into tokens. The list always ends with exactly one EOF token.
 */
public class Lexer {

    /**
     * A word missing from this map becomes an IDENTIFIER. The lookup is case-sensitive, so "If" or
     * "TRUE" is an identifier. The type names int, float, string, bool, list and void are keywords
     * too.
     */
    private static final Map<String, TokenType> KEYWORDS = Map.ofEntries(
            Map.entry("int", TokenType.INT),
            Map.entry("float", TokenType.FLOAT),
            Map.entry("string", TokenType.STRING),
            Map.entry("bool", TokenType.BOOL),
            Map.entry("list", TokenType.LIST),
            Map.entry("void", TokenType.VOID),
            Map.entry("class", TokenType.CLASS),
            Map.entry("fn", TokenType.FN),
            Map.entry("return", TokenType.RETURN),
            Map.entry("if", TokenType.IF),
            Map.entry("else", TokenType.ELSE),
            Map.entry("while", TokenType.WHILE),
            Map.entry("for", TokenType.FOR),
            Map.entry("break", TokenType.BREAK),
            Map.entry("continue", TokenType.CONTINUE),
            Map.entry("new", TokenType.NEW),
            Map.entry("this", TokenType.THIS),
            Map.entry("import", TokenType.IMPORT),
            // The parser builds literals only from BOOL_LITERAL and NULL_LITERAL.
            Map.entry("true", TokenType.BOOL_LITERAL),
            Map.entry("false", TokenType.BOOL_LITERAL),
            Map.entry("null", TokenType.NULL_LITERAL));

    /** Two-character operators, tried before the single characters (longest match first). */
    private static final Map<String, TokenType> DOUBLE_OPS = Map.ofEntries(
            Map.entry("++", TokenType.PLUS_PLUS), Map.entry("--", TokenType.MINUS_MINUS),
            Map.entry("==", TokenType.EQ_EQ), Map.entry("!=", TokenType.BANG_EQ),
            Map.entry("<=", TokenType.LT_EQ), Map.entry(">=", TokenType.GT_EQ),
            Map.entry("&&", TokenType.AND_AND), Map.entry("||", TokenType.OR_OR),
            Map.entry("+=", TokenType.PLUS_EQ), Map.entry("-=", TokenType.MINUS_EQ),
            Map.entry("*=", TokenType.STAR_EQ), Map.entry("/=", TokenType.SLASH_EQ),
            Map.entry("->", TokenType.ARROW));

    /**
     * A character that is in none of these maps and starts no other token kind makes tokenize
     * throw. For example a lone '&' or '|' throws, because only the "&&" and "||" pairs are
     * operators.
     */
    private static final Map<Character, TokenType> SINGLE_OPS = Map.ofEntries(
            Map.entry('+', TokenType.PLUS), Map.entry('-', TokenType.MINUS),
            Map.entry('*', TokenType.STAR), Map.entry('/', TokenType.SLASH),
            Map.entry('%', TokenType.PERCENT), Map.entry('<', TokenType.LT),
            Map.entry('>', TokenType.GT), Map.entry('!', TokenType.BANG),
            Map.entry('=', TokenType.EQ), Map.entry(';', TokenType.SEMICOLON),
            Map.entry(':', TokenType.COLON), Map.entry(',', TokenType.COMMA),
            Map.entry('.', TokenType.DOT), Map.entry('(', TokenType.LPAREN),
            Map.entry(')', TokenType.RPAREN), Map.entry('{', TokenType.LBRACE),
            Map.entry('}', TokenType.RBRACE), Map.entry('[', TokenType.LBRACKET),
            Map.entry(']', TokenType.RBRACKET), Map.entry('@', TokenType.AT));

    /**
     * The cursor and line counter are never reset, so a Lexer is good for one tokenize call. A
     * second call finds pos at the end and returns only an EOF token.
     */
    private final String source;
    private int pos = 0;
    /**
     * Incremented only on a raw '\n', so "\r\n" counts once: the '\r' is skipped as whitespace.
     */
    private int line = 1;

    public Lexer(String source) {
        this.source = source;
    }

    /**
     * Throws a RuntimeException on a character no token starts with or an unterminated string.
     */
    public List<Token> tokenize() {
        List<Token> tokens = new ArrayList<>();
        while (pos < source.length()) {
            char c = source.charAt(pos);
            // The newline test must come before isWhitespace, which also accepts '\n'. Swapping
            // the two would stop line counting.
            if (c == '\n') {
                line++;
                pos++;
            } else if (Character.isWhitespace(c)) {
                pos++;
            } else if (source.startsWith("//", pos)) {
                while (pos < source.length() && source.charAt(pos) != '\n') pos++;
            } else if (isDigit(c)) {
                // Digits are tested before word characters, because isIdentPart accepts digits
                // too. That is why no identifier starts with a digit: "9x" lexes as
                // INTEGER_LITERAL "9" followed by IDENTIFIER "x".
                tokens.add(readNumber());
            } else if (isIdentPart(c)) {
                int start = pos;
                while (pos < source.length() && isIdentPart(source.charAt(pos))) pos++;
                String word = source.substring(start, pos);
                // The token keeps the word as written, so a keyword token's value is the keyword
                // itself, for example "true" for a BOOL_LITERAL.
                tokens.add(new Token(KEYWORDS.getOrDefault(word, TokenType.IDENTIFIER), word, line));
            } else if (c == '"') {
                tokens.add(readString());
            } else if (pos + 1 < source.length() && DOUBLE_OPS.containsKey(source.substring(pos, pos + 2))) {
                String op = source.substring(pos, pos + 2);
                tokens.add(new Token(DOUBLE_OPS.get(op), op, line));
                pos += 2;
            } else if (SINGLE_OPS.containsKey(c)) {
                tokens.add(new Token(SINGLE_OPS.get(c), String.valueOf(c), line));
                pos++;
            } else {
                // Letters outside ASCII, such as 'é', also end up here, since isIdentPart accepts
                // only a-z, A-Z, 0-9 and '_'.
                throw new RuntimeException("Unexpected character '" + c + "' at line " + line);
            }
        }
        // The EOF line is one more than the number of '\n' characters seen, including those inside
        // strings.
        tokens.add(new Token(TokenType.EOF, "", line));
        return tokens;
    }

    /** Digits, or digits '.' digits. A '-' before a number is always a separate token. */
    private Token readNumber() {
        int start = pos;
        while (pos < source.length() && isDigit(source.charAt(pos))) pos++;
        // A '.' makes a float only when a digit follows it. "3.14" is one FLOAT_LITERAL, while
        // "3." gives INTEGER_LITERAL "3" and then DOT, and "1.2.3" gives FLOAT "1.2", DOT, INTEGER
        // "3". There is no exponent form, and the digits are passed on as text whatever their
        // length.
        if (pos + 1 < source.length() && source.charAt(pos) == '.' && isDigit(source.charAt(pos + 1))) {
            pos++;
            while (pos < source.length() && isDigit(source.charAt(pos))) pos++;
            return new Token(TokenType.FLOAT_LITERAL, source.substring(start, pos), line);
        }
        return new Token(TokenType.INTEGER_LITERAL, source.substring(start, pos), line);
    }

    private Token readString() {
        // The token carries the line of its opening quote.
        int startLine = line;
        StringBuilder sb = new StringBuilder();
        pos++; // opening quote
        // An escaped quote is taken by the escape branch below, so the loop stops only at an
        // unescaped '"'. For example "a\"b" yields a"b.
        while (pos < source.length() && source.charAt(pos) != '"') {
            char c = source.charAt(pos++);
            if (c == '\n') line++;
            // When a backslash is the last character of the source, it is appended as is. The loop
            // then ends and the unterminated-string error is thrown.
            if (c == '\\' && pos < source.length()) {
                char e = source.charAt(pos++);
                // Unknown escapes keep the escaped character: "\q" gives "q".
                c = switch (e) {
                    case 'n' -> '\n';
                    case 't' -> '\t';
                    case 'r' -> '\r';
                    default -> e;
                };
                // An escaped raw newline is kept as '\n' by the default case. It is counted here
                // because the check above saw only the backslash.
                if (e == '\n') line++;
            }
            sb.append(c);
        }
        // Reaching the end without a closing quote is reported at the opening quote's line, not at
        // the line where the source ended.
        if (pos >= source.length()) {
            throw new RuntimeException("Unterminated string starting at line " + startLine);
        }
        pos++; // closing quote
        return new Token(TokenType.STRING_LITERAL, sb.toString(), startLine);
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static boolean isIdentPart(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || isDigit(c) || c == '_';
    }
}
