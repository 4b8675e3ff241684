package belrovio.wwfmod.lang.parser.ast;

import java.util.List;

/**
 * A method declaration (including constructors, where returnType is null).
 */
public record MethodDeclNode(
        List<String> annotations,
        String returnType,          // null for constructors
        String name,
        List<ParamNode> params,
        BlockNode body,
        int line
) implements Node {
    /**
     * annotations are plain Strings. Visitors that need to tell constructors apart should test
     * whether returnType is null.
     */
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitMethodDecl(this);
    }
    @Override
    public int getLine() {
        return line;
    }
}
