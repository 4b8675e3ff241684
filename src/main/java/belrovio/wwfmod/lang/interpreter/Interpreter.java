/*
 * Runs a parsed script by walking its syntax tree as a NodeVisitor, producing a WerewolfValue for
 * each node. Variables live in Environment scopes. currentEnv is swapped for a child scope on
 * blocks, for loops and function calls, and each of these puts the old scope back in a finally.
 * globalEnv is the root that callMethod reads. return, break and continue travel as thrown signals
 * that the loops and callWerewolfFunction catch. Each block statement, loop pass and method call
 * goes through tick, which enforces the instruction cap and draws one unit of energy from the
 * executing computer.
 */
package belrovio.wwfmod.lang.interpreter;

import belrovio.wwfmod.block.ComputerBlockEntity;
import belrovio.wwfmod.filesystem.ImportHelper;
import belrovio.wwfmod.lang.lexer.Lexer;
import belrovio.wwfmod.lang.parser.Parser;
import belrovio.wwfmod.lang.parser.ast.AssignNode;
import belrovio.wwfmod.lang.parser.ast.BinaryOpNode;
import belrovio.wwfmod.lang.parser.ast.BlockNode;
import belrovio.wwfmod.lang.parser.ast.BreakNode;
import belrovio.wwfmod.lang.parser.ast.ClassDeclNode;
import belrovio.wwfmod.lang.parser.ast.CompoundAssignNode;
import belrovio.wwfmod.lang.parser.ast.ContinueNode;
import belrovio.wwfmod.lang.parser.ast.ExprStmtNode;
import belrovio.wwfmod.lang.parser.ast.FieldAccessNode;
import belrovio.wwfmod.lang.parser.ast.FieldDeclNode;
import belrovio.wwfmod.lang.parser.ast.ForNode;
import belrovio.wwfmod.lang.parser.ast.IdentifierNode;
import belrovio.wwfmod.lang.parser.ast.IfNode;
import belrovio.wwfmod.lang.parser.ast.ImportNode;
import belrovio.wwfmod.lang.parser.ast.IndexAccessNode;
import belrovio.wwfmod.lang.parser.ast.LambdaNode;
import belrovio.wwfmod.lang.parser.ast.ListLiteralNode;
import belrovio.wwfmod.lang.parser.ast.LiteralNode;
import belrovio.wwfmod.lang.parser.ast.MethodCallNode;
import belrovio.wwfmod.lang.parser.ast.MethodDeclNode;
import belrovio.wwfmod.lang.parser.ast.NewInstanceNode;
import belrovio.wwfmod.lang.parser.ast.Node;
import belrovio.wwfmod.lang.parser.ast.NodeVisitor;
import belrovio.wwfmod.lang.parser.ast.PostfixOpNode;
import belrovio.wwfmod.lang.parser.ast.ProgramNode;
import belrovio.wwfmod.lang.parser.ast.ReturnNode;
import belrovio.wwfmod.lang.parser.ast.ThisNode;
import belrovio.wwfmod.lang.parser.ast.UnaryOpNode;
import belrovio.wwfmod.lang.parser.ast.VarDeclNode;
import belrovio.wwfmod.lang.parser.ast.WhileNode;
import belrovio.wwfmod.runtime.ScriptContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class Interpreter implements NodeVisitor<WerewolfValue> {

    private Environment globalEnv;
    /**
     * Scope used right now for lookups, definitions and assignments; each visitor that opens a
     * scope saves the previous one and restores it in a finally, so an exception leaves it as it
     * was before.
     */
    private Environment currentEnv;
    private final ScriptContext context;
    /**
     * Counts tick calls and is only zeroed by resetInstructionCount, so successive runs through
     * this interpreter share one budget unless the host resets it.
     */
    private int instructionCount = 0;
    /**
     * With this default the cap can never be passed, so only energy limits a run until
     * setMaxInstructions lowers it.
     */
    private int maxInstructions = Integer.MAX_VALUE;
    /** Names of the files whose import is under way, so a file importing itself again is caught. */
    private final Set<String> importing = new HashSet<>();

    /**
     * context may be null; then print writes nothing, imports do nothing, listeners are not
     * registered and tick draws no energy.
     */
    public Interpreter(ScriptContext context) {
        this.context = context;
        this.globalEnv = new Environment();
        this.currentEnv = globalEnv;
        // The one builtin: print writes its arguments' display text, space-separated, to the output.
        globalEnv.define("print", WerewolfValue.ofNative((NativeFunction) args -> {
            if (context != null) context.print(String.join(" ", args.stream().map(WerewolfValue::toDisplayString).toList()));
            return WerewolfValue.NULL;
        }));
    }

    /**
     * The cap is compared against the running count in tick; with a max of 100, the 101st tick
     * throws.
     */
    public void setMaxInstructions(int max) { this.maxInstructions = max; }

    /**
     * Execute the whole program (classes declared but not instantiated;
     * top-level statements executed in order).
     */
    public void execute(ProgramNode program) {
        // The program starts in whatever scope is current, which is globalEnv after construction
        // or after setGlobalEnvOverride.
        program.accept(this);
    }

    /**
     * Call a named global function with the given args.
     */
    public WerewolfValue callMethod(String methodName, List<WerewolfValue> args) {
        // Looks only in globalEnv, so names defined inside blocks or functions can't be reached
        // from the host this way.
        if (!globalEnv.has(methodName)) {
            throw new WerewolfRuntimeException("Method '" + methodName + "' not defined in script.");
        }
        WerewolfValue fn = globalEnv.get(methodName);
        // Only a value holding a NativeFunction is invoked here; any other value reaches the error
        // below.
        if (fn.isNative() && fn.asNative() instanceof NativeFunction nfn) {
            return nfn.call(args);
        }
        throw new WerewolfRuntimeException("'" + methodName + "' is not callable.");
    }

    public Environment getGlobalEnv() { return globalEnv; }

    public ScriptContext getContext() { return context; }

    /**
     * Replaces the root scope and makes it current, so later execute and callMethod calls define
     * and read names in the supplied environment.
     */
    public void setGlobalEnvOverride(Environment env) {
        this.globalEnv = env;
        this.currentEnv = env;
    }

    // ===== NodeVisitor implementation =====

    @Override
    public WerewolfValue visitProgram(ProgramNode node) {
        // Register imports first
        for (ImportNode imp : node.imports()) imp.accept(this);
        // Register classes
        for (ClassDeclNode cls : node.classes()) cls.accept(this);
        // Execute top-level statements
        for (Node stmt : node.topLevelStatements()) stmt.accept(this);
        return WerewolfValue.NULL;
    }

    /**
     * Resolves an import in two stages: a script file found through ImportHelper is lexed, parsed
     * and run here; otherwise the name goes to the context as a library.
     */
    @Override
    public WerewolfValue visitImport(ImportNode node) {
        String name = node.qualifiedName(); // e.g. GPS or math.round

        // Try filesystem import first
        if (context != null && context.getFilesystem() != null) {
            String src = ImportHelper.resolveImport(name, context.getFilesystem());
            if (src != null) {
                // A file still being imported further up would be imported again without end.
                if (!importing.add(name)) {
                    throw new WerewolfRuntimeException("Circular import of file '" + name + "'", node.line());
                }
                // Parse and execute the imported file
                try {
                    Lexer lex = new Lexer(src);
                    Parser par = new Parser(lex.tokenize());
                    ProgramNode imported = par.parse();
                    // The imported file runs in the importer's current scope. Its functions,
                    // classes and top-level statements become visible to the importing script, and
                    // its own imports are processed recursively (a cycle fails as a circular import).
                    for (ImportNode subImp : imported.imports()) {
                        subImp.accept(this);
                    }
                    for (ClassDeclNode cls : imported.classes()) {
                        cls.accept(this);
                    }
                    for (Node stmt : imported.topLevelStatements()) {
                        stmt.accept(this);
                    }
                    return WerewolfValue.NULL;
                } catch (Exception e) {
                    // Any failure while parsing or running the file, a nested circular import
                    // included, is rewrapped with this file's name, so an error several imports
                    // deep carries one 'Failed to import' prefix per level.
                    throw new WerewolfRuntimeException("Failed to import file '" + name + "': " + e.getMessage(), node.line());
                } finally {
                    // Removing the name afterwards lets the same file be imported again by a
                    // later, non-nested import; only an import still under way counts as circular.
                    importing.remove(name);
                }
            }
        }

        // Only the first dotted segment picks the library, e.g. 'math.round' gives libId 'math',
        // while the full name is passed as well; the library is loaded into the current scope.
        String libId = name.split("\\.")[0];
        if (context != null) {
            context.loadLibrary(libId, name, currentEnv);
        }
        return WerewolfValue.NULL;
    }

    @Override
    public WerewolfValue visitClassDecl(ClassDeclNode node) {
        // The class keeps currentEnv as its defining scope and is stored as a native value under
        // its name, which is where visitNewInstance looks it up.
        WerewolfClass wwClass = new WerewolfClass(node, currentEnv);
        currentEnv.define(node.name(), WerewolfValue.ofNative(wwClass));
        return WerewolfValue.NULL;
    }

    @Override
    public WerewolfValue visitMethodDecl(MethodDeclNode node) {
        // The function captures currentEnv as its closure; its calls run in a child of that scope,
        // not of the caller's.
        WerewolfFunction fn = new WerewolfFunction(node, currentEnv);
        currentEnv.define(node.name(), WerewolfValue.ofNative(fn));

        // If this is an event listener, register it
        if (fn.isListener() && context != null) {
            context.registerListener(fn, this);
        }
        return WerewolfValue.NULL;
    }

    @Override
    public WerewolfValue visitFieldDecl(FieldDeclNode node) {
        // A field declaration reached as a statement evaluates its initializer at once and defines
        // the name in the current scope, just as a variable declaration does.
        WerewolfValue init = node.initializer() != null
                ? node.initializer().accept(this)
                : WerewolfValue.NULL;
        currentEnv.define(node.name(), init);
        return WerewolfValue.NULL;
    }

    @Override
    public WerewolfValue visitBlock(BlockNode node) {
        Environment prev = currentEnv;
        // Each block gets a fresh child scope so names declared inside end with it; the finally
        // restores the old scope even when return, break or continue leave the block by exception.
        currentEnv = currentEnv.createChild();
        try {
            for (Node stmt : node.statements()) {
                // A statement that throws, a signal included, skips its tick below.
                stmt.accept(this);
                // instruction limit
                tick();
            }
        } finally {
            currentEnv = prev;
        }
        return WerewolfValue.NULL;
    }

    @Override
    public WerewolfValue visitVarDecl(VarDeclNode node) {
        WerewolfValue val = node.initializer() != null
                ? node.initializer().accept(this)
                : WerewolfValue.NULL;
        currentEnv.define(node.name(), val);
        return WerewolfValue.NULL;
    }

    @Override
    public WerewolfValue visitAssign(AssignNode node) {
        // The value is evaluated before the target, and the stored value is also the expression's
        // result.
        WerewolfValue value = node.value().accept(this);
        assignTarget(node.target(), value);
        return value;
    }

    @Override
    public WerewolfValue visitCompoundAssign(CompoundAssignNode node) {
        // Reads the current value, then evaluates the right side, then writes; resolveTarget and
        // assignTarget each evaluate the target's receiver and index expressions on their own, so
        // those run twice. With x = 5, x += 2 with operator '+' computes applyOp(5, '+', 2) and
        // stores 7.
        WerewolfValue current = resolveTarget(node.target());
        WerewolfValue right = node.value().accept(this);
        WerewolfValue result = applyOp(current, node.operator(), right, node.line());
        assignTarget(node.target(), result);
        return result;
    }

    @Override
    public WerewolfValue visitIf(IfNode node) {
        // The condition is reduced to a boolean through asBool, so non-boolean values follow its
        // rules.
        if (node.condition().accept(this).asBool()) {
            node.thenBlock().accept(this);
        } else if (node.elseBlock() != null) {
            node.elseBlock().accept(this);
        }
        return WerewolfValue.NULL;
    }

    @Override
    public WerewolfValue visitWhile(WhileNode node) {
        while (node.condition().accept(this).asBool()) {
            // The condition is rechecked before each pass and each pass ticks once, so even an
            // endless loop with an empty body runs out of budget or energy.
            tick();
            try {
                node.body().accept(this);
            } catch (BreakSignal b) {
                break;
            } catch (ContinueSignal c) {
                // continue
            }
        }
        return WerewolfValue.NULL;
    }

    @Override
    public WerewolfValue visitFor(ForNode node) {
        Environment prev = currentEnv;
        // The for statement opens its own scope around init, so a loop variable declared there
        // lasts for the whole loop but not after it; the body block opens another scope on each
        // pass.
        currentEnv = currentEnv.createChild();
        try {
            if (node.init() != null) node.init().accept(this);
            // A missing condition loops until break, the instruction cap or the energy ends it.
            while (node.condition() == null || node.condition().accept(this).asBool()) {
                tick();
                try {
                    node.body().accept(this);
                } catch (BreakSignal b) {
                    break;
                } catch (ContinueSignal c) {
                    // fall through to update
                }
                // The update runs after a normal pass and after continue, but not after break.
                if (node.update() != null) node.update().accept(this);
            }
        } finally {
            currentEnv = prev;
        }
        return WerewolfValue.NULL;
    }

    @Override
    public WerewolfValue visitReturn(ReturnNode node) {
        WerewolfValue val = node.value() != null
                ? node.value().accept(this)
                : WerewolfValue.NULL;
        // Return unwinds by exception up to the nearest callWerewolfFunction, which turns the
        // carried value into the call's result.
        throw new ReturnSignal(val);
    }

    @Override
    public WerewolfValue visitBreak(BreakNode node) { throw new BreakSignal(); }

    @Override
    public WerewolfValue visitContinue(ContinueNode node) { throw new ContinueSignal(); }

    @Override
    public WerewolfValue visitExprStmt(ExprStmtNode node) {
        // The expression's value is discarded; only its side effects matter.
        node.expr().accept(this);
        return WerewolfValue.NULL;
    }

    @Override
    public WerewolfValue visitBinaryOp(BinaryOpNode node) {
        // Short-circuit evaluation for && and ||
        if ("&&".equals(node.operator())) {
            WerewolfValue left = node.left().accept(this);
            // Both operators yield a plain boolean rather than an operand; if the left side's
            // asBool is false, && returns FALSE without evaluating the right side.
            if (!left.asBool()) return WerewolfValue.FALSE;
            return WerewolfValue.ofBool(node.right().accept(this).asBool());
        }
        if ("||".equals(node.operator())) {
            WerewolfValue left = node.left().accept(this);
            if (left.asBool()) return WerewolfValue.TRUE;
            return WerewolfValue.ofBool(node.right().accept(this).asBool());
        }

        // All other operators evaluate left then right and hand both to applyOp.
        WerewolfValue left = node.left().accept(this);
        WerewolfValue right = node.right().accept(this);
        return applyOp(left, node.operator(), right, node.line());
    }

    @Override
    public WerewolfValue visitUnaryOp(UnaryOpNode node) {
        WerewolfValue v = node.operand().accept(this);
        // '-' delegates to the value's own negate and '!' inverts asBool; any other operator is a
        // runtime error.
        return switch (node.operator()) {
            case "-" -> v.negate();
            case "!" -> WerewolfValue.ofBool(!v.asBool());
            default -> throw new WerewolfRuntimeException("Unknown unary op: " + node.operator());
        };
    }

    @Override
    public WerewolfValue visitPostfixOp(PostfixOpNode node) {
        // Reads the old value, stores it plus or minus one as an integer built from asInt, and
        // returns the old value: with i = 4, i++ yields 4 and leaves i at 5. Any operator other
        // than '++' decrements.
        WerewolfValue current = resolveTarget(node.operand());
        WerewolfValue newVal = "++".equals(node.operator())
                ? WerewolfValue.ofInt(current.asInt() + 1)
                : WerewolfValue.ofInt(current.asInt() - 1);
        assignTarget(node.operand(), newVal);
        return current; // postfix returns old value
    }

    @Override
    public WerewolfValue visitLambda(LambdaNode node) {
        // The lambda closes over the scope where it is evaluated, so when called later it runs in
        // a child of that scope.
        WerewolfFunction fn = new WerewolfFunction("<lambda>", node.params(), node.body(), currentEnv);
        return WerewolfValue.ofNative(fn);
    }
    @Override
    public WerewolfValue visitLiteral(LiteralNode node) {
        // Maps the parser's Java literal types to script values: Long to int, Double to float,
        // String and Boolean as they are; null and any other type become NULL.
        Object v = node.value();
        if (v == null) return WerewolfValue.NULL;
        if (v instanceof Long) return WerewolfValue.ofInt((Long) v);
        if (v instanceof Double) return WerewolfValue.ofFloat((Double) v);
        if (v instanceof String) return WerewolfValue.ofString((String) v);
        if (v instanceof Boolean) return WerewolfValue.ofBool((Boolean) v);
        return WerewolfValue.NULL;
    }

    @Override
    public WerewolfValue visitIdentifier(IdentifierNode node) {
        // Lookup starts at currentEnv, the innermost active scope.
        return currentEnv.get(node.name());
    }

    @Override
    public WerewolfValue visitFieldAccess(FieldAccessNode node) {
        WerewolfValue obj = node.object().accept(this);
        return getField(obj, node.field(), node.line());
    }

    @Override
    public WerewolfValue visitMethodCall(MethodCallNode node) {
        // Each call ticks once before its arguments are evaluated, so a call whose arguments fail
        // has still been counted.
        tick();
        // Evaluate arguments
        List<WerewolfValue> args = new ArrayList<>();
        // Arguments are evaluated left to right before the receiver expression further down.
        for (Node arg : node.args()) args.add(arg.accept(this));

        // Free-standing call (no receiver)
        if (node.object() == null) {
            // A free call looks the name up from currentEnv and dispatches through callValue with
            // no receiver, so 'this' is not bound in the callee.
            if (currentEnv.has(node.method())) {
                WerewolfValue fn = currentEnv.get(node.method());
                return callValue(fn, null, args, node.line());
            }
            throw new WerewolfRuntimeException("Undefined function: '" + node.method() + "'", node.line());
        }

        // Receiver-based call
        WerewolfValue receiver = node.object().accept(this);
        return callOnReceiver(receiver, node.method(), args, node.line());
    }

    @Override
    public WerewolfValue visitNewInstance(NewInstanceNode node) {
        // The class is looked up in the scope at the point of the new expression.
        WerewolfValue classVal = currentEnv.get(node.className());
        if (classVal == null || !classVal.isNative() || !(classVal.asNative() instanceof WerewolfClass wwClass)) {
            throw new WerewolfRuntimeException("'" + node.className() + "' is not a class.", node.line());
        }
        WerewolfObject obj = new WerewolfObject(wwClass);
        // Init fields
        for (var entry : wwClass.fields.entrySet()) {
            WerewolfValue initVal = entry.getValue().initializer() != null
                    ? entry.getValue().initializer().accept(this)
                    : WerewolfValue.NULL;
            obj.setField(entry.getKey(), initVal);
        }
        // Call constructor if exists
        List<WerewolfValue> args = new ArrayList<>();
        for (Node arg : node.args()) args.add(arg.accept(this));
        // The constructor is an ordinary method named 'constructor', run with the new object as
        // this; its return value is discarded and the object is the result.
        if (wwClass.methods.containsKey("constructor")) {
            callWerewolfFunction(wwClass.methods.get("constructor"),
                    WerewolfValue.ofObject(obj), args);
        }
        return WerewolfValue.ofObject(obj);
    }

    @Override
    public WerewolfValue visitThis(ThisNode node) {
        // 'this' is defined only by callWerewolfFunction when it is given a receiver.
        return currentEnv.get("this");
    }

    @Override
    public WerewolfValue visitListLiteral(ListLiteralNode node) {
        List<WerewolfValue> elems = new ArrayList<>();
        // Elements evaluate left to right into a new list, so each evaluation of a literal
        // produces a distinct list.
        for (Node el : node.elements()) elems.add(el.accept(this));
        return WerewolfValue.ofList(elems);
    }

    @Override
    public WerewolfValue visitIndexAccess(IndexAccessNode node) {
        WerewolfValue obj = node.object().accept(this);
        WerewolfValue index = node.index().accept(this);
        if (obj.isList()) {
            List<WerewolfValue> list = obj.asList();
            // The index is narrowed to int and must fall in 0..size-1; on a 3-element list, index
            // 3 or -1 raises the out-of-bounds error instead of counting from the end.
            int i = (int) index.asInt();
            if (i < 0 || i >= list.size())
                throw new WerewolfRuntimeException("List index out of bounds: " + i, node.line());
            return list.get(i);
        }
        throw new WerewolfRuntimeException("Cannot index into " + obj.getKind(), node.line());
    }

    // ===== Helpers =====

    private WerewolfValue callOnReceiver(WerewolfValue receiver, String methodName,
                                         List<WerewolfValue> args, int line) {
        // Werewolf object?
        if (receiver.isObject()) {
            // Dispatch tries the receiver's kind in order: script object, list, string, then
            // native value. A script object's own methods win over the builtin fallback.
            WerewolfObject obj = receiver.asObject();
            if (obj.hasMethod(methodName)) {
                return callWerewolfFunction(obj.getMethod(methodName), receiver, args);
            }
            // Builtin object methods
            return callBuiltinObjectMethod(obj, methodName, args, line);
        }
        // List builtins
        if (receiver.isList()) {
            return callListMethod(receiver, methodName, args, line);
        }
        // String builtins
        if (receiver.isString()) {
            return callStringMethod(receiver, methodName, args, line);
        }
        // Class or native library object
        if (receiver.isNative()) {
            Object nat = receiver.asNative();
            // A method called on a class value runs that class's method with the class value
            // itself passed as this.
            if (nat instanceof WerewolfClass cls && cls.methods.containsKey(methodName)) {
                return callWerewolfFunction(cls.methods.get(methodName), receiver, args);
            }
            if (nat instanceof NativeObjectWrapper wrapper) {
                return wrapper.callMethod(methodName, args);
            }
        }
        throw new WerewolfRuntimeException(
                "Cannot call method '" + methodName + "' on " + receiver.getKind(), line);
    }

    /**
     * Runs either a script function, binding receiver as this when it is non-null, or a
     * NativeFunction, which receives only the arguments.
     */
    private WerewolfValue callValue(WerewolfValue fn, WerewolfValue receiver,
                                    List<WerewolfValue> args, int line) {
        if (fn.isNative()) {
            Object nat = fn.asNative();
            if (nat instanceof WerewolfFunction wfn)
                return callWerewolfFunction(wfn, receiver, args);
            if (nat instanceof NativeFunction nfn)
                return nfn.call(args);
        }
        throw new WerewolfRuntimeException("Not callable.", line);
    }

    public WerewolfValue callWerewolfFunction(WerewolfFunction fn, WerewolfValue thisVal,
                                              List<WerewolfValue> args) {
        // The call scope is a child of the function's closure, not of the caller's scope, which
        // gives lexical scoping.
        Environment callEnv = fn.closure.createChild();
        if (thisVal != null) callEnv.define("this", thisVal);
        // Bind parameters
        for (int i = 0; i < fn.params.size(); i++) {
            String paramName = fn.params.get(i).name();
            // Parameters bind by position: missing arguments become NULL and extra ones are
            // ignored, so f(a, b) called with just 1 runs with a = 1 and b = NULL.
            WerewolfValue argVal = i < args.size() ? args.get(i) : WerewolfValue.NULL;
            callEnv.define(paramName, argVal);
        }
        Environment prev = currentEnv;
        currentEnv = callEnv;
        try {
            // A body that finishes without return yields NULL.
            fn.body.accept(this);
            return WerewolfValue.NULL;
        } catch (ReturnSignal r) {
            return r.value;
        } catch (WerewolfRuntimeException e) {
            // Each script frame the error passes through adds its function name and body line,
            // building a trace as the stack unwinds.
            e.pushFrame(fn.name + "() line " + fn.body.line());
            throw e;
        } catch (StackOverflowError e) {
            // Endless recursion ends as a script error instead of escaping to the running thread.
            throw new WerewolfRuntimeException("Stack overflow in " + fn.name + "()", fn.body.line());
        } finally {
            currentEnv = prev;
        }
    }

    private WerewolfValue getField(WerewolfValue obj, String field, int line) {
        // Fields can be read only on script objects and NativeObjectWrapper values; anything else
        // is an error.
        if (obj.isObject()) return obj.asObject().getField(field);
        if (obj.isNative() && obj.asNative() instanceof NativeObjectWrapper w)
            return w.getField(field);
        throw new WerewolfRuntimeException("Cannot access field '" + field + "' on " + obj.getKind(), line);
    }

    private void assignTarget(Node target, WerewolfValue value) {
        // Identifiers go through assign, not the define used by declarations.
        if (target instanceof IdentifierNode id) {
            currentEnv.assign(id.name(), value);
        } else if (target instanceof FieldAccessNode fa) {
            // The receiver expression is evaluated here, after the caller has already computed the
            // value to store.
            WerewolfValue obj = fa.object().accept(this);
            if (obj.isObject()) {
                obj.asObject().setField(fa.field(), value);
            } else if (obj.isNative() && obj.asNative() instanceof NativeObjectWrapper w) {
                w.setField(fa.field(), value);
            } else {
                throw new WerewolfRuntimeException("Cannot set field on " + obj.getKind());
            }
        } else if (target instanceof IndexAccessNode ia) {
            WerewolfValue listVal = ia.object().accept(this);
            WerewolfValue idx = ia.index().accept(this);
            if (listVal.isList()) {
                // Index assignment follows the same 0..size-1 rule as index reads and only
                // replaces an existing element, so it never grows the list.
                int i = (int) idx.asInt();
                List<WerewolfValue> list = listVal.asList();
                if (i < 0 || i >= list.size())
                    throw new WerewolfRuntimeException("Index out of bounds: " + i);
                list.set(i, value);
            } else {
                throw new WerewolfRuntimeException("Cannot index-assign on " + listVal.getKind());
            }
        } else {
            throw new WerewolfRuntimeException("Invalid assignment target: " + target.getClass().getSimpleName());
        }
    }

    private WerewolfValue resolveTarget(Node target) {
        // Returns the current value of an assignment target: field targets go through getField,
        // and any other target is evaluated as an ordinary expression, which for an index target
        // includes the bounds check.
        if (target instanceof IdentifierNode id) return currentEnv.get(id.name());
        if (target instanceof FieldAccessNode fa) {
            WerewolfValue obj = fa.object().accept(this);
            return getField(obj, fa.field(), fa.line());
        }
        return target.accept(this); // fallback (e.g. index access)
    }

    private WerewolfValue callListMethod(WerewolfValue listVal, String method,
                                         List<WerewolfValue> args, int line) {
        // The list is changed in place, so every value sharing it sees add, remove, set and clear.
        // Arguments are read by position with no count check.
        List<WerewolfValue> list = listVal.asList();
        return switch (method) {
            case "size" -> WerewolfValue.ofInt(list.size());
            case "add" -> { list.add(args.get(0)); yield WerewolfValue.NULL; }
            // remove takes a position, not an element to match, so remove(0) drops the first
            // element.
            case "remove" -> { list.remove((int) args.get(0).asInt()); yield WerewolfValue.NULL; }
            case "get" -> list.get((int) args.get(0).asInt());
            case "set" -> { list.set((int) args.get(0).asInt(), args.get(1)); yield WerewolfValue.NULL; }
            case "clear" -> { list.clear(); yield WerewolfValue.NULL; }
            // contains compares with equalTo, the same test that == uses.
            case "contains" -> WerewolfValue.ofBool(list.stream().anyMatch(v -> v.equalTo(args.get(0))));
            case "isEmpty" -> WerewolfValue.ofBool(list.isEmpty());
            default -> throw new WerewolfRuntimeException("Unknown list method: " + method, line);
        };
    }

    private WerewolfValue callStringMethod(WerewolfValue strVal, String method,
                                           List<WerewolfValue> args, int line) {
        String s = strVal.asString();
        return switch (method) {
            case "length" -> WerewolfValue.ofInt(s.length());
            case "toUpper" -> WerewolfValue.ofString(s.toUpperCase());
            case "toLower" -> WerewolfValue.ofString(s.toLowerCase());
            case "trim" -> WerewolfValue.ofString(s.trim());
            case "contains" -> WerewolfValue.ofBool(s.contains(args.get(0).asString()));
            case "startsWith" -> WerewolfValue.ofBool(s.startsWith(args.get(0).asString()));
            case "endsWith" -> WerewolfValue.ofBool(s.endsWith(args.get(0).asString()));
            // The end of substring defaults to the string's length; the bounds follow Java's
            // String.substring.
            case "substring" -> WerewolfValue.ofString(s.substring((int) args.get(0).asInt(),
                    args.size() > 1 ? (int) args.get(1).asInt() : s.length()));
            case "replace" -> WerewolfValue.ofString(s.replace(args.get(0).asString(), args.get(1).asString()));
            case "split" -> {
                // The separator is quoted so it matches literally rather than as a regex;
                // String.split also drops trailing empty pieces, so 'a,b,,' split on ',' gives
                // ['a', 'b'].
                String[] parts = s.split(Pattern.quote(args.get(0).asString()));
                List<WerewolfValue> list = new ArrayList<>();
                for (String p : parts) list.add(WerewolfValue.ofString(p));
                yield WerewolfValue.ofList(list);
            }
            // toInt and toFloat trim first, so ' 42 ' gives 42; text that doesn't parse throws
            // Java's NumberFormatException rather than a script error.
            case "toInt" -> WerewolfValue.ofInt(Long.parseLong(s.trim()));
            case "toFloat" -> WerewolfValue.ofFloat(Double.parseDouble(s.trim()));
            default -> throw new WerewolfRuntimeException("Unknown string method: " + method, line);
        };
    }

    private WerewolfValue callBuiltinObjectMethod(WerewolfObject obj, String method,
                                                   List<WerewolfValue> args, int line) {
        return switch (method) {
            // A script object that doesn't define the method gets only toString from here.
            case "toString" -> WerewolfValue.ofString(obj.toDisplayString());
            default -> throw new WerewolfRuntimeException("Method '" + method + "' not found on " + obj.wwClass.name, line);
        };
    }

    /**
     * Arithmetic is left to the operand values, equality uses equalTo, and the four orderings
     * share compareNumbers.
     */
    private WerewolfValue applyOp(WerewolfValue left, String op, WerewolfValue right, int line) {
        return switch (op) {
            case "+" -> left.add(right);
            case "-" -> left.sub(right);
            case "*" -> left.mul(right);
            case "/" -> left.div(right);
            case "%" -> left.mod(right);
            case "==" -> WerewolfValue.ofBool(left.equalTo(right));
            case "!=" -> WerewolfValue.ofBool(!left.equalTo(right));
            case "<" -> WerewolfValue.ofBool(compareNumbers(left, right, line) < 0);
            case ">" -> WerewolfValue.ofBool(compareNumbers(left, right, line) > 0);
            case "<=" -> WerewolfValue.ofBool(compareNumbers(left, right, line) <= 0);
            case ">=" -> WerewolfValue.ofBool(compareNumbers(left, right, line) >= 0);
            default -> throw new WerewolfRuntimeException("Unknown operator: " + op, line);
        };
    }

    private int compareNumbers(WerewolfValue a, WerewolfValue b, int line) {
        if (a.isNumber() && b.isNumber()) {
            // Two numbers compare as doubles, so ints and floats mix: 2 < 2.5 is true.
            return Double.compare(a.asFloat(), b.asFloat());
        }
        if (a.isString() && b.isString()) {
            // Two strings compare lexicographically by Java's compareTo; mixed kinds are an error.
            return a.asString().compareTo(b.asString());
        }
        throw new WerewolfRuntimeException("Cannot compare " + a.getKind() + " and " + b.getKind(), line);
    }

    private void tick() {
        // The counter is incremented before the check, so the tick that pushes it past the cap is
        // the one that fails.
        if (++instructionCount > maxInstructions) {
            throw new WerewolfRuntimeException("Script exceeded maximum instruction count. Possible infinite loop.");
        }
        // With an executor present, each tick also takes one energy unit, and the run fails on the
        // first tick where consumeEnergy reports that it could not.
        if (context != null && context.getExecutor() != null) {
            ComputerBlockEntity be = context.getExecutor();
            if (!be.consumeEnergy(1)) {
                throw new WerewolfRuntimeException(
                    "Computer ran out of energy. Recharge with redstone or apply a battery upgrader."
                );
            }
        }
    }

    /** Resets the instruction counter. */
    public void resetInstructionCount() { this.instructionCount = 0; }
}
