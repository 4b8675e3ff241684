package belrovio.wwfmod.lang.parser.ast;

/**
 * A method parameter: type name.
 */
public record ParamNode(String type, String name, int line) { }
