/*
 * Carries only its source line; accept hands the node to the visitor's visitContinue method.
 */
package belrovio.wwfmod.lang.parser.ast;

/**
 * continue;
 */
public record ContinueNode(int line) implements Node {
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitContinue(this);
    }

    @Override
    public int getLine() {
        return line;
    }
}
