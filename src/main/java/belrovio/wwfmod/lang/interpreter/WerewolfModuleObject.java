/*
 * Loads a script source as a module and exposes its top-level bindings to other scripts. create
 * lexes, parses and runs the source on the caller's interpreter, with that interpreter's global
 * scope swapped for a new child scope so the module's declarations collect there. getField and
 * callMethod later read that scope, and module code is run through the same interpreter.
 */
package belrovio.wwfmod.lang.interpreter;

import belrovio.wwfmod.lang.lexer.Lexer;
import belrovio.wwfmod.lang.lexer.Token;
import belrovio.wwfmod.lang.parser.Parser;
import belrovio.wwfmod.lang.parser.ast.FieldDeclNode;
import belrovio.wwfmod.lang.parser.ast.ProgramNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A loaded Werewolf module -- a sandboxed scope created by running the module's
 * top-level statements. Functions, classes, and variables declared in the module
 * become accessible as members.
 */
public class WerewolfModuleObject extends NativeObjectWrapper {

    public final String          name;
    public final Environment     moduleEnv;
    /**
     * Kept so that module functions and constructors run later through the interpreter that loaded
     * the module.
     */
    private final Interpreter    interpreter;

    public WerewolfModuleObject(String name, Environment moduleEnv, Interpreter interpreter) {
        this.name        = name;
        this.moduleEnv   = moduleEnv;
        this.interpreter = interpreter;
    }

    /**
     * Create a WerewolfModuleObject by lexing, parsing, and running {@code source}
     * in a fresh child scope of the globals.
     *
     * <p>The {@code callerInterpreter} must be an active interpreter instance.
     */
    public static WerewolfModuleObject create(String name, String source, Interpreter callerInterpreter) {
        if (callerInterpreter == null) {
            throw new WerewolfRuntimeException(
                "Module loading requires an active interpreter context.");
        }
        // Lex
        List<Token> tokens;
        try {
            tokens = new Lexer(source).tokenize();
        } catch (Exception e) {
            throw new WerewolfRuntimeException("Module '" + name + "' lex error: " + e.getMessage());
        }
        // Parse
        ProgramNode ast;
        try {
            ast = new Parser(tokens).parse();
        } catch (Parser.ParseException e) {
            throw new WerewolfRuntimeException("Module '" + name + "' parse error: " + e.getMessage());
        }
        // Create a fresh child scope (inherits builtins + globals, but module
        // declarations land here, not in the caller's global scope).
        Environment moduleEnv   = new Environment(callerInterpreter.getGlobalEnv());
        // Captured before the override so the finally block can restore it. moduleEnv's parent was
        // also read before the override, so it points at the caller's scope, not at itself.
        Environment savedGlobal = callerInterpreter.getGlobalEnv();
        try {
            callerInterpreter.setGlobalEnvOverride(moduleEnv);
            try {
                ast.accept(callerInterpreter);
            } catch (WerewolfRuntimeException e) {
                throw new WerewolfRuntimeException("Module '" + name + "' runtime error: " + e.getMessage());
            }
        } finally {
            // Runs on success and on every failure, so a broken module never leaves the caller's
            // interpreter declaring into the module scope.
            callerInterpreter.setGlobalEnvOverride(savedGlobal);
        }
        return new WerewolfModuleObject(name, moduleEnv, callerInterpreter);
    }

    @Override
    public WerewolfValue getField(String field) {
        // Only the module's own bindings are members; names it merely inherits from the globals
        // are not found. A module binding called name hides the module's name.
        if (moduleEnv.localVars().containsKey(field)) {
            return moduleEnv.localVars().get(field);
        }
        // Allow `m.name` to return the module name
        if ("name".equals(field)) {
            return WerewolfValue.ofString(name);
        }
        throw new WerewolfRuntimeException("Module '" + name + "' has no member '" + field + "'");
    }

    @Override
    public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
        // The built-in cases are matched first, so a module function named name, members, has or
        // instantiate cannot be reached through a method call.
        return switch (method) {
            case "name" -> WerewolfValue.ofString(name);

            case "members" -> {
                List<WerewolfValue> out = new ArrayList<>();
                for (String k : moduleEnv.localKeys()) out.add(WerewolfValue.ofString(k));
                yield WerewolfValue.ofList(out);
            }

            case "has" -> WerewolfValue.ofBool(moduleEnv.localVars().containsKey(args.get(0).asString()));

            case "instantiate" -> {
                if (args.isEmpty()) throw new WerewolfRuntimeException(
                    "Module.instantiate requires a class name as first argument.");
                String className = args.get(0).asString();
                if (!moduleEnv.localVars().containsKey(className)) {
                    throw new WerewolfRuntimeException(
                        "Module '" + name + "' has no class named '" + className + "'");
                }
                WerewolfValue cv = moduleEnv.localVars().get(className);
                if (!cv.isNative() || !(cv.asNative() instanceof WerewolfClass cls)) {
                    throw new WerewolfRuntimeException(
                        "'" + className + "' in module '" + name + "' is not a class.");
                }
                WerewolfObject obj = new WerewolfObject(cls);
                // Every declared field starts as NULL before the constructor runs, so the
                // constructor can read or assign any of them.
                for (Map.Entry<String, FieldDeclNode> entry : cls.fields.entrySet()) {
                    obj.setField(entry.getKey(), WerewolfValue.NULL);
                }
                // Everything after the class name goes to the constructor; for example,
                // instantiate("Point", 1, 2) passes [1, 2]. Without a constructor these arguments
                // are dropped.
                List<WerewolfValue> ctorArgs = args.size() > 1 ? args.subList(1, args.size()) : new ArrayList<>();
                if (cls.methods.containsKey("constructor")) {
                    interpreter.callWerewolfFunction(cls.methods.get("constructor"), WerewolfValue.ofObject(obj), ctorArgs);
                }
                yield WerewolfValue.ofObject(obj);
            }

            default -> {
                // Try to find a callable function in module scope
                if (!moduleEnv.localVars().containsKey(method)) {
                    throw new WerewolfRuntimeException(
                        "Module '" + name + "' has no method '" + method + "'");
                }
                WerewolfValue v = moduleEnv.localVars().get(method);
                // Only values holding a WerewolfFunction are callable here; the function runs with
                // NULL as its receiver, unlike the constructor call above.
                if (v.isNative() && v.asNative() instanceof WerewolfFunction fn) {
                    yield interpreter.callWerewolfFunction(fn, WerewolfValue.NULL, args);
                }
                throw new WerewolfRuntimeException(
                    "Module '" + name + "': '" + method + "' is not callable.");
            }
        };
    }
}
