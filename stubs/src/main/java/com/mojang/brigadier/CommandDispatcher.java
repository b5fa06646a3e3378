// Stand-in for Mojang's Brigadier (com.mojang:brigadier), not served here: holds the command tree, runs command lines and lists completions.
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Command tree plus a simple word-based parser.
 *
 * <p>Input (without a leading slash) is split on single spaces. From the root, each word is matched
 * against the children visible to the source (their {@code requires} predicate holds): a literal
 * child that equals the word wins; otherwise argument children are tried in registration order (a
 * greedy string takes the rest of the line), falling back to the next one if parsing fails or the
 * rest of the line cannot be matched below it. When all input is consumed the reached node must
 * have a command.
 */
public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error: ";
    private static final String HERE = "<--[HERE]";
    private static final String INCORRECT_ARGUMENT = "Incorrect argument for command";

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds a top-level literal (merging with an existing one of the same name) and returns its node in the tree. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        CommandNode<S> inTree = root.getChild(built.getName());
        if (inTree instanceof LiteralCommandNode) {
            return (LiteralCommandNode<S>) inTree;
        }
        return built;
    }

    /**
     * Parses and runs {@code input} for {@code source}, returning the command's result. Parse problems
     * throw {@link CommandSyntaxException}; exceptions from the command itself propagate unchanged.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        String line = input == null ? "" : input;
        Result<S> result = walk(root, 0, new LinkedHashMap<>(), line, source);
        if (result.error != null) {
            throw result.error;
        }
        return result.node.getCommand().run(new CommandContext<>(source, line, result.arguments));
    }

    /**
     * Completions for the last (possibly empty) word of {@code input}: matching literals plus whatever
     * the suggestion providers of the visible argument children offer. Unknown paths give no suggestions.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        String line = input == null ? "" : input;
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        collect(root, 0, new LinkedHashMap<>(), line, source, futures);
        if (futures.isEmpty()) {
            return Suggestions.empty();
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(ignored -> {
            List<Suggestions> all = new ArrayList<>();
            for (CompletableFuture<Suggestions> future : futures) {
                all.add(future.join());
            }
            return Suggestions.merge(line, all);
        });
    }

    // ---------------------------------------------------------------- execution

    private static final class Result<S> {
        final CommandNode<S> node;
        final Map<String, Object> arguments;
        final CommandSyntaxException error;
        final int cursor;

        private Result(CommandNode<S> node, Map<String, Object> arguments, CommandSyntaxException error, int cursor) {
            this.node = node;
            this.arguments = arguments;
            this.error = error;
            this.cursor = cursor;
        }

        static <S> Result<S> success(CommandNode<S> node, Map<String, Object> arguments) {
            return new Result<>(node, arguments, null, -1);
        }

        static <S> Result<S> failure(CommandSyntaxException error, int cursor) {
            return new Result<>(null, null, error, cursor);
        }

        boolean ok() {
            return error == null;
        }
    }

    /** @param start index where the next word begins, or -1 once all input has been consumed. */
    private Result<S> walk(CommandNode<S> node, int start, Map<String, Object> arguments, String input, S source) {
        if (start < 0) {
            if (node != root && node.getCommand() != null) {
                return Result.success(node, arguments);
            }
            return Result.failure(unknown(input, input.length()), input.length());
        }

        int space = input.indexOf(' ', start);
        int wordEnd = space < 0 ? input.length() : space;
        int next = space < 0 ? -1 : space + 1;
        String word = input.substring(start, wordEnd);

        List<CommandNode<S>> visible = visibleChildren(node, source);
        if (visible.isEmpty()) {
            if (node == root) {
                return Result.failure(unknown(input, wordEnd), start);
            }
            return Result.failure(new CommandSyntaxException(INCORRECT_ARGUMENT, input, start), start);
        }

        for (CommandNode<S> child : visible) {
            if (child instanceof LiteralCommandNode && ((LiteralCommandNode<S>) child).getLiteral().equals(word)) {
                return walk(child, next, arguments, input, source);
            }
        }

        Result<S> best = null;
        for (CommandNode<S> child : visible) {
            if (!(child instanceof ArgumentCommandNode)) {
                continue;
            }
            ArgumentType<?> type = ((ArgumentCommandNode<S, ?>) child).getType();
            boolean greedy = type.isGreedy();
            String token = greedy ? input.substring(start) : word;
            int after = greedy ? -1 : next;
            if (token.isEmpty()) {
                continue;
            }
            Object value;
            try {
                value = type.parse(token);
            } catch (CommandSyntaxException e) {
                best = better(best, Result.failure(new CommandSyntaxException(e.getMessage(), input, start), start));
                continue;
            }
            Map<String, Object> withValue = new LinkedHashMap<>(arguments);
            withValue.put(child.getName(), value);
            Result<S> below = walk(child, after, withValue, input, source);
            if (below.ok()) {
                return below;
            }
            best = better(best, below);
        }
        if (best == null) {
            return Result.failure(unknown(input, wordEnd), start);
        }
        return best;
    }

    /** Keeps the failure that got furthest into the input (the earlier one on ties). */
    private static <S> Result<S> better(Result<S> current, Result<S> candidate) {
        if (current == null || candidate.cursor > current.cursor) {
            return candidate;
        }
        return current;
    }

    private static CommandSyntaxException unknown(String input, int upTo) {
        return new CommandSyntaxException(UNKNOWN + input.substring(0, upTo) + HERE, input, upTo);
    }

    private List<CommandNode<S>> visibleChildren(CommandNode<S> node, S source) {
        List<CommandNode<S>> visible = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.canUse(source)) {
                visible.add(child);
            }
        }
        return visible;
    }

    // ---------------------------------------------------------------- suggestions

    private void collect(CommandNode<S> node, int start, Map<String, Object> arguments, String input, S source,
                         List<CompletableFuture<Suggestions>> futures) {
        List<CommandNode<S>> visible = visibleChildren(node, source);
        int space = input.indexOf(' ', start);

        if (space < 0) {
            // The last, partial word: offer completions from every visible child.
            String partial = input.substring(start).toLowerCase(Locale.ROOT);
            SuggestionsBuilder literals = new SuggestionsBuilder(input, start);
            for (CommandNode<S> child : visible) {
                if (child instanceof LiteralCommandNode) {
                    String literal = ((LiteralCommandNode<S>) child).getLiteral();
                    if (literal.toLowerCase(Locale.ROOT).startsWith(partial)) {
                        literals.suggest(literal);
                    }
                } else if (child instanceof ArgumentCommandNode) {
                    askProvider((ArgumentCommandNode<S, ?>) child, start, arguments, input, source, futures);
                }
            }
            futures.add(literals.buildFuture());
            return;
        }

        String word = input.substring(start, space);
        for (CommandNode<S> child : visible) {
            if (child instanceof LiteralCommandNode && ((LiteralCommandNode<S>) child).getLiteral().equals(word)) {
                collect(child, space + 1, arguments, input, source, futures);
                return;
            }
        }
        for (CommandNode<S> child : visible) {
            if (!(child instanceof ArgumentCommandNode)) {
                continue;
            }
            ArgumentCommandNode<S, ?> argument = (ArgumentCommandNode<S, ?>) child;
            if (argument.getType().isGreedy()) {
                // A greedy string is still being typed, spaces and all.
                askProvider(argument, start, arguments, input, source, futures);
                continue;
            }
            if (word.isEmpty()) {
                continue;
            }
            Object value;
            try {
                value = argument.getType().parse(word);
            } catch (CommandSyntaxException e) {
                continue;
            }
            Map<String, Object> withValue = new LinkedHashMap<>(arguments);
            withValue.put(argument.getName(), value);
            collect(argument, space + 1, withValue, input, source, futures);
        }
    }

    private void askProvider(ArgumentCommandNode<S, ?> argument, int start, Map<String, Object> arguments, String input,
                             S source, List<CompletableFuture<Suggestions>> futures) {
        SuggestionProvider<S> provider = argument.getCustomSuggestions();
        if (provider == null) {
            return;
        }
        try {
            CompletableFuture<Suggestions> future = provider.getSuggestions(
                new CommandContext<>(source, input, arguments), new SuggestionsBuilder(input, start));
            if (future != null) {
                futures.add(future);
            }
        } catch (CommandSyntaxException ignored) {
            // A provider that cannot make sense of the input simply offers nothing.
        }
    }
}
