/*
 * Keeps the target, the operator text and the right-hand value apart, so visitCompoundAssign
 * decides how to combine them.
 */
package belrovio.wwfmod.lang.parser.ast;

/**
 * Compound assignment: target op= value.
 */
public record CompoundAssignNode(Node target, String operator, Node value, int line) implements Node {
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitCompoundAssign(this);
    }
    @Override
    public int getLine() {
        return line;
    }
}
