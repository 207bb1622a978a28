package com.calvetra.craftfall.player;

import com.calvetra.craftfall.rebirth.RebirthData;
import com.calvetra.craftfall.rebirth.RebirthService;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The player list: each name is shown as the player's level badge followed by their name,
 * and the list header/footer shows the game title and the viewer's own stats.
 *
 * <p>Names are resent to everyone only when some player's level or rebirth count changed;
 * the header and footer are sent every update.
 */
public class TabList {

    /**
     * Runs on every 20th server tick, once a second at 20 ticks per second.
     */
    private static final int EVERY = 20;  // 1 Hz

    /**
     * Holds the last signature seen per player, in the form "level:rebirths", for example "12:1".
     * A player with no entry, such as one who just joined, counts as changed.
     */
    private static final Map<UUID, String> LAST = new HashMap<>();

    @SubscribeEvent
    public void onTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server.getTickCount() % EVERY != 0) return;

        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        if (players.isEmpty()) return;

        // remember each player's level and rebirth count; resend names only if one changed
        boolean anyChanged = false;
        for (ServerPlayer player : players) {
            int level = player.getData(CFAttachments.PLAYER_DATA).getLevel();
            int rebirths = RebirthService.dataOf(player).count();
            String signature = level + ":" + rebirths;
            // The loop keeps going after the first change so every player's signature is stored.
            if (signature.equals(LAST.get(player.getUUID()))) continue;
            LAST.put(player.getUUID(), signature);
            anyChanged = true;
        }
        // One push covers every player, so several changes in the same second still send a single
        // packet.
        if (anyChanged) push(server);

        // Header: CRAFTFALL; footer: level, mode, rebirths, online
        header(server, players.size());
    }

    /** resend every name to everyone. */
    private void push(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            int level = player.getData(CFAttachments.PLAYER_DATA).getLevel();
            int rebirths = RebirthService.dataOf(player).count();
            // The custom name is the level badge followed by a space and the profile name in
            // white.
            player.setCustomName(Component.empty()
                    .append(LevelBadge.of(level, rebirths))
                    .append(Component.literal(" " + player.getGameProfile().getName())
                            .withStyle(ChatFormatting.WHITE)));
            player.refreshTabListName();
        }
        // One display-name update listing every online player is broadcast to all, so every
        // viewer's list matches.
        ClientboundPlayerInfoUpdatePacket packet = new ClientboundPlayerInfoUpdatePacket(
                EnumSet.of(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME),
                server.getPlayerList().getPlayers());
        server.getPlayerList().broadcastAll(packet);
    }

    /** the list shows the custom name (badge and name) set by {@link #push}. */
    @SubscribeEvent
    public void onTabListName(PlayerEvent.TabListNameFormat event) {
        if (event.getEntity() instanceof ServerPlayer player && player.getCustomName() != null) {
            event.setDisplayName(player.getCustomName());
        }
    }

    /**
     * The tab header/footer: CRAFTFALL / level / normal-or-hardmode / rebirth / online
     */
    private void header(MinecraftServer server, int online) {
        // The header is shared, but the footer is built per player because it shows the viewer's
        // own level, mode and rebirths.
        Component top = Component.literal("CRAFTFALL")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
            RebirthData rb = RebirthService.dataOf(player);
            Component bottom = Component.empty()
                    .append(Component.literal("Level " + data.getLevel()).withStyle(ChatFormatting.AQUA))
                    .append(Component.literal("   ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.literal(data.isHardmode() ? "Hardmode" : "Normal")
                            .withStyle(data.isHardmode() ? ChatFormatting.RED : ChatFormatting.GRAY))
                    .append(Component.literal("   ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.literal(rb.count() > 0 ? "Rebirth " + rb.count() : "—")
                            .withStyle(ChatFormatting.LIGHT_PURPLE))
                    .append(Component.literal("   " + online + " online").withStyle(ChatFormatting.DARK_GRAY));
            // Sent every second whether or not anything changed.
            player.connection.send(new ClientboundTabListPacket(top, bottom));
        }
    }

    /** forget the names last sent, so the next update resends them. {@link #onTick} only resends on a change. */
    public static void clearAll() {
        // LAST is static, so this clears the stored names for every TabList instance.
        LAST.clear();
    }
}
