package belrovio.wwfmod.lang.parser.ast;

/**
 * A field declaration inside a class body.
 */
public record FieldDeclNode(String type, String name, Node initializer, int line) implements Node {
    /**
     * type is a plain String name, not a resolved type.
     */
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitFieldDecl(this);
    }
    @Override
    public int getLine() {
        return line;
    }
}
