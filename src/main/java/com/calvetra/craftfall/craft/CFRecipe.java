/*
 * Recipe data as immutable records, with factory methods that wrap varargs ingredients in a list
 * and set the cash cost to zero when none is given.
 */
package com.calvetra.craftfall.craft;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

/** One recipe: some inputs + cash become {count} of {output}. */
public record CFRecipe(String category, Supplier<Item> output, int outputCount,
                       long cashCost, List<Ingredient> inputs) {
    public record Ingredient(Supplier<Item> item, int count) {}

    public static CFRecipe of(String category, Supplier<Item> out, int count, Ingredient... ins) {
        // List.of gives an unmodifiable input list and throws on a null ingredient; no ingredients
        // yields an empty list.
        return new CFRecipe(category, out, count, 0L, List.of(ins));
    }

    public static CFRecipe of(String category, Supplier<Item> out, int count, long cash, Ingredient... ins) {
        return new CFRecipe(category, out, count, cash, List.of(ins));
    }

    public static Ingredient in(Supplier<Item> item, int count) { return new Ingredient(item, count); }
}
