/*
 * Binds a namespace under the import alias whose methods create an empty compound tag or parse
 * SNBT text into one, each wrapped in an NbtObject.
 */
package belrovio.wwfmod.library;

import belrovio.wwfmod.lang.interpreter.Environment;
import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.api.WerewolfLibrary;
import belrovio.wwfmod.library.nbt.NbtObject;
import belrovio.wwfmod.runtime.ScriptContext;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

public class NbtLibrary implements WerewolfLibrary {
    @Override public String getId() { return "nbt"; }

    @Override
    public void inject(String alias, Environment env, ScriptContext ctx) { env.define(alias, WerewolfValue.ofNative(new NbtNamespace())); }

    public static class NbtNamespace extends NativeObjectWrapper {
        @Override public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            return switch (method) {
                case "new" -> WerewolfValue.ofNative(new NbtObject(new CompoundTag()));
                case "parse" -> {
                    try {
                        // TagParser.parseTag reads SNBT such as {a:1b}, and the text must describe
                        // a compound.
                        CompoundTag parsed = TagParser.parseTag(args.get(0).asString());
                        yield WerewolfValue.ofNative(new NbtObject(parsed));
                    } catch (Exception e) {
                        throw new WerewolfRuntimeException("nbt.parse() failed: " + e.getMessage());
                    }
                }
                default -> throw new WerewolfRuntimeException("nbt has no method '" + method + "'");
            };
        }
    }
}
