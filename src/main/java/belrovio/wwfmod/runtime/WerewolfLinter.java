/*
 * Lints Werewolf scripts without running them. lintDirectory clears the shared issue list and
 * walks the directory tree. Each eligible file is lexed and parsed, and the resulting program is
 * checked for duplicate function names and bare listener annotations. Issues pile up in one
 * instance field, so direct lintFile calls add to earlier results until the next lintDirectory
 * call clears them.
 */
package belrovio.wwfmod.runtime;

import belrovio.wwfmod.lang.lexer.Lexer;
import belrovio.wwfmod.lang.lexer.Token;
import belrovio.wwfmod.lang.parser.Parser;
import belrovio.wwfmod.lang.parser.ast.ClassDeclNode;
import belrovio.wwfmod.lang.parser.ast.MethodDeclNode;
import belrovio.wwfmod.lang.parser.ast.ProgramNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static-only analysis for Werewolf scripts: lint messages without running a script.
 */
public final class WerewolfLinter {

    public enum Severity {
        ERROR,
        WARN,
        INFO
    }

    public record Issue(Severity severity, String file, int line, String message) {
        public String format() {
            return severity + " " + file + ":" + line + " " + message;
        }
    }

    private final List<Issue> issues = new ArrayList<>();

    public List<Issue> lintDirectory(belrovio.wwfmod.filesystem.WerewolfDirectory root) {
        issues.clear();
        walk(root, "");
        // Ordinal order puts ERROR before WARN before INFO; ties break on file path, then on line.
        issues.sort((a, b) -> {
            int s = a.severity().ordinal() - b.severity().ordinal();
            if (s != 0) return s;
            int f = a.file().compareTo(b.file());
            if (f != 0) return f;
            return Integer.compare(a.line(), b.line());
        });
        // Returns a copy, so a later run that clears issues leaves the caller's list intact.
        return new ArrayList<>(issues);
    }

    private void walk(belrovio.wwfmod.filesystem.WerewolfDirectory dir, String prefix) {
        for (belrovio.wwfmod.filesystem.WerewolfFile file : dir.getFiles()) {
            String name = file.getName();
            // Skips a name only if it has a dot but not one of these endings: "x.txt" is skipped,
            // while "README" is linted.
            if (!name.endsWith(".wwf") && !name.endsWith(".ww") && name.contains(".")) {
                continue;
            }
            lintFile(prefix + name, file.getContent());
        }
        for (belrovio.wwfmod.filesystem.WerewolfDirectory sub : dir.getSubDirectories()) {
            // Builds slash-separated relative paths, e.g. "roles/" + "seer.wwf"; the root's own
            // name is never included.
            walk(sub, prefix + sub.getName() + "/");
        }
    }

    public void lintFile(String fileName, String source) {
        // A null source is linted as an empty script.
        if (source == null) {
            source = "";
        }
        List<Token> tokens;
        try {
            tokens = new Lexer(source).tokenize();
        } catch (Exception e) {
            issues.add(new Issue(Severity.ERROR, fileName, 0, "Lex error: " + e.getMessage()));
            return;
        }

        ProgramNode ast;
        try {
            ast = new Parser(tokens).parse();
        } catch (Parser.ParseException e) {
            issues.add(new Issue(Severity.ERROR, fileName, extractLine(e.getMessage()), e.getMessage()));
            return;
        } catch (Exception e) {
            issues.add(new Issue(Severity.ERROR, fileName, 0, "Parse error: " + e.getMessage()));
            return;
        }

        checkProgram(fileName, ast);
    }

    private void checkProgram(String fileName, ProgramNode ast) {
        // All top-level functions share one name set.
        Set<String> seenFunctions = new HashSet<>();
        for (belrovio.wwfmod.lang.parser.ast.Node stmt : ast.topLevelStatements()) {
            if (stmt instanceof MethodDeclNode fn) {
                checkFunction(fileName, fn, seenFunctions);
            }
        }
        for (ClassDeclNode cls : ast.classes()) {
            // Each class gets a fresh set, so the same name in two classes, or at top level and in
            // a class, is not flagged.
            Set<String> seenMethods = new HashSet<>();
            for (MethodDeclNode method : cls.methods()) {
                checkFunction(fileName, method, seenMethods);
            }
        }
    }

    private void checkFunction(String fileName, MethodDeclNode fn, Set<String> seenNames) {
        // Set.add returns false on a repeat, so each later duplicate is reported at its own line.
        if (!seenNames.add(fn.name())) {
            issues.add(new Issue(Severity.ERROR, fileName, fn.line(),
                    "Duplicate function '" + fn.name() + "'"));
        }
        for (String ann : fn.annotations()) {
            // Only an annotation that is exactly "listener" is flagged.
            if (ann.equals("listener")) {
                issues.add(new Issue(Severity.WARN, fileName, fn.line(),
                        "@listener on '" + fn.name() + "' should name an event, e.g. @listener(\"PlayerJoinEvent\")"));
            }
        }
    }

    private int extractLine(String message) {
        int idx = message.lastIndexOf("at line ");
        if (idx >= 0) {
            try {
                String num = message.substring(idx + 8).trim().split("[^0-9]")[0];
                return Integer.parseInt(num);
            } catch (Exception ignored) {
            }
        }
        return 0;
    }
}
