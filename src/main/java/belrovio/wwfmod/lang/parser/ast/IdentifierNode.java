package belrovio.wwfmod.lang.parser.ast;

/**
 * A reference to a variable, parameter, or implicit field (name without this.).
 */
public record IdentifierNode(String name, int line) implements Node {
    /**
     * A bare name may be a local, parameter or implicit field; visitors resolve which.
     */
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitIdentifier(this);
    }
    @Override
    public int getLine() {
        return line;
    }
}
