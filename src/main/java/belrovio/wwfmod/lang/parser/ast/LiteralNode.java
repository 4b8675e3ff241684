/*
 * Holds the literal as a plain Object, so visitLiteral sees only its runtime type.
 */
package belrovio.wwfmod.lang.parser.ast;

/**
 * Literal value.
 */
public record LiteralNode(Object value, int line) implements Node {
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitLiteral(this);
    }
    @Override public int getLine() {
        return line;
    }
}
