// Stand-in for Mojang's Brigadier (com.mojang:brigadier), not served here: true/false arguments.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A boolean argument accepting exactly {@code true} or {@code false}. */
public final class BoolArgumentType implements ArgumentType<Boolean> {
    private BoolArgumentType() {
    }

    public static BoolArgumentType bool() {
        return new BoolArgumentType();
    }

    public static boolean getBool(CommandContext<?> context, String name) {
        return context.getArgument(name, Boolean.class);
    }

    /**
     * This stub parses a whole pre-split token, while Brigadier's ArgumentType.parse reads from a
     * StringReader.
     */
    @Override
    public Boolean parse(String token) throws CommandSyntaxException {
        if ("true".equals(token)) {
            return Boolean.TRUE;
        }
        if ("false".equals(token)) {
            return Boolean.FALSE;
        }
        throw new CommandSyntaxException("Invalid boolean, expected true or false but found '" + token + "'");
    }

    @Override
    public String toString() {
        return "bool()";
    }
}
