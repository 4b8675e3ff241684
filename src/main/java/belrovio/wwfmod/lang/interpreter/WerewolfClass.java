/*
 * Turns a parsed class declaration into two lookup tables keyed by name. Field declarations are
 * kept as they are, and each method is wrapped as a function that closes over the given
 * environment.
 */
package belrovio.wwfmod.lang.interpreter;

import belrovio.wwfmod.lang.parser.ast.ClassDeclNode;
import belrovio.wwfmod.lang.parser.ast.FieldDeclNode;
import belrovio.wwfmod.lang.parser.ast.MethodDeclNode;

import java.util.HashMap;
import java.util.Map;

/**
 * A class definition loaded from a script.
 */
public class WerewolfClass {
    public final String name;
    public final Map<String, FieldDeclNode> fields;
    public final Map<String, WerewolfFunction> methods;

    public WerewolfClass(ClassDeclNode decl, Environment env) {
        this.name = decl.name();
        this.fields = new HashMap<>();
        this.methods = new HashMap<>();
        // When names repeat, later declarations replace earlier ones in both maps.
        for (FieldDeclNode f : decl.fields()) fields.put(f.name(), f);
        for (MethodDeclNode m : decl.methods()) methods.put(m.name(), new WerewolfFunction(m, env));
    }
}
