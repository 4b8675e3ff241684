/*
 * Pairs a condition expression with a BlockNode body; accept dispatches to the visitor's
 * visitWhile method.
 */
package belrovio.wwfmod.lang.parser.ast;

/**
 * while (condition) { ... }
 */
public record WhileNode(Node condition, BlockNode body, int line) implements Node {
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitWhile(this);
    }
    @Override
    public int getLine() {
        return line;
    }
}
