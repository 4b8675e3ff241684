package belrovio.wwfmod.lang.parser.ast;

import java.util.List;

/**
 * List literal, e.g. [1, 2, 3] or [], as an expression.
 */
public record ListLiteralNode(List<Node> elements, int line) implements Node {
    /**
     * Elements are arbitrary expression nodes, so [a, f(b)] holds an IdentifierNode and a
     * MethodCallNode.
     */
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitListLiteral(this);
    }

    @Override
    public int getLine() {
        return line;
    }
}
