package belrovio.wwfmod.lang.parser.ast;

/**
 * Import declaration. Stores the whole import path in variable qualifiedName as one String,
 * e.g "java.util.HashMap" for "import java.util.HashMap;".
 */
public record ImportNode(String qualifiedName, int line) implements Node {
    /**
     * The dotted path is not split: for java.util.HashMap the simple name is the text after the
     * last dot.
     */
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitImport(this);
    }
    @Override
    public int getLine() {
        return line;
    }
}
