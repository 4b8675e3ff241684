/*
 * Pairs the indexed object with a separate index expression; accept dispatches to the visitor's
 * visitIndexAccess method.
 */
package belrovio.wwfmod.lang.parser.ast;

/**
 * Index operation: object[index]
 */
public record IndexAccessNode(Node object, Node index, int line) implements Node {
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitIndexAccess(this);
    }
    @Override public int getLine() {
        return line;
    }
}
