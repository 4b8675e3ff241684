package belrovio.wwfmod.lang.parser.ast;

/**
 * Three-part for loop: for (init; condition; update) { ... }
 * <p><p>
 *   init and update may be null.
 */
public record ForNode(Node init, Node condition, Node update, BlockNode body, int line) implements Node {
    /**
     * init and update may be null, so visitors must check them before calling accept.
     */
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitFor(this);
    }
    @Override
    public int getLine() {
        return line;
    }
}
