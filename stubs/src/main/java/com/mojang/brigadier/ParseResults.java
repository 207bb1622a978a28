// Stand-in for Brigadier: a parsed command line (context reached, reader position, errors) ready to execute; not the real library.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;

public class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    private final StringReader reader;
    private final List<CommandSyntaxException> exceptions;

    public ParseResults(CommandContextBuilder<S> context, StringReader reader, List<CommandSyntaxException> exceptions) {
        this.context = context;
        this.reader = reader;
        this.exceptions = exceptions;
    }

    public CommandContextBuilder<S> getContext() { return context; }

    /** The reader where parsing stopped; getString() is the whole line. */
    public StringReader getReader() { return reader; }

    public List<CommandSyntaxException> getExceptions() { return exceptions; }
}
