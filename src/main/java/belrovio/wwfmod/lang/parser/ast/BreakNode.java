/*
 * Carries only its source line; accept hands the node to the visitor's visitBreak method.
 */
package belrovio.wwfmod.lang.parser.ast;

/**
 * break;
 */
public record BreakNode(int line) implements Node {
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitBreak(this);
    }
    @Override
    public int getLine() {
        return line;
    }
}
