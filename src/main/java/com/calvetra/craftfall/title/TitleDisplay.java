package com.calvetra.craftfall.title;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Shows the active title in chat (the message is re-broadcast and the
 * original event cancelled, so there is no second chat line) and in the tab list.
 */
public class TitleDisplay {

    /** Replace the chat format with a titled line. */
    @SubscribeEvent
    public void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // Without a server there is nothing to broadcast through. Returning before cancelling lets
        // the normal chat line through.
        if (player.getServer() == null) {
            return;
        }

        Component line = Component.empty()
                .append(Titles.tag(player))
                .append(Component
                        .literal(player.getName().getString() + ": ")
                        .withStyle(ChatFormatting.WHITE))
                .append(event.getMessage());

        // false sends it as a chat message rather than an action-bar overlay.
        player.getServer().getPlayerList().broadcastSystemMessage(line, false);
        // Cancelling after the broadcast stops the default line, so the message appears once.
        event.setCanceled(true);
    }

    /** Prefix the name in the tab list. */
    @SubscribeEvent
    public void onTabName(PlayerEvent.TabListNameFormat event) {
        // Only server players get the title prefix. Others keep the default tab name.
        if (event.getEntity() instanceof ServerPlayer player) {
            event.setDisplayName(Component.empty()
                    .append(Titles.tag(player))
                    .append(player.getName()));
        }
    }
}
