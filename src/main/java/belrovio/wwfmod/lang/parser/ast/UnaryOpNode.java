/*
 * Lists the operator before the operand, the reverse of PostfixOpNode; accept dispatches to
 * visitUnaryOp.
 */
package belrovio.wwfmod.lang.parser.ast;

/**
 * Unary prefix expression.
 */
public record UnaryOpNode(String operator, Node operand, int line) implements Node {
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitUnaryOp(this);
    }
    @Override
    public int getLine() {
        return line;
    }
}
