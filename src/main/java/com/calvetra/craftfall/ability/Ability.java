package com.calvetra.craftfall.ability;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * One ability on an item, with its cooldown, colour and cast action.
 */
public record Ability(String id, String name, int cooldownTicks, int color, Cast cast) {

    /**
     * Server-side cast action, run with the caster's level and the casting player.
     */
    public interface Cast {
        void run(ServerLevel level, ServerPlayer player);
    }
}
