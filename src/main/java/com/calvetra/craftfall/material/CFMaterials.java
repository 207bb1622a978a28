/*
 * Holds the fixed, ordered list of every item that counts as a material and answers whether an
 * item or stack is one. The list starts as suppliers. The first call to all() resolves them into
 * Item objects and caches the result, and every later call reuses that cache. isMaterial in both
 * forms goes through all(), so the first membership check also triggers resolution. The ORDER list
 * includes each biome's essence, orb and core from BiomeMaterials.
 */
package com.calvetra.craftfall.material;

import com.calvetra.craftfall.registry.CFItems;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class CFMaterials {

    // Все материалы; порядок сохраняется.
    private static final Set<Supplier<Item>> ORDER = new LinkedHashSet<>(List.of(
            (Supplier<Item>) CFItems.RAW_COPPER_CHUNK::get, (Supplier<Item>) CFItems.IRON_CHUNK::get,
            (Supplier<Item>) CFItems.IRONVEIN_CHUNK::get, (Supplier<Item>) CFItems.VIRIDIS_CHUNK::get,
            (Supplier<Item>) CFItems.MOONSHARD::get, (Supplier<Item>) CFItems.GLOOMIRON::get,
            (Supplier<Item>) CFItems.UMBRAL_SHARD::get, (Supplier<Item>) CFItems.SOLARITE::get,
            (Supplier<Item>) CFItems.RIFTSTONE::get, (Supplier<Item>) CFItems.DUALITY_CORE::get,
            (Supplier<Item>) CFItems.SCRAP_METAL::get, (Supplier<Item>) CFItems.REFINED_PLATE::get,
            (Supplier<Item>) CFItems.MOONSTEEL::get,
            (Supplier<Item>) CFItems.TAINTED_FLESH::get, (Supplier<Item>) CFItems.BRITTLE_BONE::get,
            (Supplier<Item>) CFItems.SILK_GLAND::get, (Supplier<Item>) CFItems.EMBER_SHARD::get,
            (Supplier<Item>) CFItems.UNDEAD_ESSENCE::get, (Supplier<Item>) CFItems.VEIL_ESSENCE::get,
            (Supplier<Item>) CFItems.VERDANT_SEED::get, (Supplier<Item>) CFItems.CINDER_CORE::get,
            (Supplier<Item>) CFItems.ANGELIC_ESSENCE::get,
            (Supplier<Item>) CFItems.BOSS_CORE::get, (Supplier<Item>) CFItems.CHAOS_CORE::get,
            (Supplier<Item>) CFItems.VERDANT_SURGE_ESSENCE::get, (Supplier<Item>) CFItems.VERDANT_SURGE_ORB::get, (Supplier<Item>) CFItems.VERDANT_SURGE_CORE::get,
            (Supplier<Item>) CFItems.MOONLIT_VEIL_ESSENCE::get, (Supplier<Item>) CFItems.MOONLIT_VEIL_ORB::get, (Supplier<Item>) CFItems.MOONLIT_VEIL_CORE::get,
            (Supplier<Item>) CFItems.CINDERFALL_ESSENCE::get, (Supplier<Item>) CFItems.CINDERFALL_ORB::get, (Supplier<Item>) CFItems.CINDERFALL_CORE::get,
            (Supplier<Item>) CFItems.HOARFROST_ESSENCE::get, (Supplier<Item>) CFItems.HOARFROST_ORB::get, (Supplier<Item>) CFItems.HOARFROST_CORE::get,
            (Supplier<Item>) CFItems.HOLLOW_MARCH_ESSENCE::get, (Supplier<Item>) CFItems.HOLLOW_MARCH_ORB::get, (Supplier<Item>) CFItems.HOLLOW_MARCH_CORE::get,
            (Supplier<Item>) CFItems.ASHFALL_ESSENCE::get, (Supplier<Item>) CFItems.ASHFALL_ORB::get, (Supplier<Item>) CFItems.ASHFALL_CORE::get,
            (Supplier<Item>) CFItems.GLASSING_ESSENCE::get, (Supplier<Item>) CFItems.GLASSING_ORB::get, (Supplier<Item>) CFItems.GLASSING_CORE::get,
            (Supplier<Item>) CFItems.ROTBLOOM_ESSENCE::get, (Supplier<Item>) CFItems.ROTBLOOM_ORB::get, (Supplier<Item>) CFItems.ROTBLOOM_CORE::get,
            (Supplier<Item>) CFItems.SILENT_HOUR_ESSENCE::get, (Supplier<Item>) CFItems.SILENT_HOUR_ORB::get, (Supplier<Item>) CFItems.SILENT_HOUR_CORE::get,
            (Supplier<Item>) CFItems.IRONSTORM_ESSENCE::get, (Supplier<Item>) CFItems.IRONSTORM_ORB::get, (Supplier<Item>) CFItems.IRONSTORM_CORE::get,
            (Supplier<Item>) CFItems.VERMILION_ESSENCE::get, (Supplier<Item>) CFItems.VERMILION_ORB::get, (Supplier<Item>) CFItems.VERMILION_CORE::get,
            (Supplier<Item>) CFItems.WITCHLIGHT_ESSENCE::get, (Supplier<Item>) CFItems.WITCHLIGHT_ORB::get, (Supplier<Item>) CFItems.WITCHLIGHT_CORE::get,
            (Supplier<Item>) CFItems.THE_QUIET_ESSENCE::get, (Supplier<Item>) CFItems.THE_QUIET_ORB::get, (Supplier<Item>) CFItems.THE_QUIET_CORE::get,
            (Supplier<Item>) CFItems.LAST_SUMMER_ESSENCE::get, (Supplier<Item>) CFItems.LAST_SUMMER_ORB::get, (Supplier<Item>) CFItems.LAST_SUMMER_CORE::get,
            (Supplier<Item>) CFItems.UNMAKING_ESSENCE::get, (Supplier<Item>) CFItems.UNMAKING_ORB::get, (Supplier<Item>) CFItems.UNMAKING_CORE::get));

    /**
     * Stays null until the first all() call and is never rebuilt after that. Every supplier's get
     * runs at that moment, so the items must already exist by then.
     */
    private static Set<Item> resolved;

    public static Set<Item> all() {
        // Resolves lazily instead of in a static initialiser, so loading this class does not
        // require the items to exist yet.
        if (resolved == null) {
            // The LinkedHashSet keeps ORDER's sequence. If two suppliers yield the same Item, it
            // is stored only once.
            resolved = new LinkedHashSet<>();
            for (Supplier<Item> s : ORDER) resolved.add(s.get());
        }
        // Returns the cached set itself, not a copy. Anything a caller adds or removes changes
        // isMaterial for every later caller.
        return resolved;
    }

    public static boolean isMaterial(Item item) {
        // Uses a hashed lookup on the resolved items, so the check stays cheap however many
        // materials are listed.
        return all().contains(item);
    }

    public static boolean isMaterial(ItemStack stack) {
        // An empty stack (count zero or air) is rejected before its item is looked up. This means
        // an emptied material stack is never treated as bankable.
        return !stack.isEmpty() && isMaterial(stack.getItem());
    }
}
