package com.calvetra.craftfall.network;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

/**
 * Exact version match between client and server; a mismatched client gets a readable disconnect message.
 */
public class VersionGate {

    /**
     * Falls back to "unknown" when the craftfall container is not found. If both sides fall back,
     * their versions compare as equal.
     */
    public static String version() {
        return ModList.get().getModContainerById("craftfall")
                .map(c -> c.getModInfo().getVersion().toString())
                .orElse("unknown");
    }

    /** Disconnects the player if the reported version differs from ours; a missing or empty one is let through. */
    public static void check(ServerPlayer player, String theirs) {
        String mine = version();
        // The comparison is exact string equality, so "1.0" and "1.0.0" count as different.
        if (theirs == null || theirs.isEmpty() || theirs.equals(mine)) {
            return;
        }
        player.connection.disconnect(Component.literal("Wrong Craftfall version")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD)
                .append(Component.literal("\n\nThis server runs " + mine + "\nYou are running " + theirs
                        + "\n\nUpdate and try again.").withStyle(ChatFormatting.GRAY)));
    }
}
