package belrovio.wwfmod.lang.lexer;

/**
 * One token of Werewolf source.
 */
public class Token {
    public final TokenType type;
    /**
     * The exact source text; for a string literal, its unescaped content without the quotes.
     */
    public final String value;
    /** Source line, counted from 1. */
    public final int line;

    public Token(TokenType type, String value, int line) {
        this.type = type;
        this.value = value;
        this.line = line;
    }

    @Override
    public String toString() {
        // Shown in parse errors, e.g. "IDENTIFIER 'x'".
        return type + " '" + value + "'";
    }
}
