package com.calvetra.craftfall.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Hostile mobs that ship in more than one look. When no variant applies, the
 * caller gets {@code null} and vanilla renders.
 */
public final class MobVariants {

    /**
     * Builds the path for a variant skin, e.g. "zombie5" becomes
     * craftfall:textures/entity/variant/zombie5.png.
     */
    private static ResourceLocation tex(String file) {
        return ResourceLocation.fromNamespaceAndPath("craftfall", "textures/entity/variant/" + file + ".png");
    }

    // <editor-fold desc="Vanilla pools">
    // Each pool is picked from by UUID hash, so an entity keeps its look for its
    // whole life without any server work.
    private static final List<ResourceLocation> ZOMBIE = List.of(
        tex("zombie2"), tex("zombie3"), tex("zombie4"), tex("zombie5"),
        tex("zombie6"), tex("zombie7"), tex("zombie8"));
    private static final List<ResourceLocation> SKELETON = List.of(
        tex("skeleton2"), tex("skeleton3"), tex("skeleton4"), tex("skeleton5"));
    private static final List<ResourceLocation> WITHER_SKELETON = List.of(
        tex("wither_skeleton2"), tex("wither_skeleton3"), tex("wither_skeleton4"), tex("wither_skeleton5"));
    private static final List<ResourceLocation> SPIDER = List.of(
        tex("spider2"), tex("spider3"), tex("spider4"));
    private static final List<ResourceLocation> CAVE_SPIDER = List.of(
        tex("cave_spider2"), tex("cave_spider3"), tex("cave_spider4"));
    private static final List<ResourceLocation> ENDERMAN = List.of(
        tex("enderman2"), tex("enderman3"));
    private static final List<ResourceLocation> GHAST = List.of(
        tex("ghast2"), tex("ghast3"));
    private static final List<ResourceLocation> CREEPER = List.of(tex("creeper2"));
    private static final List<ResourceLocation> SLIME = List.of(tex("slime"), tex("slime2"));

    private static final Map<EntityType<?>, List<ResourceLocation>> POOLS = new HashMap<>();
    static {
        // Several types share one list, so a given UUID picks the same index from it whichever of
        // those types the mob is.
        POOLS.put(EntityType.ZOMBIE, ZOMBIE);
        POOLS.put(EntityType.HUSK, ZOMBIE);
        POOLS.put(EntityType.DROWNED, ZOMBIE);
        POOLS.put(EntityType.ZOMBIFIED_PIGLIN, ZOMBIE);
        POOLS.put(EntityType.SKELETON, SKELETON);
        POOLS.put(EntityType.STRAY, SKELETON);
        POOLS.put(EntityType.WITHER_SKELETON, WITHER_SKELETON);
        POOLS.put(EntityType.SPIDER, SPIDER);
        POOLS.put(EntityType.CAVE_SPIDER, CAVE_SPIDER);
        POOLS.put(EntityType.ENDERMAN, ENDERMAN);
        POOLS.put(EntityType.GHAST, GHAST);
        POOLS.put(EntityType.CREEPER, CREEPER);
        // No pool is registered for Slime.
    }
    // </editor-fold>

    // <editor-fold desc="Unique mobs, by custom name">
    // Named mobs that wear a fixed texture instead of a pooled one.
    private static final Map<String, ResourceLocation> BY_NAME = new HashMap<>();
    static {
        for (String n : new String[]{"Bilge Rat", "Drowned Steward", "Deckhand", "Keel Crawler",
                "Hull Breacher", "Wharf Press-Gang", "Spine Lurker", "Galley Cook",
                "Shaft Diver", "Drowned Crew", "Tidecaller"}) {
            // Later puts replace earlier ones, so a name listed twice wears its last texture.
            BY_NAME.put(n, tex("zombie5"));
        }
        BY_NAME.put("Deep Drowned", tex("zombie6"));
        BY_NAME.put("Abyssal Drowned", tex("zombie6"));
        BY_NAME.put("Rigging Wraith", tex("zombie7"));
        for (String n : new String[]{"Barnacled Bones"}) BY_NAME.put(n, tex("skeleton3"));
        BY_NAME.put("Hull Crab", tex("cave_spider3"));
        for (String n : new String[]{"Ashen Legionary", "Vault Legionary"})
            BY_NAME.put(n, tex("wither_skeleton4"));
        BY_NAME.put("Soot Piglin", tex("zombie8"));
        BY_NAME.put("Causeway Guard", tex("zombie8"));
        BY_NAME.put("Ashen Watcher", tex("ghast3"));
        for (String n : new String[]{"Wandering Keeper", "Archive Keeper", "Marching Keeper", "Portal Keeper"}) {
            BY_NAME.put(n, tex("enderman3"));
        }
        BY_NAME.put("Crypt Spider", tex("cave_spider4"));
        BY_NAME.put("Riven Herald", tex("wither_skeleton5"));
        BY_NAME.put("The Second Half", tex("wither_skeleton5"));
        BY_NAME.put("Frontier Guard", tex("zombie2"));
        BY_NAME.put("Riven Adherent", tex("zombie3"));
        BY_NAME.put("Riven Adherent Knight", tex("zombie4"));
        BY_NAME.put("Judgement Acolyte", tex("skeleton5"));
        BY_NAME.put("Ember Thrall", tex("zombie8"));
    }
    // </editor-fold>

    /**
     * @return a replacement skin for this entity, or {@code null} to let vanilla
     *         render it. The name list is checked first; then a UUID-hashed pool.
     */
    public static ResourceLocation forEntity(Entity entity) {
        if (entity == null) {
            return null;
        }
        // The name list wins over the pool. Matching is exact and case-sensitive on the plain text
        // of the custom name.
        if (entity.getCustomName() != null) {
            ResourceLocation pinned = BY_NAME.get(entity.getCustomName().getString());
            if (pinned != null) {
                return pinned;
            }
        }
        List<ResourceLocation> pool = POOLS.get(entity.getType());
        // The empty check also keeps floorMod below from dividing by zero.
        if (pool == null || pool.isEmpty()) {
            return null;
        }
        return pool.get(index(entity.getUUID(), pool.size()));
    }

    /** Stable across the client and any two clients watching the same mob. */
    private static int index(UUID id, int size) {
        // XOR folds all 128 bits of the UUID into one long, so both halves affect the pick.
        long mixed = id.getMostSignificantBits() ^ id.getLeastSignificantBits();
        // floorMod keeps the result in [0, size) even for a negative mix, e.g. -3 with size 4
        // gives 1 where % would give -3.
        return Math.floorMod(mixed, size);
    }

    /**
     * Static lookups only; never instantiated.
     */
    private MobVariants() {}
}
