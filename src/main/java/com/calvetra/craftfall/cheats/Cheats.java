package com.calvetra.craftfall.cheats;

import com.calvetra.craftfall.registry.CFAttachments;

import net.minecraft.server.level.ServerPlayer;

/** Read side of the cheats, for the game code that honours them. */
public final class Cheats {

    private Cheats() {}

    /** True when the cheat is both unlocked and switched on for this player. */
    public static boolean active(ServerPlayer player, String id) {
        CheatData d = player.getData(CFAttachments.CHEATS);
        return d.isUnlocked(id) && d.isEnabled(id);
    }
}
