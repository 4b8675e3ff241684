/*
 * Checks the lexer's token stream. A private helper reduces tokenize output to a list of token
 * types. Each test compares that list, or reads the value and line fields of single tokens, to pin
 * down EOF handling, longest-match operators, number and string literals, keywords and line
 * counting.
 */
package belrovio.wwfmod.lang;

import belrovio.wwfmod.lang.lexer.Lexer;
import belrovio.wwfmod.lang.lexer.Token;
import belrovio.wwfmod.lang.lexer.TokenType;
import org.junit.jupiter.api.Test;

import java.util.List;

import static belrovio.wwfmod.lang.lexer.TokenType.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

class LexerTest {

    /**
     * Builds a fresh Lexer on every call, so no lexer state carries over from one input to the
     * next.
     */
    private static List<TokenType> types(String src) {
        return new Lexer(src).tokenize().stream().map(t -> t.type).toList();
    }

    @Test
    void endsWithExactlyOneEof() {
        assertEquals(List.of(EOF), types(""));
        // A trailing line comment yields no token, which leaves only the identifier before EOF.
        assertEquals(List.of(IDENTIFIER, EOF), types("x // comment"));
    }

    @Test
    void operatorsTakeTheLongestMatch() {
        assertEquals(List.of(IDENTIFIER, PLUS_EQ, IDENTIFIER, PLUS_PLUS, ARROW, LT_EQ, EQ_EQ, BANG_EQ,
                        AND_AND, OR_OR, MINUS_MINUS, GT_EQ, EQ, SLASH_EQ, SLASH, EOF),
                types("a+=b++ -> <= == != && || -- >= = /= /"));
        // Generics close with two single '>' tokens.
        assertEquals(List.of(LIST, LT, LIST, LT, INT, GT, GT, EOF), types("list<list<int>>"));
    }

    @Test
    void numbersNeverTakeALeadingMinus() {
        // In "3.x" the dot is followed by a letter and does not join the number, so it lexes as
        // INTEGER_LITERAL, DOT, IDENTIFIER.
        List<Token> t = new Lexer("x-1 -2.5 3.x").tokenize();
        assertEquals(List.of(IDENTIFIER, MINUS, INTEGER_LITERAL, MINUS, FLOAT_LITERAL, INTEGER_LITERAL, DOT,
                IDENTIFIER, EOF), t.stream().map(k -> k.type).toList());
        assertEquals("1", t.get(2).value);
        assertEquals("2.5", t.get(4).value);
    }

    @Test
    void literalsKeywordsAndLines() {
        assertEquals(List.of(BOOL_LITERAL, BOOL_LITERAL, NULL_LITERAL, FN, AT, IDENTIFIER, EOF),
                types("true false null fn @listener"));
        List<Token> t = new Lexer("a\n// c\n\"x\\\"\ny\\n\" b").tokenize();
        assertEquals("x\"\ny\n", t.get(1).value);
        // The four tokens are a, the string, b and EOF. The string is tagged with the line where
        // it starts (3), and the comment line produces no token.
        assertEquals(List.of(1, 3, 4, 4), t.stream().map(k -> k.line).toList());
    }
}
