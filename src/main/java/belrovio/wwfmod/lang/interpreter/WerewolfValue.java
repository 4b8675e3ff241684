/*
 * Represents every script value as a kind tag plus one raw Java object, with factories, type
 * checks, coercing accessors, arithmetic, equality and display text built on that pair. Operations
 * pick the result kind from the operand kinds: strings win in add, a float operand makes the
 * result a float, and otherwise both sides are read as ints. Accessors and operations throw
 * WerewolfRuntimeException when a kind cannot be coerced.
 */
package belrovio.wwfmod.lang.interpreter;

import java.util.List;

/**
 * All runtime values in the Werewolf scripting language.
 * Immutable, with a type tag for efficient dispatch.
 */
public final class WerewolfValue {

    public enum Kind { INT, FLOAT, STRING, BOOL, NULL, OBJECT, LIST, NATIVE }

    // --- Static singleton values ---
    public static final WerewolfValue NULL = new WerewolfValue(Kind.NULL, null);
    /**
     * ofBool returns these two shared instances, so every boolean produced by it is one of them.
     */
    public static final WerewolfValue TRUE = new WerewolfValue(Kind.BOOL, Boolean.TRUE);
    public static final WerewolfValue FALSE = new WerewolfValue(Kind.BOOL, Boolean.FALSE);
    public static final WerewolfValue ZERO = new WerewolfValue(Kind.INT, 0L);

    // --- Factory methods ---
    public static WerewolfValue ofInt(long v) { return new WerewolfValue(Kind.INT, v); }
    public static WerewolfValue ofFloat(double v) { return new WerewolfValue(Kind.FLOAT, v); }
    public static WerewolfValue ofString(String v) { return new WerewolfValue(Kind.STRING, v); }
    public static WerewolfValue ofBool(boolean v) { return v ? TRUE : FALSE; }
    public static WerewolfValue ofObject(WerewolfObject o) { return new WerewolfValue(Kind.OBJECT, o); }
    public static WerewolfValue ofList(List<WerewolfValue> l) { return new WerewolfValue(Kind.LIST, l); }
    public static WerewolfValue ofNative(Object o) { return new WerewolfValue(Kind.NATIVE, o); }

    // --- Fields ---
    private final Kind kind;
    /**
     * Holds a Long, Double, String, Boolean, WerewolfObject, List or any native object according
     * to kind, or null for NULL.
     */
    private final Object raw;

    private WerewolfValue(Kind kind, Object raw) {
        this.kind = kind;
        this.raw = raw;
    }

    // --- Type predicates ---
    public Kind getKind() { return kind; }
    public boolean isNull() { return kind == Kind.NULL; }
    public boolean isInt() { return kind == Kind.INT; }
    public boolean isFloat() { return kind == Kind.FLOAT; }
    public boolean isNumber() { return kind == Kind.INT || kind == Kind.FLOAT; }
    public boolean isString() { return kind == Kind.STRING; }
    public boolean isBool() { return kind == Kind.BOOL; }
    public boolean isObject() { return kind == Kind.OBJECT; }
    public boolean isList() { return kind == Kind.LIST; }
    public boolean isNative() { return kind == Kind.NATIVE; }

    // --- Type accessors (throw if wrong type) ---
    public long asInt() {
        if (kind == Kind.INT) return (long) raw;
        // A float is truncated toward zero, so 2.9 gives 2 and -2.9 gives -2.
        if (kind == Kind.FLOAT) return ((Double) raw).longValue();
        throw new WerewolfRuntimeException("Expected int, got " + kind);
    }

    public double asFloat() {
        if (kind == Kind.FLOAT) return (Double) raw;
        if (kind == Kind.INT) return ((Long) raw).doubleValue();
        throw new WerewolfRuntimeException("Expected float, got " + kind);
    }

    /**
     * Never throws for a wrong kind, because any value converts through its display string; 5
     * gives "5" and null gives "null".
     */
    public String asString() { return toDisplayString(); }

    public boolean asBool() {
        return switch (kind) {
            case INT -> (long) raw != 0L;
            case FLOAT -> (double) raw != 0.0;
            case STRING -> !((String) raw).isEmpty();
            case BOOL -> (Boolean) raw;
            case NULL -> false;
            // Objects, lists and natives are truthy whatever their contents, so an empty list
            // counts as true.
            default -> true;
        };
    }

    @SuppressWarnings("unchecked")
    public List<WerewolfValue> asList() {
        if (kind != Kind.LIST) throw new WerewolfRuntimeException("Expected list, got " + kind);
        return (List<WerewolfValue>) raw;
    }

    public WerewolfObject asObject() {
        if (kind != Kind.OBJECT) throw new WerewolfRuntimeException("Expected object, got " + kind);
        return (WerewolfObject) raw;
    }

    public Object asNative() {
        if (kind != Kind.NATIVE) throw new WerewolfRuntimeException("Expected native, got " + kind);
        return raw;
    }

    public Object getRaw() { return raw; }

    // --- Operations ---
    public WerewolfValue add(WerewolfValue other) {
        // The string check comes first, so 1 + "a" gives "1a" and "a" + 2.5 gives "a2.5". After
        // that, 1 + 2.5 gives the float 3.5 and 1 + 2 gives the int 3.
        if (isString() || other.isString()) {
            return ofString(this.toDisplayString() + other.toDisplayString());
        }
        if (isFloat() || other.isFloat()) {
            return ofFloat(this.asFloat() + other.asFloat());
        }
        if (isInt() && other.isInt()) {
            return ofInt(this.asInt() + other.asInt());
        }
        throw new WerewolfRuntimeException("Cannot add " + kind + " and " + other.kind);
    }

    public WerewolfValue sub(WerewolfValue other) {
        if (isFloat() || other.isFloat()) {
            return ofFloat(this.asFloat() - other.asFloat());
        }
        // Without a float operand both sides go through asInt, which throws for strings, bools,
        // null and other non-numbers.
        return ofInt(this.asInt() - other.asInt());
    }

    public WerewolfValue mul(WerewolfValue other) {
        if (isFloat() || other.isFloat()) {
            return ofFloat(this.asFloat() * other.asFloat());
        }
        return ofInt(this.asInt() * other.asInt());
    }

    public WerewolfValue div(WerewolfValue other) {
        // Float division has no zero check, so 1.0 / 0 gives Infinity rather than an error.
        if (isFloat() || other.isFloat()) {
            return ofFloat(this.asFloat() / other.asFloat());
        }
        long divisor = other.asInt();
        if (divisor == 0) throw new WerewolfRuntimeException("Division by zero");
        // Integer division truncates toward zero: 7 / 2 gives 3 and -7 / 2 gives -3.
        return ofInt(this.asInt() / divisor);
    }

    public WerewolfValue mod(WerewolfValue other) {
        // Both operands go through asInt, so floats are truncated first: 7.5 % 2 computes 7 % 2 =
        // 1. The sign follows the dividend, so -7 % 3 gives -1.
        long divisor = other.asInt();
        if (divisor == 0) throw new WerewolfRuntimeException("Modulo by zero");
        return ofInt(this.asInt() % divisor);
    }

    public WerewolfValue negate() {
        if (isFloat()) return ofFloat(-asFloat());
        // Anything other than a float takes the int path, so negating a non-number throws from
        // asInt.
        return ofInt(-asInt());
    }

    /** Equality check between two values. */
    public boolean equalTo(WerewolfValue other) {
        if (this.kind == Kind.NULL && other.kind == Kind.NULL) return true;
        if (this.kind == Kind.NULL || other.kind == Kind.NULL) return false;
        if (this.isNumber() && other.isNumber()) {
            if (this.isFloat() || other.isFloat()) {
                // Mixed numbers compare as doubles, so 1 equals 1.0. Double.compare also treats
                // NaN as equal to NaN, and 0.0 as different from -0.0.
                return Double.compare(this.asFloat(), other.asFloat()) == 0;
            }
            return this.asInt() == other.asInt();
        }
        if (this.isString() && other.isString()) return ((String) this.raw).equals(other.raw);
        if (this.isBool() && other.isBool()) return (Boolean) this.raw == (Boolean) other.raw;
        // Objects: identity only
        return this == other || this.raw == other.raw;
    }

    /** Convert value to a display string for logging / concatenation. */
    public String toDisplayString() {
        return switch (kind) {
            case INT -> Long.toString((long) raw);
            case FLOAT -> {
                double d = (double) raw;
                // Whole finite floats print as their plain integer digits, so 1e7 shows as
                // "10000000.0" and not Double's "1.0E7", and 1e20 keeps all its digits. NaN and
                // Infinity fall through to Double.toString.
                if (d == Math.floor(d) && !Double.isInfinite(d)) {
                    yield new java.math.BigDecimal(d).toPlainString() + ".0";
                }
                // Fractional values, such as 2.5, reach this line and print in Double's own form.
                yield Double.toString(d);
            }
            case STRING -> (String) raw;
            case BOOL -> Boolean.toString((Boolean) raw);
            case NULL -> "null";
            case OBJECT -> ((WerewolfObject) raw).toDisplayString();
            case LIST -> {
                @SuppressWarnings("unchecked")
                List<WerewolfValue> list = (List<WerewolfValue>) raw;
                StringBuilder sb = new StringBuilder("[");
                for (int i = 0; i < list.size(); i++) {
                    if (i > 0) sb.append(", ");
                    // Each element uses its own display text, so nested lists print recursively
                    // and strings appear without quotes; for example, [1, "a", [2]] shows as [1,
                    // a, [2]].
                    sb.append(list.get(i).toDisplayString());
                }
                sb.append("]");
                yield sb.toString();
            }
            // A native wrapping a Java null prints "null" instead of failing in toString.
            case NATIVE -> raw != null ? raw.toString() : "null";
        };
    }

    @Override
    public String toString() {
        // Debug form that carries the kind; for example, the int 5 prints as WerewolfValue(INT:5).
        return "WerewolfValue(" + kind + ":" + toDisplayString() + ")";
    }
}
