/*
 * Registers /drops, which any player may run, and hands the calling player to CFNetwork.openDrops
 * to open the drops view.
 */
package com.calvetra.craftfall.command;

import com.calvetra.craftfall.network.CFNetwork;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class DropsCommand {

    @SubscribeEvent
    public void onRegister(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("drops")
                .executes(context -> {
                    // getPlayerOrException fails the command for non-player sources such as the
                    // console, so openDrops only ever receives a player.
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    CFNetwork.openDrops(player);
                    return 1;
                }));
    }
}
