/*
 * Tracks one script run: a random id, the file name and owner id string it was started with, the
 * parsed program, its interpreter and context, plus a mutable status and error message. A handle
 * starts as RUNNING and only RUNNING counts as alive, so stop() or any setStatus to another value
 * makes BackgroundScript skip its events and ScriptManager sweep it out of its map.
 */
package belrovio.wwfmod.runtime;

import belrovio.wwfmod.lang.interpreter.Interpreter;
import belrovio.wwfmod.lang.parser.ast.ProgramNode;

import java.util.UUID;

/**
 * Handle for a running or background script.
 */
public class ScriptHandle {

    /**
     * STOPPED comes from stop(); COMPLETED and ERROR are set from outside through setStatus.
     */
    public enum Status { RUNNING, STOPPED, COMPLETED, ERROR }

    private final UUID        id;
    private final String      fileName;
    /**
     * Compared as a string against UUID.toString() values by ScriptManager's per-player lookups
     * and cap, so it must be stored in that form for those filters to match.
     */
    private final String      ownerId;
    private final ProgramNode ast;
    private final Interpreter interpreter;
    private final ScriptContext context;

    private Status   status       = Status.RUNNING;
    private String   errorMessage = null;
    private boolean  isBackground = false;

    public ScriptHandle(String fileName, String ownerId, ProgramNode ast,
                        Interpreter interpreter, ScriptContext context,
                        boolean isBackground) {
        this.id           = UUID.randomUUID();
        this.fileName     = fileName;
        this.ownerId      = ownerId;
        this.ast          = ast;
        this.interpreter  = interpreter;
        this.context      = context;
        this.isBackground = isBackground;
    }

    public UUID        getId()       { return id; }
    public String      getFileName() { return fileName; }
    public String      getOwnerId()  { return ownerId; }
    public ProgramNode getAst()      { return ast; }
    public Interpreter getInterpreter() { return interpreter; }
    public ScriptContext getContext() { return context; }
    public Status      getStatus()   { return status; }
    public String      getErrorMessage() { return errorMessage; }
    public boolean     isBackground() { return isBackground; }

    public void setStatus(Status status)              { this.status = status; }
    public void setErrorMessage(String errorMessage)  { this.errorMessage = errorMessage; }

    public boolean isAlive() { return status == Status.RUNNING; }

    /** Signal the script to stop. */
    public void stop() {
        this.status = Status.STOPPED;
    }

    @Override
    public String toString() {
        return "ScriptHandle[" + fileName + " owner=" + ownerId + " status=" + status + "]";
    }
}
