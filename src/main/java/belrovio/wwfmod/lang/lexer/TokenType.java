package belrovio.wwfmod.lang.lexer;

/**
 * All token types for the Java-like script language.
 */
public enum TokenType {
    // ---- Literals ----
    INTEGER_LITERAL,    // 123
    /**
     * Operator and punctuation comments show the source text; keyword comments show the spelling.
     */
    FLOAT_LITERAL,       // 3.14
    STRING_LITERAL,      // "hello"
    BOOL_LITERAL,        // true / false
    NULL_LITERAL,        // null
    IDENTIFIER,          // variable / method / class name

    // ---- Keywords ----
    INT,        // int
    FLOAT,      // float
    STRING,     // string
    BOOL,       // bool
    LIST,       // list
    VOID,       // void
    CLASS,      // class
    FN,         // fn  (method declaration)
    RETURN,     // return
    IF,         // if
    ELSE,       // else
    WHILE,      // while
    FOR,        // for
    BREAK,      // break
    CONTINUE,   // continue
    NEW,        // new
    THIS,       // this
    IMPORT,     // import
    /**
     * parsePrimary builds literals only from BOOL_LITERAL and NULL_LITERAL, so TRUE, FALSE and
     * NULL_KW reaching it cause an unexpected-token error.
     */
    TRUE,       // true
    FALSE,      // false
    NULL_KW,    // null  (keyword form)

    // ---- Annotations ----
    AT,         // @

    // ---- Operators ----
    PLUS,       // +
    MINUS,      // -
    STAR,       // *
    SLASH,      // /
    PERCENT,    // %
    PLUS_PLUS,  // ++
    MINUS_MINUS,// --
    EQ_EQ,      // ==
    BANG_EQ,    // !=
    /**
     * LT and GT also delimit generic type arguments in parseTypeName.
     */
    LT,         // <
    GT,         // >
    LT_EQ,      // <=
    GT_EQ,      // >=
    AND_AND,    // &&
    OR_OR,      // ||
    BANG,       // !
    PLUS_EQ,    // +=
    MINUS_EQ,   // -=
    STAR_EQ,    // *=
    SLASH_EQ,   // /=
    EQ,         // =

    // ---- Punctuation ----
    SEMICOLON,  // ;
    COLON,      // :
    COMMA,      // ,
    DOT,        // .
    ARROW,      // ->
    LPAREN,     // (
    RPAREN,     // )
    LBRACE,     // {
    RBRACE,     // }
    LBRACKET,   // [
    RBRACKET,   // ]

    // ---- Special ----
    EOF,        // end-of-file
    ERROR       // lexer error token
}
