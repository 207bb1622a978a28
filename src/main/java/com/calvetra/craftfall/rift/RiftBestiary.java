/*
 * Picks which mobs a rift room spawns. forRoom chooses one of three immutable tables by RiftType,
 * looks the room up by its id string and returns the stored list. A missing key, or an empty list
 * outside the parkour room, is replaced by the single-entry pool from house. isParkour guards that
 * empty-list case inside forRoom and is also public, so callers can apply the same test. All state
 * is static and immutable and is built at class load, so lookups share no mutable data.
 */
package com.calvetra.craftfall.rift;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/**
 * Per-room mob pools for rift layouts, one table per {@link RiftType}. A room kind without an entry,
 * or with an empty entry other than the Inferno parkour room, falls back to the type's house pool.
 */
public final class RiftBestiary {

    /** One mob kind with its spawn-count range ({@code min}..{@code max}) and display name. */
    public record Spawn(EntityType<? extends Mob> type, int min, int max, String name) {}

    /**
     * Keys must equal RiftRoom.id() exactly; a misspelt or absent key is not an error but silently
     * yields the house pool. Map.ofEntries rejects duplicate keys at class load, so a repeated
     * room id fails initialisation. A room can list several kinds: sunken_abyssal spans 3+5+2 = 10
     * to 5+7+3 = 15 mobs.
     */
    private static final Map<String, List<Spawn>> SUNKEN = Map.ofEntries(
            Map.entry("sunken_hold", List.of(new Spawn(EntityType.DROWNED, 3, 5, "Bilge Rat"))),
            Map.entry("sunken_cabin", List.of(new Spawn(EntityType.DROWNED, 2, 3, "Drowned Steward"),
                    new Spawn(EntityType.SKELETON, 1, 2, "Barnacled Bones"))),
            Map.entry("sunken_reef", List.of(new Spawn(EntityType.GUARDIAN, 1, 2, "Reef Sentry"))),
            Map.entry("sunken_deck", List.of(new Spawn(EntityType.DROWNED, 4, 6, "Deckhand"),
                    new Spawn(EntityType.SKELETON, 2, 3, "Barnacled Bones"))),
            Map.entry("sunken_keel", List.of(new Spawn(EntityType.DROWNED, 3, 4, "Keel Crawler"),
                    new Spawn(EntityType.CAVE_SPIDER, 2, 3, "Hull Crab"))),
            Map.entry("sunken_mast", List.of(new Spawn(EntityType.DROWNED, 2, 4, "Rigging Wraith"),
                    new Spawn(EntityType.GUARDIAN, 1, 1, "Reef Sentry"))),
            Map.entry("sunken_hull", List.of(new Spawn(EntityType.DROWNED, 4, 6, "Hull Breacher"),
                    new Spawn(EntityType.GUARDIAN, 1, 2, "Reef Sentry"))),
            Map.entry("sunken_lagoon", List.of(new Spawn(EntityType.GUARDIAN, 2, 3, "Lagoon Watcher"),
                    new Spawn(EntityType.DROWNED, 3, 4, "Tidecaller"))),
            Map.entry("sunken_trench", List.of(new Spawn(EntityType.GUARDIAN, 3, 4, "Trench Watcher"),
                    new Spawn(EntityType.DROWNED, 4, 5, "Abyssal Drowned"))),
            Map.entry("sunken_wharf", List.of(new Spawn(EntityType.DROWNED, 6, 8, "Wharf Press-Gang"),
                    new Spawn(EntityType.SKELETON, 3, 4, "Barnacled Bones"))),
            Map.entry("sunken_spine", List.of(new Spawn(EntityType.DROWNED, 4, 6, "Spine Lurker"))),
            Map.entry("sunken_abyssal", List.of(new Spawn(EntityType.GUARDIAN, 3, 5, "Abyssal Sentry"),
                    new Spawn(EntityType.DROWNED, 5, 7, "Deep Drowned"), new Spawn(EntityType.CAVE_SPIDER, 2, 3, "Hull Crab"))),
            Map.entry("sunken_galley", List.of(new Spawn(EntityType.DROWNED, 3, 4, "Galley Cook"),
                    new Spawn(EntityType.SKELETON, 1, 2, "Barnacled Bones"))),
            Map.entry("sunken_shaft", List.of(new Spawn(EntityType.DROWNED, 3, 5, "Shaft Diver")))
    );

    /**
     * inferno_parkour holds the only empty list across the three tables. Its key must stay
     * present: with it, forRoom finds an empty list and returns it unchanged via isParkour.
     * Without it, the lookup misses and the room would get the house pool of three to five Cinder
     * Globs.
     */
    private static final Map<String, List<Spawn>> INFERNAL = Map.ofEntries(
            Map.entry("inferno_flue", List.of(new Spawn(EntityType.MAGMA_CUBE, 3, 5, "Cinder Glob"))),
            Map.entry("inferno_forge", List.of(new Spawn(EntityType.BLAZE, 2, 3, "Forge Tender"),
                    new Spawn(EntityType.ZOMBIFIED_PIGLIN, 2, 3, "Soot Piglin"))),
            Map.entry("inferno_ember", List.of(new Spawn(EntityType.MAGMA_CUBE, 4, 6, "Ember Glob"))),
            Map.entry("inferno_causeway", List.of(new Spawn(EntityType.ZOMBIFIED_PIGLIN, 4, 6, "Causeway Guard"),
                    new Spawn(EntityType.MAGMA_CUBE, 2, 3, "Cinder Glob"))),
            Map.entry("inferno_drop", List.of(new Spawn(EntityType.MAGMA_CUBE, 3, 4, "Falling Ember"),
                    new Spawn(EntityType.WITHER_SKELETON, 1, 2, "Ashen Legionary"))),
            Map.entry("inferno_chimney", List.of(new Spawn(EntityType.BLAZE, 3, 5, "Flue Wraith"))),
            Map.entry("inferno_bastion", List.of(new Spawn(EntityType.PIGLIN_BRUTE, 2, 3, "Bastion Brute"),
                    new Spawn(EntityType.ZOMBIFIED_PIGLIN, 3, 4, "Soot Piglin"))),
            Map.entry("inferno_lake", List.of(new Spawn(EntityType.MAGMA_CUBE, 5, 7, "Lake Spawn"),
                    new Spawn(EntityType.BLAZE, 2, 3, "Flue Wraith"))),
            Map.entry("inferno_caldera", List.of(new Spawn(EntityType.HOGLIN, 2, 3, "Caldera Hoglin"),
                    new Spawn(EntityType.BLAZE, 3, 4, "Flue Wraith"))),
            Map.entry("inferno_gallery", List.of(new Spawn(EntityType.WITHER_SKELETON, 3, 5, "Ashen Legionary"),
                    new Spawn(EntityType.ZOMBIFIED_PIGLIN, 3, 4, "Soot Piglin"))),
            Map.entry("inferno_span", List.of(new Spawn(EntityType.MAGMA_CUBE, 4, 5, "Span Glob"),
                    new Spawn(EntityType.WITHER_SKELETON, 2, 3, "Ashen Legionary"))),
            Map.entry("inferno_vault", List.of(new Spawn(EntityType.WITHER_SKELETON, 4, 6, "Vault Legionary"),
                    new Spawn(EntityType.PIGLIN_BRUTE, 2, 3, "Bastion Brute"),
                    new Spawn(EntityType.BLAZE, 2, 3, "Flue Wraith"))),
            // Intentionally empty; see isParkour.
            Map.entry("inferno_parkour", List.of())
    );

    /**
     * Counts here run from a single mob (laby_font's one Wandering Keeper, 1..1) up to
     * laby_silverfish at 10..14, the highest count in any of the three tables.
     */
    private static final Map<String, List<Spawn>> LABYRINTH = Map.ofEntries(
            Map.entry("laby_cell", List.of(new Spawn(EntityType.SILVERFISH, 4, 6, "Stone Skitterer"))),
            Map.entry("laby_alcove", List.of(new Spawn(EntityType.CAVE_SPIDER, 3, 4, "Crypt Spider"),
                    new Spawn(EntityType.SILVERFISH, 2, 3, "Stone Skitterer"))),
            Map.entry("laby_font", List.of(new Spawn(EntityType.SILVERFISH, 3, 5, "Font Skitterer"),
                    new Spawn(EntityType.ENDERMAN, 1, 1, "Wandering Keeper"))),
            Map.entry("laby_corridor", List.of(new Spawn(EntityType.SHULKER, 2, 3, "Corridor Warden"),
                    new Spawn(EntityType.SILVERFISH, 3, 4, "Stone Skitterer"))),
            Map.entry("laby_stair", List.of(new Spawn(EntityType.SILVERFISH, 4, 5, "Stair Swarm"),
                    new Spawn(EntityType.CAVE_SPIDER, 2, 3, "Crypt Spider"))),
            Map.entry("laby_well", List.of(new Spawn(EntityType.SHULKER, 2, 3, "Well Warden"))),
            Map.entry("laby_library", List.of(new Spawn(EntityType.ENDERMAN, 2, 3, "Archive Keeper"),
                    new Spawn(EntityType.SILVERFISH, 3, 4, "Stone Skitterer"))),
            Map.entry("laby_silverfish", List.of(new Spawn(EntityType.SILVERFISH, 10, 14, "Infested Swarm"))),
            Map.entry("laby_spiral", List.of(new Spawn(EntityType.SHULKER, 3, 4, "Spiral Warden"),
                    new Spawn(EntityType.ENDERMAN, 1, 2, "Wandering Keeper"))),
            Map.entry("laby_gallery", List.of(new Spawn(EntityType.SHULKER, 3, 5, "Gallery Warden"),
                    new Spawn(EntityType.SILVERFISH, 4, 5, "Stone Skitterer"))),
            Map.entry("laby_march", List.of(new Spawn(EntityType.ENDERMAN, 3, 4, "Marching Keeper"),
                    new Spawn(EntityType.CAVE_SPIDER, 3, 4, "Crypt Spider"))),
            Map.entry("laby_portal", List.of(new Spawn(EntityType.ENDERMAN, 4, 5, "Portal Keeper"),
                    new Spawn(EntityType.SHULKER, 3, 4, "Portal Warden"),
                    new Spawn(EntityType.SILVERFISH, 5, 6, "Stone Skitterer"))),
            Map.entry("laby_annex", List.of(new Spawn(EntityType.SILVERFISH, 4, 5, "Stone Skitterer"),
                    new Spawn(EntityType.SHULKER, 1, 2, "Annex Warden"))),
            Map.entry("laby_oubliette", List.of(new Spawn(EntityType.SILVERFISH, 6, 8, "Oubliette Swarm"),
                    new Spawn(EntityType.CAVE_SPIDER, 2, 4, "Crypt Spider")))
    );

    /** Per-archetype fallback for a room kind with no curated entry. Exhaustive over {@link RiftType}
     *  (no {@code default}), so adding an archetype without a fallback is a compile error here. */
    private static List<Spawn> house(RiftType type) {
        // Each pool has one kind. The Inferno and Labyrinth pools repeat the inferno_flue and
        // laby_cell entries exactly, while the Sunken pool uses its own Drowned Crew name.
        return switch (type) {
            case SUNKEN -> List.of(new Spawn(EntityType.DROWNED, 3, 5, "Drowned Crew"));
            case INFERNAL -> List.of(new Spawn(EntityType.MAGMA_CUBE, 3, 5, "Cinder Glob"));
            case LABYRINTH -> List.of(new Spawn(EntityType.SILVERFISH, 4, 6, "Stone Skitterer"));
        };
    }

    /** The spawn entries for {@code room} of a layout of {@code type}: the curated table entry, else
     *  the {@link RiftType}'s house fallback ({@link #house}). Only the parkour room may return an
     *  empty list. */
    public static List<Spawn> forRoom(RiftType type, RiftRoom room) {
        // Like house, this switch has no default, so a new RiftType needs its own table here
        // before the class compiles. Only the chosen table is searched, so room ids never cross
        // between types.
        Map<String, List<Spawn>> table = switch (type) {
            case SUNKEN -> SUNKEN;
            case INFERNAL -> INFERNAL;
            case LABYRINTH -> LABYRINTH;
        };
        // get returns null for an id the chosen table lacks, e.g. an inferno_forge room under a
        // SUNKEN layout.
        List<Spawn> found = table.get(room.id());
        // A miss goes straight to the fallback, so that SUNKEN example gets three to five Drowned
        // Crew.
        if (found == null) return house(type);
        // An empty list takes the fallback only when the room is not parkour. Trace: INFERNAL with
        // inferno_parkour finds an empty list, isParkour is true, and the empty list is returned.
        // A non-empty list is returned as stored, and because List.of built it, callers cannot
        // modify it.
        return found.isEmpty() && !isParkour(type, room) ? house(type) : found;
    }

    /** True for the Inferno parkour room, which is deliberately left without spawns. */
    public static boolean isParkour(RiftType type, RiftRoom room) {
        // Both checks are needed: an inferno_parkour id under another type is not parkour, and in
        // forRoom it misses that type's table and gets the house pool anyway.
        return type == RiftType.INFERNAL && room.id().equals("inferno_parkour");
    }

    /**
     * Private and empty so the class, which only holds static tables and lookups, is never
     * instantiated.
     */
    private RiftBestiary() {
    }
}
