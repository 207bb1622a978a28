package com.calvetra.craftfall.party;

import net.minecraft.server.level.ServerPlayer;

/**
 * XP bonus for party members who are near each other.
 */
public final class PartyBonus {

    /** +25% XP per OTHER party member present — two in party: ×1.25, four: ×1.75. */
    public static final double PER_MEMBER = 0.25;

    public static final double RADIUS = 64.0;

    private PartyBonus() {
    }

    public static double xpMultiplier(ServerPlayer player) {
        if (!PartyManager.inParty(player.getUUID())) {
            return 1.0;
        }
        // Only members in the same dimension within 64 blocks count. In a party of four with one
        // other member nearby, the multiplier is ×1.25.
        int present = PartyManager.nearbyMembers(player, RADIUS).size();
        // The count normally includes the player, hence the -1, clamped at zero.
        int others = Math.max(0, present - 1);
        return 1.0 + PER_MEMBER * others;
    }

    /** Whole percentage bonus. */
    public static int percent(ServerPlayer player) {
        // A multiplier of 1.75 gives 75.
        return (int) Math.round((xpMultiplier(player) - 1.0) * 100);
    }
}
