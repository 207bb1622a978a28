package com.calvetra.craftfall.tutorial;

import com.mojang.brigadier.ParseResults;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.CommandEvent;

/**
 * Keeps a player in a live tutorial session from walking out of it by command. The travel
 * commands open to every player are refused with a message; the session itself is left as it is.
 */
public class TutorialCommandGate {

    /** The player-facing travel commands, by their first word. */
    private static final Set<String> GATED = Set.of("spawn", "hub");

    @SubscribeEvent
    public void onCommand(CommandEvent event) {
        ParseResults<CommandSourceStack> parse = event.getParseResults();
        CommandSourceStack source = parse.getContext().getSource();
        if (!(source.getEntity() instanceof ServerPlayer sp)) return;
        if (TutorialSession.of(sp) == null) return;
        // The typed line without its slash, e.g. "spawn"; only the first word is judged.
        String line = parse.getReader().getString().trim();
        int space = line.indexOf(' ');
        String root = space < 0 ? line : line.substring(0, space);
        if (!GATED.contains(root)) return;
        event.setCanceled(true);
        source.sendFailure(Component.literal("Finish the tutorial first.")
                .withStyle(ChatFormatting.RED));
    }
}
