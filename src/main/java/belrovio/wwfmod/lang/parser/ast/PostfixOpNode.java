package belrovio.wwfmod.lang.parser.ast;

/**
 * Postfix increment or decrement (x++ or x--).
 */
public record PostfixOpNode(Node operand, String operator, int line) implements Node {
    /**
     * Kept apart from UnaryOpNode: x++ with x = 3 yields 3 and leaves x at 4.
     */
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitPostfixOp(this);
    }

    @Override
    public int getLine() {
        return line;
    }
}
