package belrovio.wwfmod.lang.parser.ast;

/**
 * return;  or  return expr;
 *
 * value is null for a bare return.
 */
public record ReturnNode(Node value, int line) implements Node {
    /**
     * Visitors must null-check value before accept, because a bare return carries none.
     */
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitReturn(this);
    }
    @Override
    public int getLine() {
        return line;
    }
}
