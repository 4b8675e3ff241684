package belrovio.wwfmod.lang.parser.ast;

/**
 * Field access: this.field  or  obj.field  (no call).
 */
public record FieldAccessNode(Node object, String field, int line) implements Node {
    /**
     * A plain read; calls are MethodCallNode, and writes use this node as an AssignNode target.
     */
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitFieldAccess(this);
    }
    @Override public int getLine() {
        return line;
    }
}
