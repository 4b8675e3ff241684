/*
 * Holds an ordered list of statement nodes; accept dispatches to visitBlock, which decides how
 * those statements are walked.
 */
package belrovio.wwfmod.lang.parser.ast;

import java.util.List;

/**
 * A { ... } block (also the method body).
 */
public record BlockNode(List<Node> statements, int line) implements Node {
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitBlock(this);
    }

    @Override
    public int getLine() {
        return line;
    }
}
