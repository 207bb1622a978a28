package com.calvetra.craftfall.world;

import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * "Hardmode" here is the game's marker for clearing the Warden: it makes the
 * Deep reachable and turns the player's plate hostile.
 */
public class Hardmode {

    /** Is this player past the Warden? Read from their own data. */
    public static boolean isUnlocked(ServerPlayer player) {
        return player.getData(CFAttachments.PLAYER_DATA).isHardmode();
    }

    /**
     * Is this <em>particular plate</em> hardmode?
     *
     * <p>Follows the plate's owner, not whoever is asking, so visitors inherit
     * the owner's state. An owner who is not online counts as not unlocked.
     */
    public static boolean isUnlockedOnPlate(MinecraftServer server, int plateIndex) {
        // A plate with no recorded owner is never hardmode.
        UUID owner = PlateRegistry.ownerOf(server, plateIndex);
        if (owner == null) return false;
        // Looks the owner up among online players only. A plate's state therefore changes as its
        // owner logs in and out.
        ServerPlayer p = server.getPlayerList().getPlayer(owner);
        return p != null && isUnlocked(p);
    }

    /**
     * Open Hardmode for {@code player}. First clear only: later kills never
     * re-announce.
     */
    public static void unlock(ServerPlayer player) {
        PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
        if (data.isHardmode()) return; // only the first Warden opens anything
        // The flag is set before any message is sent, so a repeat call for this player returns at
        // the check above.
        data.setHardmode(true);
        player.sendSystemMessage(Component.literal("The Warden falls, and something underneath wakes up.")
            .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        player.sendSystemMessage(Component.literal("Hardmode is open: the Deep is reachable, and your plate turns hostile.")
            .withStyle(ChatFormatting.GOLD));
        // Announced to the server once per player, for the same reason.
        Broadcast.toServer(player.getServer(), player, "has broken into hardmode");
    }
}
