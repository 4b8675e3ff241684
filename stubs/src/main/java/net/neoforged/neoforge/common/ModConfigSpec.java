// Stand-in for the host (NeoForge): a config spec whose values live in a TOML file (night-config).
package net.neoforged.neoforge.common;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    public boolean isLoaded() { return config != null; }

    /** Host: loads the file, or creates it; missing or invalid entries get their defaults and are written back. */
    public void load(Path file) {
        boolean existed = file.toFile().exists();
        CommentedFileConfig c = CommentedFileConfig.builder(file).sync().preserveInsertionOrder()
                .onFileNotFound(FileNotFoundAction.CREATE_EMPTY).build();
        c.load();
        boolean changed = false;
        for (ConfigValue<?> v : values) {
            if (!v.valid(c.get(v.path))) { c.set(v.path, v.defaultValue); changed = true; }
            if (v.comment != null) c.setComment(v.path, v.comment);
        }
        config = c;
        if (changed || !existed) save();
    }

    public void save() {
        if (config == null) throw new IllegalStateException("Cannot save config value before config is loaded");
        config.save();
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        final Predicate<Object> validator;
        ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment, Predicate<Object> validator) {
            this.path = path; this.defaultValue = defaultValue; this.comment = comment; this.validator = validator;
        }

        boolean valid(Object raw) { return raw != null && validator.test(raw); }

        public T get() {
            if (spec == null || spec.config == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return convert(spec.config.get(path));
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) { return (T) raw; }

        public void set(T value) {
            if (spec == null || spec.config == null) throw new IllegalStateException("Cannot set config value before config is loaded.");
            spec.config.set(path, value);
        }

        public void save() { spec.save(); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int def, String comment, int min, int max) {
            super(path, def, comment, o -> o instanceof Number n && n.longValue() >= min && n.longValue() <= max);
        }

        @Override Integer convert(Object raw) { return ((Number) raw).intValue(); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean def, String comment) { super(path, def, comment, o -> o instanceof Boolean); }
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        /**
         * A dotted name stays one section here; NeoForge splits it into nested sections.
         */
        public Builder push(String name) { section.add(name); return this; }

        /**
         * With no section open this throws IndexOutOfBoundsException here; NeoForge throws
         * IllegalArgumentException.
         */
        public Builder pop() { section.remove(section.size() - 1); return this; }

        public Builder comment(String... lines) { comment = " " + String.join("\n ", lines); return this; }

        /**
         * A dotted name stays one key here; NeoForge's define methods split it into nested
         * sections.
         */
        private List<String> path(String name) {
            List<String> p = new ArrayList<>(section);
            p.add(name);
            return p;
        }

        private <V extends ConfigValue<?>> V add(V v) { values.add(v); comment = null; return v; }

        public BooleanValue define(String name, boolean def) { return add(new BooleanValue(path(name), def, comment)); }

        public IntValue defineInRange(String name, int def, int min, int max) { return add(new IntValue(path(name), def, comment, min, max)); }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> def, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path(name), def, comment,
                    o -> o instanceof List<?> l && l.stream().allMatch(elementValidator)));
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }
}
