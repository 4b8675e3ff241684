package belrovio.wwfmod.lang.parser.ast;

/**
 * if / else-if / else.
 * <p><p>
 *   elseBlock is either a BlockNode (else { ... }) or another IfNode (else if ...).
 */
public record IfNode(Node condition, BlockNode thenBlock, Node elseBlock, int line) implements Node {
    /**
     * elseBlock is typed Node so that an else-if chain can nest another IfNode there.
     */
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitIf(this);
    }
    @Override
    public int getLine() {
        return line;
    }
}
