package belrovio.wwfmod.lang.parser.ast;

/**
 * Variable or field assignment.
 * <p><p>
 *   target is a variable name, this.field, obj.field, or arr[i]
 */
public record AssignNode(Node target, Node value, int line) implements Node {
    /**
     * Double dispatch: the record's own type selects visitAssign, whatever kind of node target is.
     */
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitAssign(this);
    }

    @Override
    public int getLine() {
        return line;
    }
}
