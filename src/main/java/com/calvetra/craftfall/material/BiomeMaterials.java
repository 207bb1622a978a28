/*
 * Maps biome id strings to the three biome drop items (essence, orb, core) and holds the drop
 * tuning numbers for ordinary and boss kills. The map is filled once in the static block and only
 * read through forBiome.
 */
package com.calvetra.craftfall.material;

import com.calvetra.craftfall.registry.CFItems;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

public class BiomeMaterials {

    /**
     * Holds one biome's three items as suppliers, so an item is fetched only when get is called.
     * Inside this class the name Set means this record, not java.util.Set.
     */
    public record Set(Supplier<Item> essence, Supplier<Item> orb, Supplier<Item> core) {
    }

    /**
     * Keyed by the exact id strings passed to put. It is written only during static
     * initialisation.
     */
    private static final Map<String, Set> BY_BIOME = new HashMap<>();

    // Обычный дроп: % на смерть + диапазон количества.
    public static final int ESSENCE_PERCENT = 5;
    public static final int ESSENCE_MIN = 1;
    public static final int ESSENCE_MAX = 3;
    public static final int ORB_PERCENT = 2;
    // Дроп с босса — крупнее.
    public static final int BOSS_ESSENCE_MIN = 4;
    public static final int BOSS_ESSENCE_MAX = 7;
    /**
     * A boss orb drop is rolled at 25 percent, against ORB_PERCENT's 2 for an ordinary kill.
     */
    public static final int BOSS_ORB_PERCENT = 25;
    public static final int BOSS_ORB_MIN = 1;
    public static final int BOSS_ORB_MAX = 2;

    static {
        // Each biome id here also has its three items listed in CFMaterials, so biome drops count
        // as bankable materials. A repeated id would replace the earlier entry.
        put("verdant_surge", CFItems.VERDANT_SURGE_ESSENCE, CFItems.VERDANT_SURGE_ORB, CFItems.VERDANT_SURGE_CORE);
        put("moonlit_veil", CFItems.MOONLIT_VEIL_ESSENCE, CFItems.MOONLIT_VEIL_ORB, CFItems.MOONLIT_VEIL_CORE);
        put("cinderfall", CFItems.CINDERFALL_ESSENCE, CFItems.CINDERFALL_ORB, CFItems.CINDERFALL_CORE);
        put("hoarfrost", CFItems.HOARFROST_ESSENCE, CFItems.HOARFROST_ORB, CFItems.HOARFROST_CORE);
        put("hollow_march", CFItems.HOLLOW_MARCH_ESSENCE, CFItems.HOLLOW_MARCH_ORB, CFItems.HOLLOW_MARCH_CORE);
        put("ashfall", CFItems.ASHFALL_ESSENCE, CFItems.ASHFALL_ORB, CFItems.ASHFALL_CORE);
        put("glassing", CFItems.GLASSING_ESSENCE, CFItems.GLASSING_ORB, CFItems.GLASSING_CORE);
        put("rotbloom", CFItems.ROTBLOOM_ESSENCE, CFItems.ROTBLOOM_ORB, CFItems.ROTBLOOM_CORE);
        put("silent_hour", CFItems.SILENT_HOUR_ESSENCE, CFItems.SILENT_HOUR_ORB, CFItems.SILENT_HOUR_CORE);
        put("ironstorm", CFItems.IRONSTORM_ESSENCE, CFItems.IRONSTORM_ORB, CFItems.IRONSTORM_CORE);
        put("vermilion", CFItems.VERMILION_ESSENCE, CFItems.VERMILION_ORB, CFItems.VERMILION_CORE);
        put("witchlight", CFItems.WITCHLIGHT_ESSENCE, CFItems.WITCHLIGHT_ORB, CFItems.WITCHLIGHT_CORE);
        put("the_quiet", CFItems.THE_QUIET_ESSENCE, CFItems.THE_QUIET_ORB, CFItems.THE_QUIET_CORE);
        put("last_summer", CFItems.LAST_SUMMER_ESSENCE, CFItems.LAST_SUMMER_ORB, CFItems.LAST_SUMMER_CORE);
        put("unmaking", CFItems.UNMAKING_ESSENCE, CFItems.UNMAKING_ORB, CFItems.UNMAKING_CORE);
    }

    /**
     * Wraps each holder's get in a method reference, so no item is looked up while the map is
     * built.
     */
    private static void put(String id, DeferredItem<Item> essence, DeferredItem<Item> orb, DeferredItem<Item> core) {
        BY_BIOME.put(id, new Set(essence::get, orb::get, core::get));
    }

    /**
     * Both a null id and an unknown id give null, so callers must check the result before using
     * the Set.
     */
    public static Set forBiome(String id) {
        return id == null ? null : BY_BIOME.get(id);
    }
}
