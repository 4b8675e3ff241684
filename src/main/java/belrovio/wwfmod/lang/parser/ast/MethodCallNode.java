package belrovio.wwfmod.lang.parser.ast;

import java.util.List;

/**
 * Method call: obj.method(args)  or  this.method(args)  or  method(args) (implicit receiver).
 * <p><p>
 *   object is null for an implicit-receiver call (unqualified method name).
 */
public record MethodCallNode(Node object, String method, List<Node> args, int line) implements Node {
    /**
     * Visitors must null-check object before accept, since method(args) has no receiver node;
     * this.method(args) uses ThisNode.
     */
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitMethodCall(this);
    }
    @Override
    public int getLine() {
        return line;
    }
}
