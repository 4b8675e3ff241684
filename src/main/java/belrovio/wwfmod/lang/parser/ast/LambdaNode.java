/*
 * Stores the parameters as ParamNode records, which do not implement Node, plus a block body;
 * accept forwards to visitLambda.
 */
package belrovio.wwfmod.lang.parser.ast;

import java.util.List;

/**
 * A lambda expression, e.g., (x) -> { return x; }
 */
public record LambdaNode(
    List<ParamNode> params,
    BlockNode body,
    int line
) implements Node {
    @Override
    public int getLine() {
        return line;
    }

    @Override
    public <T> T accept(NodeVisitor<T> visitor) {
        return visitor.visitLambda(this);
    }
    }
