package com.calvetra.craftfall.market;

import com.calvetra.craftfall.gear.GearScore;
import com.calvetra.craftfall.registry.CFItems;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * P2P trade-value model: per-unit values of tradeable resources, the value of
 * a stack (GearScore of one item x count) and the balance check, which allows
 * the smaller side to be no less than {@link #MIN_RATIO} of the bigger one.
 */
public final class TradeValue {

    /** The smaller side's value must be at least this ratio of the bigger side's. */
    public static final double MIN_RATIO = 0.75;

    /**
     * Keys are the suppliers, so items are looked up only in resolve, not while this class
     * initialises. Each method reference is its own key. An item registered twice makes two
     * entries, and which value survives resolve is not defined.
     */
    private static final Map<Supplier<Item>, Double> TABLE = new HashMap<>();
    /** Items that belong to the hardmode tree. */
    private static final Set<Supplier<Item>> HM = new HashSet<>();
    /**
     * These stay null until the first perUnit or isHardmode call.
     */
    private static Map<Item, Double> values;
    private static Set<Item> hardmode;

    private static void v(Supplier<Item> item, double value) {
        TABLE.put(item, value);
    }

    /**
     * The same supplier object goes into both TABLE and HM, so its item ends up in both resolved
     * collections.
     */
    private static void hm(Supplier<Item> item, double value) {
        TABLE.put(item, value);
        HM.add(item);
    }

    static {
        // Ores and metals.
        v(CFItems.RAW_COPPER_CHUNK::get, 0.1);
        v(CFItems.IRON_CHUNK::get, 0.1);
        v(CFItems.IRONVEIN_CHUNK::get, 0.1);
        v(CFItems.VIRIDIS_CHUNK::get, 0.25);
        v(CFItems.MOONSHARD::get, 0.25);
        v(CFItems.SCRAP_METAL::get, 0.1);
        v(CFItems.REFINED_PLATE::get, 0.25);
        v(CFItems.MOONSTEEL::get, 1.0);
        hm(CFItems.GLOOMIRON::get, 2.0);
        hm(CFItems.UMBRAL_SHARD::get, 3.0);
        hm(CFItems.SOLARITE::get, 4.0);
        hm(CFItems.RIFTSTONE::get, 5.0);
        hm(CFItems.DUALITY_CORE::get, 40.0);

        // Mob drops and boss cores.
        v(CFItems.TAINTED_FLESH::get, 0.1);
        v(CFItems.BRITTLE_BONE::get, 0.1);
        v(CFItems.SILK_GLAND::get, 0.1);
        v(CFItems.EMBER_SHARD::get, 0.1);
        v(CFItems.UNDEAD_ESSENCE::get, 0.1);
        v(CFItems.VEIL_ESSENCE::get, 1.0);
        v(CFItems.VERDANT_SEED::get, 1.0);
        v(CFItems.CINDER_CORE::get, 1.0);
        hm(CFItems.ANGELIC_ESSENCE::get, 3.0);
        v(CFItems.BOSS_CORE::get, 10.0);
        hm(CFItems.CHAOS_CORE::get, 100.0);

        // Biome keys.
        biome(false, CFItems.VERDANT_SURGE_ESSENCE::get, CFItems.VERDANT_SURGE_ORB::get, CFItems.VERDANT_SURGE_CORE::get);
        biome(false, CFItems.MOONLIT_VEIL_ESSENCE::get, CFItems.MOONLIT_VEIL_ORB::get, CFItems.MOONLIT_VEIL_CORE::get);
        biome(false, CFItems.CINDERFALL_ESSENCE::get, CFItems.CINDERFALL_ORB::get, CFItems.CINDERFALL_CORE::get);
        biome(false, CFItems.HOARFROST_ESSENCE::get, CFItems.HOARFROST_ORB::get, CFItems.HOARFROST_CORE::get);
        biome(false, CFItems.HOLLOW_MARCH_ESSENCE::get, CFItems.HOLLOW_MARCH_ORB::get, CFItems.HOLLOW_MARCH_CORE::get);
        // Hardmode biome keys.
        biome(true, CFItems.ASHFALL_ESSENCE::get, CFItems.ASHFALL_ORB::get, CFItems.ASHFALL_CORE::get);
        biome(true, CFItems.GLASSING_ESSENCE::get, CFItems.GLASSING_ORB::get, CFItems.GLASSING_CORE::get);
        biome(true, CFItems.ROTBLOOM_ESSENCE::get, CFItems.ROTBLOOM_ORB::get, CFItems.ROTBLOOM_CORE::get);
        biome(true, CFItems.SILENT_HOUR_ESSENCE::get, CFItems.SILENT_HOUR_ORB::get, CFItems.SILENT_HOUR_CORE::get);
        biome(true, CFItems.IRONSTORM_ESSENCE::get, CFItems.IRONSTORM_ORB::get, CFItems.IRONSTORM_CORE::get);
        biome(true, CFItems.VERMILION_ESSENCE::get, CFItems.VERMILION_ORB::get, CFItems.VERMILION_CORE::get);
        biome(true, CFItems.WITCHLIGHT_ESSENCE::get, CFItems.WITCHLIGHT_ORB::get, CFItems.WITCHLIGHT_CORE::get);
        biome(true, CFItems.THE_QUIET_ESSENCE::get, CFItems.THE_QUIET_ORB::get, CFItems.THE_QUIET_CORE::get);
        biome(true, CFItems.LAST_SUMMER_ESSENCE::get, CFItems.LAST_SUMMER_ORB::get, CFItems.LAST_SUMMER_CORE::get);
        biome(true, CFItems.UNMAKING_ESSENCE::get, CFItems.UNMAKING_ORB::get, CFItems.UNMAKING_CORE::get);
    }

    /** Keys of one biome: essence / orb / core, hardmode biomes worth more. */
    private static void biome(boolean hardmode, Supplier<Item> essence, Supplier<Item> orb, Supplier<Item> core) {
        // Normal biome keys are worth 0.5, 2 and 8, and hardmode keys 2, 8 and 30. One normal core
        // equals 16 normal essences.
        double e = hardmode ? 2 : 0.5;
        double o = hardmode ? 8 : 2;
        double c = hardmode ? 30 : 8;
        if (hardmode) {
            hm(essence, e);
            hm(orb, o);
            hm(core, c);
        } else {
            v(essence, e);
            v(orb, o);
            v(core, c);
        }
    }

    /** Resolves the suppliers into items once, on first use. */
    private static void resolve() {
        // This calls every supplier, so it must first run after the items exist. Later calls reuse
        // the cached result.
        if (values != null) return;
        Map<Item, Double> vv = new HashMap<>();
        Set<Item> hh = new HashSet<>();
        for (Map.Entry<Supplier<Item>, Double> e : TABLE.entrySet()) vv.put(e.getKey().get(), e.getValue());
        for (Supplier<Item> s : HM) hh.add(s.get());
        values = vv;
        hardmode = hh;
    }

    /** Value of ONE unit (0 = not in the table). */
    public static double perUnit(Item material) {
        resolve();
        // Any item not in the table is worth 0.
        return values.getOrDefault(material, 0.0);
    }

    /** Is the resource part of the hardmode tree? */
    public static boolean isHardmode(Item material) {
        resolve();
        return hardmode.contains(material);
    }

    /** Value of a whole stack: GearScore of ONE item x count. */
    public static double ofStack(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        // This uses GearScore, not the per-unit table. For example, a score of 12 with count 5
        // gives 60.
        return (double) GearScore.of(stack) * stack.getCount();
    }

    /** Are two values balanced (the smaller one within MIN_RATIO of the bigger)? */
    public static boolean balanced(double a, double b) {
        double hi = Math.max(a, b);
        double lo = Math.min(a, b);
        // Two sides at or below 1e-4 count as empty and always pass. A zero side against a
        // positive side fails. For example, 100 against 75 passes and 100 against 74 fails.
        if (hi <= 1e-4) return true; // both sides without value: the trade is allowed
        return lo >= hi * MIN_RATIO;
    }

    private TradeValue() {}
}
