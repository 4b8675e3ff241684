/*
 * Turns a token list into an AST by recursive descent. parse() loops over the top level, sending
 * import and class tokens to their own parsers and everything else through parseStatement, which
 * chooses a form from the current token and the one after it. Expressions descend from parseOr
 * through one method per precedence level down to parsePostfix and parsePrimary. All methods share
 * the single cursor pos, which only advance moves (match and expect call it), and the first syntax
 * error throws ParseException with no recovery.
 */
package belrovio.wwfmod.lang.parser;

import belrovio.wwfmod.lang.lexer.Token;
import belrovio.wwfmod.lang.lexer.TokenType;
import belrovio.wwfmod.lang.parser.ast.AssignNode;
import belrovio.wwfmod.lang.parser.ast.BinaryOpNode;
import belrovio.wwfmod.lang.parser.ast.BlockNode;
import belrovio.wwfmod.lang.parser.ast.BreakNode;
import belrovio.wwfmod.lang.parser.ast.ClassDeclNode;
import belrovio.wwfmod.lang.parser.ast.CompoundAssignNode;
import belrovio.wwfmod.lang.parser.ast.ContinueNode;
import belrovio.wwfmod.lang.parser.ast.ExprStmtNode;
import belrovio.wwfmod.lang.parser.ast.FieldAccessNode;
import belrovio.wwfmod.lang.parser.ast.FieldDeclNode;
import belrovio.wwfmod.lang.parser.ast.ForNode;
import belrovio.wwfmod.lang.parser.ast.IdentifierNode;
import belrovio.wwfmod.lang.parser.ast.IfNode;
import belrovio.wwfmod.lang.parser.ast.ImportNode;
import belrovio.wwfmod.lang.parser.ast.IndexAccessNode;
import belrovio.wwfmod.lang.parser.ast.LambdaNode;
import belrovio.wwfmod.lang.parser.ast.ListLiteralNode;
import belrovio.wwfmod.lang.parser.ast.LiteralNode;
import belrovio.wwfmod.lang.parser.ast.MethodCallNode;
import belrovio.wwfmod.lang.parser.ast.MethodDeclNode;
import belrovio.wwfmod.lang.parser.ast.NewInstanceNode;
import belrovio.wwfmod.lang.parser.ast.Node;
import belrovio.wwfmod.lang.parser.ast.ParamNode;
import belrovio.wwfmod.lang.parser.ast.PostfixOpNode;
import belrovio.wwfmod.lang.parser.ast.ProgramNode;
import belrovio.wwfmod.lang.parser.ast.ReturnNode;
import belrovio.wwfmod.lang.parser.ast.ThisNode;
import belrovio.wwfmod.lang.parser.ast.UnaryOpNode;
import belrovio.wwfmod.lang.parser.ast.VarDeclNode;
import belrovio.wwfmod.lang.parser.ast.WhileNode;

import java.util.ArrayList;
import java.util.List;

public class Parser {

    /**
     * Unchecked, so it leaves parse() without any declared throws; every parse error surfaces as
     * this type, built by expect, parseTypeName, parsePostfix or parsePrimary.
     */
    public static class ParseException extends RuntimeException {
        public ParseException(String message) {
            super(message);
        }
    }

    /**
     * Must be non-empty and end with an EOF token: peek reads tokens.get(pos) with no bounds
     * check, and advance stops moving once it reaches EOF, so EOF is what keeps pos in range.
     */
    private final List<Token> tokens;
    /**
     * Never reset, so a Parser is single-use: a second parse() call starts at EOF and returns a
     * program with three empty lists.
     */
    private int pos = 0;

    public Parser(List<Token> tokens) {
        this.tokens = tokens;
    }

    /**
     * Imports, classes and statements may appear in any order, but each kind is collected into its
     * own list, so their relative order across kinds is not kept. A top-level fn goes through
     * parseStatement and ends up among the statements, not in a class.
     */
    public ProgramNode parse() {
        List<ImportNode> imports = new ArrayList<>();
        List<ClassDeclNode> classes = new ArrayList<>();
        List<Node> statements = new ArrayList<>();

        while (!isAtEnd()) {
            if (check(TokenType.IMPORT)) {
                imports.add(parseImport());
            } else if (check(TokenType.CLASS)) {
                classes.add(parseClassDecl());
            } else {
                statements.add(parseStatement());
            }
        }
        return new ProgramNode(imports, classes, statements, 1);
    }

    // ==================== Import ====================
    private ImportNode parseImport() {
        int line = peek().line;
        expect(TokenType.IMPORT);
        // import a.b.c;  --> "a.b.c"
        StringBuilder name = new StringBuilder(expect(TokenType.IDENTIFIER).value);
        while (check(TokenType.DOT)) {
            advance(); // consume '.'
            name.append('.').append(expect(TokenType.IDENTIFIER).value);
        }
        expect(TokenType.SEMICOLON);
        return new ImportNode(name.toString(), line);
    }

    // ==================== Class Declaration ====================
    private ClassDeclNode parseClassDecl() {
        int line = peek().line;
        expect(TokenType.CLASS);
        String name = expect(TokenType.IDENTIFIER).value;
        expect(TokenType.LBRACE);

        List<FieldDeclNode> fields = new ArrayList<>();
        List<MethodDeclNode> methods = new ArrayList<>();

        // The isAtEnd guard stops the loop on a missing closing brace, so expect(RBRACE) then
        // throws instead of looping forever on EOF.
        while (!check(TokenType.RBRACE) && !isAtEnd()) {
            // Annotations before method / field
            List<String> annotations = parseAnnotations();

            if (check(TokenType.FN)) {
                methods.add(parseMethodDecl(annotations));
            } else {
                // Field declaration: Type name [= expr] ;
                fields.add(parseFieldDecl());
            }
        }
        expect(TokenType.RBRACE);
        return new ClassDeclNode(name, fields, methods, line);
    }

    private List<String> parseAnnotations() {
        List<String> annotations = new ArrayList<>();
        while (check(TokenType.AT)) {
            advance();
            String annotName = expect(TokenType.IDENTIFIER).value;
            // Optional (args)
            if (check(TokenType.LPAREN)) {
                advance();
                // annotation content - the text of every token is appended
                StringBuilder arg = new StringBuilder();
                while (!check(TokenType.RPAREN) && !isAtEnd()) {
                    Token t = advance();
                    // unwrap string literals
                    String val = t.value;
                    if (val.startsWith("\"") && val.endsWith("\"")) {
                        val = val.substring(1, val.length() - 1);
                    }
                    // Token texts are joined with no separator, so @X(a, b) yields "X:a" + comma
                    // text + "b" with no spaces.
                    arg.append(val);
                }
                expect(TokenType.RPAREN);
                if (!arg.toString().isBlank()) {
                    annotName = annotName + ":" + arg.toString();
                }
            }
            annotations.add(annotName);
        }
        return annotations;
    }

    private MethodDeclNode parseMethodDecl(List<String> annotations) {
        int line = peek().line;
        expect(TokenType.FN);
        String name = expect(TokenType.IDENTIFIER).value;
        expect(TokenType.LPAREN);
        List<ParamNode> params = parseParams();
        expect(TokenType.RPAREN);
        // With no "->" clause the return type is the string "void"; "fn add(int a, int b) -> int {
        // ... }" gets "int".
        String returnType = "void";
        if (check(TokenType.ARROW)) {
            advance();
            returnType = parseTypeName();
        }
        BlockNode body = parseBlock();
        return new MethodDeclNode(annotations, returnType, name, params, body, line);
    }

    private List<ParamNode> parseParams() {
        List<ParamNode> params = new ArrayList<>();
        // An immediate ')' means no parameters; otherwise the loop requires a "Type name" pair
        // before and after each comma, so a trailing comma fails in parseTypeName.
        if (check(TokenType.RPAREN)) return params;
        do {
            int line = peek().line;
            String type = parseTypeName();
            String name = expect(TokenType.IDENTIFIER).value;
            params.add(new ParamNode(type, name, line));
        } while (match(TokenType.COMMA));
        return params;
    }

    private FieldDeclNode parseFieldDecl() {
        int line = peek().line;
        String type = parseTypeName();
        String name = expect(TokenType.IDENTIFIER).value;
        Node init = null;
        if (match(TokenType.EQ)) {
            init = parseExpression();
        }
        expect(TokenType.SEMICOLON);
        return new FieldDeclNode(type, name, init, line);
    }

    // ==================== Statements ====================

    private BlockNode parseBlock() {
        // The line is read before expect consumes '{', so the block records the line of its
        // opening brace.
        int line = peek().line;
        expect(TokenType.LBRACE);
        List<Node> stmts = new ArrayList<>();
        while (!check(TokenType.RBRACE) && !isAtEnd()) {
            stmts.add(parseStatement());
        }
        expect(TokenType.RBRACE);
        return new BlockNode(stmts, line);
    }

    private Node parseStatement() {
        int line = peek().line;

        // Annotated method inside a block
        if (check(TokenType.AT)) {
            List<String> annotations = parseAnnotations();
            if (check(TokenType.FN)) {
                return parseMethodDecl(annotations);
            }
            // If not a method, annotation is lost (minor limitation)
        }

        // fn inside a block
        if (check(TokenType.FN)) {
            // A fn reached here, in a block or at top level, becomes a MethodDeclNode used as a
            // statement, with no annotations.
            return parseMethodDecl(new ArrayList<>());
        }

        // Block statement
        if (check(TokenType.LBRACE)) return parseBlock();

        // if (cond) { } else { }
        if (check(TokenType.IF)) return parseIf();

        // while (cond) { }
        if (check(TokenType.WHILE)) return parseWhile();

        // for (Type var = init; cond; update) { }
        if (check(TokenType.FOR)) return parseFor();

        // return expr ;
        if (check(TokenType.RETURN)) return parseReturn();

        // break ;
        if (check(TokenType.BREAK)) {
            advance();
            expect(TokenType.SEMICOLON);
            return new BreakNode(line);
        }

        // continue ;
        if (check(TokenType.CONTINUE)) {
            advance();
            expect(TokenType.SEMICOLON);
            return new ContinueNode(line);
        }

        // Local variable declaration:  Type name [= expr] ;
        // Could be: int x; / string s =...; / list<int> ...
        if (isTypeKeyword(peek().type) &&
                (checkNext(TokenType.IDENTIFIER) || checkNext(TokenType.LT))) {
            return parseVarDecl();
        }
        // Identifier followed by Identifier (or '<') -> Variable Declaration of Class Type
        // e.g. "Wrestler w = ...;"
        if (check(TokenType.IDENTIFIER) && (checkNext(TokenType.IDENTIFIER) || checkNext(TokenType.LT))) {
             return parseVarDecl();
        }

        // Otherwise it is an expression statement or assignment
        return parseExpressionStatement();
    }

    private IfNode parseIf() {
        int line = peek().line;
        expect(TokenType.IF);
        expect(TokenType.LPAREN);
        Node condition = parseExpression();
        expect(TokenType.RPAREN);
        // The then branch must be a braced block; parseBlock throws on a single bare statement.
        BlockNode thenBlock = parseBlock();
        Node elseBlock = null;
        if (match(TokenType.ELSE)) {
            // "else if" recurses into parseIf, so a chain of else-ifs nests as IfNodes in each
            // else slot.
            if (check(TokenType.IF)) {
                elseBlock = parseIf();
            } else {
                elseBlock = parseBlock();
            }
        }
        return new IfNode(condition, thenBlock, elseBlock, line);
    }

    private WhileNode parseWhile() {
        int line = peek().line;
        expect(TokenType.WHILE);
        expect(TokenType.LPAREN);
        Node condition = parseExpression();
        expect(TokenType.RPAREN);
        BlockNode body = parseBlock();
        return new WhileNode(condition, body, line);
    }

    private ForNode parseFor() {
        int line = peek().line;
        expect(TokenType.FOR);
        expect(TokenType.LPAREN);

        // init: could be a var decl or expression statement
        Node init;
        // This lookahead only checks for an identifier after the first token; both declaration
        // branches and parseExpressionStatement consume the first ';', so the condition parse
        // starts right after it.
        if (isTypeKeyword(peek().type) && checkNext(TokenType.IDENTIFIER)) {
            init = parseVarDecl(); // consumes the semicolon
        } else if (check(TokenType.IDENTIFIER) && checkNext(TokenType.IDENTIFIER)) {
             init = parseVarDecl();
        } else {
            init = parseExpressionStatement(); // consumes the semicolon
        }

        // Condition and update are both required, since parseExpression throws on ';' or ')'. The
        // update is a single expression with no assignment handling, so "i++" fits here.
        Node condition = parseExpression();
        expect(TokenType.SEMICOLON);

        Node update = parseExpression();
        expect(TokenType.RPAREN);

        BlockNode body = parseBlock();
        return new ForNode(init, condition, update, body, line);
    }

    private ReturnNode parseReturn() {
        int line = peek().line;
        expect(TokenType.RETURN);
        Node value = null;
        // A bare "return;" leaves value null.
        if (!check(TokenType.SEMICOLON)) {
            value = parseExpression();
        }
        expect(TokenType.SEMICOLON);
        return new ReturnNode(value, line);
    }

    private VarDeclNode parseVarDecl() {
        int line = peek().line;
        String type = parseTypeName();
        String name = expect(TokenType.IDENTIFIER).value;
        Node init = null;
        if (match(TokenType.EQ)) {
            init = parseExpression();
        }
        expect(TokenType.SEMICOLON);
        return new VarDeclNode(type, name, init, line);
    }

    /**
     * The target is parsed as a full expression first; because '=' and the compound operators are
     * not expression operators, parseExpression stops just before them. "x += 2;" becomes
     * CompoundAssignNode(x, "+", 2), and the assignment target is not checked to be a variable,
     * field or index.
     */
    private Node parseExpressionStatement() {
        int line = peek().line;
        Node expr = parseExpression();

        // Check for assignment
        if (match(TokenType.EQ)) {
            Node value = parseExpression();
            expect(TokenType.SEMICOLON);
            return new AssignNode(expr, value, line);
        }

        // Compound assignment?
        String compOp = null;
        if (match(TokenType.PLUS_EQ)) { compOp = "+"; }
        else if (match(TokenType.MINUS_EQ)) { compOp = "-"; }
        else if (match(TokenType.STAR_EQ)) { compOp = "*"; }
        else if (match(TokenType.SLASH_EQ)) { compOp = "/"; }

        if (compOp != null) {
            Node value = parseExpression();
            expect(TokenType.SEMICOLON);
            return new CompoundAssignNode(expr, compOp, value, line);
        }

        expect(TokenType.SEMICOLON);
        return new ExprStmtNode(expr, line);
    }

    // ==================== Expressions (Precedence Climbing) ====================

    private Node parseExpression() {
        // Each level below calls the next tighter one and loops, so operators at one level
        // associate to the left: "1 - 2 - 3" builds ((1 - 2) - 3). "a || b && c" groups as a || (b
        // && c), because parseAnd runs inside parseOr.
        return parseOr();
    }

    private Node parseOr() {
        Node left = parseAnd();
        while (check(TokenType.OR_OR)) {
            // The line is taken from the operator token itself, before advance consumes it.
            int line = peek().line;
            advance();
            Node right = parseAnd();
            left = new BinaryOpNode(left, "||", right, line);
        }
        return left;
    }

    private Node parseAnd() {
        Node left = parseEquality();
        while (check(TokenType.AND_AND)) {
            int line = peek().line;
            advance();
            Node right = parseEquality();
            left = new BinaryOpNode(left, "&&", right, line);
        }
        return left;
    }

    private Node parseEquality() {
        Node left = parseComparison();
        while (check(TokenType.EQ_EQ) || check(TokenType.BANG_EQ)) {
            int line = peek().line;
            // The operator string is the token's own text, so the lexer must give '==' and '!='
            // tokens their literal text; || and && above use fixed strings instead.
            String op = advance().value;
            Node right = parseComparison();
            left = new BinaryOpNode(left, op, right, line);
        }
        return left;
    }

    private Node parseComparison() {
        Node left = parseAddSub();
        while (check(TokenType.LT) || check(TokenType.GT) || check(TokenType.LT_EQ) || check(TokenType.GT_EQ)) {
            int line = peek().line;
            String op = advance().value;
            Node right = parseAddSub();
            left = new BinaryOpNode(left, op, right, line);
        }
        return left;
    }

    private Node parseAddSub() {
        Node left = parseMulDiv();
        while (check(TokenType.PLUS) || check(TokenType.MINUS)) {
            int line = peek().line;
            String op = advance().value;
            Node right = parseMulDiv();
            left = new BinaryOpNode(left, op, right, line);
        }
        return left;
    }

    private Node parseMulDiv() {
        Node left = parseUnary();
        // Multiplication binds tighter than parseAddSub's operators: "a + b * c" parses b * c here
        // first, giving a + (b * c).
        while (check(TokenType.STAR) || check(TokenType.SLASH) || check(TokenType.PERCENT)) {
            int line = peek().line;
            String op = advance().value;
            Node right = parseUnary();
            left = new BinaryOpNode(left, op, right, line);
        }
        return left;
    }

    private Node parseUnary() {
        if (check(TokenType.BANG) || check(TokenType.MINUS)) {
            int line = peek().line;
            String op = advance().value;
            // Recursion allows stacked prefixes: "!-x" becomes UnaryOpNode("!", UnaryOpNode("-",
            // x)). Because the operand comes from parsePostfix, "-x++" applies the minus to (x++).
            Node operand = parseUnary();
            return new UnaryOpNode(op, operand, line);
        }
        return parsePostfix();
    }

    private Node parsePostfix() {
        Node expr = parsePrimary();
        // chain: .field  .method()  [index]  ++  --
        while (true) {
            // The line is read at the start of each pass, so every link in a chain such as a.b().c
            // records the line of its own '.', '[' or postfix operator token.
            int line = peek().line;
            if (check(TokenType.DOT)) {
                advance(); // consume '.'
                // method call or field access.
                // Allow 'new' and type keywords as member names (e.g. x.new(), x.list)
                Token nameTok = advance();
                if (nameTok.type == TokenType.IDENTIFIER || nameTok.type == TokenType.NEW
                        || isTypeKeyword(nameTok.type)) {
                    String field = nameTok.value;
                    if (check(TokenType.LPAREN)) {
                        advance();
                        List<Node> args = parseArgs();
                        expect(TokenType.RPAREN);
                        expr = new MethodCallNode(expr, field, args, line);
                    } else {
                        expr = new FieldAccessNode(expr, field, line);
                    }
                } else {
                    throw new ParseException("Expected method or field name after '.', got: " + nameTok);
                }
            } else if (check(TokenType.LBRACKET)) {
                advance();
                Node index = parseExpression();
                expect(TokenType.RBRACKET);
                expr = new IndexAccessNode(expr, index, line);
            } else if (check(TokenType.PLUS_PLUS)) {
                advance();
                expr = new PostfixOpNode(expr, "++", line);
            } else if (check(TokenType.MINUS_MINUS)) {
                advance();
                expr = new PostfixOpNode(expr, "--", line);
            } else {
                break;
            }
        }
        return expr;
    }

    private Node parsePrimary() {
        // t is captured before any match moves the cursor, so the literal branches below can read
        // the consumed token's text.
        int line = peek().line;
        Token t = peek();

        if (match(TokenType.INTEGER_LITERAL)) {
            // A value outside the long range makes Long.parseLong throw NumberFormatException,
            // which is not a ParseException.
            return new LiteralNode(Long.parseLong(t.value), line);
        }
        if (match(TokenType.FLOAT_LITERAL)) {
            return new LiteralNode(Double.parseDouble(t.value), line);
        }
        if (match(TokenType.STRING_LITERAL)) {
            // The string token's text is stored as it comes from the lexer, with no quote
            // stripping here, unlike in parseAnnotations.
            return new LiteralNode(t.value, line);
        }
        if (match(TokenType.BOOL_LITERAL)) {
            return new LiteralNode(Boolean.parseBoolean(t.value), line);
        }
        if (match(TokenType.NULL_LITERAL)) {
            return new LiteralNode(null, line);
        }
        if (match(TokenType.THIS)) {
            return new ThisNode(line);
        }
        if (match(TokenType.NEW)) {
            // new ClassName(args)
            String className = expect(TokenType.IDENTIFIER).value;
            expect(TokenType.LPAREN);
            List<Node> args = parseArgs();
            expect(TokenType.RPAREN);
            return new NewInstanceNode(className, args, line);
        }

        // List literal: [ ... ]
        if (check(TokenType.LBRACKET)) {
            advance();
            List<Node> elems = new ArrayList<>();
            // An empty "[]" gives an empty list node; a trailing comma such as "[1,]" fails,
            // because parseExpression meets ']'.
            if (!check(TokenType.RBRACKET)) {
                do { elems.add(parseExpression()); } while (match(TokenType.COMMA));
            }
            expect(TokenType.RBRACKET);
            return new ListLiteralNode(elems, line);
        }

        if (check(TokenType.LPAREN)) {
            advance(); // consume '('
            Node expr = parseExpression();
            expect(TokenType.RPAREN);
            // Parentheses leave no node of their own: the inner expression is returned directly,
            // which is how they override precedence.
            return expr;
        }

        if (check(TokenType.FN)) {
            advance(); // consume 'fn'
            expect(TokenType.LPAREN);
            List<ParamNode> lambdaParams = new ArrayList<>();
            if (!check(TokenType.RPAREN)) {
                do {
                    String pType = parseTypeName();
                    String pName = expect(TokenType.IDENTIFIER).value;
                    // Every lambda parameter is given the line of the 'fn' token, not its own
                    // line.
                    lambdaParams.add(new ParamNode(pType, pName, line));
                } while (match(TokenType.COMMA));
            }
            expect(TokenType.RPAREN);
            BlockNode lambdaBody = parseBlock();
            return new LambdaNode(lambdaParams, lambdaBody, line);
        }

        // Identifier (could become method call or field access)
        if (check(TokenType.IDENTIFIER)) {
            String name = advance().value;
            if (check(TokenType.LPAREN)) {
                // This is a bare method call without target (e.g. call another local method)
                // Treat as MethodCallNode with null target
                advance(); // consume '('
                List<Node> args = parseArgs();
                expect(TokenType.RPAREN);
                // A null target marks a call with no receiver; "foo(1)" gives MethodCallNode(null,
                // "foo", [1]).
                return new MethodCallNode(null, name, args, line);
            }
            // Could be a type prefix for static access — just return identifier
            return new IdentifierNode(name, line);
        }

        throw new ParseException("Unexpected token: " + t + " at line " + t.line);
    }

    private List<Node> parseArgs() {
        List<Node> args = new ArrayList<>();
        if (check(TokenType.RPAREN)) return args;
        do {
            args.add(parseExpression());
        } while (match(TokenType.COMMA));
        return args;
    }

    // ==================== Type parsing ====================

    /**
     * Parse a type name, possibly with generics: int / string / list<int> / Wrestler
     */
    private String parseTypeName() {
        // Accepts the type keywords or any identifier, so class names pass as types without any
        // check that the class exists.
        Token t = peek();
        if (!isTypeKeyword(t.type) && t.type != TokenType.IDENTIFIER) {
            throw new ParseException("Expected type name, got: " + t);
        }
        advance();
        String name = t.value;

        // Generic type parameter: < Type >  — appended to the name as text
        if (check(TokenType.LT)) {
            advance();
            int depth = 1;
            StringBuilder generic = new StringBuilder("<");
            // Nested brackets are tracked by depth and the closing '>' is not appended inside the
            // loop. For "list<list<int>>" the text grows "<list", "<list<", "<list<int",
            // "<list<int>", and after the final '>' a closing '>' is added, giving
            // "list<list<int>>". Token texts are joined with no spaces.
            while (!isAtEnd() && depth > 0) {
                Token gt = advance();
                if (gt.type == TokenType.LT) depth++;
                else if (gt.type == TokenType.GT) depth--;
                if (depth > 0) generic.append(gt.value);
            }
            generic.append(">");
            name = name + generic.toString();
        }
        return name;
    }

    private boolean isTypeKeyword(TokenType t) {
        return t == TokenType.INT || t == TokenType.FLOAT || t == TokenType.STRING ||
               t == TokenType.BOOL || t == TokenType.LIST || t == TokenType.VOID;
    }

    // ==================== Helpers ====================

    private Token peek() { return tokens.get(pos); }

    private Token advance() {
        Token t = tokens.get(pos);
        // Does not step past EOF, so repeated calls at the end keep returning the EOF token; loops
        // rely on isAtEnd checks to stop.
        if (!isAtEnd()) pos++;
        return t;
    }

    private boolean check(TokenType type) {
        return peek().type == type;
    }

    private boolean checkNext(TokenType type) {
        // Bounds-checked, unlike peek, so lookahead at the last token returns false instead of
        // throwing.
        if (pos + 1 >= tokens.size()) return false;
        return tokens.get(pos + 1).type == type;
    }

    private boolean match(TokenType type) {
        if (check(type)) { advance(); return true; }
        return false;
    }

    /**
     * Returns the consumed token so callers can read its value, e.g. an identifier's name.
     */
    private Token expect(TokenType type) {
        if (!check(type)) {
            throw new ParseException("Expected " + type + " but got " + peek() + " at line " + peek().line);
        }
        return advance();
    }

    private boolean isAtEnd() {
        return peek().type == TokenType.EOF;
    }
}
