/*
 * Script library contract: a string ID, plus an inject step that receives an ID, an Environment
 * and a ScriptContext.
 */
package belrovio.wwfmod.library.api;

import belrovio.wwfmod.lang.interpreter.Environment;
import belrovio.wwfmod.runtime.ScriptContext;

public interface WerewolfLibrary {
    String getId();
    void inject(String libraryId, Environment env, ScriptContext ctx);
}
