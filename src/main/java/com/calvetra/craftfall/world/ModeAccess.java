package com.calvetra.craftfall.world;

import com.calvetra.craftfall.block.TeleporterBlock;
import com.calvetra.craftfall.party.PartyManager;
import com.calvetra.craftfall.rebirth.RebirthService;
import com.calvetra.craftfall.registry.CFAttachments;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Access checks for teleporter destinations. Reads only — binding and
 * refunds stay in {@link TeleporterBlock}.
 */
public final class ModeAccess {

    /**
     * Static helpers only; never instantiated.
     */
    private ModeAccess() {}

    /**
     * Why this player may not use a teleporter to {@code dest} right now,
     * or {@code null} if they may.
     */
    public static String blockedReason(ServerPlayer player, TeleporterBlock.Dest dest) {
        // A disabled area is closed to everyone; checked before anything else.
        if (AreaLocks.isDisabled(player.getServer(), dest))
            return "This area is currently inaccessible.";

        // Players below the destination's required level can't enter.
        int level = player.getData(CFAttachments.PLAYER_DATA).getLevel();
        // Checked before the per-destination rules, so a player under the level sees this message
        // even when the area is also still locked.
        if (level < dest.requiredLevel)
            return "You need level " + dest.requiredLevel + ".";

        // Destinations without a case here are open once the lock and level checks pass.
        return switch (dest) {
            case DEEP -> Hardmode.isUnlocked(player) ? null
                    : "The Deep opens after the Warden of Judgement falls.";
            case STRONGHOLD -> {
                if (!Hardmode.isUnlocked(player)) yield "The Gauntlet opens after the Warden of Judgement falls.";
                // The gate counts as open once it was opened or the stronghold was cleared.
                var fk = player.getData(CFAttachments.PLAYER_DATA).getFirstKills();
                boolean open = fk.contains("stronghold_gate_open")
                        || fk.contains("stronghold_cleared");
                yield open ? null : "Bring the Riven Sigil to the Vault door.";
            }
            // The Sanctum's answer comes entirely from RebirthService; a null from it lets the
            // player through.
            case SANCTUM -> RebirthService.blockedReason(player);
            case RUSH -> PartyManager.inParty(player.getUUID())
                    ? "The Rush is taken alone. Leave your party first." : null;
            default -> null;
        };
    }

    /** True if allowed. On refusal, surfaces {@link #blockedReason} on the action bar. */
    public static boolean check(ServerPlayer player, TeleporterBlock.Dest dest) {
        String reason = blockedReason(player, dest);
        if (reason == null) return true;
        // Passing true shows the message on the action bar instead of in chat.
        player.displayClientMessage(Component.literal(reason).withStyle(ChatFormatting.RED), true);
        return false;
    }
}
