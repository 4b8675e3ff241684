/*
 * Holds two operand subtrees and the operator as plain text, and routes a visitor to its
 * visitBinaryOp method.
 */
package belrovio.wwfmod.lang.parser.ast;

/**
 * Binary infix expression.
 */
public record BinaryOpNode(Node left, String operator, Node right, int line) implements Node {
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitBinaryOp(this);
    }
    @Override
    public int getLine() {
        return line;
    }
}
