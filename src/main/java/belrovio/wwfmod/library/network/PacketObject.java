/*
 * Holds one script-visible network message: a name, an arbitrary payload value, ordered string
 * headers and an optional sender address. Java code fills it through the setters. Scripts read it
 * either as fields through getField or through callMethod, which also lets them change the name,
 * value and headers.
 */
package belrovio.wwfmod.library.network;

import static belrovio.wwfmod.lang.interpreter.WerewolfValue.NULL;
import static belrovio.wwfmod.lang.interpreter.WerewolfValue.ofBool;
import static belrovio.wwfmod.lang.interpreter.WerewolfValue.ofList;
import static belrovio.wwfmod.lang.interpreter.WerewolfValue.ofString;

import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Mutable packet handle exposed to scripts.
 * Holds a name, a value, string headers and the sender's address.
 */
public class PacketObject extends NativeObjectWrapper {

    /**
     * Null means no sender is known; the from field and the from method then both yield NULL
     * rather than a string.
     */
    private String fromAddress = null;
    private String name        = "";
    /**
     * Insertion-ordered, so headerKeys lists keys in the order they were first set; setting an
     * existing key again replaces its value but keeps its position.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private WerewolfValue value = WerewolfValue.NULL;

    // ── Accessors ────────────────────────────────────────

    public String getFromAddress() { return fromAddress; }

    /** Sets the sender's address. */
    public void setFromAddress(String address) { fromAddress = address; }

    public String getName() { return name; }

    /**
     * Returns the live map, so changes made by Java callers are seen by scripts and the other way
     * round.
     */
    public Map<String, String> getHeaders() { return headers; }

    public WerewolfValue getValue() { return value; }

    public void setName(String n) { name = n; }

    /** Sets the value directly. */
    public void setValueDirect(WerewolfValue v) { value = v; }

    // ── NativeObjectWrapper ────────────────────────────────────────

    @Override
    public WerewolfValue getField(String field) {
        return switch (field) {
            case "from"  -> fromAddress != null ? ofString(fromAddress) : NULL;
            case "name"  -> ofString(name);
            case "value" -> value;
            // Only names other than from, name and value reach the headers, so a header called
            // value can be read only through getHeader.
            default -> {
                // Fall back to header lookup
                String v = headers.get(field);
                yield v != null ? ofString(v) : NULL;
            }
        };
    }

    @Override
    public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
        return switch (method) {
            case "setName"   -> { name = args.get(0).asString(); yield NULL; }
            case "getName"   -> ofString(name);
            case "setValue"  -> { value = args.get(0); yield NULL; }
            case "getValue"  -> value;
            case "setHeader" -> {
                headers.put(args.get(0).asString(), args.get(1).asString());
                yield NULL;
            }
            case "getHeader" -> {
                String v = headers.get(args.get(0).asString());
                yield v != null ? ofString(v) : NULL;
            }
            case "hasHeader"    -> ofBool(headers.containsKey(args.get(0).asString()));
            // True only when a mapping for the key was there to remove.
            case "removeHeader" -> ofBool(headers.remove(args.get(0).asString()) != null);
            case "headerKeys"   -> {
                List<WerewolfValue> out = new ArrayList<>();
                for (String k : headers.keySet()) out.add(ofString(k));
                yield ofList(out);
            }
            case "from" -> fromAddress != null ? ofString(fromAddress) : NULL;
            default -> throw new WerewolfRuntimeException("packet has no method '" + method + "'");
        };
    }
}
