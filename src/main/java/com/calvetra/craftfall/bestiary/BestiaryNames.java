package com.calvetra.craftfall.bestiary;

import com.calvetra.craftfall.biome.BiomeDef;

import net.minecraft.world.entity.EntityType;

/**
 * Page names shared by the catalogue, the model map and the spawn stamp, so all three agree on
 * the same creature.
 */
public final class BestiaryNames {

    private BestiaryNames() {}

    /**
     * The page of a world-event mob: the biome's display name, a space, then the type's name,
     * e.g. "Moonlit Veil Zombie". BestiaryRewards finds a biome's pages by that prefix.
     */
    public static String eventMob(BiomeDef def, EntityType<?> type) {
        return def.displayName() + " " + typeName(type);
    }

    /** The type's readable name, the same text the catalogue falls back to for an unstamped kill. */
    public static String typeName(EntityType<?> type) {
        return type.getDescription().getString();
    }
}
