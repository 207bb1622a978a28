package com.calvetra.craftfall.client;

import com.calvetra.craftfall.craft.CFRecipe;
import com.calvetra.craftfall.craft.CFRecipes;
import com.calvetra.craftfall.craft.RecipeUnlocks;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * The player's watch-list of craftable gear, client-side only. It is stored by category, output
 * item and count so a recipe keeps its pin even if the catalog order shifts underneath it, and it
 * is saved to its own file.
 */
public final class RecipePins {
    private static final Path FILE = Paths.get("config", "craftfall_pinned_recipes.txt");
    /** Most recipes that can be pinned at once. */
    public static final int MAX = 4;

    /**
     * Loaded lazily on first use; null means the file has not been read yet.
     */
    private static Set<String> pins;

    private RecipePins() {}

    /** Stable across restarts and catalog reordering: category, output item and output count. */
    public static String key(CFRecipe r) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(r.output().get());
        // Example: an output id of minecraft:stone with a count of 4 gives
        // "<category>|minecraft:stone|4".
        return r.category() + "|" + id + "|" + r.outputCount();
    }

    private static Set<String> pins() {
        if (pins == null) {
            // Insertion order keeps the file order as pin order, and duplicate lines collapse.
            pins = new LinkedHashSet<>();
            try {
                if (Files.exists(FILE)) {
                    for (String line : Files.readAllLines(FILE, StandardCharsets.UTF_8)) {
                        // Lines are trimmed and blanks skipped. No MAX cap applies on load. A read
                        // failure leaves the set empty and it is not retried.
                        if (!line.isBlank()) pins.add(line.trim());
                    }
                }
            } catch (Exception ex) {
                System.out.println("[Craftfall] could not read recipe pins: " + ex);
            }
        }
        return pins;
    }

    public static boolean isPinned(CFRecipe r) { return pins().contains(key(r)); }

    /** @return false when the watch-list is already full and nothing was added. */
    public static boolean toggle(CFRecipe r) {
        String k = key(r);
        Set<String> p = pins();
        if (p.contains(k)) {
            p.remove(k);
        } else {
            // Adding is refused at MAX, but removing is always allowed.
            if (p.size() >= MAX) return false;
            p.add(k);
        }
        try {
            Files.createDirectories(FILE.getParent());
            // The whole set is rewritten on every toggle. A write failure is only logged: the
            // change stays in memory and true is still returned.
            Files.write(FILE, new ArrayList<>(p), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            System.out.println("[Craftfall] could not save recipe pins: " + ex);
        }
        return true;
    }

    /** The pinned recipes that still exist and are visible, in pin order. */
    public static List<CFRecipe> pinned() {
        List<CFRecipe> out = new ArrayList<>();
        Set<String> p = pins();
        if (p.isEmpty()) return out;
        for (String k : p) {
            // Keys that match no recipe are dropped silently; the first match wins.
            for (CFRecipe r : CFRecipes.ALL) {
                if (key(r).equals(k)) {
                    // Left out until the recipe is visible to the player.
                    if (RecipeUnlocks.visible(CFRecipes.ALL.indexOf(r), CFHudState.discoveredGear)) out.add(r);
                    break;
                }
            }
        }
        return out;
    }
}
