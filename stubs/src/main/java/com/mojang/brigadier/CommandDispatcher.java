// Stand-in for Brigadier's dispatcher: matches typed commands against the registered literals.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {

    private final Map<String, Command<S>> commands = new HashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        commands.put(command.getLiteral(), command.getCommand());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split(" +", 2);
        Command<S> command = commands.get(words[0]);
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        if (words.length > 1) throw new CommandSyntaxException("Incorrect argument for command: " + words[1]);
        return command.run(new CommandContext<>(source));
    }
}
