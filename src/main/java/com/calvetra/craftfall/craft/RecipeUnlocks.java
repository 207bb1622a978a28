package com.calvetra.craftfall.craft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Decides which recipes are shown. Recipes in gated categories are grouped
 * into chains of units, in recipe-list order, and a unit is shown only when
 * it is close enough past the furthest one the player has discovered.
 */
public final class RecipeUnlocks {

    /** Categories whose later entries are behind earlier discoveries. */
    public static final Set<String> GATED = Set.of(
            "Melee", "Ranged", "Mage", "Summoner", "Rogue", "Tools", "Armour");

    /** Abyss outputs that are never gated. */
    private static final Set<String> ABYSS_OPEN = Set.of(
            "prismatic_plate",
            "starfall_steel",
            "eternal_crystal",
            "godslayer_core");

    /** Output item id, e.g. {@code craftfall:destruction_sword}. */
    public static String outputId(CFRecipe r) {
        var key = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(r.output().get());
        return key == null ? "" : key.toString();
    }

    /** The tail of the item id, for matching shapes. {@code destruction_sword}. */
    private static String pathOf(CFRecipe r) {
        String id = outputId(r);
        int colon = id.indexOf(':');
        // An id with no colon is returned whole.
        return colon >= 0 ? id.substring(colon + 1) : id;
    }

    // ---- the chain -------------------------------------------------------

    /**
     * The chain a recipe belongs to, or null if it is always shown. The Abyss
     * table splits into two chains: torches and gear.
     */
    private static String chainOf(CFRecipe r) {
        if ("Abyss".equals(r.category())) {
            String path = pathOf(r);
            if (ABYSS_OPEN.contains(path)) return null;  // never gated — see ABYSS_OPEN
            // Any other Abyss output ending in _torch joins the torch chain, and everything else
            // joins gear.
            return path.endsWith("_torch") ? "Abyss:torch" : "Abyss:gear";
        }
        return GATED.contains(r.category()) ? r.category() : null;
    }

    /** The unit a recipe unlocks within its chain. */
    private static String unitOf(CFRecipe r) {
        String path = pathOf(r);
        // Duality recipes form one unit.
        if (path.startsWith("duality")) return "duality";
        // Abyss gear groups by the id prefix before the first underscore.
        if ("Abyss:gear".equals(chainOf(r))) {
            int cut = path.indexOf('_');
            // Cut at the first underscore, so void_blade becomes void. A path with no underscore,
            // or one that starts with one, is its own unit.
            return cut > 0 ? path.substring(0, cut) : path;
        }
        if (!"Armour".equals(r.category())) return path;
        // The pieces of one armour set are one unit.
        for (String piece : new String[]{"_helmet", "_chest", "_legs", "_boots"}) {
            int cut = path.indexOf(piece);
            // Pieces are tried in this order and the first one found cuts the path, so
            // iron_chest_x becomes iron.
            if (cut > 0) return path.substring(0, cut);
        }
        return path;
    }

    // ---- computing what you may see -------------------------------------

    /**
     * Units of {@code chain}, in the order the recipe list has them. Cached,
     * and rebuilt when the size of the recipe list changes.
     */
    private static final Map<String, List<String>> UNITS = new HashMap<>();

    /**
     * -1 forces the first call to clear and rebuild.
     */
    private static int cachedSize = -1;

    private static List<String> units(String chain) {
        // The cache is dropped only when the list size changes, so a list replaced at the same
        // size keeps the old units.
        if (cachedSize != CFRecipes.ALL.size()) {
            UNITS.clear();
            cachedSize = CFRecipes.ALL.size();
        }

        return UNITS.computeIfAbsent(chain, RecipeUnlocks::buildUnits);
    }

    private static List<String> buildUnits(String chain) {
        List<String> out = new ArrayList<>();

        for (CFRecipe r : CFRecipes.ALL) {
            if (!chain.equals(chainOf(r))) continue;

            String u = unitOf(r);

            // Units are kept in order of first appearance in CFRecipes.ALL, with no duplicates.
            if (!out.contains(u)) out.add(u);
        }

        return out;
    }

    /**
     * Is recipe {@code index} shown, given the outputs you have discovered?
     *
     * Ungated recipes always are. A gated one is shown when its unit is at most
     * one unit past your furthest discovery in its chain (two for Armour and
     * Abyss gear), so the first unit of every chain is always shown.
     */
    public static boolean visible(int index, Set<String> discovered) {
        if (index < 0 || index >= CFRecipes.ALL.size()) return false;

        CFRecipe recipe = CFRecipes.ALL.get(index);

        String chain = chainOf(recipe);
        if (chain == null) return true;

        List<String> units = units(chain);
        // -1 means nothing discovered. Then only units up to index lookahead - 1 are shown, so one
        // unit, or two for Armour and Abyss gear.
        int furthest = -1;

        for (CFRecipe r : CFRecipes.ALL) {
            if (!chain.equals(chainOf(r))) continue;

            if (!discovered.contains(outputId(r))) continue;

            // Discovering any output of a unit counts that whole unit as reached.
            furthest = Math.max(furthest, units.indexOf(unitOf(r)));
        }

        // Armour and Abyss gear reveal two units ahead, every other chain one.
        int lookahead = ("Armour".equals(chain) || "Abyss:gear".equals(chain)) ? 2 : 1;

        // With furthest 3 and lookahead 2, units 0 to 5 are shown and unit 6 is hidden.
        return units.indexOf(unitOf(recipe)) <= furthest + lookahead;
    }

    /** Is this item the output of a gated recipe? Used only to know what to remember. */
    public static boolean isGatedOutput(String itemId) {
        for (CFRecipe r : CFRecipes.ALL) {
            // Linear scan of every recipe on each call.
            if (chainOf(r) != null && outputId(r).equals(itemId)) return true;
        }
        return false;
    }

    private RecipeUnlocks() {}
}
