// Stand-in for Mojang's Brigadier (com.mojang:brigadier), not served here: the source and parsed arguments handed to commands and suggestion providers.
package com.mojang.brigadier.context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Holds the command source, the raw input line and the arguments parsed so far, by name. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    /**
     * This stub holds plain parsed values by name, while Brigadier keeps ParsedArgument entries
     * with input ranges and also carries the command, nodes and child context.
     */
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input == null ? "" : input;
        this.arguments = Collections.unmodifiableMap(new LinkedHashMap<>(arguments == null ? Map.of() : arguments));
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public boolean hasArgument(String name) {
        return arguments.containsKey(name);
    }

    /** Parsed arguments by name (unmodifiable). */
    public Map<String, Object> getArguments() {
        return arguments;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        if (!arguments.containsKey(name)) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Object value = arguments.get(name);
        Class<?> wanted = box(clazz);
        if (value != null && !wanted.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName()
                + ", not " + clazz.getSimpleName());
        }
        @SuppressWarnings("unchecked")
        V result = (V) value;
        return result;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }
}
