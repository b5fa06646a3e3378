// Stand-in for Mojang's Brigadier (com.mojang:brigadier), not served here: the nameless root of a command tree.
package com.mojang.brigadier.tree;

/** Root of a dispatcher's tree; holds the top-level literals. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, s -> true);
    }

    @Override
    public String getName() {
        return "";
    }
}
