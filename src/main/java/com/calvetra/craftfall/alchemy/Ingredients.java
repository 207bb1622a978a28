/*
 * Builds one fixed lookup table of alchemy ingredients, keyed by item path with no namespace,
 * while the class initializes. The static block registers every entry through def and biome, and
 * all of them start at stability 0. Once every ingredient exists, the block replaces the entries
 * named in STABILITY with copies that carry their override. After initialization the table is only
 * read, through get and has. Callers turn full ids into keys with pathOf.
 */
package com.calvetra.craftfall.alchemy;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Every alchemy ingredient: its per-stat units, potency, longevity, cauldron operation and stability.
 */
public final class Ingredients
{
    /** What adding the ingredient does to the recipe already in the cauldron. */
    public enum Op
    {
        NONE,

        INVERT,

        PURIFY,

        TRANSMUTE,

        TRANSMUTE_ALL
    }

    /**
     * An ingredient's properties; {@code path} is its item id minus the namespace, and {@code units} holds its signed
     * per-stat weights.
     */
    public record Ingredient(String path, Map<AlchemyStat, Double> units, double potency, double longevity, Op op,
                             int stability)
    {
    }


    /**
     * Stability overrides, applied at the end of the static block. Ingredients not listed here
     * keep stability 0.
     */
    private static final Map<String, Integer> STABILITY = Map.of(
        "refined_plate", 2,
        "verdant_seed", 2,
        "moonsteel", 2,
        "angelic_essence", 3,
        "the_quiet_core", 3,
        "duality_core", 4,
        "scrap_metal", -1,
        "chaos_core", -2
    );


    /**
     * Filled only during class initialization. A later def with the same path replaces the earlier
     * entry.
     */
    private static final Map<String, Ingredient> TABLE = new HashMap<>();


    public static Ingredient get(String path)
    {
        // Returns null for an unknown path, so callers must check has or test for null.
        return TABLE.get(path);
    }


    public static boolean has(String path)
    {
        return TABLE.containsKey(path);
    }


    /**
     * Cuts at the first colon, so "craftfall:moonshard" gives "moonshard". An id with no colon
     * comes back unchanged.
     */
    public static String pathOf(String id)
    {
        int colon = id.indexOf(':');
        return colon < 0 ? id : id.substring(colon + 1);
    }


    /**
     * statUnits alternates a stat and a number, so (DEFENSE, 2, SPEED, -1) gives {DEFENSE=2.0,
     * SPEED=-1.0}. The loop skips a trailing unpaired element, and Number lets int and double
     * literals mix. The EnumMap keeps stats in declaration order.
     */
    private static void def(String path, double pot, double lon, Op op, Object... statUnits)
    {
        Map<AlchemyStat, Double> u = new EnumMap<>(AlchemyStat.class);

        for (int i = 0; i + 1 < statUnits.length; i += 2)
        {
            u.put((AlchemyStat) statUnits[i], ((Number) statUnits[i + 1]).doubleValue());
        }

        // Every entry starts at stability 0 until the override pass at the end of the static
        // block.
        TABLE.put(path, new Ingredient(path, u, pot, lon, op, 0));
    }


    /** Registers a biome's three drops: its essence, orb and core. */
    private static void biome(String biome, AlchemyStat stat)
    {
        // The three drops share one stat. The essence carries 1.5 units, the orb 1 unit at potency
        // 1.3, and the core 1 unit at longevity 1.4.
        def(biome + "_essence", 1.0, 1.0, Op.NONE, stat, 1.5);
        def(biome + "_orb", 1.3, 1.0, Op.NONE, stat, 1);
        def(biome + "_core", 1.0, 1.4, Op.NONE, stat, 1);
    }

    /**
     * Order matters: the stability pass reads TABLE, so it must run after every def.
     */
    static
    {
        // Ores and shards.
        def("raw_copper_chunk", 1.0, 1.1, Op.NONE, AlchemyStat.DEFENSE, 1);
        def("iron_chunk", 1.0, 1.15, Op.NONE, AlchemyStat.HEALTH, 1);
        def("ironvein_chunk", 1.0, 1.0, Op.NONE, AlchemyStat.HEALTH, 1, AlchemyStat.DEFENSE, 1);
        def("viridis_chunk", 1.1, 1.0, Op.NONE, AlchemyStat.REGEN, 1);
        def("moonshard", 1.2, 1.0, Op.NONE, AlchemyStat.LIGHT, 1);
        def("gloomiron", 1.0, 1.2, Op.NONE, AlchemyStat.DEFENSE, 2, AlchemyStat.SPEED, -1);
        def("umbral_shard", 1.0, 1.0, Op.NONE, AlchemyStat.ROGUE_DAMAGE, 1.5, AlchemyStat.LIGHT, -1);
        def("solarite", 1.25, 1.0, Op.NONE, AlchemyStat.LIGHT, 2);
        def("riftstone", 1.0, 0.8, Op.TRANSMUTE, AlchemyStat.SPEED, 1);

        // Specials.
        def("duality_core", 1.5, 1.5, Op.NONE);
        def("scrap_metal", 1.0, 0.85, Op.NONE);

        // The twelve everyday drops.
        def("refined_plate", 1.0, 1.2, Op.NONE, AlchemyStat.DEFENSE, 1);
        def("moonsteel", 1.15, 1.0, Op.NONE, AlchemyStat.WARRIOR_DAMAGE, 1);
        def("tainted_flesh", 1.0, 1.0, Op.NONE, AlchemyStat.HEALTH, 1.5, AlchemyStat.REGEN, -1);
        def("brittle_bone", 1.0, 1.0, Op.NONE, AlchemyStat.RANGER_DAMAGE, 1.5, AlchemyStat.HEALTH, -0.5);
        def("silk_gland", 1.0, 1.0, Op.NONE, AlchemyStat.SPEED, 1, AlchemyStat.ROGUE_DAMAGE, 1);
        def("ember_shard", 1.0, 0.9, Op.NONE, AlchemyStat.WARRIOR_DAMAGE, 1, AlchemyStat.CRIT_DAMAGE, 1);
        def("undead_essence", 1.0, 1.0, Op.NONE, AlchemyStat.LIFESTEAL, 1.5, AlchemyStat.REGEN, -1);
        def("veil_essence", 1.0, 1.0, Op.NONE, AlchemyStat.MAGE_DAMAGE, 1.5, AlchemyStat.LIGHT, -0.5);
        def("verdant_seed", 1.0, 1.1, Op.NONE, AlchemyStat.REGEN, 1);
        def("cinder_core", 1.15, 1.0, Op.NONE, AlchemyStat.CRIT_DAMAGE, 1);
        def("angelic_essence", 1.2, 1.0, Op.NONE, AlchemyStat.HEALTH, 1, AlchemyStat.REGEN, 1);
        def("boss_core", 1.35, 1.0, Op.NONE);
        def("chaos_core", 1.5, 1.0, Op.INVERT);

        // The fourteen biomes' drops.
        biome("verdant_surge", AlchemyStat.REGEN);
        biome("moonlit_veil", AlchemyStat.MAGE_DAMAGE);
        biome("cinderfall", AlchemyStat.WARRIOR_DAMAGE);
        biome("hoarfrost", AlchemyStat.DEFENSE);
        biome("hollow_march", AlchemyStat.SUMMONER_DAMAGE);
        biome("ashfall", AlchemyStat.CRIT_DAMAGE);
        biome("glassing", AlchemyStat.CRIT_CHANCE);
        biome("rotbloom", AlchemyStat.LIFESTEAL);
        biome("silent_hour", AlchemyStat.ROGUE_DAMAGE);
        biome("ironstorm", AlchemyStat.HEALTH);
        biome("vermilion", AlchemyStat.DAMAGE);
        biome("witchlight", AlchemyStat.LUCK);
        biome("the_quiet", AlchemyStat.XP);
        biome("last_summer", AlchemyStat.GOLD);

        // Themed specials.
        def("glassing_core", 1.0, 1.4, Op.TRANSMUTE_ALL, AlchemyStat.CRIT_CHANCE, 1);
        def("unmaking_essence", 1.0, 1.0, Op.PURIFY);

        // One trades longevity for potency, the other the reverse.
        def("unmaking_orb", 2.0, 0.5, Op.NONE);
        def("unmaking_core", 0.5, 2.0, Op.NONE);

        // Apply the stability overrides.
        STABILITY.forEach((path, s) ->
        {
            Ingredient in = TABLE.get(path);

            // An override whose path was never defined is skipped instead of creating an entry.
            if (in != null)
            {
                TABLE.put(path, new Ingredient(in.path(), in.units(), in.potency(), in.longevity(), in.op(), s));
            }
        });
    }


    /**
     * Only static members, so there are no instances.
     */
    private Ingredients()
    {
    }
}
