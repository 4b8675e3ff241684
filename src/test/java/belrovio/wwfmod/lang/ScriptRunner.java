package belrovio.wwfmod.lang;

import belrovio.wwfmod.lang.interpreter.Interpreter;
import belrovio.wwfmod.lang.interpreter.WerewolfFunction;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.lang.lexer.Lexer;
import belrovio.wwfmod.lang.lexer.Token;
import belrovio.wwfmod.lang.parser.Parser;
import belrovio.wwfmod.lang.parser.ast.ProgramNode;
import belrovio.wwfmod.runtime.LibraryRegistry;
import belrovio.wwfmod.runtime.ScriptContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Runs a script the way ScriptManager.runScript does, without player, world or libraries. */
final class ScriptRunner {

    /** The config's default maxInstructionsPerTick. */
    static final int MAX_INSTRUCTIONS = 10000;

    static String run(String source) {
        return run(source, Map.of());
    }

    /** Returns every output line, joined by '\n'. */
    static String run(String source, Map<String, String> filesystem) {
        List<Token> tokens;
        try {
            tokens = new Lexer(source).tokenize();
        } catch (Exception e) {
            return "[LEX ERROR] " + e.getMessage();
        }
        ProgramNode ast;
        try {
            ast = new Parser(tokens).parse();
        } catch (Parser.ParseException e) {
            return "[PARSE ERROR] " + e.getMessage();
        }
        List<String> out = new ArrayList<>();
        ScriptContext context = new ScriptContext(null, null, null, out::add, new LibraryRegistry());
        context.setFilesystem(filesystem);
        context.setCurrentFileName("test.wwf");
        Interpreter interpreter = new Interpreter(context);
        context.setCurrentInterpreter(interpreter);
        interpreter.setMaxInstructions(MAX_INSTRUCTIONS);
        try {
            interpreter.execute(ast);
            if (interpreter.getGlobalEnv().has("main")) {
                WerewolfValue mainFn = interpreter.getGlobalEnv().get("main");
                if (mainFn.isNative() && mainFn.asNative() instanceof WerewolfFunction fn) {
                    interpreter.callWerewolfFunction(fn, null, new ArrayList<>());
                }
            }
        } catch (WerewolfRuntimeException e) {
            out.add("[RUNTIME ERROR] " + e.getFullTrace());
        }
        return String.join("\n", out);
    }
}
