/*
 * Names the class to create as a plain String alongside its argument expressions; accept
 * dispatches to visitNewInstance.
 */
package belrovio.wwfmod.lang.parser.ast;

import java.util.List;

/**
 * Object creation: new ClassName(args...)
 */
public record NewInstanceNode(String className, List<Node> args, int line) implements Node {
    @Override
    public <T> T accept(NodeVisitor<T> v) {
        return v.visitNewInstance(this);
    }
    @Override
    public int getLine() {
        return line;
    }
}
