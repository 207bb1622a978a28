// Stand-in for Minecraft: Ingredient, the items that satisfy a recipe slot; not the real game.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    private final List<ItemStack> items;

    private Ingredient(List<ItemStack> items) { this.items = items; }

    public static Ingredient of(ItemLike... items) {
        List<ItemStack> list = new ArrayList<>();
        for (ItemLike i : items) list.add(new ItemStack(i));
        return new Ingredient(list);
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        Item item = stack.getItem();
        // An ingredient made of no items matches nothing here, while the game's empty ingredient
        // matches an empty stack.
        for (ItemStack s : items) if (s.is(item)) return true;
        return false;
    }
}
