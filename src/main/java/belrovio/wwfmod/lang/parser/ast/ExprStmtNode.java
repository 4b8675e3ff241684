package belrovio.wwfmod.lang.parser.ast;

/**
 * An expression used as a statement (e.g. a method call).
 */
public record ExprStmtNode(Node expr, int line) implements Node {
    /**
     * Lets an expression stand in a statement list; the visitor decides what happens to its value.
     */
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitExprStmt(this);
    }
    @Override
    public int getLine() {
        return line;
    }
}
