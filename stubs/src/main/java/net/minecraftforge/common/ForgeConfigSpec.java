package net.minecraftforge.common;
// Stand-in for Forge 1.20.1's ForgeConfigSpec: only the members this mod calls, plain behaviour (a small TOML file).

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Writes every value under its section path with its comment, as the config file holds it. */
    public void save(Path file) throws IOException {
        // Forge's spec has no save(Path) or load(Path); Forge reads and writes config files
        // through ModConfig.
        StringBuilder out = new StringBuilder();
        String section = "";
        for (ConfigValue<?> value : values) {
            if (!value.section.equals(section)) {
                section = value.section;
                out.append('\n').append('[').append(section).append("]\n");
            }
            for (String line : value.comment) {
                out.append("# ").append(line).append('\n');
            }
            out.append(value.key).append(" = ").append(format(value.get())).append('\n');
        }
        Files.createDirectories(file.toAbsolutePath().getParent());
        Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
    }

    /** Reads a file written by save (or edited by a user); values that are absent or invalid keep their defaults. */
    public void load(Path file) throws IOException {
        Map<String, String> raw = new HashMap<>();
        String section = "";
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                section = trimmed.substring(1, trimmed.length() - 1).trim();
                continue;
            }
            int eq = trimmed.indexOf('=');
            if (eq > 0) {
                raw.put(section + "|" + trimmed.substring(0, eq).trim(), trimmed.substring(eq + 1).trim());
            }
        }
        // Out-of-range or unparsable values keep the default in memory only; Forge also rewrites
        // the corrected file.
        for (ConfigValue<?> value : values) {
            String text = raw.get(value.section + "|" + value.key);
            if (text != null) {
                value.parse(text);
            }
        }
    }

    private static String format(Object value) {
        if (value instanceof List<?> list) {
            List<String> parts = new ArrayList<>();
            for (Object element : list) {
                parts.add(format(element));
            }
            return "[" + String.join(", ", parts) + "]";
        }
        if (value instanceof String || value instanceof Enum<?>) {
            return '"' + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        }
        return String.valueOf(value);
    }

    private static String unquote(String text) {
        text = text.trim();
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        return text;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> path = new ArrayList<>();
        private String[] comment = new String[0];

        public Builder push(String name) {
            // Forge attaches a pending comment to the pushed section; here it is kept for the next
            // defined value.
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        private <T, V extends ConfigValue<T>> V add(V value) {
            value.section = String.join(".", path);
            value.comment = comment;
            comment = new String[0];
            values.add(value);
            return value;
        }

        public <T> ConfigValue<T> define(String key, T defaultValue) {
            return add(new ConfigValue<>(key, defaultValue));
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(key, defaultValue));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(key, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(key, defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String key, List<? extends T> defaultValue, Predicate<Object> validator) {
            return add(new ListValue<>(key, defaultValue, validator));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String key, E defaultValue) {
            return add(new EnumValue<>(key, defaultValue));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(new ArrayList<>(values));
        }
    }

    public static class ConfigValue<T> {
        final String key;
        final T defaultValue;
        String section = "";
        String[] comment = new String[0];
        private T value;

        ConfigValue(String key, T defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        public List<String> getPath() {
            List<String> result = new ArrayList<>(section.isEmpty() ? List.of() : Arrays.asList(section.split("\\.")));
            result.add(key);
            return result;
        }

        /** Converts the file's text to this value's type; returns null when it does not fit. */
        @SuppressWarnings("unchecked")
        Object convert(String text) {
            if (defaultValue instanceof Boolean) {
                return "true".equals(text) ? Boolean.TRUE : "false".equals(text) ? Boolean.FALSE : null;
            }
            if (defaultValue instanceof Integer) {
                return Integer.valueOf(text);
            }
            if (defaultValue instanceof Double) {
                return Double.valueOf(text);
            }
            if (defaultValue instanceof Enum<?> e) {
                // Forge's defineEnum matches names ignoring case by default; this stub needs the
                // exact constant name.
                return Enum.valueOf(e.getDeclaringClass(), unquote(text));
            }
            return unquote(text);
        }

        @SuppressWarnings("unchecked")
        final void parse(String text) {
            try {
                Object converted = convert(text);
                if (converted != null && valid(converted)) {
                    value = (T) converted;
                }
            } catch (RuntimeException ignored) {
                // A value that does not parse keeps the default, as a corrected config would.
            }
        }

        boolean valid(Object converted) {
            return true;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String key, boolean defaultValue) {
            super(key, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String key, int defaultValue, int min, int max) {
            super(key, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean valid(Object converted) {
            int v = (Integer) converted;
            return v >= min && v <= max;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(String key, double defaultValue, double min, double max) {
            super(key, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean valid(Object converted) {
            double v = (Double) converted;
            return v >= min && v <= max;
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String key, E defaultValue) {
            super(key, defaultValue);
        }
    }

    static class ListValue<T> extends ConfigValue<List<? extends T>> {
        private final Predicate<Object> validator;

        ListValue(String key, List<? extends T> defaultValue, Predicate<Object> validator) {
            super(key, defaultValue);
            this.validator = validator;
        }

        @Override
        Object convert(String text) {
            String body = text.trim();
            if (!body.startsWith("[") || !body.endsWith("]")) {
                return null;
            }
            // Every element is loaded as a string, so a list written as numbers comes back as
            // strings, unlike Forge, which keeps the TOML types.
            List<String> result = new ArrayList<>();
            StringBuilder current = new StringBuilder();
            boolean quoted = false;
            for (char c : body.substring(1, body.length() - 1).toCharArray()) {
                if (c == '"') {
                    quoted = !quoted;
                } else if (c == ',' && !quoted) {
                    result.add(current.toString().trim());
                    current.setLength(0);
                    continue;
                }
                current.append(c);
            }
            if (!current.toString().isBlank()) {
                result.add(current.toString().trim());
            }
            result.replaceAll(ForgeConfigSpec::unquote);
            return result;
        }

        @Override
        boolean valid(Object converted) {
            return ((List<?>) converted).stream().allMatch(validator);
        }
    }
}
