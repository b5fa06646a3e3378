// Stand-in for Mojang's Brigadier (com.mojang:brigadier), not served here: the action run when a command line is executed.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Code attached to a command node; returns an int result (conventionally 1 on success). */
@FunctionalInterface
public interface Command<S> {
    int SINGLE_SUCCESS = 1;

    int run(CommandContext<S> context) throws CommandSyntaxException;
}
