/*
 * Carries only its source line; accept hands it to the visitor's visitThis method.
 */
package belrovio.wwfmod.lang.parser.ast;

/**
 * The "this" reference.
 */
public record ThisNode(int line) implements Node {
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitThis(this);
    }
    @Override public int getLine() {
        return line;
    }
}
