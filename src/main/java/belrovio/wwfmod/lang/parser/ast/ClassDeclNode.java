/*
 * Groups a class name with typed lists of field and method declarations; accept calls
 * visitClassDecl, which has to walk those members itself.
 */
package belrovio.wwfmod.lang.parser.ast;

import java.util.List;

/**
 * A class declaration with its fields and methods.
 */
public record ClassDeclNode(
        String name,
        List<FieldDeclNode> fields,
        List<MethodDeclNode> methods,
        int line
) implements Node {
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitClassDecl(this);
    }
    @Override
    public int getLine() {
        return line;
    }
}
