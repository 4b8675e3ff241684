package belrovio.wwfmod.lang.parser.ast;

import java.util.List;

/**
 * The whole compilation unit: imports, class declarations and top-level statements.
 */
public record ProgramNode(
        List<ImportNode> imports,
        List<ClassDeclNode> classes,
        List<Node> topLevelStatements,
        int line
) implements Node {
    /**
     * Imports, classes and top-level statements are separate lists, so their relative source order
     * is not kept.
     */
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitProgram(this);
    }
    @Override public int getLine() {
        return line;
    }
}
