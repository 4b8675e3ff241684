// Stand-in for the host (Minecraft): named game rules; each level holds a value for every registered rule.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<String, Key<?>> KEYS = new LinkedHashMap<>();
    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public static <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        if (KEYS.containsKey(name)) throw new IllegalStateException("Duplicate game rule registration for " + name);
        Key<T> key = new Key<>(name, type);
        KEYS.put(name, key);
        return key;
    }

    /** Host: the key of a rule by its /gamerule name, or null. */
    public static Key<?> byName(String name) { return KEYS.get(name); }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        // A rule gets its default value on first read, where Minecraft fills every rule when
        // GameRules is built.
        return (T) rules.computeIfAbsent(key, k -> key.type.create());
    }

    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }

    public enum Category { MISC }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Type<T> type;

        Key(String id, Type<T> type) { this.id = id; this.type = type; }

        public String getId() { return id; }

        @Override public String toString() { return id; }
    }

    public static final class Type<T extends Value<T>> {
        private final java.util.function.Supplier<T> factory;

        Type(java.util.function.Supplier<T> factory) { this.factory = factory; }

        T create() { return factory.get(); }
    }

    public abstract static class Value<T extends Value<T>> {
        /** Host: sets the value from /gamerule text; false if the text does not fit. */
        public abstract boolean setFromText(String text);

        public abstract String serialize();
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }

        public static Type<BooleanValue> create(boolean defaultValue) { return new Type<>(() -> new BooleanValue(defaultValue)); }

        public boolean get() { return value; }

        /**
         * The server argument is ignored; Minecraft passes it to the rule's change callback, which
         * this stub does not have.
         */
        public void set(boolean value, MinecraftServer server) { this.value = value; }

        @Override public boolean setFromText(String text) {
            if (!text.equals("true") && !text.equals("false")) return false;
            value = Boolean.parseBoolean(text);
            return true;
        }

        @Override public String serialize() { return Boolean.toString(value); }
    }
}
