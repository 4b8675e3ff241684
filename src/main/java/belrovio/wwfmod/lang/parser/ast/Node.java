package belrovio.wwfmod.lang.parser.ast;

/**
 * Base interface for all AST nodes.
 * getLine() returns the line number of the construct in the source.
 */
public interface Node {
    /**
     * Each concrete node stores the line it was built with and returns it here.
     */
    int getLine();

    /**
     * Accept a visitor. The concrete node has full static type info,
     * so the right visit* method is chosen at compile time.
     */
    <T> T accept(NodeVisitor<T> visitor);
}
