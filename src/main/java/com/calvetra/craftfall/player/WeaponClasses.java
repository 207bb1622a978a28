/*
 * Classifies an item stack into a PlayerClass by looking up the path of its registry id in a fixed
 * table. The lookup in of runs three gates in order. Empty stacks and PickaxeItem or MiningTool
 * instances are rejected first, then any id outside the craftfall namespace, and only then is the
 * path looked up, with unknown paths falling back to NONE. isUnmapped lets callers find craftfall
 * ids the table does not cover, and size reports how many paths it holds. The table is built once
 * when the class initializes and is shared read-only by every call.
 */
package com.calvetra.craftfall.player;

import com.calvetra.craftfall.weapon.MiningTool;
import com.calvetra.craftfall.weapon.PickaxeItem;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Maps CraftFall weapons to a fantasy class by item path.
 * Pickaxes and mining tools always count as {@link PlayerClass#NONE}.
 */
public class WeaponClasses {

    /**
     * Keys are bare item paths without the namespace, so the namespace check in of must run before
     * any lookup. Map.ofEntries yields an unmodifiable map and throws during class initialization
     * if a path appears twice or a key or value is null, so a duplicate entry breaks the whole
     * class instead of overriding the earlier one. A new weapon needs an entry whose path matches
     * its registered id exactly; for example craftfall:copper_bow is found under copper_bow.
     */
    private static final Map<String, PlayerClass> BY_NAME = Map.ofEntries(
        Map.entry("apprentice_wand", PlayerClass.MAGE),
        Map.entry("astral_axe", PlayerClass.ROGUE),
        Map.entry("astral_beacon", PlayerClass.SUMMONER),
        Map.entry("astral_codex", PlayerClass.MAGE),
        Map.entry("astral_lance", PlayerClass.RANGER),
        Map.entry("astral_saber", PlayerClass.FIGHTER),
        Map.entry("aurora_requiem", PlayerClass.RANGER),
        Map.entry("bone_focus", PlayerClass.SUMMONER),
        Map.entry("choirmaster", PlayerClass.SUMMONER),
        Map.entry("cinder_focus", PlayerClass.MAGE),
        Map.entry("copper_axe", PlayerClass.ROGUE),
        Map.entry("copper_blade", PlayerClass.FIGHTER),
        Map.entry("copper_bow", PlayerClass.RANGER),
        Map.entry("dawnbreaker", PlayerClass.FIGHTER),
        Map.entry("daybreak_axe", PlayerClass.ROGUE),
        Map.entry("detonator_bow", PlayerClass.RANGER),
        Map.entry("duality_axe", PlayerClass.ROGUE),
        Map.entry("duality_chorus", PlayerClass.SUMMONER),
        Map.entry("duality_continuum", PlayerClass.MAGE),
        Map.entry("duality_effigy", PlayerClass.SUMMONER),
        Map.entry("duality_gauntlet", PlayerClass.FIGHTER),
        Map.entry("dualitys_edge", PlayerClass.FIGHTER),
        Map.entry("dualitys_razor", PlayerClass.RANGER),
        Map.entry("duskfall_axe", PlayerClass.ROGUE),
        Map.entry("eclipsis", PlayerClass.MAGE),
        Map.entry("ember_cleaver", PlayerClass.FIGHTER),
        Map.entry("ember_rod", PlayerClass.MAGE),
        Map.entry("ember_totem", PlayerClass.SUMMONER),
        Map.entry("emberguard", PlayerClass.FIGHTER),
        Map.entry("end_of_universe", PlayerClass.FIGHTER),
        Map.entry("eternal_effigy", PlayerClass.SUMMONER),
        Map.entry("eternal_longbow", PlayerClass.RANGER),
        Map.entry("eternal_saber", PlayerClass.FIGHTER),
        Map.entry("eternal_sceptre", PlayerClass.MAGE),
        Map.entry("eternal_throwing_axe", PlayerClass.ROGUE),
        Map.entry("frost_sceptre", PlayerClass.MAGE),
        Map.entry("frostbite_maul", PlayerClass.FIGHTER),
        Map.entry("gloomshot", PlayerClass.RANGER),
        Map.entry("godslayer_effigy", PlayerClass.SUMMONER),
        Map.entry("godslayer_longbow", PlayerClass.RANGER),
        Map.entry("godslayer_saber", PlayerClass.FIGHTER),
        Map.entry("godslayer_sceptre", PlayerClass.MAGE),
        Map.entry("godslayer_throwing_axe", PlayerClass.ROGUE),
        Map.entry("grave_chime", PlayerClass.SUMMONER),
        Map.entry("hollow_censer", PlayerClass.SUMMONER),
        Map.entry("ironvein_axe", PlayerClass.ROGUE),
        Map.entry("ironvein_blade", PlayerClass.FIGHTER),
        Map.entry("ironvein_bow", PlayerClass.RANGER),
        Map.entry("light_bow", PlayerClass.RANGER),
        Map.entry("light_staff", PlayerClass.MAGE),
        Map.entry("light_sword", PlayerClass.FIGHTER),
        Map.entry("light_totem", PlayerClass.SUMMONER),
        Map.entry("moonlit_axe", PlayerClass.ROGUE),
        Map.entry("moonlit_bow", PlayerClass.RANGER),
        Map.entry("moonlit_edge", PlayerClass.FIGHTER),
        Map.entry("nightshear", PlayerClass.FIGHTER),
        Map.entry("ossuary", PlayerClass.SUMMONER),
        Map.entry("paragon_axe", PlayerClass.ROGUE),
        Map.entry("paragon_greatsword", PlayerClass.FIGHTER),
        Map.entry("paragon_monument", PlayerClass.SUMMONER),
        Map.entry("paragon_recurve", PlayerClass.RANGER),
        Map.entry("paragon_sceptre", PlayerClass.MAGE),
        Map.entry("phantom_call", PlayerClass.SUMMONER),
        Map.entry("prismatic_effigy", PlayerClass.SUMMONER),
        Map.entry("prismatic_longbow", PlayerClass.RANGER),
        Map.entry("prismatic_saber", PlayerClass.FIGHTER),
        Map.entry("prismatic_sceptre", PlayerClass.MAGE),
        Map.entry("prismatic_throwing_axe", PlayerClass.ROGUE),
        Map.entry("reliquary", PlayerClass.SUMMONER),
        Map.entry("revenant_axe", PlayerClass.ROGUE),
        Map.entry("revenant_coil", PlayerClass.SUMMONER),
        Map.entry("revenant_fang", PlayerClass.RANGER),
        Map.entry("revenant_maul", PlayerClass.FIGHTER),
        Map.entry("revenant_wand", PlayerClass.MAGE),
        Map.entry("runed_axe", PlayerClass.ROGUE),
        Map.entry("runed_cleaver", PlayerClass.FIGHTER),
        Map.entry("runed_focus", PlayerClass.MAGE),
        Map.entry("runed_longshot", PlayerClass.RANGER),
        Map.entry("runed_sigil", PlayerClass.SUMMONER),
        Map.entry("sanctified_axe", PlayerClass.ROGUE),
        Map.entry("sanctified_choir", PlayerClass.SUMMONER),
        Map.entry("sanctified_edge", PlayerClass.FIGHTER),
        Map.entry("sanctified_prism", PlayerClass.MAGE),
        Map.entry("sanctified_volley", PlayerClass.RANGER),
        Map.entry("scatter_bow", PlayerClass.RANGER),
        Map.entry("scrap_axe", PlayerClass.ROGUE),
        Map.entry("scrap_sword", PlayerClass.FIGHTER),
        Map.entry("solaris", PlayerClass.MAGE),
        Map.entry("spear_of_light", PlayerClass.FIGHTER),
        Map.entry("spirit_conclave", PlayerClass.SUMMONER),
        Map.entry("starfall_effigy", PlayerClass.SUMMONER),
        Map.entry("starfall_longbow", PlayerClass.RANGER),
        Map.entry("starfall_saber", PlayerClass.FIGHTER),
        Map.entry("starfall_sceptre", PlayerClass.MAGE),
        Map.entry("starfall_staff", PlayerClass.MAGE),
        Map.entry("starfall_throwing_axe", PlayerClass.ROGUE),
        Map.entry("storm_lance", PlayerClass.RANGER),
        Map.entry("sunshot", PlayerClass.RANGER),
        Map.entry("tempered_axe", PlayerClass.ROGUE),
        Map.entry("tempered_falchion", PlayerClass.FIGHTER),
        Map.entry("tempered_idol", PlayerClass.SUMMONER),
        Map.entry("tempered_repeater", PlayerClass.RANGER),
        Map.entry("tempered_rod", PlayerClass.MAGE),
        Map.entry("tempest_staff", PlayerClass.MAGE),
        Map.entry("theory_of_creation", PlayerClass.MAGE),
        Map.entry("thornshot", PlayerClass.RANGER),
        Map.entry("tide_prism", PlayerClass.MAGE),
        Map.entry("tidecleaver", PlayerClass.FIGHTER),
        Map.entry("viridis_axe", PlayerClass.ROGUE),
        Map.entry("viridis_blade", PlayerClass.FIGHTER),
        Map.entry("viridis_bow", PlayerClass.RANGER),
        Map.entry("voidrend", PlayerClass.FIGHTER),
        Map.entry("warded_arbalest", PlayerClass.RANGER),
        Map.entry("warded_axe", PlayerClass.ROGUE),
        Map.entry("warded_glaive", PlayerClass.FIGHTER),
        Map.entry("warded_icon", PlayerClass.SUMMONER),
        Map.entry("warded_sceptre", PlayerClass.MAGE),
        Map.entry("whisper_bow", PlayerClass.RANGER)
    );

    /** The fantasy class a stack counts for, or {@link PlayerClass#NONE} for tools/non-weapons. */
    public static PlayerClass of(ItemStack stack) {
        // isEmpty is tested first so an empty stack never reaches the instanceof or registry
        // steps. The tool check also runs before the registry lookup, so a tool stays NONE even if
        // its path were added to the table.
        if (stack.isEmpty() || stack.getItem() instanceof PickaxeItem
            || stack.getItem() instanceof MiningTool) {
            return PlayerClass.NONE;
        }
        // The registry key carries both namespace and path; for an item registered as
        // craftfall:light_staff the namespace is craftfall and the path is light_staff.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Items from other namespaces return NONE even when their path matches a table key, so
        // minecraft:copper_bow or another mod's item never picks up a class. The null test guards
        // the getNamespace call when the registry yields no key.
        if (id == null || !id.getNamespace().equals("craftfall")) {
            return PlayerClass.NONE;
        }
        // A craftfall item absent from the table, such as a non-weapon, falls back to NONE instead
        // of null, so callers can compare the result without a null check. For craftfall:gloomshot
        // this returns RANGER.
        return BY_NAME.getOrDefault(id.getPath(), PlayerClass.NONE);
    }

    /** True when a CraftFall item id is missing from the map. */
    public static boolean isUnmapped(ResourceLocation id) {
        // Ids from other namespaces always give false, and the id must be non-null because
        // getNamespace is called on it directly. Unlike of, no tool check runs here, so a
        // craftfall pickaxe id that is not in the table reports true.
        return id.getNamespace().equals("craftfall") && !BY_NAME.containsKey(id.getPath());
    }

    /**
     * Counts the distinct paths in the table, which cannot change after class initialization, so
     * every call returns the same value.
     */
    public static int size() {
        return BY_NAME.size();
    }
}
