/*
 * Defines the fixed table of waves and their stat formulas. Each record holds a display name, a
 * tier from 1 to 5, the mob types to draw from, how many spawns to attempt and a chat colour.
 * RushSession reads DIFFICULTY, DOWNTIME_TICKS and SAFE_WAVE for stat scaling, rest length and the
 * wave that opens the exit.
 */
package com.calvetra.craftfall.rush;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.world.entity.EntityType;

public record RushWaves(String name, int tier, List<EntityType<?>> roster, int count, ChatFormatting colour) {

    public static final double DIFFICULTY = 6.5;

    public static final int DOWNTIME_TICKS = 200;

    public static final int SAFE_WAVE = 3;

    public static final RushWaves[] ALL = {
            new RushWaves("Verdant Surge", 1, List.of(EntityType.ZOMBIE, EntityType.SPIDER), 10, ChatFormatting.GREEN),
            new RushWaves("Moonlit Veil", 2, List.of(EntityType.SKELETON, EntityType.ZOMBIE_VILLAGER, EntityType.PHANTOM), 14, ChatFormatting.BLUE),
            new RushWaves("Cinderfall", 3, List.of(EntityType.BLAZE, EntityType.MAGMA_CUBE, EntityType.ZOMBIFIED_PIGLIN), 18, ChatFormatting.GOLD),
            new RushWaves("Hoarfrost", 4, List.of(EntityType.STRAY, EntityType.POLAR_BEAR, EntityType.SKELETON), 22, ChatFormatting.AQUA),
            new RushWaves("Hollow March", 5, List.of(EntityType.VINDICATOR, EntityType.PILLAGER, EntityType.WITHER_SKELETON, EntityType.RAVAGER), 26, ChatFormatting.DARK_PURPLE),
    };

    public double baseHealth() {
        // 20 × (26 + 30 per tier above 1): tier 1 gives 520 and tier 5 gives 2920, before
        // DIFFICULTY and rebirth scaling.
        return 20.0 * (26.0 + (tier - 1) * 30.0);
    }

    public double baseDamage() {
        // 34 × (1.5 + 0.55 per tier above 1): tier 1 gives 51 and tier 5 gives 125.8, before
        // scaling.
        return 34.0 * (1.5 + (tier - 1) * 0.55);
    }
}
