package belrovio.wwfmod.lang.parser.ast;

/**
 * Local variable declaration with its type, name and initializer.
 */
public record VarDeclNode(String type, String name, Node initializer, int line) implements Node {
    /**
     * Local declarations only; class-level ones are FieldDeclNode with the same components.
     */
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitVarDecl(this);
    }
    @Override
    public int getLine() {
        return line;
    }
}
