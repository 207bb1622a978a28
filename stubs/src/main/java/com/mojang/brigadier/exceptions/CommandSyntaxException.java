// Stand-in for Brigadier: the error for a command line that cannot be parsed or run; not the real library.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) { this(message, null, -1); }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    /** The typed line (null when the error has no position). */
    public String getInput() { return input; }

    /** Where in the line it went wrong (-1 when unknown). */
    public int getCursor() { return cursor; }

    /** The message alone, without the position. */
    public String getRawMessage() { return super.getMessage(); }

    /** The message, then where in the line it went wrong, e.g. "... at position 9: cf level <--[HERE]". */
    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? super.getMessage() : super.getMessage() + " at position " + cursor + ": " + context;
    }

    public String getContext() {
        if (input == null || cursor < 0) return null;
        int at = Math.min(input.length(), cursor);
        return (at > 10 ? "..." : "") + input.substring(Math.max(0, at - 10), at) + "<--[HERE]";
    }
}
