/*
 * Registers /profile, which lists the caller's three slots, and /profile switch <slot>. The
 * listing uses ProfileStore to find the active slot, which other slots hold saved data, and the
 * last switch time. A switch first asks ProfileService.switchTo for a refusal message and calls
 * ProfileService.arrive for the slot only when none comes back.
 */
package com.calvetra.craftfall.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.calvetra.craftfall.profile.ProfileService;
import com.calvetra.craftfall.profile.ProfileStore;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** {@code /profile} - three independent profiles per player, with a cooldown between switches. */
public class ProfileCommand {

    @SubscribeEvent
    public void onRegister(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("profile")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    show(player);
                    return 1;
                })
                .then(Commands.literal("switch")
                        .then(Commands.argument("slot", IntegerArgumentType.integer(1, 3))
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    int slot = IntegerArgumentType.getInteger(context, "slot");

                                    // A null result means the switch went ahead. Any other string
                                    // is shown in red and the command returns 0 without calling
                                    // arrive, so arrive must stay after this check.
                                    String refusal = ProfileService.switchTo(player, slot);
                                    if (refusal != null) {
                                        player.sendSystemMessage(
                                                Component.literal(refusal).withStyle(ChatFormatting.RED));
                                        return 0;
                                    }
                                    ProfileService.arrive(player, slot);
                                    return 1;
                                }))));
    }

    private void show(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        int active = ProfileStore.activeSlot(server, player.getUUID());

        player.sendSystemMessage(Component.literal("Profiles")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));

        for (int slot = 1; slot <= 3; slot++) {
            // The active slot counts as in use even if ProfileStore has no saved record for it.
            boolean used = slot == active || ProfileStore.exists(server, player.getUUID(), slot);
            String state = slot == active ? "playing now" : used ? "saved" : "empty";
            player.sendSystemMessage(Component.literal("  " + slot + "  ")
                    .withStyle(slot == active ? ChatFormatting.GREEN : ChatFormatting.GRAY)
                    .append(Component.literal(state).withStyle(ChatFormatting.DARK_GRAY)));
        }

        // The cooldown is 6000 ticks, five minutes at 20 ticks per second, measured on overworld
        // game time. For example, a last switch at 10000 with the time now 13000 leaves 3000
        // ticks, which shows as 2m 30s.
        long ticksLeft = 6000L
                - (server.overworld().getGameTime() - ProfileStore.lastSwitch(server, player.getUUID()));
        if (ticksLeft > 0) {
            // Integer division drops the partial second, so 19 ticks left prints as 0m 0s while
            // the line is still shown.
            long seconds = ticksLeft / 20;
            player.sendSystemMessage(Component.literal("  Next switch in " + (seconds / 60)
                            + "m " + (seconds % 60) + "s")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        player.sendSystemMessage(Component.literal("  /profile switch <1-3>")
                .withStyle(ChatFormatting.DARK_GRAY));
        player.sendSystemMessage(Component.literal("  Profiles share nothing. Switching keeps both.")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
